package com.brivebex.ccshell;

import com.brivebex.ccmanager.CCDriver;
import com.brivebex.ccmanager.CCInterface;
import com.brivebex.ccmanager.CCManager;
import com.brivebex.ccmanager.ConnectivityException;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.JDOMException;

/**
 * The program's main window. It opens one project (.ccs) at a time, connects to its component
 * through a CCManager and shows the live values in a VarView. Each file command asks for its file
 * in a chooser and hands it to a method that does the work (fileOpen asks, open does the rest).
 */
public class CCShell extends JFrame implements CCInterface {

    private CCMenuBar menuBar;
    private Project project;
    private CCManager manager;
    private VarView view;
    /** The shell's one capture window, shared by every VarView */
    private Capture capture;
    /** Folder the choosers start in */
    private String currentDir;

    public CCShell() {
        super( "CCShell" );
        menuBar = new CCMenuBar( this );
        setJMenuBar( menuBar );
        capture = new Capture();
        currentDir = System.getProperty( "user.dir" );
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
        addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent e ) {
                fileExit();
            }
        } );
        setSize( 640, 400 );
    }

    public static void main( String[] args ) {
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                new CCShell().setVisible( true );
            }
        } );
    }

    public CCManager getCCManager() {
        return manager;
    }

    // CCInterface

    public int showDialog( Object message, String title, int buttonType, int messageType ) {
        return JOptionPane.showConfirmDialog( this, message, title, buttonType, messageType );
    }

    public void debug( String d ) {
        System.out.println( d );
    }

    public void notifyUser( Object msg ) {
        JOptionPane.showMessageDialog( this, msg );
    }

    // File menu

    public void fileNew() {
        String[] ports = CCDriver.getAvailablePorts();
        String port = JOptionPane.showInputDialog( this, "Serial port of the component:",
                      ( ports != null && ports[0] != null ) ? ports[0] : "" );
        if( port == null ) {
            return;
        }
        File dsx = choose( Project.CONFIG_EXT, false );
        if( dsx == null ) {
            return;
        }
        File ccs = choose( Project.PROJECT_EXT, true );
        if( ccs != null ) {
            newProject( port, dsx, ccs );
        }
    }

    /**
     * Makes a project for the port and the component's dsx file, saves it as ccs and opens it.
     * Its token stays unset, so the first connect adopts the component's.
     */
    public boolean newProject( String port, File dsx, File ccs ) {
        fileClose();
        project = new Project();
        project.setPort( port );
        try {
            project.getSymbolReader( dsx );
        } catch( IOException exc ) {
            project = null;
            notifyUser( exc.getMessage() );
            return false;
        }
        if( !saveAs( ccs ) ) {
            project = null;
            return false;
        }
        return open( project.getFile() );
    }

    public void fileOpen() {
        File ccs = choose( Project.PROJECT_EXT, false );
        if( ccs != null ) {
            open( ccs );
        }
    }

    /**
     * Opens the project, connects to its component and shows its symbol groups. On failure the
     * user is told why and nothing stays open.
     */
    public boolean open( File ccs ) {
        fileClose();
        CCManager m = null;
        try {
            Project p = new Project( ccs );
            m = new CCManager( this, p );
            m.connect();
            project = p;
            manager = m;
        } catch( ConnectivityException | IOException | JDOMException exc ) {
            if( m != null ) {
                m.releaseService();
            }
            notifyUser( exc.getMessage() );
            return false;
        }
        currentDir = ccs.getAbsoluteFile().getParent();
        view = new VarView( this, capture );
        getContentPane().add( view );
        setTitle( "CCShell - " + ccs.getName() );
        menuBar.projectOpen();
        pack();
        return true;
    }

    public void fileSave() {
        if( project.getFile() == null ) {
            fileSaveAs();
            return;
        }
        try {
            project.save();
        } catch( IOException exc ) {
            notifyUser( exc.getMessage() );
        }
    }

    public void fileSaveAs() {
        File ccs = choose( Project.PROJECT_EXT, true );
        if( ccs != null ) {
            saveAs( ccs );
        }
    }

    /**
     * Saves the project as the given file; an existing file is replaced only once the user
     * agrees.
     */
    public boolean saveAs( File ccs ) {
        try {
            if( Project.setExtension( ccs, Project.PROJECT_EXT ).exists() ) {
                if( showDialog( "The file " + ccs.getName() + " already exists. Overwrite?",
                                "Save As", JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE ) != JOptionPane.YES_OPTION ) {
                    return false;
                }
                project.saveAs( ccs, true );
            } else {
                project.saveAs( ccs, false );
            }
        } catch( IOException exc ) {
            notifyUser( exc.getMessage() );
            return false;
        }
        currentDir = project.getFile().getAbsoluteFile().getParent();
        return true;
    }

    /**
     * Stops the live updates, releases the connection and takes the view out.
     */
    public void fileClose() {
        if( view != null ) {
            view.stop();
            getContentPane().remove( view );
            view = null;
        }
        if( manager != null ) {
            manager.releaseService();
            manager = null;
        }
        project = null;
        setTitle( "CCShell" );
        menuBar.nothingOpen();
        validate();
        repaint();
    }

    public void fileExit() {
        fileClose();
        capture.dispose();
        dispose();
        System.exit( 0 );
    }

    // System menu

    /**
     * Opens the parameter window; the live updates pause until it closes.
     */
    public void sysParams() {
        view.stop();
        CCShellParams params = new CCShellParams( manager, currentDir );
        menuBar.paramsOpen();
        params.addWindowListener( new WindowAdapter() {
            public void windowClosed( WindowEvent e ) {
                menuBar.paramsClosed();
                if( view != null ) {
                    view.start();
                }
            }
        } );
    }

    public void sysConn() {
        new ConnStatus( manager ).setVisible( true );
    }

    // Help menu

    public void helpCCShell() {
        JOptionPane.showMessageDialog( this,
            "File > New makes a project from the serial port and the component's .dsx file.\n" +
            "File > Open connects to the project's component and shows its live values;\n" +
            "Start and Stop control the live updates, Capture writes the checked values\n" +
            "to the Capture window, once or every Interval seconds.\n" +
            "System > Parameters reads, edits, saves and loads the component's parameters.\n" +
            "System > Connection shows the state of the link.",
            "CCShell Help", JOptionPane.INFORMATION_MESSAGE );
    }

    public void helpAbout() {
        JOptionPane.showMessageDialog( this,
            "CCShell 2.0\n" +
            "Watches and sets up a DSP motor controller over RS-232 (19200 baud, 8N1).",
            "About CCShell", JOptionPane.INFORMATION_MESSAGE );
    }

    /**
     * Asks for a file with the given ending; null when the user cancels.
     */
    private File choose( String ext, boolean save ) {
        JFileChooser dialog = new JFileChooser( currentDir );
        dialog.setFileFilter( new CCSFileFilter( ext ) );
        int answer = save ? dialog.showSaveDialog( this ) : dialog.showOpenDialog( this );
        if( answer != JFileChooser.APPROVE_OPTION ) {
            return null;
        }
        return dialog.getSelectedFile();
    }
}
