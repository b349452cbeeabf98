package com.brivebex.dsx;

import com.brivebex.ccmanager.CCSymbol;
import com.brivebex.ccmanager.MiniSymReader;
import com.brivebex.ccshell.XMLSymbolReader;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A program that will update the addresses for symbols in the DSX file based on
 * the master symbol file. The dsx filename needs to be passed in the command
 * line for the program to work.
 * 
 *  
 */
public class updateaddrs
{
	public static void main(String[] args) 
	{
		String master = "";
		String dsxfile = "";
		DSXBuilder builder = null;
		if (args.length == 2)
		{
			master = args[0];
			dsxfile = args[1];
		} 
		else 
		{
			// A wrong argument count exits with status 1 before either file is touched.
			System.out.println("Usage:\nupdateaddrs <symbol file> <dsx file>\n" +
					"Both of the files should exist.");
			System.exit(1);
		}
		MiniSymReader msr = new MiniSymReader(master,"");
		try 
		{
			// Loading the DSX raises its version and marks it dirty, so a successful run always
			// rewrites the file, even when no address changed.
			builder = new DSXBuilder((new XMLSymbolReader(new File(dsxfile))));
			msr.read();
		} 
		catch (Exception e) 
		{
			System.out.println("Couldn't get builder: " + e.getMessage());
			e.printStackTrace();
			// A load failure exits with status 0.
			System.exit(0);
		}
		Map symMap = msr.getSymbols();
		Set keys = symMap.keySet();
		System.out.println(keys.size());
		Iterator it = keys.iterator();
		CCSymbol msym;
		while (it.hasNext()) 
		{
			msym = (CCSymbol)symMap.get(it.next());
			// Only master symbols whose name already exists in the DSX are updated and listed; the
			// rest are ignored.
			if (builder.setAddr(msym.getName(), msym.getAddr()))
			{
				System.out.println(msym.getName() + ": " + Integer.toHexString(msym.getAddr()));
			}
		}
		try 
		{
			builder.save();
		} 
		catch (Exception e) 
		{
			System.out.println ("Couldn't save: " + e.getMessage());
		}
	}

	public int showDialog(Object msg, String title, int type, int messageType)
	{
		System.out.println(msg.toString());
		return 1;
	}

	public void debug(String mesg)
	{
		System.out.println(mesg);
	}

}
