package com.brivebex.ccmanager;

/** Exception that indicates that the communication between
  * the CC and the CPU has been lost, or is not started. */
public class ConnectivityException
extends Exception
{
	/** Creates a new instance of ConnectivityException */
	public ConnectivityException()
	{
		super();
	}
	
	/** Creates a new instance of ConnectivityException
	  * @param message String detailing what connectivity requirement
	  * was lost. */
	public ConnectivityException(String message)
	{
		// The message becomes the detail text returned by getMessage.
		super(message);
	}
}
