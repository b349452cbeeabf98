package com.brivebex.ccmanager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MiniSymReader
{
	private String inFileName;
	private Map symbols;

	public MiniSymReader(String inFileName,String filetype)
	{
		this.inFileName=inFileName;
	}

	public void read() throws IOException
	{
			readCoff();
	}

	/**
	 * Rebuilds the map on every call. Only lines whose CoffSymbol has a valid address and passes
	 * isVariable16() are kept.
	 */
	public void readCoff() throws IOException
	{
		symbols = new HashMap();
		String s;

//open file
		ConfigLineIO inFile=new ConfigFilesIO(inFileName,"",ConfigFilesIO.READ);

//read lines
		s=inFile.readLine();

		while(s!=null)
		{
//parse line
			CoffSymbol cs=new CoffSymbol(s);

//only addr valid names accepted
			if (cs.addrValid)
				if (cs.isVariable16()) symbols.put(cs.name,cs);

//get next line
			s=inFile.readLine();
		}

//close file
		inFile.close();
	};

	/**
	 * Null until read() has run.
	 */
	public Map getSymbols()
	{
		return symbols;
	}
}
