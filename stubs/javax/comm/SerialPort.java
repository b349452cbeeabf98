/*
 * Stand-in for the Java Communications API's SerialPort: only the members that CCDriver and
 * RS232Driver call, handed on to a port opened by jSerialComm. The line settings go to jSerialComm
 * as given, and its data-available event reaches the one registered listener as
 * SerialPortEvent.DATA_AVAILABLE.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import com.fazecast.jSerialComm.SerialPortDataListener;

public class SerialPort extends CommPort
{
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
	public static final int PARITY_NONE = com.fazecast.jSerialComm.SerialPort.NO_PARITY;
	public static final int FLOWCONTROL_NONE = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_DISABLED;

	private com.fazecast.jSerialComm.SerialPort port;
	private SerialPortEventListener listener;
	private boolean notifyData;

	/**
	 * Unlike the Java Communications API, where SerialPort is abstract and implemented by a
	 * platform driver, this stub is concrete and forwards each call to the jSerialComm port handed
	 * in by CommPortIdentifier.open.
	 */
	SerialPort(com.fazecast.jSerialComm.SerialPort port)
	{
		this.port = port;
	}

	public InputStream getInputStream() throws IOException
	{
		return port.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException
	{
		return port.getOutputStream();
	}

	public void addEventListener(SerialPortEventListener l) throws TooManyListenersException
	{
		if (listener != null)
			throw new TooManyListenersException();
		listener = l;
		port.addDataListener(new SerialPortDataListener()
		{
			public int getListeningEvents()
			{
				return com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
			}

			public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent e)
			{
				if (notifyData)
					listener.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
			}
		});
	}

	public void notifyOnDataAvailable(boolean enable)
	{
		notifyData = enable;
	}

	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
		throws UnsupportedCommOperationException
	{
		if (!port.setComPortParameters(baudrate, dataBits, stopBits, parity))
			throw new UnsupportedCommOperationException("line settings refused");
	}

	public void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException
	{
		if (!port.setFlowControl(flowcontrol))
			throw new UnsupportedCommOperationException("flow control refused");
	}

	public void enableReceiveTimeout(int time) throws UnsupportedCommOperationException
	{
		if (!port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, time, 0))
			throw new UnsupportedCommOperationException("receive timeout refused");
	}

	public void close()
	{
		port.removeDataListener();
		port.closePort();
	}
}
