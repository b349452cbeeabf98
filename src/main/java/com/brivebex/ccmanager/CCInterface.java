package com.brivebex.ccmanager;

/**
 * Interface to minimon classes to allow placing of debug messages,
 * user notification, or other config objects in the right place.
 */
public interface CCInterface {
    /**
     * Shows a dialog built from the arguments and returns its int result.
     */
    public int showDialog(Object message,String title,int buttonType,int messageType);
    public void debug(String d);
    public void notifyUser(Object msg);
}
