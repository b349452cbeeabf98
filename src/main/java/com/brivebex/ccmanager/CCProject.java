package com.brivebex.ccmanager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
    This interface represents a "project" (in the really broad sense of the word),
    that is an association between some persistence method for parameters and
    other information.

    <p>Said main information is the project's default parameter file. It also
    holds features such as name, port, token, component class and symbol
    readers.  */

public interface CCProject {

    public CCParamFile getProjectDefaults();
    public void setProjectDefaults(CCParamFile defaultParams);
    public String getName();
    public String getPath();

    public String getPort();

    /**
     * -1 means not yet matched; CCManager then stores the component's reported ID.
     */
    public int getToken();
    public void setToken(int token);
    /**
     * Must equal the reader's class for CCManager to accept a different component.
     */
    public String getComponentClass();

    public void save() throws FileNotFoundException, IOException;
    public void saveAs(File outfile, boolean updateFileName) throws IOException;
    public CCSymbolReader getSymbolReader() throws FileNotFoundException, IOException;
    /**
     * Loads a reader for another component token, so its class can be checked before switching.
     */
    public CCSymbolReader getSymbolReader(int token) throws FileNotFoundException, IOException;
}
