/*
 * Reads or writes lines in a plain file or in one section of a master .mss file; a section runs
 * from a "$" plus base-name header to a "$end" line. An empty master name selects plain-file mode.
 * In master write mode the constructor copies everything before the section into a .tmp file and
 * skips the old section. writeLine appends lines, and close adds "$end", copies the rest and
 * replaces the master with the temp file. Written lines reach the master only through close.
 */
package com.brivebex.ccmanager;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

public class ConfigFilesIO implements ConfigLineIO
{
	public static final int READ = 0;
   public static final int WRITE = 1;

   File tempFile, masterFile;
	FileReader fr = null;
   FileWriter fw = null;
	LineNumberReader in;
	String masterFileName, shortFileName;

   public ConfigFilesIO(String fileName, String masterFileName, int mode) throws IOException
   {
   	String line;

		this.masterFileName = masterFileName.concat(".mss");

		// Get only the base name, lest the file name contains a regular file path

		StringTokenizer st = new StringTokenizer(fileName, "\\/");
		while(st.hasMoreTokens()) shortFileName = st.nextToken();

      if(this.masterFileName.equals(".mss"))
      {
			if(mode == READ)
			{
				fr = new FileReader(fileName);
            in = new LineNumberReader(fr);
         }
         else
         {
         	fw = new FileWriter(fileName);
         }
      }
      else
      {
			if(mode == READ)
			{
				fr = new FileReader(this.masterFileName);
				in = new LineNumberReader(fr);
				line = in.readLine();
				// If no header matches, the reader stays at end of file and readLine returns null
				// at once.
				while(line != null && !line.equals("$".concat(shortFileName)))
					line = in.readLine();
			}
			else
			{
				masterFile = new File(this.masterFileName);
				tempFile = new File(this.masterFileName.concat(".tmp"));

				if(!masterFile.exists()) masterFile.createNewFile();

				fw = new FileWriter(tempFile);
	         fr = new FileReader(masterFile);
				in = new LineNumberReader(fr);
				line = in.readLine();
				while(line != null && !line.equals("$".concat(shortFileName)))
				{
					fw.write(line+"\n");
					line = in.readLine();
				}
				// A missing section gets its header appended after the whole copied master.
				fw.write("$".concat(shortFileName)+"\n");
				if(line != null)
				{
					line = in.readLine();
					while(line != null && !line.equals("$end"))
						line = in.readLine();
            }
         }
      }
   }

	public String readLine() throws IOException
   {
   	String line = in.readLine();
      // "$end" reads as the end of input in both modes.
      if(line != null && line.equals("$end")) line = null;
   	return line;
   }

	public void writeLine(String line) throws IOException
   {
		fw.write(line+"\n");
   }

	public void close() throws IOException
   {
		if(masterFileName.equals(".mss"))
      {
			if(fr != null) fr.close();
         if(fw != null) fw.close();
      }
      else
      {
      	String line;
			if(fw != null)
         {
				fw.write("$end\n");
				line = in.readLine();
				while(line != null)
            {
					fw.write(line+"\n");
					line = in.readLine();
            }
            fw.close();
         	fr.close();
				// The master is deleted before the rename. A failed rename leaves the data in the
				// temp file and throws.
				masterFile.delete();
				if(!tempFile.renameTo(masterFile))
            	throw new IOException("Could not rename " + tempFile + " to " + masterFile);
         }
         else
         {
         	fr.close();
         }
      }
   }
}
