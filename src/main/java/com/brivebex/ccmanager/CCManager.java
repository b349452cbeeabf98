package com.brivebex.ccmanager;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * An instance of this class represents a usage session of a specific
 * connection port, as configured by the project it is given.
 */

public class CCManager implements Runnable {

    // A reference to UI class so that we can send progress messages
    protected CCInterface ui;
    // A reference to symbol reader.
    public CCSymbolReader reader = null;

    /**
     * Project supplying port, token, path and symbol readers; fixed for the life of this manager.
     */
    private CCProject project;
    /**
     * Idle thread whose only job is to be interrupted by stop(); it is created once and never
     * restarted.
     */
    private Thread thisThread = null;

    /**
     * Symbols keyed by name; null until setupVariables() succeeds, and getSymbol() needs it
     * loaded.
     */
    public Map symbolsMap = null;
    /**
     * Names of the parameter symbols, rebuilt by initParams() each time the service is activated.
     */
    private Set params = null;
    private CCConnection activeConnection = null;
    /**
     * Set by connect() from the probe result alone and cleared by releaseService(); it does not
     * track activeConnection.
     */
    private boolean connected = false;


    /**
     * Entry point into the manager. Starts the manager's thread and keeps
     * references to the UI and the project.
     */
    public CCManager(CCInterface ui, CCProject project) {
        // Create this thread and start it.
        thisThread = new Thread(this);
        // run() never reads ui or project, so starting the thread before they are assigned does
        // not matter.
        thisThread.start();

        this.ui = ui;
        this.project = project;
    }

    /**
     * Does no work; ends within a second-long sleep once interrupted.
     */
    public void run() {
        // Sleep periodically until we are interrupted.
        try {
            while (true) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // We were interrupted by stop() so return.
            return;
        }
    }

    /**
     * Afterwards activeConnection is null, so probeConnection() opens a fresh Probe instead of
     * asking a connection.
     */
    public void stop() {
        if (thisThread != null)
            thisThread.interrupt();
        if (activeConnection != null) {
            activeConnection.disconnect();
            activeConnection = null;
        }
    }


    /**
     * Replaces the reader field with the project's reader for its current token. On IOException it
     * returns false and leaves symbolsMap as it was.
     */
    private boolean setupVariables() {
        boolean success = true;
        try{
            reader = project.getSymbolReader();
            reader.read();
            symbolsMap = reader.createMap();
        }
        catch (IOException e) {
            System.out.println("Could not read symbol files. " +
                    e.getMessage());
            success = false;
        }
        return success;
    }

    public String getFullProjectName() {
        return project.getPath();
    }

    /**
        Activates the service that the connection with which this stack
        is instantiated should handle.

        Creates a BasicConnection.*/
    public CCConnection activateService() {
        int token = project.getToken();
        ui.debug("Activating Service...");

        // Only one connection per manager; the old one is closed before the port is opened again.
        if (activeConnection != null)
            activeConnection.disconnect();
        activeConnection = new BasicConnection( project.getPort(), token );
        // Symbols must load before the connection is handed out; on failure the new connection is
        // closed and activeConnection is left null.
        if (!setupVariables()) {
            activeConnection.disconnect();
            activeConnection = null;
            System.out.println("File not found!");
            return null;
        }
        // Runs only after setupVariables() succeeded, so symbolsMap is loaded here.
        this.initParams();
        ui.debug("Connection active.");
        return activeConnection;
    }


    /**
     * Always returns 1; releasing with nothing connected is harmless.
     */
    public int releaseService() {
        stop();
        connected = false;
        return 1;
    }


    /**
        Returns the <code>componentID</code> given to this session's project.
    */
    public int getComponentID() {
        return project.getToken();
    }
    /*
        Returns the <code>componentID</code> given to this session's project.
        Same as {@link #getComponentID()}
    */

    public int getToken() {
        return project.getToken();
    }
    /**
        Returns the name of the component being managed, or
        <code>"unidentified"</code> if there is no symbol reader.    */
    public String getComponentName() {
        if( reader != null)
            return reader.getComponentName();
        else
            return "unidentified";
    }

    public String getPort() {
        return project.getPort();
    }

    public boolean isConnected() {
        return connected;
    }


    /**
        Probes the connection for a component.
        Creates a Probe and disconnects from the port once done.
        @return The remote component's ID is returned upon success. The return
                value is <code>-1</code> if the connection was not possible. */
    public int probeConnection()
    {
        // Prefers the ID of an open connection; otherwise probes the project's port and returns -1
        // if nothing answers.
        if (activeConnection == null)
            return probeConnection(project.getPort());
        else
            return activeConnection.getRemoteID();
    }

    public static int probeConnection(String port)
    {
        Probe probe = new Probe(port);
        int id = -1;
        // id stays -1 unless connect() returns exactly 1; the probe is disconnected only in that
        // case.
        if( probe.connect() == 1 ) {
            id = probe.getRemoteID();
            System.err.println("id: " + id);
            probe.disconnect();
        }

        return id;
    }

    /**
        Returns the serial number of the component, as it reports it.   */
    public int getRemoteSerialNumber()
    {
        // Returns 0 if the symbol is unknown, -1 with no connection, -2 if the read fails.
        // Otherwise the value is truncated, e.g. 12345.9 gives 12345.
        CCSymbol symbol = getSymbol("_EE2SerialNumber");
        if( symbol == null) return 0;

        if( activeConnection == null) return -1;
        if( activeConnection.readVariable( symbol ) != 1) return -2;

        return (int)symbol.getNewComponentValue();
    }

    /**
        Returns the component's self description.    */
    public String getRemoteDescription()
    {
        // Constant text; the component is not queried.
        return "DMoC Digital Motor Controller";
    }

    /**
        Returns the parameter revision number.
        @return zero if the parameter's symbol wasn't found. */
    public int getParameterRevision()
    {
        // Same return codes as getRemoteSerialNumber().
        CCSymbol symbol = getSymbol("_EE2EEPromCtr");
        if( symbol == null) return 0;

        if( activeConnection == null) return -1;
        if( activeConnection.readVariable( symbol ) != 1) return -2;

        return (int)symbol.getNewComponentValue();
    }
    /**
        Returns the symbol associated with the given key.
        Returns <code>null</code> if such a key is not recognized.  */
    public CCSymbol getSymbol(Object key)
    {
        return (CCSymbol)(symbolsMap.get(key));
    }

    /**
        Returns the symbols map.    */
    public Map getSymbols()
    {
        // Returns the field itself, so changes by the caller affect this manager.
        return symbolsMap;
    }

    /**
        Returns a <code>set</code> of parameter names.  */
    public Set getParams()
    {
        // Null until the service has been activated once.
        return params;
    }

    public void getVars()
    {
        activeConnection.getVars();
    }

    /**
        Reads current values from the component and writes them to a file, in
        the arguably 'right' format.
        @return A CCConnection return value. */
    public int readAndSaveParameters(String name)
    {
        // For project path "/p/motor" the reader gets "/p/motor_ve" and "/p/motor".
        String projPath = project.getPath();
        return readAndSaveParameters(name, projPath + "_ve",
                                        projPath);
    }

    /**
     * Requires reader to be a CoffSymbolReader. Writes one "name<TAB>value" line per symbol, e.g.
     * "_Foo\t12.5", the two-token form loadAndWriteParameters() parses. Returns 1, -1 on the first
     * failed read, or -2 on IO error.
     */
    public int readAndSaveParameters(String filename,
                                        String sysPath,
                                        String sysName)
    {
        CCSymbolReader tempRead =
            new CoffSymbolReader( sysPath, sysName, ( (CoffSymbolReader)reader).selectedMap);

        try {
            tempRead.read();
            Map tempMap = tempRead.getSelectedMap();
            if(tempMap == null)
                System.out.println("No symbols to read!");
            FileWriter varsWriter = new FileWriter( filename );
            //Iterate through the symbols and read variables, then append them
            for(Iterator i = tempMap.keySet().iterator(); i.hasNext(); ) {
                CCSymbol symbol = (CCSymbol)tempMap.get( i.next() );
                if( activeConnection.readVariable(symbol) != 1) {
                    System.out.println(
                        "Status of Reception: " + symbol.getStatus() );
                    varsWriter.close();
                    return -1;
                }

                String fLine = symbol.getName() + "\t" +
                        String.valueOf( symbol.getNewComponentValue() );

                varsWriter.write(fLine + "\n");
            }
            varsWriter.close();
        }
        catch(IOException ioe) {
            System.out.println("Varedit IO Error");
            return -2;
        }
        return 1;
    }


    /**
        Loads and writes parameters into the component.

        @return -1, if a parameter was not found in the connected
        component's memory map or could not be written. Other errors cause
        -2 the be returned. In the event of a full success, one (1) will be
        returned.  */
    public int loadAndWriteParameters(String filename)
    {
        int nrParamsFailed = 0;
        int nrParamsNotFound = 0;
        // Zero-based: a fault on the first line is reported as line 0.
        int lNo = 0;
        System.out.println("Load and Write...");

        try {
            FileReader varsReader = new FileReader( filename );
            LineNumberReader reader = new LineNumberReader( varsReader );
            String line = reader.readLine();
            while (line != null) {
                StringTokenizer st = new StringTokenizer( line ) ;
                // Any line without exactly two tokens, including a blank one, aborts with -2.
                // Values written from earlier lines stay in the component.
                if( st.countTokens() != 2) {
                            System.out.println("Syntax Error on line " + lNo);
                            varsReader.close();
                            return -2;
                }
           //now that we have the symbol and it's value, we set it into the CCSymbol
                    String symAndVal[] = new String[2];
                    symAndVal[0] = st.nextToken(); //sym
                    symAndVal[1] = st.nextToken(); //val
                    // Non-numeric text throws NumberFormatException, which is not an IOException
                    // and is not caught here.
                    double value = Double.parseDouble( symAndVal[1]);
                    CCSymbol symbol = getSymbol( symAndVal[0] );
                    // Unknown names and failed writes are counted, and the rest of the file is
                    // still processed.
                    if( symbol == null) {
                        System.out.println("Parameter " + symAndVal[0] +
                                " not found on line #" + lNo);
                        nrParamsNotFound++;
                    }
                    else {
                        symbol.setNewComponentValue(value);
                        int retcode = activeConnection.writeVariable(symbol);
                        if( retcode != 1) {
                            System.out.println(
                                "Communication Error (" + retcode
                                    + ") for " + symAndVal[0]);
                            nrParamsFailed++;
                        }
                    }
                    line = reader.readLine();
                    lNo++;
                }
            varsReader.close();
        }
        catch ( IOException ioe ) {
            System.out.println("Varedit IO Error");
            return -2;
        }
        // Any unknown name or failed write makes the whole load return -1.
        if(nrParamsFailed == 0 && nrParamsNotFound == 0)
            return 1;
        else
            return -1;
    }



    /*
        Hands the symbols for the given names to the connection, to be
        watched by its logger.  */

    public void selectLoggerVars(Set symbolNames)
    {
        // Names with no symbol are still put in, mapped to null.
        HashMap map = new HashMap();
        for(Iterator i = symbolNames.iterator(); i.hasNext(); )
        {
            Object key = i.next();
            CCSymbol symbol = getSymbol(key);
            map.put(key, symbol);
        }
        activeConnection.selectLoggerVars(map);
    }


    // Writes the given modified symbols into the component.
    public void writeSymbols( Set symbols )
    {
        // Only symbols with isModified() true are written. Failures are printed, and the
        // validation message is sent anyway.
        for(Iterator i = symbols.iterator(); i.hasNext(); )
        {
            Object key = i.next();
            CCSymbol symbol = getSymbol(key);
            if(symbol != null) {
                if( symbol.isModified() ) {
                    int retcode = activeConnection.writeVariable(symbol);
                    if( retcode != 1) {
                        System.out.println(
                            "Communication Error (" + retcode     +
                            ") for " + symbol.getDisplayName());

                    }
                }
            }
        }

        // Format a validation frame and send it.
        RemoteMessage msg = new RemoteMessage(0, DSPCodes.VALIDATE_CMD);
        int retcode = activeConnection.sendCommand(msg);
        if( retcode != 1)
            ui.notifyUser("Could not validate after setting parameters.");
    }


    /**
        Writes all given symbols, then issues the commands necessary to save
        them to the EEProm. Error messages are issued for
        communication errors.    */
    public void writeSymbolsPersistent( Set symbols )
    {
        // Every known symbol is written whether modified or not. The EEProm save is issued after
        // all writes have been tried.
        for(Iterator i = symbols.iterator(); i.hasNext(); )
        {
            Object key = i.next();
            CCSymbol symbol = getSymbol(key);
            if( symbol != null) {
                int retcode = activeConnection.writeVariable(symbol);
                if( retcode != 1)
                    System.out.println(
                        "Communication Error (" + retcode     +
                        ") for " + symbol.getDisplayName());
            }
        }

        // The EEProm result is only printed; the validation message follows regardless.
        int eepromResult = activeConnection.writeToEEProm();

        System.out.println("EEPROM write: " + eepromResult);

        // Format a validation frame and send it.
        RemoteMessage msg = new RemoteMessage(
            0,
            DSPCodes.VALIDATE_CMD);
        int retcode = activeConnection.sendCommand(msg);
        if( retcode != 1)
            ui.notifyUser("Could not validate after setting parameters.");
    }


    /**
        This is hopefully faster than looping through symbols and fetching
        them specifically. An address lookup is created on the connection
        object before the symbols are read.

        @param symbols The symbols we want fetched.    */
    public void readSymbols( Set symbols )
    {
        // Lookup keys are symbol names, so it holds only names that resolve to a symbol.
        HashMap symbolsToRead = new HashMap();

        for(Iterator i = symbols.iterator(); i.hasNext(); )
        {
            Object key = i.next();
            CCSymbol symbol = getSymbol(key);
            if( symbol != null) {
                symbolsToRead.put( symbol.getName(), symbol);
                // Freshness is cleared before any read, so it shows only reads made after this
                // call.
                symbol.setFresh(false);
            }
        }

        activeConnection.createAddressLookup( symbolsToRead );

        // Read results are not checked; this method reports no failures.
        for(Iterator i = symbols.iterator(); i.hasNext(); )
            activeConnection.readVariable(getSymbol(i.next()));
    }

    /**
            Connects to the component on the expected port. You should run this
            right after instantiating a manager, if you want to work on-line.
            The method reports communication errors if the component, once
            connected to, does not shake hands with the manager on the basis of
            which compoonent it is dealing with. The manager checks this by:</p>
            <ul>
            <li>reading the remote ID and matching it against the one (if such
                exists), we find in the configuration file;</li>
            <li>using the <b>componentClass</b> that we assigned when the
                thing was started.</li>
            </ul>*/

    public void connect() throws ConnectivityException,
                                 FileNotFoundException,
                                 IOException {

        // A token of -1 means the project has never been matched to a component.
        int tokenAssigned = project.getToken();
        CCSymbolReader checkReader = null;

        // May need to release the connection if we were connected.
        releaseService();

        // releaseService() has just nulled activeConnection, so this always probes the port.
        int tokenReceived = probeConnection();

        System.out.println("Token: " + tokenReceived);

        /* If this is the first time we have connected to the project, assign
        the received token and switch if necessary.    */

        if(tokenReceived != tokenAssigned & tokenReceived != -1) {
            // First successful connection: adopt the component's ID as the project token.
            if (tokenAssigned == -1) {
                tokenAssigned = tokenReceived;
                project.setToken(tokenAssigned);
            }
            else {
                // A different component answered; switching is allowed only if its reader has the
                // same component class. The new token and reader are kept.
                checkReader = project.getSymbolReader(tokenReceived);
                if( !checkReader.getComponentClass().equals(
                            project.getComponentClass()) )
                    throw new ConnectivityException(
                        "The current project is incompatible with the" +
                        " current connected component.\n");
                tokenAssigned = tokenReceived;
                project.setToken(tokenAssigned);
                reader = checkReader;
            }
        }

        // Off-line mode.
        if (tokenReceived < 0) {
            // Only Cancel aborts; any other dialog result continues off-line.
            if(ui.showDialog(
                    "Nothing connected. Click 'OK' to work off-line.",
                        "Work Off-Line?",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE)
                    == JOptionPane.CANCEL_OPTION)

                throw new ConnectivityException(
                    "Nothing Connected. Exiting.");
            else
                connected = false;
        }
        else
            connected = true;

        // A positive saved token activates the service even off-line, so the symbol map still
        // loads. With no saved token, even after choosing off-line, this throws.
        if (tokenAssigned > 0) {
            /* If we have project information (that is, we are not facing a
            project's first run, then activate the service (for example, the
            connection may have been lost an be re-established at this point). */
            if( reader == null)
                reader = project.getSymbolReader();
            activateService();
        }
        else {
            ui.debug("Token saved: "     + tokenAssigned);
            ui.debug("Token returned: " + tokenReceived);
            throw new ConnectivityException(
                "Could not connect to the component on " +
                    project.getPort() + ".");
        }
    }



    /**
     * Connects lazily; may still return null if activateService() could not load the symbols.
     */
    public CCConnection getConnection()
        throws ConnectivityException,
        FileNotFoundException,
        IOException
    {
        if( activeConnection != null )
            return activeConnection;
        else {
            connect();
            return activeConnection;
        }
    }



    /**
     * Reads and prints only the first five symbols in the map's iteration order, so the map needs
     * at least five entries.
     */
    public void listSymbols()
    {
        Iterator iterator = symbolsMap.keySet().iterator();
        for (int i = 0; i < 5; i++) {
            CCSymbol temp = getSymbol(iterator.next());
            activeConnection.readVariable(temp);
            System.out.println(temp.toString());
        }
    }


    /**
        Populates the <code>params</code> set with the names of the symbols
        that are parameters.
    */
    private void initParams()
    {
        // Map keys are cast to String, so the reader's map must be keyed by name.
        params = new HashSet();
        if(symbolsMap == null) setupVariables();
        for( Iterator i = symbolsMap.keySet().iterator(); i.hasNext(); ) {
                String key = (String)i.next();
                CCSymbol symbol = getSymbol(key);
                if( symbol.isParam() )
                    params.add( key );
        }
    }

    /**
     * Writes a gnuplot script plotting each selected symbol against column 1 of saveFile.
     * Returns 1, or -1 on IO error.
     */
    public int createGPFile(Map selectedMap, String file, String saveFile)
    {
        try {
            FileWriter gpWriter = new FileWriter( file );
            // Exact match on "Linux"; every other OS gets the windows terminal.
            if( (System.getProperties().getProperty( "os.name" ) ).equals("Linux"))
                gpWriter.write("set terminal x11 1 \n" );
            else
                gpWriter.write("set terminal windows \n" );
            gpWriter.write("set data style lines \n");
            gpWriter.write("set grid \n");
            gpWriter.write("set title \"Logged Data\" \n");
            gpWriter.write("set xlabel \"X [1]\" \n");
            gpWriter.write("set ylabel \"Y [1]\" \n");
            gpWriter.write("set parametric \n");
            gpWriter.write("plot ");

            int i = 0;
            CCSymbol symbolTemp;
            for (Iterator itr = selectedMap.keySet().iterator(); itr.hasNext(); ) {
                symbolTemp = (CCSymbol) selectedMap.get(itr.next());
                // Symbol i uses column 2+i, e.g. three symbols plot columns 2, 3 and 4.
                gpWriter.write("\"" + saveFile + "\" using 1:" + (2+i)+  " title \"" + symbolTemp.getDisplayName() + "\"");
                // Separator goes between entries only, never after the last.
                if (i < selectedMap.size() - 1)
                    gpWriter.write(" , ");
                i++;
            }
            // "pause -1" keeps the plot window open until a key is pressed.
            gpWriter.write("\npause -1 \n");
            gpWriter.close();
        }
        catch(IOException ioe) {
            System.out.println("<!> logger.gp Creation Error!" );
            return -1;
        }

        return 1;
    }

    /**
     * Writes two gif scripts with the same plots: graph.gif full size and graph1.gif at half size.
     * logger is inserted verbatim ahead of the symbol curves.
     */
    public static int createGPGifFile(Map selectedMap,
                    String file, String file1, String logger)
    {
        try {
            FileWriter gpWriter = new FileWriter( file);
            FileWriter gpWriter1 = new FileWriter( file1);
            gpWriter.write("set terminal gif \n" );
            gpWriter.write("set output \"graph.gif\"\n" );
            gpWriter.write("set data style lines \n");
            gpWriter.write("set grid \n");
            gpWriter.write("set title \"Logged Data\" \n");
            gpWriter.write("set xlabel \"X [1]\" \n");
            gpWriter.write("set ylabel \"Y [1]\" \n");
            gpWriter.write("set parametric \n");
            gpWriter.write("plot ");
            gpWriter.write(logger+",t,");

            gpWriter1.write("set terminal gif \n" );
            gpWriter1.write("set output \"graph1.gif\"\n" );
            gpWriter1.write("set data style lines \n");
            gpWriter1.write("set grid \n");
            gpWriter1.write("set title \"Logged Data\" \n");
            gpWriter1.write("set xlabel \"X [1]\" \n");
            gpWriter1.write("set ylabel \"Y [1]\" \n");
            gpWriter1.write("set parametric \n");
            gpWriter1.write("set size .5,.5 \n");
            gpWriter1.write("plot ");
            gpWriter1.write(logger+",t,");

            int i = 0;
            CCSymbol symbolTemp;
            for (Iterator itr = selectedMap.keySet().iterator(); itr.hasNext(); ) {
                symbolTemp = (CCSymbol) selectedMap.get(itr.next());
                gpWriter.write("\"save.dat\" using 1:" + (2+i)+  " title \"" + symbolTemp.getDisplayName() + "\"");
                gpWriter1.write("\"save.dat\" using 1:" + (2+i)+  " title \"" + symbolTemp.getDisplayName() + "\"");
                if (i < selectedMap.size() - 1)
                {
                    gpWriter.write(" , ");
                    gpWriter1.write(" , ");
                }
                i++;
			}
            // Resetting the output closes graph.gif so the image is complete.
            gpWriter.write("\nset out\n");
            gpWriter.close();

            gpWriter1.write("\nset out\n");
            gpWriter1.close();
        }
        catch(IOException ioe) {
            System.out.println("<!> logger.gp Creation Error!" );
            return -1;
        }

        return 1;
    }


}
