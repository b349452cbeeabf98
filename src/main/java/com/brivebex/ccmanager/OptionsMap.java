/*
 * Loads settings from the file named name plus ".env", one whitespace-separated key and value per
 * line, and save writes them back in that form. Multi-valued settings are kept as one string
 * joined with semicolons, which the array helpers split and join.
 */
package com.brivebex.ccmanager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class OptionsMap extends HashMap
{
	private String fileName;
	private String masterFileName;

	public OptionsMap(String name,String mcFile)
	{
		super();
		// Load and save both use this name, so "test" reads and writes test.env.
		fileName=name.concat(".env");
		masterFileName=mcFile;
		// Any read failure is swallowed and leaves only the lines read so far.
		try
		{
			ConfigLineIO cfile=new ConfigFilesIO(fileName,"",ConfigFilesIO.READ);
			String readLine=cfile.readLine();

			while (readLine!=null)
			{
				StringTokenizer st=new  StringTokenizer(readLine);
				if (st.hasMoreTokens())
				{
					String key=st.nextToken();
					// Only the first two tokens count: a line holding a key alone is skipped, and
					// text after the value is dropped, so values cannot contain spaces.
					if (st.hasMoreTokens()) 
						this.put(key,st.nextToken());
				}
				readLine=cfile.readLine();
			}
			cfile.close();
			System.out.println("Number of Options: "+this.size());
		}
		catch (IOException e)
		{}
	}


	public OptionsMap(String name)
	{
		this(name,"");
	}

	public String[] getStringArray(String key)
	{
		String s=(String)this.get(key);
		if (s==null) return null;
		// Empty pieces vanish, so "a;;b" gives two elements.
		StringTokenizer st=new StringTokenizer(s,";");
		String[] retArr=new String[st.countTokens()];
		int i=0;
		for(i=0;st.hasMoreTokens();i++)
			retArr[i]=st.nextToken();
		return retArr;
	}

	public void putStringArray(String key,String[] strArr)
	{
		// An empty array throws here, since at least one element is needed.
		String s=strArr[0];
		for(int i=1;i<strArr.length;i++)
			s=s.concat(";"+strArr[i]);
		put(key,s);
	}

	public void save()
	{	
		try
		{
//open a log file for writing
			ConfigLineIO oFile=new ConfigFilesIO(fileName,"",ConfigFilesIO.WRITE);

			// Lines are written in hash order, not in the order the file was read.
			Iterator it=this.keySet().iterator();
			while(it.hasNext())
			{
				String key=(String)it.next();
				String value=(String)this.get(key);
				oFile.writeLine(key+" "+value);
			}
			oFile.close();
		}
		catch (IOException e)
		 {System.out.println("IO Exception!");
		 }
	}

	public static void main(String[] args)
	{
		System.out.println("OptionsMap - Test");

// Create new OptionsMap object
		OptionsMap om=new OptionsMap("test");
		String[] strArr=om.getStringArray("Arnet");
		System.out.println("Arnet = "+strArr[0]);
	}

}
