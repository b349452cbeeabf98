package com.brivebex.ccmanager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/**
 * For status results in BasicConnection, 1 means success; 0 or a negative value means failure or
 * timeout.
 */
public interface CCConnection {
    public int connect();
    public void disconnect();

    /**
     * Returns the current status of the connection, whether it is currently
     * available for writing.
     */
    public int serviceAvailable();

    /**
     * Returns the ID of the remote device, or -1 if there was no recent contact.
     */
    public int getRemoteID();

    /**
     * Sends a raw command to the remote computer.
     */
    public int sendCommand(RemoteMessage rm);

    /**
     * Send a write of a new value of a CCSymbol to the hardware.
     */
    public int writeVariable(CCSymbol currentSymb);

    /**
     * Asks the hardware for the current value of a CCSymbol.
     */
    public int readVariable(CCSymbol currentSymb);

    /**
     * Saves the variables to the EEProm of the hardware.
     */
    public int writeToEEProm();

    /**
     * Asks the hardware to send the selected variables.
     */
    public void getVars();

    /**
     * Sets up logging of the provided CCSymbols to a file.
     */
    public void logVars(Map symb,int datapoints,int triggerpoints,FileWriter file);

    /**
     * Registers the symbols' addresses and asks the hardware to watch them.
     */
    public void selectLoggerVars(Map symb);

    /**
     * This is passed a reference to the symbols we need to use.
     */
    public void createAddressLookup(Map map);

    public void logTrigger();
    /**
     * 0 until a stream starts, then LOGGER_STATUS_RX or LOGGER_STATUS_EOF.
     */
    public int getLogStatus();

    /**
     * Polls the hardware for data.  The hardware responds by sending remoteEvents with
     * data matching requests.
     */
    public boolean Upload(Map symb);
    /**
     * Returns the listing of CCSymbols pushed by logVars.
     */
    public Map returnSymb();
    /**
     * Returns the range of the logged values and the trigger point.
     */
    public String returnRange();

    /**
     * The next Upload sends the watch list again first.
     */
    public void resetUpload();


    public void setDebugFile(File f) throws IOException;
}
