package com.brivebex.ccshell;

import com.brivebex.ccmanager.CCSymbol;

import org.jdom.Element;

/**
 * A symbol represents a variable on a custom component.<br><br>
 *
 * A symbol has a raw value (an integer), a scaled value (a double).<br>
 * Scaling is based on a reference value (given or derived), and the Q value provided by the XML document.<br>
 * Other properties specific to a symbol are the default value, maximum and minimum values, values at which warnings are shown, etc.<br><br>
 *
 **/

public class XMLSymbol implements CCSymbol, Comparable {

    // symbol name, display name, type, status, reference name
    private String name,dname,type,status,refname;

    private String units = "";

    // symbol value, pending value, and value at last write
    private double value = 0, pvalue = 0, lastvalue = 0;

    // address, Q format
    private int addr = -1, q = 0;

    // default value
    private double def = 0;

    // max and min values, display warning limits
    private double min = -1, max = 1, lwarn = -1, hwarn = 1;

    // reference value
    private double ref = 1;

    // calculated scaling factor
    private double scale = 1;

    // value rounding
    private double round = 0;

    // signed?
    private boolean isSigned;

    // editable parameter?
    private boolean isParam;

    /**
     * Set false by ContLoad before each poll. ContLoad waits on this object until it becomes true.
     */
    private boolean fresh;

    /**
     * Becomes true once a raw value has arrived through setValueRaw.
     */
    private boolean synched;

    // Last updated
    private long updated;

    // set to true if hashCode has been called
    private boolean hashed;

    // set to true if edits have been made to displayable information
    private boolean dirty;

    /**
     * Blank or missing addr, default, fixed, min, max and round keep the field defaults above.
     * Value and pending value both start at the default.
     */
    public XMLSymbol(Element el, double reference) {
        // Get children
        name = el.getChildText("name");
        dname = el.getChildText("dname");
        type = el.getChildText("type");
        // Allow addr field to be blank
        String addrTxt = el.getChildText("addr");
        if (addrTxt != null && addrTxt != "") {
            // Address is hex: "1A" -> 26.
            addr = Integer.parseInt(addrTxt,16);
        }
        String defTxt = el.getChildText("default");
        if (defTxt != null && defTxt != "") {
            def = Double.parseDouble(defTxt);
        }
        value = def;
        pvalue = def;
        // Allow Q,min,max to be blank
        String qTxt = el.getChildText("fixed");
        if (qTxt != null && qTxt != "") {
            q = Integer.parseInt(qTxt);
        }
        String minTxt = el.getChildText("min");
        if (minTxt != null && minTxt != "") {
            min = Double.parseDouble(minTxt);
        }
        String maxTxt = el.getChildText("max");
        if (maxTxt != null && maxTxt != "") {
            max = Double.parseDouble(maxTxt);
        }
        String roundTxt = el.getChildText("round");
        if (roundTxt != null && roundTxt != "") {
            round = Double.parseDouble(roundTxt);
        }
        ref = reference;
        // The signed and param elements must exist, because indexOf on a missing one throws
        // NullPointerException. Any '1' in the text sets the flag.
        isSigned = el.getChildText("signed").indexOf('1') > -1;
        isParam = el.getChildText("param").indexOf('1') > -1;
        units = el.getChildText("units");
        // Must follow the q and ref assignments.
        calcScale();
        synched = false;
    }

    public XMLSymbol(CCSymbol source) {
        value = source.getValue();
        name = source.getName();
        type = source.getType();
        addr = source.getAddr();
        isSigned = source.isSigned();
        dname = source.getDisplayName();
        def = source.getDefaultValue();
        refname = source.getReference();
        q = source.getQ();
        min = source.getLowerLimit();
        max = source.getHigherLimit();
        pvalue = value;
        try {
            ref = Double.parseDouble(refname);
        } catch (RuntimeException notANumber) {
            // A named reference needs the refs, which only XMLSymbolReader has; it stays 1
        }
        calcScale();
        // Symbols named _EE1*, _EE2* or _EEX* are parameters.
        if (name.startsWith("_EE1") || name.startsWith("_EE2") ||name.startsWith("_EEX")) {
            isParam = true;
        }
        dirty = true;
    }

    public double getValue() {
        return value;
    }

    public double getRoundedValue() {
        return round(value);
    }

    /**
     * Only parameters accept a value, and only within [min, max]. It becomes the pending value;
     * value itself changes only when a raw value arrives.
     */
    public boolean setValue(double newVal) {
        // Only set pending values for editable symbols
        if (isParam) {
            boolean valid = validate(newVal);
            if (valid) {
                pvalue = newVal;
            }
            return valid;
        }
        return false;
    }

    public int getPendingValue() {
        return valToInt(pvalue);
    }

    public int getValueRaw() {
        return valToInt(value);
    }

    /**
     * Converts a 16-bit word to a scaled value. Signed words above 32767 become word - 65536.
     * Example: 65534 -> 32766 -> -2.
     */
    public void setValueRaw(int curRaw) {
        int signedRaw = curRaw;
        if (curRaw != 0) {
            if (isSigned && curRaw > Short.MAX_VALUE) {
                signedRaw = curRaw - Short.MAX_VALUE - 1;
                signedRaw = signedRaw - Short.MAX_VALUE - 1;
            }
            value = signedRaw/scale;
            // Round to one more decimal place than the scale resolves (*10)
            double qiscale = Math.pow(10,1+Math.ceil(Math.log(scale)/Math.log(10)));
            if (value >= 0) {
                value = Math.floor((value * qiscale)+0.5)/qiscale;
            } else {
                value = Math.ceil((value * qiscale)-0.5)/qiscale;
            }
        } else {
            value = 0;
        }
        // Discards any unwritten pending edit.
        pvalue = value;
        updated = System.currentTimeMillis();
        synched = true;
        // For non-parameters the limits widen to include every received value. Only one side can
        // move per call.
        if (!isParam) {
            // Fix max and min limits
            // This may not be entirely accurate, but
            // should be useful during calibration.
            if (value > max) {
                max = value;
            } else if (value < min) {
                min = value;
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getAddr() {
        return addr;
    }

    /**
     * The address is frozen once hashCode has run.
     */
    public void setAddr(int newAddr) {
        if (!hashed) {
            addr = newAddr;
            dirty = true;
        } else {
            System.err.println("Attempted to set address for "+name+" after calling hashCode().");
        }
    }

    public boolean isSigned() {
        return isSigned;
    }

    public String getDisplayName() {
        return dname;
    }

    public void setDisplayName(String dname) {
        this.dname = dname;
        dirty = true;
    }

    public void setDefaultValue(double defVal) {
    }

    public double getDefaultValue() {
        return def;
    }

    public void setToDefault() {
        if (validate(def)) {
            pvalue = def;
        } else {
            System.err.println("Default value for "+name+" outside limits!");
        }
    }

    public String getReference() {
        return refname;
    }

    public String getReferenceName() {
        return refname;
    }

    public int getQ() {
        return q;
    }

    public double getLowerLimit() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getHigherLimit() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getLowWarn() {
        return lwarn;
    }

    public void setLowWarn(double lwarn) {
        this.lwarn = lwarn;
    }

    public double getHighWarn() {
        return hwarn;
    }

    public void setHighWarn(double hwarn) {
        this.hwarn = hwarn;
    }

    public boolean isParam() {
        return isParam;
    }

    public String getUnits() {
        return units;
    }

    public boolean isDirty() {
        return dirty;
    }

    // True if the synched value has a pending change that hasn't been written
    public boolean isModified() {
        // An unsynched symbol never reports a pending change.
        if (!synched) {
            return false;
        }
        return (value != pvalue);
    }

    // Cleared at the beginning of ContLoad.upOne
    public boolean isFresh() {
        return fresh;
    }

    public void setFresh(boolean arg) {
        fresh = arg;
    }

    // Before variables are selected for monitoring, the
    // value is meaningless.
    public boolean getSynched() {
        return synched;
    }

    public void setSynched(boolean boo) {
        synched = boo;
    }

    // Update status to reflect null or unrecognized values
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getAge() {
        // Capped, so a symbol never updated is as old as an int can tell
        return (int) Math.min(System.currentTimeMillis() - updated, Integer.MAX_VALUE);
    }

    public boolean validate() {
        return validate(value);
    }

    // Compare a proposed value against min and max.
    public boolean validate(double test) {
        // Both limits are inclusive.
        if (test < min || test > max) {
        } else {
            return true;
        }
        return false;
    }

    public void cancelPending() {
        // Set the pending value back to System->value.
        pvalue = value;
    }

    // Common code for a ref value 
    private void calcScale() {
        // Raw counts per unit. Example: q=15, ref=100 -> 327.68.
        scale = Math.pow(2,q)/ref;
    }

    /**
     * Scales and rounds half away from zero, then encodes negatives as 16-bit two's complement.
     * With scale 327.68, 50.0 -> 16384 and -50.0 -> -16384 -> 49152 (0xC000).
     */
    private int valToInt(double tVal) {
        // Apply scaling to tVal
        int tRaw = 0;
        if (tVal >= 0) {
            // avoid rounding errors
            tRaw = (int) Math.floor((tVal*scale)+0.5);
        } else {
            // avoid rounding errors 
            tRaw = (int) Math.ceil((tVal*scale)-0.5);
        }
        // Return the scaled value as 16-bit two's complement
        if (tRaw < 0) {
            tRaw = tRaw + 0x10000;
        }
        return tRaw;
    }

    public Element getParamElement() {
        Element el = new Element("param");
        el.addContent((new Element("name")).addContent(name));
        el.addContent((new Element("value")).addContent(value+""));
        return el;
    }

    public Element getElement() {
        Element el = new Element("symbol");
        el.addContent((new Element("name")).addContent(name));
        el.addContent((new Element("type")).addContent(type));
        el.addContent((new Element("addr")).addContent(Integer.toHexString(addr)));
        el.addContent((new Element("signed")).addContent((isSigned ? "1" : "0")));
        el.addContent((new Element("dname")).addContent(dname));
        el.addContent((new Element("default")).addContent(def+""));
        // Writes the reference name, or "1" when there is none. XMLSymbolReader accepts either a
        // number or a name here.
        el.addContent((new Element("ref")).addContent((refname != null ? refname : "1")));
        el.addContent((new Element("fixed")).addContent(q+""));
        el.addContent((new Element("min")).addContent(min+""));
        el.addContent((new Element("max")).addContent(max+""));
        el.addContent((new Element("param")).addContent((isParam ? "1" : "0")));
        el.addContent((new Element("units")).addContent(units));
        el.addContent((new Element("round")).addContent(round+""));
        return el;
    }

    public String toString() {
        return name + ": "+Integer.toHexString(addr)+", value: "+value+", pending: "+pvalue+", synched: "+synched+(isParam ? ", parameter" : "")+", status: "+status+", refval: "+ref+", scale: "+scale;
    }

    // Symbol names must be unique for a particular component type
    public boolean equals(Object o) {
        if (!(o instanceof CCSymbol)) {
            return false;
        }
        return name.equals(((CCSymbol) o).getName());
    }

    public int hashCode() {
        // From here on setAddr refuses changes. Like equals, the hash goes by name.
        hashed = true;
        return name.hashCode();
    }

    /**
     * Orders by name, consistent with equals, so sorted sets hold one entry per name.
     */
    public int compareTo(Object o) throws ClassCastException {
        if (!(o instanceof CCSymbol)) throw new ClassCastException("Can only compare an XMLSymbol to another CCSymbol.");
        return name.compareTo(((CCSymbol) o).getName());
    }

    // Round to the appropriate number of places
    // round = 10 -> 1 place
    // round = 5 -> 1 place
    // round = 1 -> 1 place
    // round = 0.5 -> 1 place
    // round = 0.2 -> 1 place
    public double round(double val) {
        // A round of 0 turns rounding off.
        if (round == 0) {
            return val;
        }
        String roundText = String.valueOf(round);
        // Number of place to which val should be rounded
        int places = roundText.length() - roundText.indexOf(".");
        // Snaps to the nearest multiple of round: round=5, val=12.4 -> 2*5 = 10.0.
        double roundNum = Math.round(val/round)*round;
        String roundedText = String.valueOf(roundNum);
        int floor = roundedText.indexOf(".");
        if (places > 1) {
            // Cutting the text trims binary noise digits left by the multiplication. With
            // round=0.01, places is 3, so at most 3 decimals are kept.
            if (roundedText.length() > floor+places+1) {
                return Double.parseDouble(roundedText.substring(0,floor+places+1));
            } else return roundNum;
        } else {
            if (roundedText.length() > floor+2) {
                return Double.parseDouble(roundedText.substring(0,floor+2));
            } else return roundNum;
        }
    }

    public double getNewComponentValue() {
        return getValue();
    }

    public int setNewComponentValue(double val) {
        return setValue(val) ? 1 : 0;
    }

}
