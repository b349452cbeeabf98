/*
 * Loads a component configuration XML file into symbol objects keyed by name, along with the
 * component details and the symbol groups. The constructor does all the parsing. It builds a
 * name-to-element map of refs, resolves each symbol's ref to a number, either as a literal or
 * through that map, and creates an XMLSymbol with that number. It also collects the group titles.
 * The getters then read from the stored map, the parsed document, or the kept component and groups
 * elements, and getGroup rescans the groups element on each call.
 */
package com.brivebex.ccshell;

import com.brivebex.ccmanager.CCSymbolReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XMLSymbolReader implements CCSymbolReader {

    private File symFile;

    // By default, build a map of unique (name) symbols.
    private Map symbols;

    /**
     * Kept after parsing, so the units the constructor writes into symbol elements are visible
     * through getDOM.
     */
    private Document doc;

    /**
     * Either element is null when the file lacks it. The group scans check groups for null before
     * using it.
     */
    private Element comp,groups;

    /**
     * Because this is a set, two groups with the same title give one entry, and iteration order is
     * not defined.
     */
    private Set groupTitles;

    public XMLSymbolReader(File f) throws FileNotFoundException, IOException, JDOMException {
        SAXBuilder builder=new SAXBuilder();
        // Don't resolve external entities or DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // The existence check comes first, so a missing file raises FileNotFoundException with
        // this fixed message instead of a parser error.
        if (f.exists()) {
            symFile = f;
            // Parse the document
            doc=builder.build(symFile.getPath());
        } else {
            throw new FileNotFoundException("Can't find config file.");
        }
        // Confirm that this is indeed a configuration file.
        Element top = doc.getRootElement();
        Element symDoc = top.getChild("symbols");
        Element refDoc = top.getChild("refs");
        comp = top.getChild("component");
        groups = top.getChild("groups");
        // Only symbols and refs are required here. A file without component or groups still loads.
        if (symDoc == null | refDoc == null) {
            throw new IOException("Selected file is not a valid config file.");
        } else {
            // Create the reference map
            List refs = refDoc.getChildren();
            // Maps each ref's name text to its element. A later ref with the same name replaces an
            // earlier one.
            HashMap refMap = new HashMap();
            for (int i=0;i < refs.size(); i++) {
                Element ref = (Element) refs.get(i);
                refMap.put(ref.getChildText("name"), ref);
            }
            List symElements = symDoc.getChildren();
            symbols = new HashMap();
            for (int j = 0; j < symElements.size(); j++) {
                // Create and add a symbol
                Element sym = (Element) symElements.get(j);
                // Get the reference, if any;
                String symRef = sym.getChildText("ref");
                // If this value can't be parsed as a double
                // check the ref list for a match.
                // If the reference is matched, add the units to
                // the symbol element if the value is blank.
                double refValue;
                try {
                    // Example: a ref of "2.5" gives 2.5 directly. A ref of "vbus" fails to parse,
                    // so it is looked up in refMap and that ref's value child is parsed instead.
                    refValue = Double.parseDouble(symRef);
                } catch (NumberFormatException nfe) {
                    Element currentRef = (Element) refMap.get(symRef);
                    if (currentRef == null) {
                        throw new IOException("Missing reference: "+symRef);
                    } else {
                        refValue = Double.parseDouble(currentRef.getChildText("value"));
                        // Insert units if not already set
                        String unitsTxt = sym.getChildText("units");
                        if (unitsTxt == null || unitsTxt.equals("")) {
                            // The units are filled in before the XMLSymbol below is built, because
                            // its constructor reads the units child from this same element.
                            sym.getChild("units").setText(currentRef.getChildText("units"));
                        }
                    }
                }
                // Potential exceptions in XMLSymbol are addr not hex, etc
                XMLSymbol sym2create = new XMLSymbol(sym,refValue);
                // Keyed by the name text. A later symbol with the same name replaces the earlier
                // one.
                symbols.put(sym.getChildText("name"), sym2create);
            }
        }
        // Now build the group list
        groupTitles = new HashSet();
        // If groups is absent or has no children, the title set stays empty.
        if (groups != null && groups.hasChildren()) {
            for (Iterator i=groups.getChildren().iterator();i.hasNext(); ) {
                Element title = (Element) i.next();
                groupTitles.add(title.getChildText("title"));
            }
        }
    }
    
    public void read() {
    }

    /**
     * Returns the same map instance as getSelectedMap, so changes made through either are shared.
     */
    public Map createMap() {
        return symbols;
    }

    public Map getSelectedMap() {
        return symbols;
    }

    public int getToken() {
        String tokenHex = comp.getChildText("token");
        if (tokenHex != null && !tokenHex.equals("")) {
            // The token is read as hex, so "1F" gives 31. A missing or empty token gives -1.
            return Integer.parseInt(tokenHex,16);
        } else {
            return -1;
        }
    }

    public String getComponentClass() {
        return comp.getChildText("class");
    }

    public String getComponentName() {
        return comp.getChildText("name");
    }

    public Set getGroupTitles() {
        return groupTitles;
    }

    public Set getGroup(String title) {
        // A new set is built on each call, and it is empty if no group matches.
        Set group = new HashSet();
        if (groups != null && groups.hasChildren()) {
            for (Iterator i=groups.getChildren().iterator();i.hasNext(); ) {
                Element thisGroup = (Element) i.next();
                // Every group with a matching title contributes, so groups sharing a title are
                // merged. Members are the raw text of symbol children and are not checked against
                // the symbol map.
                if (thisGroup.getChildText("title").equals(title)) {
                    for (Iterator j=thisGroup.getChildren("symbol").iterator();j.hasNext();) {
                        String mem = ((Element) j.next()).getText();
                        group.add(mem);
                    }
                }
            }
        }
        return group;
    }

    public Document getDOM() {
        return doc;
    }

    public File getFile() {
        return symFile;
    }

}
