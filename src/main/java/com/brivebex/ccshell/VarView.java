package com.brivebex.ccshell;

import com.brivebex.ccmanager.CCManager;
import com.brivebex.ccmanager.CCSymbol;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

/**
 * Panel that displays the symbol groups of the component:<br><ul>
 * <li>SymbolGroup - shows a list of symbols grouped by category;</li>
 * <li>Capture - receives captured symbol values as tab-delimited text.</li>
 * </ul><br>
 * Also adds buttons and labels to control live updates and capture.<br><br>
 *
 **/

public class VarView extends JPanel implements ActionListener, Runnable {

    /**
     * Preferred size doubles as minimum and maximum so the BoxLayout in the capture panel neither
     * stretches nor squeezes the interval field.
     */
    private static class FixedJTextField extends JTextField {
        private final VarView owner;

        public FixedJTextField(VarView o, int cols) {
            super(cols);
            owner = o;
        }

        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

        public Dimension getMaximumSize() {
            return getPreferredSize();
        }
    }

    private Map symb;
    private Set symbols;
    private CCShell parent;
    private CCManager manager;

    private Capture cap;
    // Set when a capture is pending
    private boolean captureRequest = false;

    // Refs to GUI components
    private SymbolGroup[] groups;
    private JLabel[] descriptFields;
    private JTextField[] valueFields;
    private JCheckBox[] captureFields;
    private JButton bStop, bStart, bCapture, bCapStart, bCapStop;
    private FixedJTextField captureInterval;

    private int autoSaveCtr;

    private ContLoad cl;

    private Timer cpTimer;

    // Thread that automatically starts the live updates

    private Thread thisThread=null;

    /**
     * Background poller. Each instance starts its own thread when it is built and runs until
     * stop() interrupts it. Swing components are only touched through invokeLater.
     */
    private class ContLoad implements Runnable {
        private Thread thisThread=null;
        // Instantiate the object that will run in the AWT Event Thread.
        private Runnable updateComponents = new Runnable() {
            public void run() {
                updateOne();
            }
        };
          
        private int autoSaveCtr = 0;
          
        public ContLoad() {
            // The full symbol set goes to the manager before the thread starts, so the first poll
            // already covers every symbol.
            manager.selectLoggerVars(symbols);
            // And kick off the thread
            thisThread = new Thread(this);
            thisThread.start();
        }

        public void stop() {
            if (thisThread!=null) {
                thisThread.interrupt();
            }
        }
          
        /**
         * The loop has no normal exit. An interrupt during the sleep, or during a wait in upOne,
         * ends it.
         */
        public void run() {
            // Loop, calling upOne and sleeping between each call.
            try {
                while (true) {
                    upOne();
                    Thread.sleep(500);
                }
            } catch (InterruptedException ie) {
                System.out.println("End of LoadOne.run()");
            }
        }

        /**
         * Runs on the event thread. When a capture is pending it writes one line: seconds of day,
         * the values tab-separated, the quoted list of names, a date/time stamp, then a newline.
         */
        public void updateOne() {
            boolean append = false;
            long etime = 0;
            long ctime = 0;
            String title = "\"";
            if (captureRequest) {
                // Capture the system clock as millis
                append = true;
                // One request produces exactly one line, however many times Capture was pressed
                // since the last poll.
                captureRequest = false;
                ctime = System.currentTimeMillis();
                // Seconds of the day as an integer
                etime = (ctime/1000)%(24*60*60);
                cap.append("" + etime + "\t");
            }
            refresh();
            if (append) {
                // Get a map containing group variables
                Map groupvars = groups[0].getCurrent();
                // In case there are more than one SymbolGroup (perhaps there shouldn't be)
                for (int i=1;i<groups.length;i++) {
                    // putAll to merge the maps
                    groupvars.putAll(groups[i].getCurrent());
                }
                // Names and values are taken in the same key order, so each header entry lines up
                // with its column.
                Set names = groupvars.keySet();
                // Append the symbol names as a header in Excel CSV format (column header)
                for (Iterator each = names.iterator();each.hasNext();) {
                    String var = (String) each.next();
                    title = title +var+", ";
                    // Out to the capture
                    cap.append(groupvars.get(var)+" \t");
                }
                // Append the header to capture
                cap.append(title+"\"\t");
                // Append a timestamp with the short date format.
                Date now = new Date(ctime);
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                               DateFormat.MEDIUM);
                cap.append(df.format(now)+"\n");
                // This counter belongs to ContLoad, not to the VarView field reset in
                // contWatchStart. Every 10th captured line triggers autoSave, and a new ContLoad
                // starts the count again.
                autoSaveCtr++;
                if (autoSaveCtr == 10) {
                    cap.autoSave();
                    autoSaveCtr = 0;
                }
            }
            // Fresh flags are cleared once the values are displayed and logged.
            Iterator i = symbols.iterator();
            while (i.hasNext()) {
                CCSymbol sym = manager.getSymbol(i.next());
                sym.setFresh(false);
            }
                
        }
          
        /**
         * Runs on the poller thread. Clears the fresh flags, asks for new values, then waits on
         * each symbol until it is fresh or times out. The first wait is up to 1000 ms and each
         * later one up to 500 ms; with 3 stale symbols that is at most 2 s per cycle.
         */
        public void upOne() throws InterruptedException {
            Iterator test = symbols.iterator();
            while (test.hasNext()) {
                CCSymbol sym = manager.getSymbol(test.next());
                sym.setFresh(false);
            }
            // Request the symbol values
            manager.getVars();
            // Wait for them all (most of) to be updated.
            if (symbols.size() != 0) {
                long tmax = 1000;
                Iterator iter = symbols.iterator();
                while (iter.hasNext()) {
                    CCSymbol target = manager.getSymbol(iter.next());
                    // wait() needs the target's monitor, otherwise it throws
                    // IllegalMonitorStateException. Holding it also keeps the fresh check and the
                    // wait together.
                    synchronized (target) {
                        if (!target.isFresh()) {
                            target.wait(tmax);
                        }
                        // Only wait as long on the first target; subsequent
                        // only have to wait an additional 500 ms from the
                        // the return of the first, ie. likely to be less.
                        tmax = 500;
                    }
                }
                // Should be done updating the variable values and statuses
                SwingUtilities.invokeLater(updateComponents);
            }
            System.out.println("Rxd Vars");
        }
    }

    /**
     * Builds one SymbolGroup per group title, in the iteration order of the reader's title set.
     * symbols becomes the union of all member names, and a thread clicks Start after 2 s.
     */
    public VarView(CCShell owner, Capture c) {
        // Two columns, filled row by row. createGUI adds the control panel last.
        super(new GridLayout(0,2,10,10));
        parent = owner;
        // Build the symbol groups from the parent's symbol reader.
        symbols = new HashSet();
        manager = parent.getCCManager();
        XMLSymbolReader r = (XMLSymbolReader) manager.reader;
        Object[] glabels = r.getGroupTitles().toArray();
        groups = new SymbolGroup[glabels.length];
        for (int i=0;i<glabels.length;i++) {
            String grouplabel = (String) glabels[i];
            TreeSet sgmap = new TreeSet();
            sgmap.addAll(r.getGroup(grouplabel));
            SymbolGroup sg = new SymbolGroup(sgmap, grouplabel, manager);
            symbols.addAll(sgmap);
            groups[i] = sg;
            add(sg);
        }
        // Must come before the thread below starts, because run() clicks bStart.
        createGUI();
        // Use the given Capture
        cap = c;
        // Records the component token in hex at the top of the capture text.
        cap.append("Token: "+ Integer.toHexString(manager.getToken()) + "\n\n");
        if (cap != null) {
            cap.setVisible(false);
        }
        
        cl = null;
        cpTimer = null;

        // Start the thread that automatically starts the live updates.
        thisThread = new Thread(this);
        thisThread.start();
    }

    public void run() {
        // Wait 2 s then automatically start the continuous loader.
        try {
            Thread.sleep(2000);
            // doClick goes through actionPerformed just like a user press.
            bStart.doClick();
            parent.debug("running");
        } catch (InterruptedException e) {
            parent.debug("interrupted");
        }
    }

    public void stop() {
        contWatchStop();
    }

    public void start() {
        contWatchStart();
    }
        
    /**
     * Commands match the strings given to setActionCommand in createGUI.
     */
    public void actionPerformed(ActionEvent ae) {
        String action = ae.getActionCommand();
        if (action == "start")
            contWatchStart();
        else if (action == "stop")
            contWatchStop();
        else if (action == "capture")
            capture();
        else if (action == "capstart")
            contCaptureStart();
        else if (action == "capstop") 
            contCaptureStop();
    }
        
    // Start the continuous loader
    public synchronized void contWatchStart() {
        // Test for definition of variables before starting
        if (symbols.size() != 0) {
            // When no symbols are defined nothing starts and Start stays enabled.
            autoSaveCtr = 0;
            cl = new ContLoad();
            bStop.setEnabled(true);
            bStart.setEnabled(false);
        }
    }
        
    // Stop the continuous loader
    public synchronized void contWatchStop() {
        // Timed capture is stopped first, because capture lines are only written by the poller
        // this method shuts down.
        if (cpTimer != null) {
            contCaptureStop();
        }
        if (cl != null) {
            cl.stop();
        }
        cl = null;
        bStop.setEnabled(false);
        bStart.setEnabled(true);
    }

    public synchronized void contCaptureStart() {
        if (symbols.size() != 0) {
            try {
                // Values below 1 become 1, so "0" gives a 1000 ms timer. Non-numeric text shows
                // "???" and no timer starts.
                int seconds = Integer.parseInt(captureInterval.getText());
                if (seconds < 1) {
                    seconds = 1;
                    captureInterval.setText("1");
                }
                // A Swing Timer fires on the event thread. The click goes through actionPerformed
                // to capture().
                cpTimer = new Timer(seconds*1000,new ActionListener() {
                        // Synthesize pushing the Capture button
                        public void actionPerformed(ActionEvent ae) {
                            bCapture.doClick();
                        }});
                cpTimer.start();
                bCapStop.setEnabled(true);
                bCapStart.setEnabled(false);
                // The interval cannot be changed while the timer runs.
                captureInterval.setEditable(false);
            } catch (NumberFormatException ne) {
                captureInterval.setText("???");
            }
        }
    }

    public synchronized void contCaptureStop() {
        if (cpTimer != null) cpTimer.stop();
        cpTimer = null;
        refresh();
        bCapStop.setEnabled(false);
        bCapStart.setEnabled(true);
        captureInterval.setEditable(true);
    }

    // Only capture if the symbols have been refresh()'d since
    // the last capture request. This may save on logged data
    // during system hangs.
    void capture() {
        // Only raises the flag. The line is written by the next poll cycle, so nothing is logged
        // unless live updates are running.
        cap.setVisible(true);
        if (!captureRequest) {
            captureRequest = true;
        }
    }

    // Refresh the GUI components
    public void refresh() {
        for (int i=0;i<groups.length;i++) {
            groups[i].refresh();
        }
    }

    public void createGUI() {
        JPanel updates = new JPanel();
        updates.setBorder(new TitledBorder("Live Updates"));
        updates.setLayout(new BoxLayout(updates, BoxLayout.X_AXIS));
        bStart = new JButton("Start");
        bStart.addActionListener(this);
        bStart.setActionCommand("start");
        updates.add(bStart);
        bStop = new JButton("Stop");
        bStop.addActionListener(this);
        bStop.setActionCommand("stop");
        bStop.setEnabled(false);
        updates.add(bStop);

        JPanel capPan = new JPanel();
        capPan.setBorder(new TitledBorder("Capture Values"));
        capPan.setLayout(new BoxLayout(capPan, BoxLayout.X_AXIS));

        bCapture = new JButton("Capture");
        bCapture.addActionListener(this);
        bCapture.setActionCommand("capture");
        bCapture.setAlignmentY(JButton.CENTER_ALIGNMENT);
        capPan.add(bCapture);
        capPan.add(Box.createHorizontalGlue());

        bCapStart = new JButton("Start");
        bCapStart.addActionListener(this);
        bCapStart.setActionCommand("capstart");
        bCapStart.setAlignmentY(JButton.CENTER_ALIGNMENT);
        capPan.add(bCapStart);

        bCapStop = new JButton("Stop");
        bCapStop.addActionListener(this);
        bCapStop.setActionCommand("capstop");
        bCapStop.setEnabled(false);
        bCapStop.setAlignmentY(JButton.CENTER_ALIGNMENT);
        capPan.add(bCapStop);
        capPan.add(Box.createHorizontalGlue());

        JLabel intLbl = new JLabel("Interval [s]");
        capPan.add(intLbl);
        capPan.add(Box.createHorizontalGlue());

        // Five columns wide, default interval 5 s.
        captureInterval = new FixedJTextField(this, 5);
        captureInterval.setText("5");
        capPan.add(captureInterval);

        Container bp = new JPanel();
        bp.setLayout(new GridLayout(0,1));
        bp.add(updates);
        bp.add(capPan);
        add(bp);
    }
}
