package com.brivebex.ccmanager;

/*
*
*	Remote Message Object
*
*	Device independable representation of a remote message
*
*	- one command
*	- several arguments
*
*	This class provides an interface to the comm protocol
*  Conversion to and from byte stream shall happen
*  only in RLMessage
*
*
*/



public class RemoteMessage
{
	private int cmd;
	private int[] data;
	private int len;

// public constructor
	public RemoteMessage(int size)
	{
		data=new int[size];
		len=size;
	}

	public RemoteMessage(int size,int command)
	{
		this(size);
		cmd=command;
	}

// take over the contents of another message
	public void copy(RemoteMessage old)
	{
		cmd=old.cmd;
		data=old.data;
		len=old.len;
	}

// convert message to string
	public String toString()
	{
		// Lists every slot, so unset arguments show as 0.
		String res="Cmd: "+String.valueOf(cmd)+" ";
		for (int i=0;i<data.length;i++)
			res=res+"/ "+String.valueOf(data[i]);
		return res;
	}

// set the command
	public void setCmd(int newCmd)
	{
		cmd=newCmd;
	}

// get the command
	public int getCmd()
	{
		return cmd;
	}

// set nth argument
	public void setArg(int pos,int newData)
	{
		if (pos<len) data[pos]=newData;
	}

// get nth argument
	public int getArg(int pos)
	{
		if (pos<len)
			return data[pos];
		else
			return -1;
	}
}
