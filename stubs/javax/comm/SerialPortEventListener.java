/*
 * Stand-in for the Java Communications API's SerialPortEventListener, as CCDriver and RS232Driver
 * implement it.
 */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener
{
	public void serialEvent(SerialPortEvent event);
}
