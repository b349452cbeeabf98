/*
 * Integer codes for the device protocol: command numbers for streams, variables, watched data,
 * word reads and writes and the data scope, plus logger status values and the marker and token
 * bytes.
 */
package com.brivebex.ccmanager;

//Protocol Command
public class DSPCodes
{
	public static final int NEW_STREAM_CMD=16;
	public static final int ENDOF_STREAM_CMD=17;
	public static final int DATA_IN_CMD=19;
	public static final int TAPE_DATA_CMD=18;
	public static final int ADD_VAR_CMD=20;
	public static final int UP_ONE_CMD=21;
	public static final int WATCH_DATA_CMD=22;
	public static final int GET_WATCHED_DATA_CMD=23;
	public static final int WRITE_EE_CMD=32;
	public static final int READ_WORD_CMD=1;
	public static final int WRITE_WORD_CMD=2;
	public static final int DATA_SCOPE_CMD=24;
	public static final int DATA_SCOPE_TRIGGER_CMD=25;
	/**
	 * Unlike the others, this code is package-private.
	 */
	static final int VALIDATE_CMD=33;
	/**
	 * The logger status values reuse small numbers such as 1, so they are read apart from the
	 * command codes.
	 */
	public static final int LOGGER_STATUS_RX=1;
	public static final int LOGGER_STATUS_EOF=2;
	/**
	 * 255 is the same value as the 0xff marker RLMessage uses to start a command and doubles
	 * inside data.
	 */
	public static final int CMD_CODE=255;
	public static final int TOKEN_CMD=240;
}
