package com.brivebex.ccmanager;

import java.io.IOException;
import java.util.Map;

/**
    This interface represents parsed symbol file gatherers. For
    instance, implementations may take a COFF symbol file as input
    and produce the <b>memory map</b> as an output.
*/

public interface CCSymbolReader
{
    /**
     * Keys must be symbol names as Strings; CCManager casts them.
     */
    public Map createMap();
    public Map getSelectedMap();
    public int getToken();
    /**
     * Compared with CCProject's class before switching components.
     */
    public String getComponentClass();
    public String getComponentName();
    public void read() throws IOException;
}
