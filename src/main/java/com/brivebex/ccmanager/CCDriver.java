/*
 * Opens the link to the device and passes incoming bytes to the subclass's inputParser. open finds
 * a serial port by name through javax.comm, sets it to 19200 baud, 8N1 with no flow control, and
 * registers this object as listener, so DATA_AVAILABLE events call inputParser. A socket path to a
 * local port, with a 100 ms polling loop in run, applies only when isRS232Connection is false.
 * serviceAvailable records whether open succeeded and makes later open calls return early, and
 * close shuts down the debug file, the port or socket and the thread; the stream fields are read
 * and written directly by the subclass.
 */
package com.brivebex.ccmanager;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

public abstract class CCDriver implements Runnable, SerialPortEventListener {
	/**
	 * Chooses between the serial and socket paths in open, run and close.
	 */
	private boolean isRS232Connection;
	private CommPortIdentifier portId;
	private SerialPort serialPort;
	private Thread thisThread;
	protected String host;
	private Socket ccSocket = null;
	/**
	 * True only while an open has succeeded and close has not yet run.
	 */
	boolean serviceAvailable;
	InputStream inputStream;
	OutputStream outputStream;
	FileWriter debugFile = null;

	/**
	 * Called on the javax.comm event thread; event types other than DATA_AVAILABLE are ignored.
	 */
	public void serialEvent(SerialPortEvent event) {
		if (event.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
			this.inputParser();
		}
	}

	/**
	 * Returns true if the serial port was allocated successfully.
	 */
	public boolean open(String name) {
		isRS232Connection = true;
		host = name;

		// An open link is reused: only host is updated and true is returned.
		if(serviceAvailable)
			return true;
		if(isRS232Connection == true) {

			Enumeration portList = CommPortIdentifier.getPortIdentifiers();
			// An empty or missing port list only prints a warning; the loop below is then skipped
			// and open fails.
			if (portList == null || !portList.hasMoreElements()) {
				System.err.println("Unable to get a list of ports! (Probably a configuration error.)");
			}
			while (portList != null && portList.hasMoreElements()) {
				portId = (CommPortIdentifier) portList.nextElement();

				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
				{
					if(portId.getName().equals(name))
					{
						// Set first; each later step clears it on failure, and every step checks
						// it, so the first failure skips the remaining setup.
						serviceAvailable = true;

						// open serial port
						try {
							// Claims the port under the owner name "RS232Driver", waiting up to
							// 2000 ms if another owner holds it.
							serialPort = (SerialPort) portId.open("RS232Driver", 2000);
						} catch (PortInUseException e) {
							serviceAvailable = false;
							System.err.println("Port in use.");
						}

						if(serviceAvailable == true) {
							try {
								outputStream = serialPort.getOutputStream();
							} catch (IOException e) {
								serviceAvailable = false;
								System.err.println("Couldn't get OutputStream.");
							}
						}

						if(serviceAvailable == true) {
							try {
								inputStream = serialPort.getInputStream();

							} catch (IOException e) {
								serviceAvailable = false;
								System.err.println("Couldn't get InputStream.");
							}
						}

						if(serviceAvailable == true) {
							try {
								serialPort.addEventListener(this);
							} catch (TooManyListenersException e) {
								serviceAvailable = false;
								System.err.println("Too Many Listeners.");
							}
						}

						if(serviceAvailable == true) {
							// Without this call the listener would get no DATA_AVAILABLE events,
							// so inputParser would never run.
							serialPort.notifyOnDataAvailable(true);

							try {
								serialPort.setSerialPortParams(19200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
								serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
							} catch (UnsupportedCommOperationException e) {
								serviceAvailable = false;
								System.err.println("UnsupportedCommOperationException: "+e.getMessage());
							}
						}

						// Only the first serial port whose name matches is used.
						break;
					}
				}
			}

			if(serviceAvailable) {
				System.out.println("Opened Serial Port: "+host);
				// For a serial link the new thread's run() finds nothing to do and returns, since
				// input arrives through serialEvent.
				thisThread = new Thread(this);
				thisThread.start();
			}
			else {
				System.err.println("Could not open: "+host);
			}

		}
		//Socket
		else
		{

			serviceAvailable = true;

			// open socket to the local host
			try {
				ccSocket = new Socket("127.0.0.1", 4444);
				outputStream = ccSocket.getOutputStream();
				inputStream = ccSocket.getInputStream();
			} catch (UnknownHostException e) {
				System.err.println("Don't know about host.");
				serviceAvailable = false;
			} catch (IOException e) {
				System.err.println("Couldn't get I/O for the connection.");
				serviceAvailable = false;
			}

			if (serviceAvailable) {

				System.out.println("Opened Socket");

				thisThread = new Thread(this);
				thisThread.start();
			}
			else {   System.err.println("Failed Opening Socket");
			}

		}
		return serviceAvailable;
	}

	/**
	 * In socket mode it polls every 100 ms; the loop ends when close interrupts the sleep or when
	 * reading the stream throws an IOException.
	 */
	public void run() {

		try {		
			if (isRS232Connection != true) {
				while(this.inputStream != null)
				{
					if(this.inputStream.available() > 0) {
						this.inputParser();
					}
					Thread.sleep(100);
				}
			}
		}
		catch (IOException e) {
			System.out.println("IO Error!");
		}
		catch (InterruptedException e) {
		}
	}

	/**
	 * Runs on the event or polling thread, so it must consume only the bytes already available and
	 * not block.
	 */
	abstract void inputParser();

	/**
	 * The debug file is closed and set to null first, so later debug writes are skipped;
	 * interrupting the thread ends the socket polling sleep.
	 */
	public void close() {
		if(debugFile != null)
		{
			try {
				debugFile.write("\n==== close ====\n");
				debugFile.close();
				debugFile = null;
			} catch (IOException e) {}
		}

		if(isRS232Connection) {
			if(serialPort != null)
				serialPort.close();
		}
		else
		{
			try {
				if (ccSocket!=null) {
					ccSocket.close();
				}
			} catch (IOException e) {
				
			}
		}
		serviceAvailable = false;
		if(thisThread != null)
			thisThread.interrupt();
	}

	/**
	 * Returns at most four serial port names, with unused slots left null: two ports give [a, b,
	 * null, null]. It returns null if the port list is missing.
	 */
	public static String[] getAvailablePorts() {
		String[] availablePorts = new String[4];
		int availablePortCount = 0;

		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		if (portList == null)
			return null;
		while (portList.hasMoreElements() && availablePortCount < 4) {
			CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();

			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				availablePorts[availablePortCount] = portId.getName();
				availablePortCount++;
			}
		}

		return availablePorts;
	}
}
