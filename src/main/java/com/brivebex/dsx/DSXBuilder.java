package com.brivebex.dsx;

import com.brivebex.ccmanager.CoffSymbol;
import com.brivebex.ccshell.XMLSymbolReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * This will be used to generate the symbol xml files for the FELManager,
 * ShellConsole, and any other xml friendly tools we can think of.
 * 
 * These are the element we recognize. Everything else will be considered custom
 * and preserved.
 * 
 * dsx - root component - holds the information used to identify the file groups
 * - the different statically defined symbol groups refs - the different
 * references used for scaling symbols symbols - the individual symbols
 * configuration
 * 
 */
public class DSXBuilder
{
	Document dsxdom;

	Element config;

	Element groups;

	Element refs;

	Element symbs;

	File dsxfile;

	XMLOutputter xout;

	int version;

	boolean dirty = true;

	public DSXBuilder(XMLSymbolReader xmlsr)
	{
		dsxdom = xmlsr.getDOM();
		// An absent section gives a null field here, and any later call that adds to that section
		// fails.
		Element root = dsxdom.getRootElement();
		config = root.getChild("component");
		groups = root.getChild("groups");
		refs = root.getChild("refs");
		symbs = root.getChild("symbols");
		dsxfile = xmlsr.getFile();
		// Loading an existing file raises its hex version by one, for example "64" becomes "65".
		// It also marks the builder dirty, so save always writes a file loaded this way.
		setConfig("version", Integer.toHexString(getVersion() + 1));
	}

	/**
	 * Create a new DSX file. This is what happens when we do a read from the
	 * master symbol file and not from an existing xml file.
	 * 
	 * @param _token
	 */
	public DSXBuilder(int _token)
	{
		Element root = new Element("dsx");
		config = new Element("component");
		groups = new Element("groups");
		refs = new Element("refs");
		symbs = new Element("symbols");
		root.addContent(config);
		root.addContent(groups);
		root.addContent(refs);
		root.addContent(symbs);
		dsxdom = new Document(root, new DocType("xml"));
		// The file name is the token in lowercase hex, for example token 0x391 gives "391.dsx",
		// resolved against the working directory.
		dsxfile = new File(Integer.toHexString(_token) + ".dsx");
		setConfig("token", Integer.toHexString(_token));
		// A new file starts at version 100, which is stored as "64".
		setConfig("version", Integer.toHexString(100));
	}

	/**
	 * The version is stored in the 'version' element
	 * 
	 * @return
	 */
	public int getVersion()
	{
		// The stored text must be hex. A missing key gives "", which maps to 0, and non-hex text
		// throws NumberFormatException.
		String vers = getConfig("version");
		return (vers == null || vers.equals("") ? 0 : Integer.parseInt(vers,
				16));
	}

	/**
	 * Returns a basic component configuration parameter as set in the dsx file.
	 * 
	 * @param key
	 * @return
	 */
	public String getConfig(String key)
	{
		// A missing key yields "" rather than null.
		if (config.getChild(key) != null)
			return config.getChildText(key);
		else
			return "";
	}

	/**
	 * Sets the component configuration parameter given by 'key' to 'val'.
	 * 
	 * There is a 'dirty' flag for checking if the DOM tree has been modified
	 * and should be saved. Whenever we set something, it should be 'dirty'.
	 * 
	 * @param key
	 * @param val
	 */
	public void setConfig(String key, String val)
	{
		// The child is created only when it is absent, so repeated sets overwrite the text and
		// never add duplicate children.
		if (config.getChildText(key) == null)
		{
			config.addContent(new Element(key));
		}
		config.getChild(key).setText(val);
		dirty = true;
	}

	/**
	 * @return the groups
	 */
	public Element getGroups()
	{
		return groups;
	}

	/**
	 * @param groups
	 *            the groups to set
	 */
	public void setGroups(Element groups)
	{
		// The new element takes the old one's place in the document
		dsxdom.getRootElement().removeContent(this.groups);
		dsxdom.getRootElement().addContent(groups);
		this.groups = groups;
		dirty = true;
	}

	/**
	 * @return the refs
	 */
	public Element getRefs()
	{
		return refs;
	}

	/**
	 * @param refs
	 *            the refs to set
	 */
	public void setRefs(Element refs)
	{
		dsxdom.getRootElement().removeContent(this.refs);
		dsxdom.getRootElement().addContent(refs);
		this.refs = refs;
		dirty = true;
	}

	/**
	 * Creates a new group holding the names of the given symbols and adds it
	 * to the groups element.
	 * 
	 * @param name
	 * @param gsyms
	 */
	public void addGroup(String name, Map gsyms)
	{
		Element eleGroup = new Element("group");
		Element eleName = new Element("title");
		eleName.setText(name);
		eleGroup.addContent(eleName);
		// The values must be CoffSymbol objects; the keys are used only to look them up. Child
		// order follows the map's iteration order. An empty map gives a group holding only its
		// title.
		Iterator itSyms = gsyms.keySet().iterator();
		CoffSymbol comSym;
		while (itSyms.hasNext())
		{
			comSym = (CoffSymbol) gsyms.get(itSyms.next());
			System.out.println(comSym.name);
			Element eleSym = new Element("symbol");
			eleSym.setText(comSym.name);
			eleGroup.addContent(eleSym);
		}
		groups.addContent(eleGroup);
		dirty = true;
	}

	/**
	 * Adds a reference ( a symbol scale) to the dsx file.
	 * @param name
	 * @param value
	 * @param units
	 */
	public void addRef(String name, String value, String units)
	{
		Element eleRef = new Element("ref");
		Element eleName = new Element("name");
		Element eleValue = new Element("value");
		Element eleUnits = new Element("units");
		eleName.setText(name);
		eleValue.setText(value);
		eleUnits.setText(units);
		eleRef.addContent(eleName);
		eleRef.addContent(eleValue);
		eleRef.addContent(eleUnits);
		refs.addContent(eleRef);
		dirty = true;
	}

	/**
	 * Returns the symbols element
	 * @return
	 */
	public Element getSymbols()
	{
		return symbs;
	}

	/**
	 * Returns an individual symbol element specified by name
	 * @param name
	 * @return
	 */
	// TODO: make this loop programmatically
	public Element getSymbol(String name)
	{
		return symbs.getChild(name);
	}

	/**
	 * Sets the address of a symbol specified by name
	 * @param name
	 * @param addr
	 * @return
	 */
	public boolean setAddr(String name, int addr)
	{
		// Every symbol child is expected to have "name" and "addr" children. Only the first match
		// is changed.
		Iterator eleIter = symbs.getChildren().iterator();
		Element eleSym;
		while (eleIter.hasNext())
		{
			eleSym = (Element) eleIter.next();
			if (eleSym.getChildText("name").equals(name))
			{
				// The address is written as lowercase hex with no prefix, for example 0x1A2B
				// becomes "1a2b".
				eleSym.getChild("addr").setText(Integer.toHexString(addr));
				dirty = true;
				return true;
			}
		}
		// On no match the tree is left unchanged and not marked dirty.
		return false;
	}

	/**
	 * Sets the displayable name of a symbol specified by name
	 * @param name
	 * @param dname
	 */
	public void setDisplayName(String name, String dname)
	{
		Iterator eleIter = symbs.getChildren().iterator();
		Element eleSym;
		while (eleIter.hasNext())
		{
			eleSym = (Element) eleIter.next();
			if (eleSym.getChildText("name").equals(name))
			{
				eleSym.getChild("dname").setText(dname);
				break;
			}
		}
		// This marks the builder dirty even when no symbol matched.
		dirty = true;
	}

	/**
	 * Adds a symbol to the file
	 * @param eleSym
	 */
	public void addSymbol(Element eleSym)
	{
		symbs.addContent(eleSym);
		dirty = true;
	}

	/**
	 * Saves the DSX to a file using the Outputter. If we haven't set anything
	 * no sense using up cpu cycles.
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void save() throws FileNotFoundException, IOException
	{
		if (!dirty) // Only save a modified file
			return;
		if (dsxfile == null || (!dsxfile.exists() && dsxfile.toString() == ""))
			throw new FileNotFoundException("Please select a filename.");
		// The outputter is built once and reused. It indents four spaces per level and puts each
		// element on its own line.
		if (xout == null)
		{
			xout = new XMLOutputter("    ", true);
			xout.setTextNormalize(true);
		}
		FileOutputStream out = new FileOutputStream(dsxfile);
		try
		{
			xout.output(dsxdom, out);
		}
		finally
		{
			out.close();
		}
		// This flag is cleared only after output returns, so a failed write leaves the builder
		// dirty.
		dirty = false;
	}
}
