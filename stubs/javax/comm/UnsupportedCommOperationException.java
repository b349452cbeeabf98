/*
 * Stand-in for the Java Communications API's UnsupportedCommOperationException: thrown when the
 * port refuses a setting.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception
{
	public UnsupportedCommOperationException(String message)
	{
		super(message);
	}
}
