/*
 * Parses one whitespace-separated symbol line into a variable: name, type and hex address, then
 * optional scale, signed flag, description, default value, reference, q and limits. Flags record
 * how far parsing got, so readers can tell a bare selection line from one with an address or with
 * full attributes. Raw two-byte values convert to scaled doubles in newValue(int) and setValueRaw,
 * and back in intValue(double) and getPendingValue, all through scale. Ordering and equality use
 * key, which exists only after createKey.
 */
package com.brivebex.ccmanager;

import java.util.StringTokenizer;

public class CoffSymbol implements CCSymbol, Comparable
{
	/**
	 * defValid means name and type were read, addrValid that the third token was hex, and
	 * attrValid that a description followed; each implies the previous one.
	 */
	public boolean defValid = false;
	public boolean addrValid = false;
	public boolean attrValid = false;
	public boolean ready = false;
	public boolean capture = false;
	public	String type;
	public String name;
	public String descript;
	public int addr;
	/**
	 * Raw units per displayed unit; 1.0 once an address parses, and 0.0 otherwise.
	 */
	public double scale;
	public double value;
	public String reference;
	public int q;
	public double lowerLimit, higherLimit;
	public String status = "undef";
	/**
	 * Null until createKey runs; compareTo and isEqual read it.
	 */
	public String key;
	public boolean signed;
	public boolean fresh;
	public double startValue = 0, endValue = 0, stepValue = 0, currentValue = 0, realCurrentValue = 0;
	public double newValue;
	public int newIntValue;
	public double newToComponentValue = 0.0;


	public CoffSymbol(String line)
	{
		StringTokenizer coffTokenizer = new StringTokenizer(line);
		if(coffTokenizer.hasMoreTokens()) // first token is the variable name
		{
			name = 	coffTokenizer.nextToken();
			if(coffTokenizer.hasMoreTokens()) // the second token is the variable type
			{
				type = coffTokenizer.nextToken();
				defValid = true;
				if(coffTokenizer.hasMoreTokens()) // the third token is the address, try to parse a hex number
				{
					// A NumberFormatException from any numeric column ends parsing; fields already
					// set keep their values, and limits not yet reached stay 0.0.
					try
					{
						// A non-hex third token leaves addrValid false and sets no attribute.
						addr = Integer.parseInt(coffTokenizer.nextToken(), 16);
						// ok, the address number was really a hex number,
						//Set default attributes,
						descript = name;
						scale = 1.0;
						q = 0;
						signed = true;
						value = 0.0;
						reference = "";
						addrValid = true;
						// and try to get them if other tokens exist
						if (coffTokenizer.hasMoreTokens()) scale = new Double(coffTokenizer.nextToken()).doubleValue();
						if (coffTokenizer.hasMoreTokens()) signed = new Double(coffTokenizer.nextToken()).doubleValue() != 0.0 ? true: false;
						if (coffTokenizer.hasMoreTokens()) { descript = coffTokenizer.nextToken(); attrValid = true;  }
						if (coffTokenizer.hasMoreTokens()) value = new Double(coffTokenizer.nextToken()).doubleValue();
						// Without a reference column the reference becomes the scale's text, e.g.
						// "256.0".
						if (coffTokenizer.hasMoreTokens()) reference = coffTokenizer.nextToken();
						else reference = String.valueOf(scale);
						if (coffTokenizer.hasMoreTokens()) q = Integer.parseInt(coffTokenizer.nextToken());
						else q = 0;
						if (coffTokenizer.hasMoreTokens()) lowerLimit = new Double(coffTokenizer.nextToken()).doubleValue();
						else lowerLimit = -1;
						if (coffTokenizer.hasMoreTokens()) higherLimit = new Double(coffTokenizer.nextToken()).doubleValue();
						else higherLimit = 1;
					}
					catch(NumberFormatException nf){}
				}
			}
		}
	}

	public boolean isVariable16()
	{
		return ((type.equals("T_INT") || type.equals("T_UINT")) && addr < 65536);
	}

	// read and write value as if it could be displayed on a two byte component

	public void newValue (int value)
	{
		if(value == 0)
		{
			newValue = 0;
		}
		else
		{
			// When signed, 0xFFFF becomes -1; only the parameter changes here, not the field
			// value.
			if(signed && (value > 0x7fff)) value -= 65536;
			newValue = value / scale;

			// factor keeps one decimal digit more than scale has integer digits: scale 256 gives
			// 10^(1+3), so 1.23456 rounds to 1.2346.
			double factor = Math.pow(10, 1 + Math.ceil(Math.log(scale)/Math.log(10)));
			// Rounds half away from zero: with factor 10, 0.25 becomes 0.3 and -0.25 becomes -0.3.
			if(newValue >= 0) newValue = Math.floor(newValue * factor + 0.5) / factor;
			else newValue = Math.ceil(newValue * factor - 0.5) / factor;
		}
	}

	public int intValue;

	public void intValue(double dval)
	{
		// Rounds half away from zero after scaling, then wraps negatives to 16-bit two's
		// complement, so 1.5 at scale 256 gives 384 and -1.0 at scale 1 gives 65535.
		if(dval >= 0) intValue = (int) Math.floor(dval * scale + 0.5);
		else intValue = (int) Math.ceil(dval * scale - 0.5);
		if (intValue < 0) intValue += 65536;
	}

	// Get and comparable interface implementation

	public int compareTo(Object object)
	{
		// Orders by key text, so both symbols need createKey first.
		CoffSymbol other = (CoffSymbol)object;
		return key.compareTo(other.key);
	}

	public boolean isEqual(CoffSymbol object)
	{
		return (object.key.equals(key));
	}

	public void createKey()
	{
		// Name "_test" and type "T_INT" give "_test_T_INT", so same-named symbols of different
		// types stay distinct.
		key = new StringBuffer().append(name).append("_").append(type).toString();
	}

	// manipulation / import / export

	public void copyAttributes(CoffSymbol object)
	{
		// Leaves name, type, addr, key and the flags alone, so the target keeps its identity.
		scale = object.scale;
		descript = object.descript;
		signed = object.signed;
		value = object.value;
		reference = object.reference;
		q = object.q;
		lowerLimit = object.lowerLimit;
		higherLimit = object.higherLimit;
	}

	public String codeStripString()
	{
		// Lowercase hex without a prefix, e.g. "ffff", which the constructor reads back.
		return name.concat("\t").concat(type).concat("\t").concat(Integer.toHexString(addr));
	}

	public String codeString(boolean mode)
	{
		String cs = name.concat("\t").concat(type);
		// With mode false, only name and type are written.
		if(mode)
		{
			// Columns follow the constructor's parse order; the literal "-10" fills the address
			// column, so a saved line reads back with addrValid and attrValid set.
			cs = cs.concat("\t").concat("-10").concat("\t").concat(String.valueOf(scale)).
				concat("\t");
				if(signed) cs = cs.concat("1.0 \t");
				else cs = cs.concat("0.0 \t");
				// The description must stay one token, so white space in it is written as "_".
				cs = cs.concat(descript.replaceAll("\\s", "_")).
				concat("\t").concat(String.valueOf(value)).
				concat("\t").concat(reference).
				concat("\t").concat(String.valueOf(q)).
				concat("\t").concat(String.valueOf(lowerLimit)).
				concat("\t").concat(String.valueOf(higherLimit));
		}
		return cs;
	}

	// toString

	public String toString()
	{
		// The address is in decimal here, e.g. "_test T_INT @ 65535".
		String st = new StringBuffer().append(name).append(" ").append(type).append(" @ ").append(String.valueOf(addr)).toString();
		if(ready) st = new StringBuffer().append(st).append(" READY").toString();
		return st;
	}


	public int setNewComponentValue(double value)
	{
		newToComponentValue = value;
		return 1;
	}

	public double getNewComponentValue()
	{
		// Returns the result of the last raw conversion, not the value stored by
		// setNewComponentValue.
		return newValue;
	}

	public boolean setValue(double value)
	{
		this.value = value;
		return true;
	}

	public double getValue()
	{
		return value;
	}

	// Converts the pending component value to its raw two byte form
	public int getPendingValue()
	{
		int rval;
		double dval = newToComponentValue;
		// Same conversion as intValue(double), returned instead of stored: 0.5 at scale 256 gives
		// 128.
		if(dval >=0) rval = (int) Math.floor(dval * scale + 0.5);
		else rval = (int) Math.ceil(dval * scale - 0.5);
		if (rval < 0) rval += 65536;
		return rval;
	}

	public int getValueRaw()
	{
		return intValue;
	}

	/** Stores the raw integer value and derives the
	  * scaled new value from it */
	public void setValueRaw(int value)
	{
		// Keeps the raw value before the signed wrap; the rest matches newValue(int).
		newIntValue = value;
		if(value == 0)
		{
			newValue = 0;
		}
		else
		{
			if(signed && (value > 0x7fff)) value -= 65536;
			newValue = value / scale;

			double factor = Math.pow(10, 1 + Math.ceil(Math.log(scale)/Math.log(10)));
			if(newValue >= 0) newValue = Math.floor(newValue * factor + 0.5) / factor;
			else newValue = Math.ceil(newValue * factor - 0.5) / factor;
		}
	}

	public void cancelPending()
	{
	}

	public void setToDefault()
	{
	}

	public String getType()
	{
		return type;
	}

	// -----------------------------------------------------------------------
	// This method returns the text that will be displayed on the list of
	// parameters.
	// -----------------------------------------------------------------------
	public String getDisplayName()
	{
		return descript;
	}

	public void setDisplayName(String newName)
	{
		descript = newName;
	}

	public String getUnits()
	{
		return "";
	}

	public String getReference()
	{
		return reference;
	}

	public void setDefaultValue(double defaultValue)
	{
		value = defaultValue;
	}

	public double getDefaultValue()
	{
		return value;
	}

	public boolean isSigned()
	{
		return signed;
	}
	public int getAddr()
	{
		return addr;
	}
	public String getName()
	{
		return name;
	}

	public int getQ()
	{
		return q;
	}

	public double getLowerLimit()
	{
		return lowerLimit;
	}

	public double getHigherLimit()
	{
		return higherLimit;
	}

	public boolean validate(double value)
	{
		// Both bounds are inclusive; NaN never passes.
		if (value >= lowerLimit && value <= higherLimit) return true;
		else return false;
	}

	public String getStatus()
	{
		return status;
	}

	public boolean isModified()
	{
		return true;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public boolean isParam()
	{
		return true;
	}

	public boolean isDirty()
	{
		return true;
	}

	public boolean isFresh()
	{
		return fresh;
	}

	public void setFresh(boolean fresh)
	{
		this.fresh = fresh;
	}

	// main testing function

	public static void main(String args[])
	{
		CoffSymbol symbol = new CoffSymbol("_test \t T_INT \t FFFF");
		if(symbol.addrValid)
		{
			System.out.println(symbol.name);
			System.out.println(symbol.type);
			System.out.println(symbol.addr);
			System.out.println(symbol);
		}
	}

}
