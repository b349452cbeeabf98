package com.brivebex.ccmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivebex.ccshell.Project;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

public class CCManagerTest {

    /** Answers the manager's questions as a caller without a window would. */
    static class Ui implements CCInterface {
        /**
         * Titles of the dialogs shown, in order; tests check them by index.
         */
        List dialogs = new ArrayList();
        List notes = new ArrayList();
        /**
         * Every showDialog call returns this value; OK_OPTION accepts the off-line offer, and
         * tests set CANCEL_OPTION to refuse it.
         */
        int answer = JOptionPane.OK_OPTION;

        public int showDialog(Object message, String title, int buttonType, int messageType) {
            dialogs.add(title);
            return answer;
        }

        public void debug(String d) {
        }

        public void notifyUser(Object msg) {
            notes.add(msg);
        }
    }

    /** A library caller's project whose reader is a CoffSymbolReader over <path>.sym and .dsy. */
    static class CoffProject implements CCProject {
        String path, port;
        /**
         * -1 stands for no token yet; after connect the test expects the component's id here.
         */
        int token = -1;
        CoffSymbolReader reader;

        CoffProject(String path, String port) {
            this.path = path;
            this.port = port;
            reader = new CoffSymbolReader(path, "");
        }

        /**
         * Defaults and saves do nothing, so these tests depend only on the reader, port, path and
         * token.
         */
        public CCParamFile getProjectDefaults() { return null; }
        public void setProjectDefaults(CCParamFile defaultParams) { }
        public String getName() { return "motor"; }
        public String getPath() { return path; }
        public String getPort() { return port; }
        public int getToken() { return token; }
        public void setToken(int token) { this.token = token; }
        public String getComponentClass() { return reader.getComponentClass(); }
        public void save() { }
        public void saveAs(File outfile, boolean updateFileName) { }
        /**
         * Both getters return the one reader whatever the token, so a token change never swaps the
         * symbol table.
         */
        public CCSymbolReader getSymbolReader() { return reader; }
        public CCSymbolReader getSymbolReader(int token) { return reader; }
    }

    private StandIn standIn;
    private CCManager manager;

    @After
    public void tearDown() {
        if (manager != null)
            manager.releaseService();
        standIn.close();
    }

    /**
     * The field is set before connect, so tearDown still releases a manager whose connect threw;
     * the class-mismatch test also relies on this.
     */
    private CCManager connect(CCProject project, Ui ui) throws Exception {
        manager = new CCManager(ui, project);
        manager.connect();
        return manager;
    }

    private String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void probeFindsTheComponentsIdOrNothing() throws Exception {
        standIn = new StandIn("2a");
        // The id "2a" is read as hex, so the probe returns 0x2a, which is 42; with nothing
        // answering it returns -1.
        assertEquals(0x2a, CCManager.probeConnection(standIn.port));
        standIn.close();
        standIn = new StandIn(null);
        assertEquals(-1, CCManager.probeConnection(standIn.port));
    }

    @Test
    public void parameterTextFilesGoIntoTheComponentAndComeBack() throws Exception {
        standIn = new StandIn("2a");
        standIn.file("motor.sym", "_EE2Gain\tT_INT\t110\n_EE2Offset\tT_INT\t111\n");
        standIn.file("motor.dsy", "_EE2Gain\tT_INT\t-10\t1.0\t1.0 \tGain\t0\t1\t4\t-100\t100\n"
                     + "_EE2Offset\tT_INT\t-10\t1.0\t1.0 \tOffset\t0\t1\t0\t-100\t100\n");
        // The master's only section lists _EE2Gain alone, and the saved file below then holds only
        // that name.
        standIn.file("motor.mss", "$motor_ve.dsy\n_EE2Gain\tT_INT\n$end\n");
        CoffProject project = new CoffProject(new File(standIn.dir, "motor").getPath(), standIn.port);
        CCManager m = connect(project, new Ui());
        // a new project adopts the component's token
        assertEquals(0x2a, project.getToken());

        File in = standIn.file("in.txt", "_EE2Gain 2.5\n_EE2Offset -3\n");
        // 1 means every line was loaded and written.
        assertEquals(1, m.loadAndWriteParameters(in.getPath()));
        File out = new File(standIn.dir, "out.txt");
        // Only the parameter named in the master section is saved, with the value read back from
        // the component.
        assertEquals(1, m.readAndSaveParameters(out.getPath()));
        assertEquals("_EE2Gain\t2.5\n", read(out));

        // an unknown name fails the load, the known ones are written all the same
        File bad = standIn.file("bad.txt", "_Nope 1\n_EE2Offset 4\n");
        // -1 reports the unknown name, yet the lines after it are still written: _EE2Offset reads
        // back as 4.
        assertEquals(-1, m.loadAndWriteParameters(bad.getPath()));
        CCSymbol offset = m.getSymbol("_EE2Offset");
        // readVariable returns 1 on success and puts the value in getNewComponentValue.
        assertEquals(1, m.getConnection().readVariable(offset));
        assertEquals(4.0, offset.getNewComponentValue(), 0);

        // A line without a value gives -2, which is kept apart from the -1 for a name that is not
        // known.
        assertEquals(-2, m.loadAndWriteParameters(standIn.file("syntax.txt", "_EE2Gain\n").getPath()));
    }

    @Test
    public void serialNumberAndRevisionAreReadFromTheComponent() throws Exception {
        standIn = new StandIn("2a");
        File ccs = standIn.readyProject();
        // limits wider than the component's 16-bit word
        String dsx = read(new File(standIn.dir, "config/2a.dsx")).replace("<max>65535<", "<max>99999<");
        standIn.file("config/2a.dsx", dsx);
        CCManager m = connect(new Project(ccs), new Ui());
        assertTrue(m.isConnected());
        File in = standIn.file("in.txt", "_EE2SerialNumber 1234\n_EE2EEPromCtr 7\n_EE2MaxCurrent 50\n");
        assertEquals(1, m.loadAndWriteParameters(in.getPath()));
        // Both values come back as written through the parameter file: 1234 and 7.
        assertEquals(1234, m.getRemoteSerialNumber());
        assertEquals(7, m.getParameterRevision());

        // a value outside the limits never reaches the component
        m.loadAndWriteParameters(standIn.file("over.txt", "_EE2MaxCurrent 150\n").getPath());
        // The read gives 50, the value from in.txt, so the refused 150 left the component
        // unchanged.
        CCSymbol current = m.getSymbol("_EE2MaxCurrent");
        m.getConnection().readVariable(current);
        assertEquals(50.0, current.getNewComponentValue(), 0);

        // the component acknowledges another value than the one written: the write fails
        assertEquals(-1, m.loadAndWriteParameters(standIn.file("wide.txt", "_EE2SerialNumber 70000\n").getPath()));
        // The failed write marks the symbol itself, and getStatus then reports it.
        assertEquals("Value Error", m.getSymbol("_EE2SerialNumber").getStatus());
    }

    @Test
    public void dataScopeStreamIsLoggedWithGnuplotScripts() throws Exception {
        standIn = new StandIn("2a");
        CCManager m = connect(new Project(standIn.readyProject()), new Ui());
        // Constant values make every logged sample the same: -12.5 and 0.
        m.loadAndWriteParameters(standIn.file("in.txt", "_EE2MaxCurrent -12.5\n_EE2SpeedLimit 0\n").getPath());
        // A TreeMap keeps the names sorted, which fixes the column order: Max Current is column 2
        // and Speed Limit column 3, as the plot script expects.
        Map symbols = new TreeMap();
        symbols.put("_EE2MaxCurrent", m.getSymbol("_EE2MaxCurrent"));
        symbols.put("_EE2SpeedLimit", m.getSymbol("_EE2SpeedLimit"));
        File log = new File(standIn.dir, "save.dat");
        CCConnection c = m.getConnection();
        // The log ends with four rows numbered 0 to 3, each holding the sample index followed by
        // one value per symbol.
        c.logVars(symbols, 4, 1, new FileWriter(log));
        // Polls for up to 100 × 100 ms, about ten seconds, until the logger reports EOF.
        for (int i = 0; i < 100 && c.getLogStatus() != DSPCodes.LOGGER_STATUS_EOF; i++)
            Thread.sleep(100);
        assertEquals(DSPCodes.LOGGER_STATUS_EOF, c.getLogStatus());
        assertEquals("0\t-12.5\t0.0\n1\t-12.5\t0.0\n2\t-12.5\t0.0\n3\t-12.5\t0.0\n", read(log));
        // every sample lies in the range, with 7 % of the span (12.5) on each side
        String asked = c.returnRange();
        // Splits on brackets, colons and spaces; with a span of 12.5, 7 % is 0.875, so the bounds
        // are -13.375 and 0.875.
        String[] range = asked.split("[\\[:\\] ]+");
        assertEquals(-12.5 - 0.875, Double.parseDouble(range[1]), 1e-9);
        assertEquals(0.875, Double.parseDouble(range[2]), 1e-9);
        assertEquals("3", range[3]);
        // asking again gives the same range
        assertEquals(asked, c.returnRange());

        File gp = new File(standIn.dir, "logger.gp");
        // Each symbol is plotted against column 1 and titled with its display name; the script
        // ends with pause -1.
        assertEquals(1, m.createGPFile(symbols, gp.getPath(), log.getPath()));
        assertTrue(read(gp).contains("plot \"" + log + "\" using 1:2 title \"Max Current\" , "
                                     + "\"" + log + "\" using 1:3 title \"Speed Limit\"\npause -1"));
        File gif = new File(standIn.dir, "gif.gp"), gif1 = new File(standIn.dir, "gif1.gp");
        // createGPGifFile is not given the log path; its scripts name graph.gif and save.dat,
        // which is the name the log above uses.
        assertEquals(1, CCManager.createGPGifFile(symbols, gif.getPath(), gif1.getPath(), "0"));
        assertTrue(read(gif).contains("set output \"graph.gif\"\n"));
        assertTrue(read(gif1).contains("set size .5,.5 \nplot 0,t,\"save.dat\" using 1:2"));
    }

    @Test
    public void nothingAnsweringAsksToWorkOffLine() throws Exception {
        standIn = new StandIn(null);
        Ui ui = new Ui();
        // a known project opens off-line
        CCManager m = connect(new Project(standIn.readyProject()), ui);
        // The off-line offer is the first dialog that connect shows.
        assertEquals("Work Off-Line?", ui.dialogs.get(0));
        // Off-line, the symbols still come from the project, even though the component is not
        // connected.
        assertTrue(!m.isConnected() && m.getSymbol("_Speed") != null);
        m.releaseService();

        // Cancel, or a project that never met its component, ends with an error
        ui.answer = JOptionPane.CANCEL_OPTION;
        try {
            connect(new Project(standIn.readyProject()), ui);
            fail("cancelled");
        } catch (ConnectivityException e) {
            // Refusing the offer ends with this message as the exception.
            assertEquals("Nothing Connected. Exiting.", e.getMessage());
        }
        ui.answer = JOptionPane.OK_OPTION;
        Project fresh = new Project();
        fresh.setPort(standIn.port);
        try {
            // With OK set again, this failure comes from the missing token, not from refusing the
            // offer.
            connect(fresh, ui);
            fail("no token");
        } catch (ConnectivityException e) {
            assertTrue(e.getMessage().startsWith("Could not connect"));
        }
    }

    @Test
    public void anotherComponentIsTakenOnlyIfItsClassMatches() throws Exception {
        standIn = new StandIn("2b");
        File ccs = standIn.readyProject();
        String dsx = read(new File(standIn.dir, "config/2a.dsx")).replace("<token>2a", "<token>2b");
        // The ready project's dsx is for token 2a; this copy for 2b differs only in its token and
        // its class.
        standIn.file("config/2b.dsx", dsx.replace("<class>DMoC", "<class>Other"));
        try {
            connect(new Project(ccs), new Ui());
            fail("class Other");
        } catch (ConnectivityException e) {
            assertTrue(e.getMessage().contains("incompatible"));
        }
        // The manager set before the failed connect still holds the port, and the next connect
        // would overwrite the field.
        manager.releaseService();

        standIn.file("config/2b.dsx", dsx);
        Project p = new Project(ccs);
        connect(p, new Ui());
        assertEquals(0x2b, p.getToken());
        // Both the project and the manager's reader now carry the component's token; reader is
        // reachable because the test shares the package.
        assertEquals(0x2b, manager.reader.getToken());
    }
}
