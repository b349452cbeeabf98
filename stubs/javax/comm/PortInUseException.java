/*
 * Stand-in for the Java Communications API's PortInUseException: thrown when a port will not
 * open.
 */
package javax.comm;

public class PortInUseException extends Exception
{
	public PortInUseException(String message)
	{
		super(message);
	}
}
