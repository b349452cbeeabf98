package com.brivebex.ccshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivebex.ccmanager.CCManager;
import com.brivebex.ccmanager.StandIn;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/**
 * The shell as a user drives it, under xvfb-run, against the stand-in component; the shell's work
 * methods stand in for its file choosers.
 */
public class CCShellTest {

    private CCShell shell;
    private StandIn standIn;
    /**
     * A field rather than a local, because the anonymous Runnable cannot assign a local variable.
     */
    private boolean opened;

    @After
    public void tearDown() throws Exception {
        if (shell != null) {
            Gui.edt(new Runnable() {
                public void run() {
                    shell.fileClose();
                    for (Frame f : Frame.getFrames())
                        f.dispose();
                }
            });
        }
        if (standIn != null)
            standIn.close();
    }

    private void start(String id) throws Exception {
        standIn = new StandIn(id);
        Gui.edt(new Runnable() {
            public void run() {
                shell = new CCShell();
                shell.setVisible(true);
            }
        });
    }

    private boolean open(final File ccs) throws Exception {
        Gui.edt(new Runnable() {
            public void run() {
                opened = shell.open(ccs);
            }
        });
        return opened;
    }

    /** Opens the ready project on the stand-in and waits for its first live value. */
    private VarView openReady() throws Exception {
        start("2a");
        assertTrue(open(standIn.readyProject()));
        // Max Current starts at its default, 50, until the component's 0 arrives
        shows(view(), "Max Current", "0.0 A");
        return view();
    }

    private VarView view() {
        // The shell holds at most one VarView at a time, because open and newProject call
        // fileClose first.
        return (VarView) Gui.all(shell.getContentPane(), VarView.class).get(0);
    }

    /** Waits for the live value text of a symbol's display, as in "0.0 A". */
    private void shows(final java.awt.Container root, final String name, final String value) throws Exception {
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Component label = Gui.find(root, name);
                // The label's grandparent is taken as the symbol's row, and the value may sit in a
                // JLabel or a JTextField within it.
                java.awt.Container row = label.getParent().getParent();
                for (Object c : Gui.all(row, JLabel.class))
                    if (value.equals(((JLabel) c).getText()))
                        return true;
                for (Object c : Gui.all(row, JTextField.class))
                    if (value.equals(((JTextField) c).getText()))
                        return true;
                return false;
            }
        });
    }

    private boolean enabled(int menu, int item) {
        return shell.getJMenuBar().getMenu(menu).getMenuComponent(item).isEnabled();
    }

    @Test
    public void startsWithMenusAndNothingOpen() throws Exception {
        // main creates the shell through invokeLater, so the test waits for the window instead of
        // holding a reference.
        CCShell.main(new String[0]);
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.window(CCShell.class) != null;
            }
        });
        shell = (CCShell) Gui.window(CCShell.class);
        JMenuBar bar = shell.getJMenuBar();
        assertEquals(3, bar.getMenuCount());
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals("System", bar.getMenu(1).getText());
        assertEquals("Help", bar.getMenu(2).getText());
        // With nothing open, File items 0, 1 and 6 and System item 1 are on; the project-only
        // items below are off.
        assertTrue(enabled(0, 0) && enabled(0, 1) && enabled(0, 6) && enabled(1, 1));
        assertFalse(enabled(0, 2) || enabled(0, 3) || enabled(0, 4) || enabled(1, 0));
    }

    @Test
    public void openShowsLiveValuesAndTheConnectionUntilClosed() throws Exception {
        VarView view = openReady();
        // Opening a project turns on the items that were off, including Parameters at System item
        // 0.
        assertTrue(enabled(0, 2) && enabled(0, 4) && enabled(1, 0));
        // The ready project's symbols fall into two groups.
        assertEquals(2, Gui.all(view, SymbolGroup.class).size());
        shows(view, "Speed", "0.0 rpm");

        // live updates stop and start again
        Gui.click(view, "Stop");
        // Start is on only while updates are stopped, so Stop and Start take turns.
        assertTrue(Gui.find(view, "Start").isEnabled());
        Gui.click(view, "Start");
        assertFalse(Gui.find(view, "Start").isEnabled());

        Gui.edt(new Runnable() {
            public void run() {
                shell.sysConn();
            }
        });
        ConnStatus status = (ConnStatus) Gui.window(ConnStatus.class);
        // The connection window names the link state, the token 2a and the port.
        assertTrue(Gui.find(status, "connected") != null && Gui.find(status, "2a") != null);
        assertTrue(Gui.find(status, standIn.port) != null);

        Gui.edt(new Runnable() {
            public void run() {
                shell.fileClose();
            }
        });
        assertTrue(Gui.all(shell.getContentPane(), VarView.class).isEmpty());
        assertNull(shell.getCCManager());
        assertFalse(enabled(0, 2) || enabled(1, 0));
        // the port is free again
        assertEquals(0x2a, CCManager.probeConnection(standIn.port));
    }

    @Test
    public void nothingAnsweringOffersToWorkOffLine() throws Exception {
        start(null);
        File ccs = standIn.readyProject();
        // Each Answer is set up before the call that shows its dialog and checked after that call.
        Gui.Answer offLine = new Gui.Answer("Work Off-Line?", "OK", null);
        assertTrue(open(ccs));
        offLine.check();
        // Off-line, values never arrive, and the row shows Timeout.
        shows(view(), "Max Current", "Timeout");

        Gui.Answer cancel = new Gui.Answer("Work Off-Line?", "Cancel", null);
        Gui.Answer error = new Gui.Answer("Message", "OK", null);
        // Cancel leads to the error message, and the shell ends with no manager and Save turned
        // off.
        assertFalse(open(ccs));
        cancel.check();
        error.check();
        assertNull(shell.getCCManager());
        assertFalse(enabled(0, 2));
    }

    @Test
    public void newProjectAdoptsTheTokenAndSaves() throws Exception {
        start("2a");
        standIn.readyProject();
        final File dsx = new File(standIn.dir, "config/2a.dsx");
        final File ccs = new File(standIn.dir, "fresh");
        Gui.edt(new Runnable() {
            public void run() {
                // The name "fresh" has no ending; the saved file gets .ccs, as the check below
                // shows.
                opened = shell.newProject(standIn.port, dsx, ccs);
            }
        });
        assertTrue(opened);
        shows(view(), "Speed Limit", "0.0 rpm");
        File saved = new File(standIn.dir, "fresh.ccs");
        // The first save happens before connect, so no token is written yet.
        assertFalse(new String(Files.readAllBytes(saved.toPath())).contains("<token>"));

        Gui.edt(new Runnable() {
            public void run() {
                shell.fileSave();
                opened = shell.saveAs(new File(standIn.dir, "copy"));
            }
        });
        String text = new String(Files.readAllBytes(saved.toPath()));
        // fileSave writes the token adopted at connect, 2a.
        assertTrue(text.contains("<token>2a</token>"));
        assertTrue(text.contains("<dsxdir>" + dsx.getParent() + "</dsxdir>"));
        // the defaults, which had no file, are found again where they were saved
        assertTrue(text.contains("<defaults>" + new File("defaults.ccp").getAbsolutePath() + "</defaults>"));
        assertTrue(opened && new File(standIn.dir, "copy.ccs").exists());

        // an existing file is replaced only when the user agrees
        Gui.Answer no = new Gui.Answer("Save As", "No", null);
        Gui.edt(new Runnable() {
            public void run() {
                // copy.ccs exists from the save above, so the shell asks before replacing it.
                opened = shell.saveAs(new File(standIn.dir, "copy.ccs"));
            }
        });
        no.check();
        assertFalse(opened);
    }

    private CCShellParams params() throws Exception {
        Gui.edt(new Runnable() {
            public void run() {
                shell.sysParams();
            }
        });
        // Parameters stays off while its window is open.
        assertFalse(enabled(1, 0));
        return (CCShellParams) Gui.window(CCShellParams.class);
    }

    @Test
    public void parametersAreReadEditedSavedLoadedAndWritten() throws Exception {
        VarView view = openReady();

        CCShellParams p = params();
        shows(p, "Max Current (A)", "0.0");
        File limits = new File(standIn.dir, "limits.ccp");
        // The file carries token 0x2a, the same as the component, and is loaded through the Load
        // button's chooser.
        ParamFile pf = new ParamFile(0x2a);
        pf.setParam("_EE2MaxCurrent", 25);
        pf.setParam("_EE2SpeedLimit", 1200);
        pf.saveAs(limits, true);
        Gui.click(p, "Load", "Open", null, limits);
        shows(p, "Max Current (A)", "25.0");
        // No: the changed values are written until power-down
        Gui.click(p, "Done", "Select an Option", "No", null);
        // The item comes back on when the window has closed, and the view restarts at that point.
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return enabled(1, 0);
            }
        });
        shows(view, "Max Current", "25.0 A");
        shows(view, "Speed Limit", "1200.0 rpm");

        p = params();
        shows(p, "Speed Limit (rpm)", "1200.0");
        // Get Defaults fills the fields with the project default, 50, and Refresh reads the
        // component's 25 again, so neither writes.
        Gui.click(p, "Get Defaults");
        shows(p, "Max Current (A)", "50.0");
        Gui.click(p, "Refresh");
        shows(p, "Max Current (A)", "25.0");
        // text that is no number is refused, and the field shows the value again
        final JTextField current = (JTextField) Gui.all(Gui.find(p, "Max Current (A)").getParent(), JTextField.class).get(0);
        Gui.Answer invalid = new Gui.Answer("Invalid", "OK", null);
        Gui.edt(new Runnable() {
            public void run() {
                current.setText("abc");
                // Runs the verifier as a focus change would; "abc" is refused and the field
                // returns to 25.0.
                current.getInputVerifier().shouldYieldFocus(current);
            }
        });
        invalid.check();
        assertEquals("25.0", current.getText());
        // the old "name value" text loads too; Yes writes all of them, to the EEPROM too
        File old = standIn.file("old.ccp", "_EE2MaxCurrent -10\n_EE2SpeedLimit 700\n");
        Gui.click(p, "Load", "Open", null, old);
        shows(p, "Max Current (A)", "-10.0");
        File saved = new File(standIn.dir, "saved.ccp");
        Gui.click(p, "Save", "Save", null, saved);
        // Reading the saved file back through ParamFile gives the loaded 700.
        assertEquals(700.0, new ParamFile(saved).getParam("_EE2SpeedLimit"), 0);
        Gui.click(p, "Done", "Select an Option", "Yes", null);
        shows(view, "Max Current", "-10.0 A");

        p = params();
        shows(p, "Speed Limit (rpm)", "700.0");
        Gui.click(p, "Get Defaults");
        // The view keeps -10 after Cancel, so the defaults fetched just before were never written.
        Gui.click(p, "Cancel");
        assertNull(Gui.window(CCShellParams.class));
        shows(view, "Max Current", "-10.0 A");
    }

    @Test
    public void captureWritesLinesAndSavesThem() throws Exception {
        VarView view = openReady();
        // The check box in the Max Current row picks that symbol for capture.
        final JCheckBox box = (JCheckBox) Gui.all(Gui.find(view, "Max Current").getParent(), JCheckBox.class).get(0);
        Gui.edt(new Runnable() {
            public void run() {
                box.setSelected(true);
            }
        });
        Gui.click(view, "Capture");
        final Capture cap = (Capture) Gui.window(Capture.class);
        final JTextArea text = (JTextArea) Gui.all(cap, JTextArea.class).get(0);
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A capture line holds the value, a tab, and the quoted display name followed by a
                // comma.
                return text.getText().contains("0.0 \t\"Max Current, \"\t");
            }
        });
        assertTrue(text.getText().contains("Token: 2a\n"));

        File file = new File(standIn.dir, "cap.txt");
        Gui.click(cap, "Save As", "Save", null, file);
        assertEquals(text.getText(), new String(Files.readAllBytes(file.toPath())));

        // timed capture; every 10th line also goes to the .auto file
        final JTextField interval = (JTextField) Gui.all(view, JTextField.class).get(0);
        Gui.edt(new Runnable() {
            public void run() {
                // The interval is set to 0; after the timed run the field reads 1.
                interval.setText("0");
            }
        });
        java.awt.Container capPanel = Gui.find(view, "Capture").getParent();
        Gui.click(capPanel, "Start");
        final File auto = new File(file.getPath() + ".auto");
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return auto.exists();
            }
        });
        Gui.click(capPanel, "Stop");
        assertEquals("1", interval.getText());
        // Eleven pieces means the name appears ten times in the .auto file.
        assertEquals(11, new String(Files.readAllBytes(auto.toPath())).split("Max Current").length);
        // Save without a chooser writes to the file picked by Save As.
        Gui.click(cap, "Save");
        assertEquals(text.getText(), new String(Files.readAllBytes(file.toPath())));
        Gui.click(cap, "OK");
        assertNull(Gui.window(Capture.class));
    }
}
