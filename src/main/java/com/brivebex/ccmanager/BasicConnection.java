/*
 * Drives a remote device over the link that CCDriver opens. inputParser feeds incoming bytes one
 * at a time into an RLMessage framer, and remoteHandler dispatches each finished packet. A token
 * from the selected remote ID releases one queued outgoing packet from rlOutBuf, so
 * send(RemoteMessage) only queues and the actual transmission waits for tokens. Other packets go
 * to remoteEvent, which updates CCSymbol values and wakes threads waiting on that symbol, writes
 * logger stream lines to a file, or hands replies to the blocking remoteBuf ring that sendCommand
 * reads. Read, write and EEPROM calls rebuild a one-symbol address lookup, send a request and wait
 * on the symbol's monitor until remoteEvent marks it fresh.
 */
package com.brivebex.ccmanager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTextField;

public class BasicConnection extends CCDriver implements CCConnection {
	private boolean debug = false;	//debug messages
	
	private Map addrSymbols;
	private String host;		//host
	private int port;		//port
	
	/**
	 * Fixed-size circular queue of outgoing RLMessages: readPtr and writePtr wrap to 0 at
	 * CMD_BUF_LEN, and len counts stored entries, so full and empty are told apart by len rather
	 * than by comparing the pointers.
	 */
	private class RLBuffer {
		private int CMD_BUF_LEN;
		
		private RLMessage[] data;
		private int readPtr, writePtr, len;
		
		public RLBuffer(int bufferLen)
		{
			CMD_BUF_LEN = bufferLen;
			data = new RLMessage[CMD_BUF_LEN];
			clear();
		}
		
		public RLBuffer()
		{
			// Default capacity is 20 queued messages.
			this(20);
		}
		
		public void clear()
		{
			readPtr = 0;
			writePtr = 0;
			len = 0;
		}
	
		public boolean available()
		{
			return len != 0;
		}
	
		public synchronized RLMessage pop()
		{
			// An empty queue yields null instead of blocking; remoteHandler checks available()
			// before popping.
			if (len == 0)
				return null;
	
			RLMessage retval = data[readPtr];
			len--;
			readPtr++;
			if(readPtr == CMD_BUF_LEN)
				readPtr = 0;
	
			return retval;
		}
	
		public synchronized boolean push(RLMessage input)
		{
			// When every slot is taken the new message is not stored and false is returned; queued
			// messages are never overwritten.
			if(len == CMD_BUF_LEN)
				return false;
	
			data[writePtr] = input;
			len++;
			writePtr++;
			if(writePtr == CMD_BUF_LEN)
				writePtr = 0;
	
			return true;
		}
	}
	
	/**
	 * Packets wait here until a token from remoteIDSet arrives; each such token sends at most one
	 * of them.
	 */
	private RLBuffer rlOutBuf;			//remote link output buffer
	/**
	 * A single framer is reused for every incoming packet and is cleared by remoteHandler after
	 * each dispatch.
	 */
	private RLMessage rlInMes;			//remote link input messages
	
	/**
	 * Set by every token, whatever its ID; getRemoteID treats contact older than 500 ms as lost.
	 */
	private long lastContactTime;
	/**
	 * Set only by tokens from remoteIDSet; serviceAvailable() compares it against a 500 ms window.
	 */
	private long lastTokenTime;
	
	/**
	 * Waits on this object's monitor, which releases the lock, so a notifyAll from the buffer
	 * methods can end the pause early; an interrupt is ignored.
	 */
	private synchronized void pause(long t)
	{
		try {
			wait(t);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Reads only the bytes already available, so it never blocks the serial event thread or the
	 * socket polling thread that call it; remoteIn returns a negative value while a packet is
	 * still incomplete and a command code once one is complete.
	 */
	public void inputParser()
	{
		InputStream input = inputStream;
		int inputChar;
		int cmd;
		
		try {
			while (input.available() > 0) {
				inputChar = input.read();
				debug("<"+inputChar+">");
				cmd = rlInMes.remoteIn(inputChar);
				if(cmd < 0)
					continue;
				remoteHandler(cmd);
			}
		}
		catch (IOException e) {}
	}
	
	private  void remoteHandler(int c)
	{
		RemoteMessage inRM;

		switch(c)
		{
		case DSPCodes.TOKEN_CMD:		//Timeout service check
			debug("TOKEN " + System.currentTimeMillis() + "\n");
			remoteID = rlInMes.getInt();

			if(remoteID == -1)						//No remote ID yet
				remoteID = 0xFFFF;

			lastContactTime = System.currentTimeMillis();

			// connect sets remoteIDSet to the port number, so tokens from any other ID refresh
			// only lastContactTime and release no packets.
			if(remoteID == remoteIDSet) {			//Got a token from who we want to get it from
				lastTokenTime = lastContactTime;
				if(rlOutBuf.available() ){			//Send a packet out if any is waiting
					// Only one packet leaves per token: three queued writes need three matching
					// tokens.
					this.send(rlOutBuf.pop());
				}
			}

			break;

		default:		//Encapsulated remote packet
			inRM = rlInMes.getMessage();
			remoteEvent(inRM);
			break;
		}

		// Clearing after either branch makes the next byte start a new packet.
		rlInMes.clear();
	}

	
	private final int REMOTE_BUF_LEN = 50;

	/**
	 * Holds replies that remoteEvent does not handle itself, for sendCommand to collect; up to
	 * REMOTE_BUF_LEN (50) entries in a ring like RLBuffer.
	 */
	RemoteMessage remoteBuf[] = new RemoteMessage[REMOTE_BUF_LEN];
	int remoteBufReadPtr, remoteBufWritePtr, remoteBufLen;
	
	public synchronized void remoteBufClear()
	{
		remoteBufReadPtr = 0;
		remoteBufWritePtr = 0;
		remoteBufLen = 0;
		// Wakes threads that wait in remoteBufPush for room or in sendCommand for a reply.
		notifyAll();
	}

	public synchronized boolean remoteBufAvailable()
	{
		return remoteBufLen != 0;
	}

	/**
	 * Waits at most one 500 ms period: if the buffer is still empty after that wait, the loop
	 * condition ends the loop and null is returned.
	 */
	public synchronized RemoteMessage remoteBufPop()
	{
		try {
			do {
				if(remoteBufLen != 0)
					break;
				wait(500);
			} while(remoteBufLen != 0);
		} catch (InterruptedException e) {
			return null;
		}
		if(remoteBufLen == 0)	//still empty after waiting
			return null;

		RemoteMessage remoteMessage = remoteBuf[remoteBufReadPtr];
		remoteBufLen--;
		remoteBufReadPtr++;
		if(remoteBufReadPtr == REMOTE_BUF_LEN)
			remoteBufReadPtr = 0;
		// Wakes a pusher that is waiting because the ring was full.
		notifyAll();

		return remoteMessage;
	}

	/**
	 * Mirrors remoteBufPop: when the ring is full it waits one 500 ms period, then returns false
	 * if no slot has been freed.
	 */
	public synchronized boolean remoteBufPush(RemoteMessage newRM)
	{
		try {
			do {
				if(remoteBufLen != REMOTE_BUF_LEN)
					break;
				wait(500);
			} while(remoteBufLen != REMOTE_BUF_LEN);
		} catch (InterruptedException e) {
			return false;
		}
		if(remoteBufLen == REMOTE_BUF_LEN)	//still full after waiting
			return false;

		remoteBuf[remoteBufWritePtr] = newRM;
		remoteBufLen++;
		remoteBufWritePtr++;
		if(remoteBufWritePtr == REMOTE_BUF_LEN)
			remoteBufWritePtr = 0;

		notifyAll();
		return true;
	}

	//called by handler when a command or data comes in
	//might update the view to show a command is done
	public void remoteEvent(RemoteMessage m)
	{
		try {
			// A READ_WORD acknowledgement carries the variable's address in argument 0 and its raw
			// value in argument 1; the address is looked up in addressLookUp.
			switch(m.getCmd())
			{
			case DSPCodes.READ_WORD_CMD:		//read word acknowledgement
				// If addressLookUp is null, size() throws a NullPointerException, which the outer
				// catch turns into the "False remote event!" message.
				if(addressLookUp.size() != 0)
				{
					CCSymbol symb = (CCSymbol) addressLookUp.get(new Integer(m.getArg(0)));
					if(symb != null)
					synchronized(symb) {
						symb.setValueRaw(m.getArg(1));
						symb.setFresh(true);
						symb.notifyAll();
					}
				}
				debug("READ_WORD " + System.currentTimeMillis() + "\n");
				break;

				//Logger
			case DSPCodes.NEW_STREAM_CMD:	//new stream
				if ( loggerIndicator != null )
				{
					loggerIndicator.setText("Receiving "+System.currentTimeMillis()+"\n");
				}
				loggerStatus = LOGGER_STATUS_RX;
				debug("NEW_STREAM " + System.currentTimeMillis() + "\n");
				break;
				
			case DSPCodes.ENDOF_STREAM_CMD:	//end stream
				if ( loggerIndicator != null )
				{
					loggerIndicator.setText("Ready");
				}
				loggerStatus = LOGGER_STATUS_EOF;
	
				try {
					// If no file is set, this throws a NullPointerException, which the outer catch
					// handles.
					loggerDataFile.close();		//close file
					loggerDataFile = null;		//avoid repeating closing
					loggerSymb = null;			//avoid writing after the stream ended
				}
				catch (IOException e) {
					if (loggerIndicator != null) {
						loggerIndicator.setText("IO Error");
					}
				}
				debug("END_STREAM " + System.currentTimeMillis() + "\n");
				break;
			case DSPCodes.DATA_IN_CMD:	//data in
				// Argument 0 goes in the first column; arguments 1, 2 and on are given to the
				// loggerSymb entries in the map's iteration order, converted with
				// getNewComponentValue and tab-separated. With two symbols a line reads
				// "arg0<TAB>v1<TAB>v2".
				if(loggerDataFile != null && loggerSymb != null )		//loggerDataFile is null after end of stream
				{
					try {
						loggerDataFile.write(String.valueOf(m.getArg(0)));
						int arg_number = 1;
						

						Iterator it = loggerSymb.keySet().iterator();
						while(it.hasNext())
						{
							CCSymbol symb = (CCSymbol)loggerSymb.get(it.next());
							symb.setValueRaw(m.getArg(arg_number));
							double new_value = symb.getNewComponentValue();
							loggerDataFile.write("\t");
							loggerDataFile.write(String.valueOf(new_value));
							// firstTime is reset to 0 by logVars, so the first converted value of
							// a run seeds both bounds and the range covers only the current run.
							if(firstTime == 0)
							{
								minRange = new_value;
								maxRange = new_value;
								firstTime++;
							}
							if (new_value < minRange)
							{
								minRange = new_value;
							}
							if (new_value > maxRange)
							{
								maxRange = new_value;
							}
							arg_number ++;	
						}
						loggerDataFile.write("\n");
					}
					catch (IOException e) {
						if (loggerIndicator != null) {
							loggerIndicator.setText("IO Error");
						}
					}
				}
				debug("DATA_IN " + System.currentTimeMillis() + "\n");
				break;

			default:
				// The push's result is not used, so a reply that still finds the ring full after
				// the wait is not kept.
				remoteBufPush(m);
				debug("MISC " + System.currentTimeMillis() + "\n");
				break;
			}//switch

		}
			catch ( java.lang.NullPointerException e )
			{
				System.out.println("False remote event!");
			}
	}
	
//RLConection part	
	private int remoteID;		//Remote ID
	private int remoteIDSet;	//Remote ID we want tokens from
	/**
	 * Maps an Integer address to its CCSymbol for READ_WORD acknowledgements; each
	 * createAddressLookup or selectLoggerVars call replaces it, so the most recent call decides
	 * which symbols an acknowledgement can reach.
	 */
	private Map addressLookUp;
	private Map loggerSymb;
	private FileWriter loggerDataFile;
	private JTextField loggerIndicator;
	
	
	private int loggerStatus;
	
	/**
	 * Smallest and largest converted values across all logged symbols in the current run, used by
	 * returnRange.
	 */
	private double minRange, maxRange;
	private int firstTime;
	private int triggerPoint;
	
	/**
	 * When set to 1, the next Upload reselects its variables before requesting them.
	 */
	private int resetUpload = 0;
	
	static final int LOGGER_STATUS_RX = 1;
	static final int LOGGER_STATUS_EOF = 2;

	/**
	 * Every field is initialised before connect() runs at the end, because opening the port starts
	 * input handling at once.
	 */
	public BasicConnection(String hostName,int portNumber)
	{
		remoteID = -1;
		remoteIDSet = -1;
		addrSymbols = null;
		addressLookUp = null;
		loggerSymb = null;
		loggerDataFile = null;
		loggerIndicator = null;
		
		loggerStatus = 0;

		firstTime = 0;
		
		host = hostName;
		port = portNumber;
		rlOutBuf = new RLBuffer();
		rlInMes = new RLMessage();
		   
		connect();
	}
	
	/**
	 * Returns 1 if the link was already open or opens now, and -1 if open fails; host names the
	 * serial port and port becomes the remote ID whose tokens are accepted.
	 */
	public int connect()
	{
		if(!serviceAvailable)		//haven't yet connected
		{
			lastContactTime = 0;
			lastTokenTime = 0;
			System.out.println("Connecting to: "+host);
			remoteIDSet = port;
			if(this.open(host) == true)
				return 1;
			else {
				return -1;
			}
		}
		return 1;
	}

	public void disconnect()
	{
		this.close();
	}
	
	/**
	 * Writes the framed packet one int at a time with a 10 ms pause before each, so an 8-value
	 * frame takes at least 80 ms; it runs on the input thread from remoteHandler, and the bytes
	 * are logged to debugFile whatever the debug flag says.
	 */
	private void send(RLMessage rlm)
	{
		int[] data = rlm.remoteOut();

		try {
			for(int i=0; i < data.length; i++)
			{
				pause(10);	//short delay between bytes
				outputStream.write(data[i]);
				if(debugFile != null)
					debugFile.write("("+data[i] +")");
			}
			if(debugFile != null)
				debugFile.write(" EOB "+System.currentTimeMillis()+"\n");
		}
		catch (IOException e) {
			System.err.println("OutputStream write error: "+e);
		}
	}
	
	/**
	 * Only queues the message and returns at once; the return value of push is not checked.
	 */
	public void send(RemoteMessage custom)
	{
		rlOutBuf.push(new RLMessage(custom));
	}
	
	/**
	 * Returns 1 at once if a matching token arrived within 500 ms; otherwise it re-checks after
	 * each 500 ms wait for about 2 s and returns 0 if no fresh token appears.
	 */
	public synchronized int serviceAvailable()
	{
		if(System.currentTimeMillis() - lastTokenTime <= 500)
			return 1;

		long endTime = System.currentTimeMillis()+2000;
		do {
				if(System.currentTimeMillis() >= endTime)	//Timed-out
					return 0;
				try {
					wait(500);
				} catch (InterruptedException e) {
				}

		} while(System.currentTimeMillis() - lastTokenTime > 500);

		return 1;
	}

	/**
	 * Spins on the clock for 2 s without sleeping, then returns remoteID if any token arrived in
	 * the last 500 ms, else -1.
	 */
	public int getRemoteID()
	{
		long endTime = System.currentTimeMillis()+2000;

		while(System.currentTimeMillis() < endTime)
		{

		}
		if(System.currentTimeMillis() - lastContactTime > 500)	//Timed-out
			return -1;

		return remoteID;
	}	
	
	/**
	 * Indexes the symbols by address; if two symbols share an address, the one iterated later
	 * replaces the other. A null map clears the lookup.
	 */
	public void createAddressLookup(Map map) 
	{
		if(map != null)
		{
			addressLookUp = new HashMap();
			for(Iterator itr=map.keySet().iterator(); itr.hasNext();)
			{
				CCSymbol symb =  (CCSymbol)map.get(itr.next());
				addressLookUp.put(new Integer(symb.getAddr()), symb);
			}
		}
		else
		{
			addressLookUp = null;
		}
	}

//request
	public void selectLoggerVars(Map symb)
	{
//select var address to watch
		if (symb.size() != 0)
		{
			// Rebuilds the lookup and queues one ADD_VAR request per symbol, each needing its own
			// token; an empty map clears the lookup and sends nothing.
			addressLookUp = new HashMap();
			for(Iterator itr=symb.keySet().iterator(); itr.hasNext();)
			{
				CCSymbol tempSymb = (CCSymbol)symb.get(itr.next());
				int address = tempSymb.getAddr();
				addressLookUp.put(new Integer(address), tempSymb);
				RemoteMessage tempRM = new RemoteMessage(1, DSPCodes.ADD_VAR_CMD);
				tempRM.setArg(0, address);
				send(tempRM);
			}
		}
		else 
		{
			addressLookUp = null;
		}
		
	}

	/**
	 * The replies come back as READ_WORD acknowledgements and are routed through addressLookUp.
	 */
	public void getVars()
	{
		RemoteMessage rm = new RemoteMessage(0, DSPCodes.UP_ONE_CMD);
		send(rm);
	}

	public void remoteWrite(CCSymbol symb)
	{
		int addr = symb.getAddr();
		int value = symb.getPendingValue();
		debug("Writing to "+ addr + ": " + value);
		RemoteMessage rm = new RemoteMessage(3, DSPCodes.WRITE_WORD_CMD);
		rm.setArg(0, addr);
		rm.setArg(1, value);
		// Argument 2 is the sum of address and value: address 0x100 with value 5 sends 0x105.
		rm.setArg(2, addr+value);
		send(rm);	
	}

	public void remoteRead(CCSymbol symb)
	{
		RemoteMessage rm = new RemoteMessage(1, DSPCodes.READ_WORD_CMD);
		rm.setArg(0, symb.getAddr());
		send(rm);
	}

	public int getLogStatus( )
	{
		return loggerStatus;
	}

	public void logTrigger()
	{
		System.out.println("Asking for watched data");
		RemoteMessage rm = new RemoteMessage(0, DSPCodes.DATA_SCOPE_TRIGGER_CMD);
		send(rm);
	}

	public void logVars(Map symb, int datapoints, int triggerpoints, FileWriter file)
	{	
		logVars(symb, datapoints, triggerpoints, file, null);
	}

	/**
	 * The new symbols, file and display are installed before any request is queued, so DATA_IN
	 * packets from this run reach the new file.
	 */
	public void logVars(Map symb, int datapoints, int triggerpoints, FileWriter file, JTextField display)
	{	
		firstTime= 0;
		loggerSymb = symb;
		loggerDataFile = file;
		loggerIndicator = display;
		loggerStatus = 0;

//select var address to watch
		selectLoggerVars(symb);

		System.out.println("Data Scope: points = " + datapoints + " delay = " + triggerpoints);

		RemoteMessage rm = new RemoteMessage(2, DSPCodes.DATA_SCOPE_CMD);
		
		rm.setArg(0, datapoints);     /*datapoints*/
		// A negative trigger is sent as 0xFFFF, and one beyond datapoints is clamped: datapoints
		// 100 with triggerpoints 150 sends 99 and gives triggerPoint 1; a value equal to
		// datapoints passes unchanged and gives 0.
		if(triggerpoints < 0)
			triggerpoints = 0xFFFF;
		else if (triggerpoints > datapoints )
			triggerpoints = datapoints - 1;
		rm.setArg(1, triggerpoints);
		send(rm);
		triggerPoint = datapoints - triggerpoints;
	}

	/**
	 * Clears old replies so they cannot match, queues rm, then waits once for up to 4 s on this
	 * monitor, where remoteBufPush's notifyAll can end the wait early. It returns 1 and copies the
	 * reply into rm when the command codes match, -2 on timeout or mismatch, and -3 on interrupt.
	 */
	public int sendCommand(RemoteMessage rm)
	{
		remoteBufClear();
		send(rm);

		try {
			synchronized (this) {
				if(!remoteBufAvailable() )
				{
					debug("waiting...");
					wait(4000);
				}
				debug("end waiting");

				if(!remoteBufAvailable() )
				{
					debug("Command Timeout");
				}
				else
				{
					RemoteMessage rmIn;

					rmIn = remoteBufPop();

					// A reply with a different command has already been popped, so it is
					// discarded.
					if(rmIn.getCmd() == rm.getCmd() )
					{
						rm.copy(rmIn);
						return 1;

					}
					else
					{
							debug("Command Missmatch: "+Integer.toHexString(rmIn.getCmd())+" vs. "+Integer.toHexString(rm.getCmd()));
					}
				}
			}//synchronized
		} catch (InterruptedException e) {
			return -3;
		}

		return -2;	//error
	}
	
	/**
	 * Holds the symbol's monitor; wait() releases it so remoteEvent can mark the symbol fresh. It
	 * tries up to 5 writes with up to 500 ms after each, about 2.5 s at most, and returns 1 on
	 * success, -1 on timeout, -2 on a value mismatch and -3 on interrupt.
	 */
	public int writeVariable(CCSymbol currentSymb)
	{		
		try
		{
			synchronized (currentSymb) 
			{
				int tries = 5;	
				// setValueRaw on the acknowledgement may change the pending value; it must stay this one
				int written = currentSymb.getPendingValue();
				currentSymb.setFresh(false);
				while( (!currentSymb.isFresh() ) && (tries > 0) )
				{
					Map oneSymb = new HashMap();
					oneSymb.put(currentSymb.getName(), currentSymb);
					// Each pass narrows the lookup to this one symbol, which replaces any lookup
					// that logging set up.
					createAddressLookup(oneSymb);
					this.remoteWrite(currentSymb);
					if(!currentSymb.isFresh())
						currentSymb.wait(500);
					tries--;
				}
				if(!currentSymb.isFresh()) 
				{
					currentSymb.setStatus("Timeout");
					return -1;
				}
				else if (currentSymb.getPendingValue() != written)
				{
					currentSymb.setStatus("Value Error");
					return -2;
				}
				else
				{
					currentSymb.setStatus(String.valueOf(currentSymb.getValue()));
					return 1;
				}
			}
		}
		catch (InterruptedException e) 
		{
			currentSymb.setStatus("Interrupted");
			return -3;
		}
	}

	/**
	 * Makes one request and waits up to 500 ms, returning 1 if the symbol came back fresh, -1 on
	 * timeout and -3 on interrupt.
	 */
	public int readVariable(CCSymbol currentSymb)
	{	
		try
		{
			synchronized (currentSymb) 
			{
				Map oneSymb = new HashMap();
				oneSymb.put(currentSymb.getName(), currentSymb);
				createAddressLookup(oneSymb);

				currentSymb.setFresh(false);
				this.remoteRead(currentSymb);
				if(!currentSymb.isFresh()) 
					currentSymb.wait(500);
				if(!currentSymb.isFresh()) 
				{
					currentSymb.setStatus("Timeout");
					return -1;
				}
				else
				{
					currentSymb.setStatus(String.valueOf(currentSymb.getValue()));
					return 1;
				}
			}
		}
		catch (InterruptedException e) 
		{
			currentSymb.setStatus("Interrupted");
			return -3;
		}
	}

	public int writeToEEProm()
	{
		// The lookup holds only this placeholder symbol, so completion is seen when a READ_WORD
		// acknowledgement for its address marks it fresh.
		CoffSymbol currentSymb = new CoffSymbol("__Dummy\tT_INT\t0");
		try
		{
			synchronized (currentSymb) 
			{
				Map oneSymb = new HashMap();
				oneSymb.put(currentSymb.getName(), currentSymb);
				createAddressLookup(oneSymb);
				currentSymb.setFresh(false);
				RemoteMessage rm = new RemoteMessage(0, DSPCodes.WRITE_EE_CMD);
				send(rm);
				if(!currentSymb.isFresh()) 
					currentSymb.wait(500);
				if(!currentSymb.isFresh()) 
				{
					currentSymb.setStatus("Timeout");
					return -1;		//timeout
				}
				else
				{
					currentSymb.setStatus(String.valueOf(currentSymb.getValue()));
					return 1;
				}
			}
		}

		catch (InterruptedException e) 
		{
			currentSymb.setStatus("Interrupted");
			return -3;
		}
	}

	/**
	 * Every symbol is marked not fresh before UP_ONE is sent, so only replies to this request
	 * count. The first wait lasts up to 1000 ms and each later one up to 500 ms, and already fresh
	 * symbols are not waited on; four silent symbols take about 2.5 s and give false. An empty map
	 * returns true and sends nothing.
	 */
	public boolean Upload(Map symb)
	{
		if (symb.size() != 0)
		{
			if (resetUpload == 1)
			{
				selectLoggerVars(symb);
				resetUpload = 0;
			}
			//clear the cache
			for(Iterator itr=symb.keySet().iterator(); itr.hasNext();)
			{
				((CCSymbol) symb.get(itr.next())).setFresh(false);
			}		
			getVars();
			boolean success = true;
			int timeout=1000;
			for(Iterator itr=symb.keySet().iterator(); itr.hasNext();)
			{
				CCSymbol currentSymb = (CCSymbol)symb.get(itr.next());				
				try 
				{
					synchronized (currentSymb)
					{
						if(!currentSymb.isFresh()) 
							currentSymb.wait(timeout);
						timeout = 500;
						if(!currentSymb.isFresh()) 
						{
							System.out.println("Timeout");
							success = false;
						}
					}
				}
				catch (InterruptedException e) 
				{
						System.out.println("Interrupted");
						success = false;
				}
			}
			return success;
		}
		return true;
	}

	public Map returnSymb()
	{
		return loggerSymb;
	}

	/**
	 * Pads the logged span by 7% on each side: min 2 and max 12 give a span of 10 and bounds of
	 * about 1.3 and 12.7, followed by triggerPoint.
	 */
	public String returnRange()
	{
		double range = maxRange - minRange;
		double low = minRange - range * 0.07; 
		double high = maxRange + range * 0.07; 
		return "[" + low + ":" + high + "] " + triggerPoint; 
	}

	public void resetUpload()
	{
		resetUpload = 1;
	}

	/**
	 * Any earlier debug file is replaced without being closed here.
	 */
	public void setDebugFile(File file) throws IOException
	{
		debugFile = new FileWriter(file);
	}

	private void debug(String s)
	{
		// Needs both a file and the debug flag; the flag starts false and this class never changes
		// it.
		if(debugFile != null & debug == true)
		{
			try {
				debugFile.write(s);
			}
			catch (IOException e) {System.err.println(s);}
		}
	}
}
