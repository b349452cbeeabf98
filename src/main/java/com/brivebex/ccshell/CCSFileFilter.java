package com.brivebex.ccshell;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files with one ending, such as ".ccs".
 */
public class CCSFileFilter extends FileFilter {
    private String ext;

    public CCSFileFilter( String ext ) {
        this.ext = ext;
    }

    public boolean accept( File f ) {
        return f.isDirectory() || f.getName().endsWith( ext );
    }

    public String getDescription() {
        return "*" + ext;
    }
}
