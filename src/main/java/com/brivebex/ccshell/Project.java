package com.brivebex.ccshell;

import com.brivebex.ccmanager.CCParamFile;
import com.brivebex.ccmanager.CCProject;
import com.brivebex.ccmanager.CCSymbolReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Class for managing project (ccs) files.
 *
 * <h4>ccs file format</h4>
 * &lt;ccs&gt;<br>
 *   &lt;config&gt;<br>
 *     &lt;name&gt;string&lt;/name&gt;<br>
 *     &lt;port&gt;string&lt;/port&gt;<br>
 *     &lt;token&gt;hex&lt;/token&gt;<br>
 *     &lt;class&gt;string&lt;/class&gt;<br>
 *     &lt;dsxdir&gt;string&lt;/dsxdir&gt;<br>
 *     &lt;defaults&gt;string&lt;/defaults&gt;<br>
 *     &lt;modified&gt;string&lt;/modified&gt;<br>
 *   &lt;/config&gt;<br>
 * &lt;/ccs&gt;<br>
 *
 */
public class Project implements CCProject {

    /** Project file extension */
    public static final String PROJECT_EXT = ".ccs";
    /** Config file extension */
    public static final String CONFIG_EXT = ".dsx";
    /** Parameter file extension */
    public static final String PARAMS_EXT = ".ccp";

    /** Project file location */
    private File ccsFile;

    /** Project default parameter file */
    private CCParamFile projectDefaults;

    /** Project saved state */
    private boolean isSaved;

    /** Default symbol reader */
    private XMLSymbolReader reader;

    // XML fields

    /** ccs document */
    private Document projDOM;
    /** config element */
    private Element config;

    /** XML outputter */
    protected XMLOutputter xout;

    /**
     * New Project constructor.
     *
     */
    public Project() {
        // A new project has no file yet, so ccsFile stays null and save() refuses to write until
        // saveAs() assigns one.
        Element rootElem = new Element("ccs");

        config = new Element("config");

        rootElem.addContent(config);

        projDOM = new Document(rootElem, new DocType("xml"));

        // Starts unsaved so the first save() writes the file instead of returning early.
        isSaved = false;
    }

    /**
     * Constructs a Project from an existing file.
     *
     * @param ccs project file to read
     * @exception IOException unable to open file
     * @exception JDOMException unable to parse file
     */
    public Project( File ccs ) throws IOException, JDOMException {
        SAXBuilder sb = new SAXBuilder();
        // Every entity, including the DOCTYPE this class itself writes, resolves to empty input,
        // so parsing never reads a DTD from disk or network.
        sb.setEntityResolver( new EntityResolver() {
            public InputSource resolveEntity( String publicId, String systemId ) {
                // External DTDs and entities are not loaded
                return new InputSource( new StringReader( "" ) );
            }
        } );

        ccsFile = ccs;

        // A malformed file raises JDOMException to the caller before any field but ccsFile is set.
        projDOM = sb.build( ccsFile.getPath() );

        // Only the config element is required; the root element's name is not checked.
        config = projDOM.getRootElement().getChild( "config" );

        // Make sure its a valid file
        if( config == null ) {
            throw new IOException( "Selected file is not a valid ccs file." );
        }

        // A freshly loaded project matches the disk, so save() does nothing until a setter changes
        // something.
        isSaved = true;

        // read and cache dsx file
        try {
            // The cached reader lets getComponentClass fill in a missing class later; on failure
            // reader stays null.
            reader = (XMLSymbolReader) getSymbolReader();

        } catch( Exception exc ) {
            // That's ok, but user will need to obtain dsx file
            exc.printStackTrace( System.err );
        }

        // get default parameters
        String defaultsFile = getConfig( "defaults" );

        // getConfig returns "" for a missing element, so this treats an absent and an empty
        // defaults entry alike.
        if( defaultsFile != null && !defaultsFile.equals( "" ) ) {
            File dFile = new File( defaultsFile );

            if( !dFile.exists() ) {
                throw new IOException( "Default parameter file is missing." );
            }

            projectDefaults = new ParamFile( dFile );
        } else {
            // With no stored defaults path, defaults are built from the token, which is -1 when
            // none is stored.
            projectDefaults = new ParamFile( getToken() );
        }
    }

    /**
     * Accessor method for projectDefaults.
     *
     * @return          the projectDefaults value
     */
    public CCParamFile getProjectDefaults() {
        return projectDefaults;
    }


    /**
     * Accessor method for projectDefaults.
     *
     * @param value     the new projectDefaults value
     */
    public void setProjectDefaults( CCParamFile value ) {
        projectDefaults = value;

        // A null value clears the field but leaves the previous path in the config.
        if( projectDefaults != null ) {
            setConfig( "defaults", projectDefaults.getPath() );
        }

        isSaved = false;
    }

    /**
     * Returns the project name.
     *
     * @return project name
     */
    public String getName() {
        // Null when the name element is absent.
        return config.getChildText( "name" );
    }

    /**
     * Sets the project name.
     *
     * @param name project name
     */
    public void setName( String name ) {
        setConfig( "name", name );
    }

    /**
     * Returns the project file path.
     *
     * @return file path
     */
    public String getPath() {
        return ccsFile.getAbsolutePath();
    }

    /**
     * Returns the assigned serial com port.
     *
     * @return serial port string
     */
    public String getPort() {
        return config.getChildText( "port" );
    }

    /**
     * Sets the assigned serial com port.
     *
     * @param port com port
     */
    public void setPort( String port ) {
        setConfig( "port", port );
    }


    /**
     * Returns the board's token value.
     *
     * @return token, or -1 if not set
     */
    public int getToken() {
        String value = config.getChildText( "token" );

        if( value == null || value.equals( "" ) ) {
            return -1;
        } else {
            // The token is stored as hex without a prefix, e.g. "1a" gives 26; other text throws
            // NumberFormatException.
            return Integer.parseInt( value, 16 );
        }
    }

    /**
     * Sets the board's token value.
     *
     * @param token
     */
    public void setToken( int token ) {
        // Written as lowercase hex, e.g. 26 becomes "1a", the form getToken parses.
        setConfig( "token", Integer.toHexString( token ) );

        // A cached reader of another component no longer serves
        if( reader != null && reader.getToken() != token ) {
            reader = null;
        }
    }

    /**
     * Returns the component class.
     *
     * @return  component class
     */
    public String getComponentClass() {
        String value = config.getChildText( "class" );

        if( (value == null || value == "") & (reader != null) ) {
            // Store any newly discovered information
            setComponentClass( reader.getComponentClass() );
        }

        // Read again after the possible store, so a class taken from the dsx is returned and the
        // project becomes unsaved.
        return config.getChildText( "class" );
    }

    /**
     * Sets the component class.
     *
     * @param className class name
     */
    public void setComponentClass( String className ) {
        setConfig( "class", className );
    }

    /**
     * Returns a config value.
     *
     * @param key   config key
     * @return  config value, or empty string if not set
     */
    public String getConfig( String key ) {

        // A missing element gives "", unlike getChildText, which would give null.
        if( config.getChild( key ) != null ) {
            return config.getChildText( key );
        } else {
            return "";
        }
    }

    /**
     * Sets a config value.
     *
     * @param key   key string to set
     * @param value value string to set
     */
    public void setConfig( String key, String value ) {
        // getChildText is null only when the element is absent, so each key has at most one
        // element and getChild below never returns null.
        if( config.getChildText( key ) == null ) {
            config.addContent( new Element( key ) );
        }

        config.getChild( key ).setText( value );

        // Any write, even of an unchanged value, marks the project unsaved.
        isSaved = false;
    }

    /**
     * Returns file object.
     *
     * @return Java File object, may be null if not already saved
     */
    public File getFile() {
        return ccsFile;
    }

    /**
     * Saves the project parameters to disk.
     * Saves to the established ccsFile.
     * If ccsFile has not yet been established, this
     * implies that the current Project has never been saved before,
     * so a FileNotFoundException is thrown.
     *
     * @exception FileNotFoundException no file has been established
     * @exception IOException error writing to file
     */
    public void save() throws FileNotFoundException, IOException {
        // Returns before the timestamp is touched, so an unchanged project is never rewritten.
        if( isSaved )
            return;

        // Update timestamp
        setConfig( "modified", ( new Date() ).toString() );

        // The timestamp is set before this check, so a save that throws here still leaves the
        // project unsaved.
        if( (ccsFile == null) ||
                ( !ccsFile.exists() && ccsFile.toString() == "" ) ) {
            throw new FileNotFoundException( "Please select a filename." );
        } else {
            // Set up outputter
            if( xout == null ) {
                // Built once and reused; four-space indent with newlines, and text normalizing
                // collapses whitespace in element text on output.
                xout = new XMLOutputter( "    ", true );
                xout.setTextNormalize( true );
            }

            // Unsaved defaults are written before the project file; a failure here never stops the
            // project save.
            if( projectDefaults != null && !projectDefaults.isSaved() ) {
                try {
                    projectDefaults.save();
                } catch( Exception exc ) {
                    try {
                        // Falls back to defaults.ccp in the working directory, replacing any
                        // existing file, and stores that path.
                        projectDefaults.saveAs( new File( "defaults.ccp" ), true );
                        setConfig( "defaults", projectDefaults.getPath() );
                    } catch( Exception io_exc ) {
                        System.out.println( "Unable to save default parameters. "
                                            + io_exc.getMessage() );
                    }
                }
            }

            // Truncates the existing file; if output fails partway, the file is left partial and
            // isSaved stays false.
            FileOutputStream out = new FileOutputStream( ccsFile );
            try {
                xout.output( projDOM, out );
            } finally {
                out.close();
            }

            isSaved = true;

            return;
        }
    }

    /**
     * Saves the project parameter to disk and assigns it to the given location.
     *
     * @param f         File to save to
     * @param overwrite true to replace an existing file
     * @exception IOException error writing to file or overwritting
     */
    public void saveAs( File f, boolean overwrite ) throws IOException {

        // the .ccs extension wins
        File ccs = setExtension( f, Project.PROJECT_EXT );

        // Checks the name after the extension is added, e.g. "proj" checks "proj.ccs", though the
        // message shows the name as given.
        if( !overwrite && ccs.exists() ) {
            throw new IOException( "The file, " + f.toString()
                                   + ", already exists. Overwrite?" );
        }

        ccsFile = ccs;
        // Forces save() to write even if nothing changed since the last save.
        isSaved = false;
        save();
    }

    /**
     * Accessor method for isSaved.
     *
     * @return          the saved state, true if no changes have been made
     */
    public boolean isSaved() {
        return isSaved;
    }

    /**
     * Convenience method to retrieve a SymbolReader.
     * Returns the cached reader if there is one, otherwise
     * retrieves it via the getSymbolReader( token ) method
     * using the project token.
     *
     * @return         SymbolReader object
     * @exception FileNotFoundException
     * @exception IOException
     */
    public CCSymbolReader getSymbolReader()
    throws FileNotFoundException, IOException {
        if( reader != null ) {
            return reader;
        } else {
            // Caches whatever the token lookup returns, even a reader that lookup itself chose not
            // to cache.
            reader = (XMLSymbolReader) getSymbolReader( getToken() );
            return reader;
        }
    }

    /**
     * Obtains a populated SymbolReader object for a given hex token.
     *
     * This method looks for the dsx file in the following order:
     *
     * <ul><li> Stored dsx directory, or CCShell2.0/config/ if none is stored, otherwise</li>
     *     <li> config/ directory next to the project file, otherwise</li>
     *     <li> classes/config/ directory next to the project file.</li>
     * </ul>
     *
     * @param token
     * @return     SymbolReader object
     * @exception FileNotFoundException
     * @exception IOException
     */
    public CCSymbolReader getSymbolReader( int token )
    throws FileNotFoundException, IOException {
        File dsx;
        XMLSymbolReader reader;

        // default location is CCShell2.0/config/
        String filename = Integer.toHexString( token ) + Project.CONFIG_EXT;
        String configDir = "config" + File.separator;

        // Relative to the working directory, not the project file.
        File clone_fallback = new File( "CCShell2.0" + File.separator
                                        + configDir + filename );

        // If token matches the project token, and
        // we already have a stored, current reader
        if( ( token == getToken() ) & ( this.reader != null ) ) {
            return this.reader;
        }

        // Get stored dsx location
        String dsxdir = config.getChildText( "dsxdir" );

        // Otherwise, find a dsx file
        if( dsxdir == null || dsxdir.equals( "" ) ) {
            dsx = clone_fallback;
        } else {
            dsx = new File( dsxdir + File.separator + filename );
        }

        // if did not get a dsx file the first time
        if( !dsx.exists() & ccsFile != null ) {
            // Tried only when a project file exists, e.g. project /p/a.ccs and token 26 look for
            // /p/config/1a.dsx.
            dsx = new File( ccsFile.getAbsoluteFile().getParent() + File.separator + configDir + filename );

            // couldn't find a dsx, try classes dir
            if( !dsx.exists() ) {
                dsx = new File( ccsFile.getAbsoluteFile().getParent() + File.separator
                                + "classes" + File.separator + configDir + filename );
            }
        }

        // couldn't find a dsx!
        if( !dsx.exists() ) {
            System.out.println( "file: " + dsx.toString() );
            throw new FileNotFoundException( "Unable to locate " + filename + "." );
        }

        try {
            reader = new XMLSymbolReader( dsx );
        } catch( JDOMException exc ) {
            throw new IOException( exc.getMessage() );
        }

        // Cache matching reader
        if( reader.getToken() == getToken() ) {
            // Kept only when the file's own token matches the project token; a reader for another
            // token is returned but not cached.
            this.reader = reader;
        }

        return reader;
    }

    /**
     * Obtains a populated SymbolReader object, and updates ccs
     * stored dsx directory.
     *
     * @param dsx
     * @return     SymbolReader object
     * @exception IOException
     * @see com.brivebex.ccmanager.CCManager
     */
    public CCSymbolReader getSymbolReader( File dsx )
    throws IOException {
        XMLSymbolReader reader;

        try {
            reader = new XMLSymbolReader( dsx );
        } catch( JDOMException exc ) {
            throw new IOException( exc.getMessage() );
        }

        // Stores the directory only; token lookups rebuild the file name from the token. This
        // reader is not cached.
        setConfig( "dsxdir", dsx.getParent() );

        isSaved = false;
        return reader;
    }


    protected static File setExtension( File file, String ext ) {
        // Case-sensitive suffix test, e.g. "a.CCS" becomes "a.CCS.ccs".
        if( !file.toString().endsWith( ext ) ) {
            file = new File( file.getPath() + ext );
        }

        return file;
    }
}
