/*
 * Stand-in for the Java Communications API, which no package registry serves: only the members
 * that CCDriver and RS232Driver call. It lists jSerialComm's serial ports, named by their device
 * path, and every path in the system property javax.comm.ports (separated by File.pathSeparator),
 * so that a pseudo-terminal made by socat can be named as a port.
 */
package javax.comm;

import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

public class CommPortIdentifier
{
	public static final int PORT_SERIAL = 1;

	private String name;

	private CommPortIdentifier(String name)
	{
		this.name = name;
	}

	public static Enumeration getPortIdentifiers()
	{
		Vector ports = new Vector();
		com.fazecast.jSerialComm.SerialPort[] found = com.fazecast.jSerialComm.SerialPort.getCommPorts();
		for (int i = 0; i < found.length; i++)
			ports.addElement(new CommPortIdentifier(found[i].getSystemPortPath()));
		String extra = System.getProperty("javax.comm.ports");
		if (extra != null)
		{
			StringTokenizer st = new StringTokenizer(extra, File.pathSeparator);
			while (st.hasMoreTokens())
				ports.addElement(new CommPortIdentifier(st.nextToken()));
		}
		return ports.elements();
	}

	public String getName()
	{
		return name;
	}

	public int getPortType()
	{
		return PORT_SERIAL;
	}

	/**
	 * Opens the port for the given owner; a port that will not open throws PortInUseException.
	 */
	public CommPort open(String owner, int timeout) throws PortInUseException
	{
		com.fazecast.jSerialComm.SerialPort port;
		try
		{
			port = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
		}
		catch (SerialPortInvalidPortException e)
		{
			throw new PortInUseException(name + ": " + e.getMessage());
		}
		if (!port.openPort())
			throw new PortInUseException(name + " could not be opened for " + owner);
		return new SerialPort(port);
	}
}
