package com.brivebex.ccmanager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
        A parametric file is storage for a collection of values.    */

public interface CCParamFile {

    /** Read, change or add a single parameter in the list. */
    public double getParam(String symbol);
    public void setParam(String symbol, double value);

    /**
     * Sets many values at once from a map, instead of one name at a time.
     */
    public void setParams(Map map);

    /** Returns a complete path to the save file's location. */
    public String getPath();

    /** Project's component token is used for identification. */
    public int getToken();
    /**
     * The token ties saved values to one component; see CCProject.getToken().
     */
    public void setToken(int token);

    /** Date when file was last modified. */
    public Date getDateModified();

    /** Status of file. */
    public boolean isSaved();

    /** Save file. */
    public void save() throws FileNotFoundException, IOException;
    public void saveAs(File newFile, boolean overwrite) throws IOException;
}
