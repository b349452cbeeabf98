package com.brivebex.dsx;

import org.jdom.Element;

/**
 * A plain Jane symbol to be used when we don't need a fancy symbol. This is
 * mainly for the manipulation of a file, as opposed to the ShellConsole XML
 * files, which use the XMLSymbol.
 * 
 * We will also take care of output format at this point, for we now have each
 * element stored separately.
 *  
 */
public class RawXMLSymbol
{
	private String name;

	private String units= "";

	private String dname;

	private String round = "";

	private String addr;

	private String type;

	private String refname;

	private String q;

	private boolean isSigned;

	private String def;

	private String min;

	private String max;

	private boolean isParam;

	private boolean hashed;

	private boolean dirty;
	
	private String status;

	/**
	 * Taking an xml element which should have all the information we need to
	 * create a valid symbol and parsing it.
	 * 
	 * @param xele
	 */
	public RawXMLSymbol(Element xele)
	{
		// JDOM returns null for an absent child, so any missing element leaves its field null,
		// including units and round.
		name = xele.getChildText("name");
		dname = xele.getChildText("dname");
		type = xele.getChildText("type");
		refname = xele.getChildText("ref");
		units = xele.getChildText("units");
		addr = xele.getChildText("addr");
		def = xele.getChildText("default");
		q = xele.getChildText("fixed");
		min = xele.getChildText("min");
		max = xele.getChildText("max");
		round = xele.getChildText("round");
		// The "signed" and "param" children must be present. A flag is true when its text contains
		// a '1' anywhere, so "1" and "01" give true and "0" gives false.
		isSigned = (xele.getChildText("signed").indexOf('1') > -1);
		isParam = (xele.getChildText("param").indexOf('1') > -1);
	}

	/**
	 * Only the name is set. Units and round start as "", and every other string field starts as
	 * null.
	 */
	public RawXMLSymbol(String _name)
	{
		name = _name;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return Returns the type.
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * @param type
	 *            The type to set.
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * @return the addr
	 */
	public String getAddr()
	{
		return addr;
	}

	/**
	 * @param addr
	 *            the addr to set
	 */
	public void setAddr(String addr)
	{
		this.addr = addr;
	}

	/**
	 * @return the isSigned
	 */
	public boolean isSigned()
	{
		return isSigned;
	}

	/**
	 * @param isSigned
	 *            the isSigned to set
	 */
	public void setSigned(boolean isSigned)
	{
		this.isSigned = isSigned;
	}

	/**
	 * @return the dname
	 */
	public String getDisplayName()
	{
		return dname;
	}

	/**
	 * @param dname
	 *            the dname to set
	 */
	public void setDisplayName(String dname)
	{
		this.dname = dname;
	}

	/**
	 * @return the def
	 */
	public String getDefaultValue()
	{
		return def;
	}

	/**
	 * @param def
	 *            the def to set
	 */
	public void setDefaultValue(String def)
	{
		this.def = def;
	}

	/**
	 * @return the refname
	 */
	public String getReference()
	{
		return refname;
	}

	/**
	 * @param refname
	 *            the refname to set
	 */
	public void setReference(String refname)
	{
		this.refname = refname;
	}

	/**
	 * @return the q
	 */
	public String getQ()
	{
		return q;
	}

	/**
	 * @param q
	 *            the q to set
	 */
	public void setQ(String q)
	{
		this.q = q;
	}

	/**
	 * @return the min
	 */
	public String getMin()
	{
		return min;
	}

	/**
	 * @param min
	 *            the min to set
	 */
	public void setMin(String min)
	{
		this.min = min;
	}

	/**
	 * @return the max
	 */
	public String getMax()
	{
		return max;
	}

	/**
	 * @param max
	 *            the max to set
	 */
	public void setMax(String max)
	{
		this.max = max;
	}

	/**
	 * @return the isParam
	 */
	public boolean isParam()
	{
		return isParam;
	}

	/**
	 * @param isParam
	 *            the isParam to set
	 */
	public void setParam(boolean isParam)
	{
		this.isParam = isParam;
	}

	/**
	 * @return the units
	 */
	public String getUnits()
	{
		return units;
	}

	/**
	 * @param units
	 *            the units to set
	 */
	public void setUnits(String units)
	{
		this.units = units;
	}

	/**
	 * @return the round
	 */
	public String getRound()
	{
		return round;
	}

	/**
	 * @param round
	 *            the round to set
	 */
	public void setRound(String round)
	{
		this.round = round;
	}

	/**
	 * Check to see if we have made any changes to this symbol.
	 * 
	 * @return true if any changes have been made.
	 */
	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * Get the xml representation of this symbol. The xml will be properly
	 * formatted.
	 * 
	 * @return root element of xml tree
	 */
	public Element getElement()
	{
		// The flags are written as "1" or "0" so the element constructor reads them back
		// unchanged. Child order is fixed here, and reading goes by element name, so order does
		// not matter when parsing.
		Element root = new Element("symbol");
		root.addContent(new Element("name").addContent(name));
		root.addContent(new Element("type").addContent(type));
		root.addContent(new Element("addr").addContent(addr));
		root.addContent(new Element("signed").addContent(isSigned ? "1" : "0"));
		root.addContent(new Element("dname").addContent(dname));
		root.addContent(new Element("default").addContent(def));
		root.addContent(new Element("ref").addContent(refname));
		root.addContent(new Element("fixed").addContent(q));
		root.addContent(new Element("min").addContent(min));
		root.addContent(new Element("max").addContent(max));
		root.addContent(new Element("param").addContent(isParam ? "1" : "0"));
		root.addContent(new Element("units").addContent(units));
		root.addContent(new Element("round").addContent(round));
		return root;
	}

	/**
	 * By default a symbol is equal to the other symbol if they have the same
	 * name, even if everything else is different. We will do this because a
	 * symbol with the same name should still be pointing to the same address.
	 * 
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof RawXMLSymbol))
			return false;
		return (name.equals(((RawXMLSymbol) obj).getName()));
	}

	public int hashCode()
	{
		// The hashed flag records that a hash was taken. Like equals, the hash goes by name.
		hashed = true;
		return name.hashCode();
	}

	public int compareTo(Object obj) throws ClassCastException
	{
		if (!(obj instanceof RawXMLSymbol))
			throw new ClassCastException(
					"Can only compare a RawXMLSymbol to another RawXMLSymbol.");
		// Ordering is by name alone, using case-sensitive String order.
		return name.compareTo(((RawXMLSymbol) obj).getName());
	}
}
