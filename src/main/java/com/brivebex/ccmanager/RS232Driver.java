/*
 * Opens a named serial port through javax.comm at 19200 baud, 8 data bits, 1 stop bit, no parity
 * and no flow control, and hands incoming-data events to the subclass's inputParser. Subclasses
 * read inputStream and write outputStream directly and share link state through serviceAvailable,
 * which open sets and close clears. open must succeed before either stream is used.
 */
package com.brivebex.ccmanager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

abstract class RS232Driver implements SerialPortEventListener, Runnable
{
private CommPortIdentifier portId;
	private SerialPort serialPort;
	OutputStream outputStream;
	/**
	 * Set true on a name match before the port opens, then cleared by any failing step; a true
	 * value also makes open skip everything.
	 */
	boolean serviceAvailable;
	InputStream inputStream;
	private Thread thisThread;

	public RS232Driver(){}

	public void serialEvent(SerialPortEvent event) 
	{
		switch (event.getEventType()) {

			case SerialPortEvent.BI:
			case SerialPortEvent.OE:
			case SerialPortEvent.FE:
			case SerialPortEvent.PE:
			case SerialPortEvent.CD:
			case SerialPortEvent.CTS:
			case SerialPortEvent.DSR:
			case SerialPortEvent.RI:
			case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
				break;
			// Other event types are ignored; each data arrival calls inputParser on the event
			// thread.
			case SerialPortEvent.DATA_AVAILABLE:
				inputParser();
				break;
		}
	}

	public boolean open(String port)
	{
		// Make sure we don't come here after we found a port
		if (!serviceAvailable)
		{
			Enumeration portList = CommPortIdentifier.getPortIdentifiers();

			while (portList != null && portList.hasMoreElements())
			{
				portId = (CommPortIdentifier) portList.nextElement();
				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
				{
					// The name must match exactly, and the loop stops at the first match whether
					// or not it opened.
					if (portId.getName().equals(port)) 
					{
						serviceAvailable=true;		// service is now available
						try 
						{
							// Waits up to 2000 ms if another owner holds the port.
							serialPort = (SerialPort)
								portId.open("RS232Driver", 2000);
						} 
						catch (PortInUseException e) 
						{
							serviceAvailable=false;
						}
		
						// Each later step runs only while every earlier one succeeded, so one flag
						// tracks the whole chain.
						if (serviceAvailable)
							try 
							{ 
								outputStream = serialPort.getOutputStream();
							} 
							catch (IOException e) 
							{serviceAvailable=false;}

						if (serviceAvailable)
							try 
							{
								inputStream = serialPort.getInputStream();
							} 
							catch (IOException e) 
							{serviceAvailable=false;}

						if (serviceAvailable)
							try 
							{
								serialPort.addEventListener(this);
							} 
							catch (TooManyListenersException e) 
							{serviceAvailable=false;}

						if (serviceAvailable)
						{
							// events generated:
							serialPort.notifyOnDataAvailable(true);
		
							try
							{
								serialPort.setSerialPortParams(19200,
									SerialPort.DATABITS_8,
									SerialPort.STOPBITS_1,
									SerialPort.PARITY_NONE);
								
									serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
									// Reads block for at most 10 ms.
									serialPort.enableReceiveTimeout(10);
								} 
								catch (UnsupportedCommOperationException e) 
								{ serviceAvailable=false;}
							}
						break;
              		}
            	}
        	}                              
        		
			if (serviceAvailable)
			{
				System.out.println("Opened Serial Port: "+port);
				// run() is empty, so this thread returns at once; input arrives through
				// serialEvent.
				thisThread=new Thread(this);
				thisThread.start();
			}	
			else
			{
				System.out.println("Could not open: "+port);
			}
      	}
      	return serviceAvailable;
   	}

	public void run()
	{
	}

	public void close()
	{
		if (serialPort!=null) serialPort.close();
		serviceAvailable=false;
		// Called even if open failed, so every reference is null-checked.
		if (thisThread!=null) thisThread.interrupt();		// end thread
	}

	public void sendToken()
	{		
		// Writes the bytes of "Hello"; a failed write is ignored.
		try{outputStream.write("Hello".getBytes());} catch(IOException e) {}
	}

	public void passVariables() {}

	/**
	 * Called for each data-available event and should read whatever inputStream holds.
	 */
	abstract void inputParser();
}
