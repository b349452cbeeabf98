package com.brivebex.ccmanager;

import java.io.IOException;

public class Probe extends CCDriver
{
	private int remoteID=-1;
	private volatile boolean rIDconfirmed=false;
	private long lastContactTime;
	private long lastTokenTime;
  	private RLMessage rlInMes;
	
	// Switch on debug
	private boolean debug=false;

	public Probe(String port)
	{
		super();
		host=port;
		rlInMes=new RLMessage();
		rIDconfirmed=false;
	}

// establish connection in case comm is broken
	public int connect()
	{
		if (!serviceAvailable)
		{
			lastContactTime=0;
			// the 500 ms sync check counts from here, not from time 0
			lastTokenTime=System.currentTimeMillis();
			System.out.println("Opening port...");
			if (open(host))
				return 1;
			else
				return -1;
		} 
		else
			return 1;
	}

// close device
	public void disconnect()
	{
		close();
	}

	public void inputParser()
	{
		try{
			// Drains only the bytes already buffered, so the loop never blocks waiting for input.
			while(inputStream.available()>0)
			{
				int inByte=inputStream.read();
				int value=rlInMes.remoteIn(inByte);

				if (value>=0)
					remoteHandler(value);
			}
		}
		catch(IOException e)
			{ System.err.println(e.getMessage());
			}
	}

	/**
	 * Any completed frame counts as contact. A token must carry the same ID twice in a row to
	 * confirm the remote. More than 500 ms since the last confirmed token marks the link out of
	 * sync. The buffer is cleared after every command.
	 */
	private void remoteHandler(int cmd)
	{
		lastContactTime=System.currentTimeMillis();

// if we didn't have comm for too long we are not synced anymore
		if (lastContactTime>lastTokenTime+500) serviceAvailable=false;

// special command comming
		if (cmd==DSPCodes.TOKEN_CMD)
		{
			int newID=rlInMes.getInt();
// same ID twice in a row confirms the remote
			if (remoteID==newID)
			{
				rIDconfirmed=true;
				lastTokenTime=lastContactTime;
				serviceAvailable=true;
			}
			else rIDconfirmed=false;

			remoteID=newID;
		}
		rlInMes.clear();
	}

	public int serviceAvailable()
	{
		return serviceAvailable?1:0;
	}

	/**
	 * Busy-waits up to 3 s for confirmation. It can still return -1 or an unconfirmed ID.
	 */
	public int getRemoteID()
	{
		if (remoteID!=-1) return remoteID;

		long startUpTime=System.currentTimeMillis();
		long waitTime=System.currentTimeMillis()+3000;
		while(waitTime>System.currentTimeMillis() & !rIDconfirmed) {}
		System.out.println("Time to connect: "+(System.currentTimeMillis()-startUpTime));
		return remoteID;
	}

}
