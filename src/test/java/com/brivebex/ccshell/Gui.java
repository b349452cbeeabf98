/*
 * Test helper that finds Swing components by type or text and drives the shell's GUI the way a
 * user would. all walks the component tree, and find, click and the Answer thread build on it.
 * Every click runs on the event dispatch thread through invokeAndWait, so click returns only after
 * the button's action has finished. Answer runs as a second thread that watches for a dialog by
 * its title and answers it. It has to be started before the click that opens the dialog.
 */
package com.brivebex.ccshell;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds the shell's components and answers its dialogs as a user would.
 */
class Gui {

    /**
     * Searches depth first and includes root itself when it matches, so the list can start with
     * root.
     */
    static List all(Container root, Class type) {
        List found = new ArrayList();
        if (type.isInstance(root))
            found.add(root);
        for (Component c : root.getComponents())
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        return found;
    }

    /** The button or label with that text. */
    static Component find(Container root, String text) {
        // Returns the first match in depth-first order, or null when no button or label has
        // exactly that text. && binds tighter than ||, so each getText is read only after its own
        // type test passes.
        for (Object c : all(root, Component.class)) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())
                    || c instanceof JLabel && text.equals(((JLabel) c).getText()))
                return (Component) c;
        }
        return null;
    }

    /**
     * Returns the first showing window of that type from Window.getWindows, or null.
     */
    static Window window(Class type) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return w;
        return null;
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static void click(Container root, String button) throws Exception {
        final AbstractButton b = (AbstractButton) find(root, button);
        edt(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /** Presses the button, then the answer (or chooses the file) in the dialog it opens. */
    static void click(Container root, String button, String title, String answer, File file) throws Exception {
        // The watcher is started first because click waits until doClick returns, and a button
        // that opens a modal dialog returns only after the dialog has closed.
        Answer a = new Answer(title, answer, file);
        click(root, button);
        a.check();
    }

    /**
     * Polls up to 200 times at 100 ms, about 20 s in all. It then calls done once more for the
     * assertion, with done.toString() as the failure message.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++)
            Thread.sleep(100);
        assertTrue(done.toString(), done.call());
    }

    /**
     * Waits in the background for a dialog with the title, then presses its button, or, where
     * file is given, chooses that file in its file chooser.
     */
    static class Answer extends Thread {
        final String title, button;
        final File file;
        /**
         * Volatile because check reads it from the test thread after the watcher thread has set
         * it.
         */
        volatile boolean done;

        Answer(String title, String button, File file) {
            this.title = title;
            this.button = button;
            this.file = file;
            start();
        }

        public void run() {
            try {
                // Checks every 100 ms, up to 200 times, and stops once a dialog has been answered.
                for (int i = 0; i < 200 && !done; i++) {
                    Thread.sleep(100);
                    for (final Window w : Window.getWindows()) {
                        if (!(w instanceof JDialog) || !w.isShowing() || !title.equals(((JDialog) w).getTitle()))
                            continue;
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                if (file == null) {
                                    ((AbstractButton) find(w, button)).doClick();
                                } else {
                                    // Takes the first JFileChooser inside the dialog.
                                    // approveSelection then acts like pressing its approve button
                                    // with that file selected.
                                    JFileChooser fc = (JFileChooser) all(w, JFileChooser.class).get(0);
                                    fc.setSelectedFile(file);
                                    fc.approveSelection();
                                }
                            }
                        });
                        done = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // An exception here is only printed, and done stays false, so check reports "no
                // dialog" for it.
                e.printStackTrace();
            }
        }

        void check() throws InterruptedException {
            // Waits at most 20 s, which matches the watcher's own 200 rounds of 100 ms.
            join(20000);
            assertTrue("no dialog " + title, done);
        }
    }
}
