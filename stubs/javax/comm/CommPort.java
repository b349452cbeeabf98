/*
 * Stand-in for the Java Communications API's CommPort: only the members that CCDriver and
 * RS232Driver call. SerialPort does the work through jSerialComm.
 */
package javax.comm;

public abstract class CommPort
{
	public abstract void enableReceiveTimeout(int time) throws UnsupportedCommOperationException;

	public abstract void close();
}
