package com.brivebex.ccmanager;

/**
    This is the wrapper interface for COFF symbols and other types of
    <b>symbols</b> representing variables in the component's memory
    map or debugging environment.

    <p>
    Symbols are identified by name.
    @see CCSymbolReader*/

public interface CCSymbol
{
    /**
     * Value exchanged with the component: set before a write, read back after a read.
     */
    public int setNewComponentValue(double newValue);
    public double getNewComponentValue();

    public void setDefaultValue(double defaultValue);

    /**
        Returns the value read from the variable. */
    public double getValue();

    /**
        Assigns the value upon verification of validity.

        @param value The desired given value.   */
    public boolean setValue(double value);

    /**
        Returns the pending, unvalidated value. */
    public int getPendingValue();

    /**
        Assigns the raw value that was queried from the variable.

        @param rawValue The raw value obtained from the connection. */
    public void setValueRaw(int rawValue);

    /**
     * Key in the manager's symbol maps and first column of saved parameter files.
     */
    public String getName();

    /**
        Returns the type information that we were given by the reader. */
    public String getType();

    /**
        Returns the address where the value is located. */
    public int getAddr();
    public boolean isSigned();

    public String getDisplayName();
    public void setDisplayName(String newName);

    public double getDefaultValue();

    /** A reference is the name to it, as it appears, say, in the
        Watch window of a debugging context.*/
    public String getReference();
    public int getQ();

    public double getLowerLimit();
    public double getHigherLimit();

    public String getStatus();
    public void setStatus(String validate_result);


    /**
     * Decides membership in the manager's params set. writeSymbols() writes only symbols whose
     * isModified() is true.
     */
    public boolean isParam();

    public String getUnits();

    /** Has this variable been modified in any way (to the value or meta info)? */
    public boolean isModified();

    public boolean validate(double value);

    /**
     * readSymbols() clears this before reading.
     */
    public boolean isFresh();
    public void setFresh(boolean value);

    /** Does all it takes to set things back to default. */
    public void setToDefault();

    /** Cancels the last pending setting. */
    public void cancelPending();
}
