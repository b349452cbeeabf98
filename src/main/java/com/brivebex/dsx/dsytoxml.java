/*
 * Command-line converter that builds a new DSX document from a base path and a hexadecimal token.
 * It reads the base path's _vv.dsy list into a Variable Viewer group of 16-bit variables, adds an
 * element for each symbol the CoffSymbolReader selects, adds references from the base path's
 * _refs.env file, then saves. The CCInterface methods only print messages to standard output.
 */
package com.brivebex.dsx;

import com.brivebex.ccmanager.CCInterface;
import com.brivebex.ccmanager.CCSymbol;
import com.brivebex.ccmanager.CCSymbolReader;
import com.brivebex.ccmanager.CoffSymbol;
import com.brivebex.ccmanager.CoffSymbolReader;
import com.brivebex.ccmanager.ConfigFilesIO;
import com.brivebex.ccmanager.ConfigLineIO;
import com.brivebex.ccshell.XMLSymbol;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * dsytoxml - Converts our *.dsy files into xml.
 * 
 *  
 */
public class dsytoxml implements CCInterface
{
	public static void main (String[] args)
	{
		String ifile = "";
		String tok = "";
		String refs = "_refs.env";
		Map vvsyms = new HashMap();
		// No arguments select a built-in path and token; exactly two give path and token; any
		// other count returns without output.
		if (args.length == 0)
		{
			ifile = "D:/C240WORK/dmoc/src_full/shellcfg/391/main";
			tok = "391";
		}
		else if (args.length == 2)
		{
			ifile = args[0];
			tok = args[1];
		}
		else
			return;
		String line;
		CCSymbolReader csr = new CoffSymbolReader(ifile, "");
		// The token is read as hex, so "391" becomes 0x391 and the output file is 391.dsx in the
		// working directory.
		DSXBuilder dsxbuild = new DSXBuilder(Integer.parseInt(tok, 16));
		try {
			ConfigLineIO clio = new ConfigFilesIO(ifile + "_vv.dsy", ifile, ConfigFilesIO.READ);
			line = clio.readLine();
			while (line != null)
			{
				CoffSymbol coffy = new CoffSymbol(line);
				System.out.println(coffy.name);
				// A duplicate name replaces the earlier entry in the map.
				if (coffy.isVariable16())
					vvsyms.put(coffy.name,coffy);
				line = clio.readLine();
			}
			clio.close();
			dsxbuild.addGroup("Variable Viewer", vvsyms);
		} catch (IOException ioe) {
			System.out.println(ioe.getMessage());
		}
		
		try {
			// A read failure ends the run with status 1, before any file is written.
			csr.read();
		} catch (IOException ioe) {
			System.out.println(ioe.getMessage());
			System.exit(1);
		}
		Map syms = csr.getSelectedMap();
		Iterator symsiter = syms.keySet().iterator();
		while (symsiter.hasNext())
		{
			XMLSymbol sym = new XMLSymbol((CCSymbol)syms.get(symsiter.next()));
			dsxbuild.addSymbol(sym.getElement());
		}
		refs = ifile + refs;
		try {
			ConfigLineIO clio = new ConfigFilesIO(refs,"",ConfigFilesIO.READ);
			String refline = clio.readLine();
			String refname, refval, refunits;
			StringTokenizer st;
			while (refline != null)
			{
				// Each line splits on whitespace into name, value and optional units; lines with
				// fewer than two tokens are skipped.
				st = new StringTokenizer(refline);
				if (st.hasMoreTokens())
				{
					refname = st.nextToken();
					if (st.hasMoreTokens())
					{
						refval = st.nextToken();
						refunits = "";
						if (st.hasMoreTokens())
							refunits = st.nextToken();
						else
							refunits = "";
						dsxbuild.addRef(refname, refval, refunits);
					}
				}
				refline = clio.readLine();
			}
			clio.close();
		} catch (IOException ioe) {
			System.err.println("Error reading references. "+ioe.getMessage());
		}
		try {
			// The builder's constructor marks it dirty, so save always tries to write here.
			dsxbuild.save();
		} 
		catch (Exception e) 
		{
			System.out.println(e.getMessage());
		}
	}

	/**
	 * This is here to satisfy CCInterface.
	 */
	public int showDialog(Object msg, String title, int type, int messageType)
	{
		System.out.println(msg.toString());
		return 1;
	}

	public void debug(String mesg)
	{
		System.out.println(mesg);
	}

	public void notifyUser(Object msg)
	{
		System.out.print(msg);
	}
}
