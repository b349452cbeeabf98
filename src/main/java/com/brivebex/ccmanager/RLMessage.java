package com.brivebex.ccmanager;

// this is for surrounding the actual payload with 2 bytes protocol info
// this should support parsing and stuffing
public class RLMessage
{
  private int CMD_CODE=0xff;
  private int remoteWrite;						// pointer into data[]
  private int remoteRead;
  private boolean remoteEol;
  private int data[];
  private int REMOTE_BUF_LEN;
  private int cmd;
  private int specchar;

  public void clear()
  {
  	remoteEol=false;
  	remoteWrite=0;
  	remoteRead=0;
  	specchar=0;
  }

  public RLMessage(int length)
  {
    REMOTE_BUF_LEN=length;

    data=new int[REMOTE_BUF_LEN];
    clear();
  }

  public RLMessage()
  {
  	this(20);
  }

	// build the byte stream from a remote message
	public RLMessage(RemoteMessage msg)
	{
		this();
	
		cmd=msg.getCmd();
	
		// write all variables into stream
		int arg;
		int i=0;
		arg=msg.getArg(i);
		while (arg>=0)
		{
			putInt(arg);
			i++;
			arg=msg.getArg(i);
		}
	}

	// convert the byte stream to a remote message
	public RemoteMessage getMessage()
	{
		// Word count is remoteWrite/2. Words are read from the current remoteRead position onward.
		RemoteMessage msg=new RemoteMessage(remoteWrite/2,cmd);
	
		// read words from data, write to message
		int i=0;
		int var=getInt();
		while (var>=0)
		{
			msg.setArg(i,var);
			var=getInt();
			i++;
		}
	
		return msg;
	}


/////////////////  remote monitor inputs  \\\\\\\\\\\\\\\\\\\\
// take one byte from comm stream and check for commands/variables
  public int remoteIn(int inByte)
  {
    // After a marker, a byte other than 0xff ends the frame and becomes the command, and the
    // stored marker is removed. A second 0xff is an escaped data byte: the first copy stays stored
    // and this one is dropped.
    if(remoteEol)				// command after CMD_CODE
    {
      if(inByte!=CMD_CODE)			// character is command
      {
				cmd=inByte;
				remoteWrite--;			// delete command from data stream

				return inByte;
      }
      remoteEol=false;	// this is to interpret double CMD_CODE as a number
    } else
    {
      if(inByte==CMD_CODE)			// byte is command marker
      {
				remoteEol=true;		// next character will be interpreted as command
      }
      // Bytes past REMOTE_BUF_LEN are dropped.
      if(remoteWrite<REMOTE_BUF_LEN)
      {
				data[remoteWrite]=inByte;	// store this byte in data[] as part of the string
				remoteWrite++;
      }
    }

		return -1;
  }


//////////////////////  remote out  ///////////////////////
// this function returns an array of byte values for
// transfer to screen, comm, or file
  public int[] remoteOut()
  {
    // Size is payload plus one byte per 0xff plus the marker and command trailer. For example,
    // payload 01 FF becomes 01 FF FF FF cmd, which is 2+1+2=5 bytes. Advances remoteRead, so the
    // payload is emitted only once.
    int stuffedBytes[]=new int[remoteWrite+2+specchar];
    int i=0;

    while(remoteRead<remoteWrite)
    {
      stuffedBytes[i]=data[remoteRead];

      if(stuffedBytes[i]==CMD_CODE)	// special command code got
      {
				i++;
				stuffedBytes[i]=CMD_CODE;		// double it to not confuse it with a command
      }
      remoteRead++;
      i++;
    }
    stuffedBytes[i]=CMD_CODE;
    stuffedBytes[i+1]=cmd;		// this will be the command, that will be executed on the remote monitor
    return stuffedBytes;
  }

  private int getData()
  {
  	if(remoteRead<remoteWrite)
  	{
      int dat=data[remoteRead];
	    remoteRead++;
  	  return dat;
  	} else
    {
    	return -1;
    }
  }


  /**
   * Big-endian 16-bit word: bytes 0x12 0x34 give 4660. Returns -1 when fewer than two unread bytes
   * remain, so an odd trailing byte is ignored.
   */
  public int getInt()
  {
		int retInt;
  	if(remoteRead<remoteWrite-1)
  	{
			retInt=256*getData();
     	retInt=retInt+getData();
  	} else
    	retInt=-1;

		return retInt;
  }


  // put a byte in the stream
  private void putData(int dat)
  {
    if(remoteWrite<REMOTE_BUF_LEN)
		{
			data[remoteWrite]=dat;		// store input character

			// Counts 0xff bytes so remoteOut can reserve room for doubling them.
			if(dat==CMD_CODE)	// check for special character
	 		specchar++;

			remoteWrite++;
  	}
  }

  /**
   * 4660 is stored as 0x12, 0x34. Only values 0..65535 round-trip through getInt.
   */
  private void putInt(int value)
  {
		putData(value/256);		// most 
		putData(value%256);		// least significant byte
  }

}
