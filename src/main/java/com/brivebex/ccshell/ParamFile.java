/*
 * Holds named parameter values as strings in a map, and reads or writes them as CCP files. The
 * file constructor first parses the file as XML with a ccp root holding config and params
 * children. If parsing throws JDOMException, or either child is missing, it rereads the file as
 * plain text with one name and value per line. Writing always produces XML: save rebuilds the
 * params element from the map, stamps a modification time into config, and writes the document.
 * Every setter clears isSaved, and save skips writing while that flag is set.
 */
package com.brivebex.ccshell;

import com.brivebex.ccmanager.CCParamFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * A container class for saving and reading CCP files.
 * Can read old plain-text CCP files, as well as
 * XML based CCP files.
 */
public class ParamFile implements CCParamFile {
    /**
     * Set true only after one of the two formats has loaded. Callers check it before using the
     * values.
     */
    public boolean fileValid;   // is false when opening a non-ccp file
	
    private File ccpFile;
    /**
     * Maps parameter names to the text form of their numbers; getParam parses the text on every
     * read.
     */
    private HashMap paramMap;
	private boolean isSaved;
	
    private Document dom;
    private Element config;
    private Element params;
    
    /**
     * Created on the first save and reused afterwards.
     */
    protected XMLOutputter xout;  // for writing files
    
    /** Constructor.
     */
    public ParamFile(int tkn) {
		// A new document gets a ccp root with empty config and params children, the same shape the
		// file constructor expects when reading.
		Element root = new Element("ccp");
		config = new Element("config");
	    params = new Element("params");
	    root.addContent(config);
		root.addContent(params);
		dom = new Document(root, new DocType("xml"));
	    paramMap = new HashMap();
	    setToken(tkn);
		isSaved = false;
    }
    
    public ParamFile(File f) throws IOException {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities from the loaded file
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		ccpFile = f;
		fileValid = false;
		
		try {
			dom = builder.build(ccpFile.getPath());
			Element docroot = dom.getRootElement();
			config = docroot.getChild("config");
			params = docroot.getChild("params");
			// A well-formed XML file without both sections is not treated as CCP, and falls
			// through to the plain-text reader.
			if (config != null && params != null) {
		    	isSaved = true;
		    	loadParams();
		    	fileValid = true;
			}
		} catch (JDOMException e) {
			System.out.println("Wrong File Format!");
		}
		
		if (!fileValid) {
			System.out.println("Old Format Load and Write...");
			// Creates the map if the XML path did not.
			if (paramMap == null)
		    paramMap = new HashMap();
			// An empty document, so that the values can be saved as XML
			config = new Element("config");
			params = new Element("params");
			// A fresh, empty document replaces whatever was parsed, so a later save writes the
			// plain-text values in XML form.
			dom = new Document(new Element("ccp").addContent(config).addContent(params), new DocType("xml"));
		    
			InputStreamReader fstream = new FileReader(f.getPath());
			try {
				LineNumberReader lstream = new LineNumberReader(fstream);
		
				String sbuff = lstream.readLine();
				int lcount = 0;
		
				while (sbuff != null) {
			    	StringTokenizer token = new StringTokenizer(sbuff);

					// Each line is expected to hold a name and a number separated by whitespace.
					// For example, "gain 1.5" stores the key gain with the text "1.5", and any
					// tokens after the second are ignored.
					if (token.countTokens() != 2) {
					    System.out.println("Syntax Error on line "
							       +lcount);
					}
					String key = token.nextToken();
					String sval = token.nextToken();
					// The value is parsed only to check and print it, and the map keeps the
					// original text. A non-numeric value throws NumberFormatException out of the
					// constructor.
					double val = new Double(sval).doubleValue();
					paramMap.put(key, sval);
					System.out.println("Read " + key + " = " + val);
					sbuff = lstream.readLine();
					lcount++;
				}
				isSaved = true;
				fileValid = true;
			} finally {
				fstream.close();
			}
		}
	}

    /** Check for a parameter. */
    public boolean checkParam(String id) {
        // A missing name and a name mapped to null both count as absent.
        if (paramMap.get(id) == null) return false;
        return true;
    }
    /** Get parameter value. */
    public double getParam(String id) {
		String sval = (String) paramMap.get(id);
		// Throws NumberFormatException for non-numeric text and NullPointerException when the name
		// is absent. Callers can test with checkParam first.
		return Double.parseDouble(sval);
    }
	
    /** Set parameter value.
     */
    public void setParam(String key, double v) {
		// For example, 0.5 is stored as "0.5".
		paramMap.put(key, String.valueOf(v));
		isSaved = false;
    }
	
    /** Set parameter values from a map.
     */
    public void setParams(Map m) {
		// Merges the given map: keys in m replace existing entries, and other keys stay.
		paramMap.putAll(m);
		isSaved = false;
    }

    /** Full path of parameter file
     */
    public String getPath() { return ccpFile.getAbsolutePath(); }
    
    public int getToken() {
		// getConfig returns "" for a missing element, which gives -1. The stored text is parsed as
		// hex, so "1f" gives 31.
		String val = getConfig("token");
		if (val == null || val.equals("")) return -1;
		return Integer.parseInt(val, 16);
    }
    /** Token (stored in hex)
     */
    public void setToken(int token) {
		// For example, a token of 31 is stored as "1f".
		setConfig("token", Integer.toHexString(token));
	}
	
    public Date getDateModified() {
		// The stored text is milliseconds since the epoch, written by save. A missing entry yields
		// the current time.
		String val = getConfig("mdate");
		if (val == null || val == "") return new Date();
		return new Date(Long.parseLong(val));
	}
	
    public String getConfig(String key) {
		// Returns "" rather than null for a missing key, so callers need only test for the empty
		// string.
		if (config.getChild(key) != null) {
		    return config.getChildText(key);
		}
		return "";
	}
    /** Set a config value, creating its element if needed.
     */
    public void setConfig(String key, String ovalue) {
		// getChildText returns null only when no such child exists, so each key gets at most one
		// element.
		if (config.getChildText(key) == null)
		    config.addContent(new Element(key));
		config.getChild(key).setText(ovalue);
		isSaved = false;
	}
    public boolean isSaved() { return isSaved; }
	
    /** Saves an XML CCP file.
     */
    public void save() throws FileNotFoundException, IOException {
		// Nothing is written when no change has been made since the last load or save.
		if (isSaved) return;
		// A file must have been assigned, through saveAs or the file constructor, before save can
		// write.
		if (ccpFile == null || (!ccpFile.exists() && ccpFile.toString() == "")) 
			throw new FileNotFoundException("Please select a filename.");
		if (xout == null) {
			// Writes with four-space indents and new lines, and collapses whitespace in text
			// content.
			xout = new XMLOutputter ("    ", true);
			xout.setTextNormalize(true);
		}
		// The params element is rebuilt and the date stamped before output, so the written file
		// holds the current map and the time of this save.
		paramsToDOM();
		setConfig("mdate", (System.currentTimeMillis()) + "");
		// FileOutputStream replaces any existing content of the file.
		FileOutputStream out = new FileOutputStream(ccpFile);
		try {
			xout.output(dom, out);
		} finally {
			out.close();
		}
		isSaved = true;
	}
    /** Save parameters to a new filename safely.
     *
     * @param overwrite Set to true to skip existing file warning
     */
    public void saveAs(File f, boolean overwrite)
		throws IOException {
		// The name is forced to the parameter extension before the existence check, so the check
		// and the write use the same path. The error message, however, shows the name as the
		// caller gave it.
		File saveFile = Project.setExtension(f, Project.PARAMS_EXT);
		if (!overwrite && saveFile.exists())
		    throw new IOException("The file, " + f.toString()
					  + ", already exists. Overwrite?");
		else {
		    // isSaved is cleared so that save writes even if nothing changed since the last save.
		    ccpFile = saveFile;
		    isSaved = false;
		    save();
		}
	}
       	
    private void loadParams() {
		// Each child is expected to carry name and value elements. A missing one puts a null key
		// or value into the map.
		List ps = params.getChildren();

		if (paramMap == null) paramMap = new HashMap();
		for (int i = 0; i < ps.size(); i++) {
		    Element e = (Element) ps.get(i);
	     	paramMap.put(e.getChildText("name"), e.getChildText("value"));
	     	System.out.println("Read " + e.getChildText("name") + " = " + e.getChildText("value"));
		}
	}
    private void paramsToDOM() {
		if (paramMap == null) return;
		Element param;
		String key, value;
		// The old param elements are removed first, so the section mirrors the map exactly. The
		// order follows HashMap iteration, not insertion order or name.
		params.removeChildren();
		Iterator itr = paramMap.keySet().iterator();
		while (itr.hasNext()) {
		    param = new Element("param");
		    param.addContent(new Element("name"));
		    param.addContent(new Element("value"));
		    key = (String) itr.next();
		    value = (String) paramMap.get(key);
		    param.getChild("name").setText(key);
		    param.getChild("value").setText(value);
		    params.addContent(param);
		}
    }
}
