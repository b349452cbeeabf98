/*
 * Opens a window for viewing and editing the parameters held by a CCManager. The constructor
 * copies the manager's parameter list into a sorted set and asks the manager to read their current
 * values. It then builds a SymbolGroup over that same set and wraps it in a scroll pane whose
 * header holds two rows of buttons. Each button sets an action command that actionPerformed
 * dispatches on: refresh re-reads the values, defaults resets the group, save and load move values
 * through a ParamFile on disk, done writes the values back to the manager, and cancel closes the
 * window.
 */
package com.brivebex.ccshell;

import com.brivebex.ccmanager.CCManager;

import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/** GUI for getting and viewing parameters
*/
public class CCShellParams extends JFrame implements ActionListener {
	private CCManager manager;
	/**
	 * A sorted set, so the index used by DownloadOne always refers to a stable, ordered position.
	 * Being a TreeSet, it requires its elements to be mutually comparable.
	 */
	private SortedSet params;
	private SymbolGroup group;
	private ParamFile paramFile;
	/**
	 * The directory each file chooser starts in. It is updated to the parent of every chosen file,
	 * so the next dialog opens there.
	 */
	String currentDir;

	public CCShellParams(CCManager m, String cd) {
		super("Edit Parameters");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		manager = m;
		currentDir = cd;
		params = new TreeSet();
		// The TreeSet keeps one copy of any entries from the manager's list that compare as equal.
		params.addAll(manager.getParams());
		setBounds(new Rectangle(50, 50, 300, 500));
		// The frame is shown before readSymbols and createGUI run, so it appears at the initial
		// bounds while values are read and components are added; pack then resizes it.
		setVisible(true);
		manager.readSymbols(params);
		createGUI();
		pack();
		// After pack, a window taller than 550 pixels is cut to 500 pixels high and widened by 20
		// to make room for the vertical scroll bar. For example, a packed 320x800 window becomes
		// 340x500.
		if (getHeight() > 550)
			setSize(getWidth() + 20, 500);
	}
	/**
	* Finds out what the sender is and does the appropriate action
	*/
	public void actionPerformed (ActionEvent e) {
		// The commands come from the buttons built in createGUI. A command not listed here has no
		// effect.
		String s = e.getActionCommand();
		if (s == "done") {
			finalizeValues();
			dispose();
		} else if (s == "cancel") {
			dispose();
		} else if (s == "refresh") {
			// The values are re-read into the shared set before the group redraws from it.
			manager.readSymbols(params);
			group.refresh();
		} else if (s == "defaults")
			group.setToDefault();
		else if (s == "save") {
			saveParams();
		} else if (s == "load") {
			loadParams();
		}

	}

	/**
	 * A listener whose action command is a parameter index written as decimal text. For example,
	 * the command "3" downloads the fourth parameter in sorted order, and a non-numeric command
	 * throws NumberFormatException.
	 */
	public class TextAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			int id = Integer.parseInt(e.getActionCommand());
			DownloadOne(id);
		}
	}
	/**
	* Writes the parameter at position id of the sorted params to the component.
	*/
	public void DownloadOne(int id) {
		// The single entry is wrapped in a set because writeSymbols takes a collection, so only
		// that one parameter is sent. toArray follows the sorted order, and an id outside 0 to
		// size-1 throws ArrayIndexOutOfBoundsException.
		TreeSet one = new TreeSet();
		one.add(params.toArray()[id]);
		manager.writeSymbols(one);
	}
	public void finalizeValues() {
		// Yes writes the values persistently, No writes them for the current session only, and
		// Cancel or closing the dialog writes nothing. The caller disposes the window in every
		// case.
		int nval = JOptionPane.showConfirmDialog(this, "Do you want to make these values persistent?\n" +
																							 "Selecting 'No' will cause the system to use the\n" +
																							 "parameters until it is next powered down. 'Cancel'\n" +
																							 "will discard any changes.");
		if (nval == JOptionPane.YES_OPTION) {
			manager.writeSymbolsPersistent(params);
		} else if (nval == JOptionPane.NO_OPTION) {
			manager.writeSymbols(params);
		}
	}
	/**
	* From the current values a file is created and saved to disk.
	*/
	void saveParams() {
		// The token is fixed when this file object is first created. Later saves reuse the same
		// ParamFile, including one that was replaced by a load.
		if (paramFile == null) {
			paramFile = new ParamFile(manager.getToken());
		}
		// The group's current values are merged into the file's map, so entries kept from a
		// previously loaded file that the group lacks are written too.
		paramFile.setParams(group.getCurrent());
		JFileChooser dialog = new JFileChooser(currentDir);
		dialog.addChoosableFileFilter(new CCSFileFilter(Project.PARAMS_EXT));
		if (dialog.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File nfile = dialog.getSelectedFile();
			currentDir = nfile.getParent();
			try {
			    // With overwrite set, an existing file is replaced without a prompt. Errors are
			    // shown to the user.
			    paramFile.saveAs(nfile, true);
			} catch (IOException e) {
			    JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
	}
	/**
	* Gets parameter values from a file.
	*/
	void loadParams() {
		JFileChooser dialog = new JFileChooser(currentDir);
		dialog.addChoosableFileFilter(new CCSFileFilter(Project.PARAMS_EXT));
		if (dialog.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File nfile = dialog.getSelectedFile();
			currentDir = nfile.getParent();
		    try {
		        paramFile = new ParamFile(nfile);
		        // If the ParamFile constructor throws, for example an IOException or a number
		        // format error from a plain-text file, the catch below handles it. In that case
		        // paramFile keeps its previous value and the group is unchanged.
		        if (paramFile.fileValid)
		            group.setValues(paramFile);
		        else
		            System.out.println("Could not read parameters!");
		    } catch (Exception ex) {
		        System.err.println(ex.getMessage());
		    }
		}
	}

	/**
	* Layout the GUI components.
	*/
	public void createGUI() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		// Two rows, with the column count set by the components added: the top row holds Refresh
		// and Get Defaults, and the bottom row holds Save, Load, Done and Cancel.
		buttonPanel.setLayout(new GridLayout(2, 0, 5, 5));
		JPanel topprow = new JPanel();
		JPanel bottomprow = new JPanel();
		AbstractButton b;

		b = new JButton("Refresh");
		b.addActionListener(this);
		b.setActionCommand("refresh");
		topprow.add(b);
		
		b = new JButton("Get Defaults");
		b.addActionListener(this);
		b.setActionCommand("defaults");
		topprow.add(b);

		b = new JButton("Save");
		b.addActionListener(this);
		b.setActionCommand("save");
		bottomprow.add(b);

		b = new JButton("Load");
		b.addActionListener(this);
		b.setActionCommand("load");
		bottomprow.add(b);

		b = new JButton("Done");
		b.addActionListener(this);
		b.setActionCommand("done");
		bottomprow.add(b);

		JButton cancel = new JButton("Cancel");
		cancel.setName("cancel");
		cancel.addActionListener(this);
		cancel.setActionCommand("cancel");
		// Lets Cancel take focus without running an input verifier on the field being left, so an
		// invalid entry cannot block closing.
		cancel.setVerifyInputWhenFocusTarget(false);
		bottomprow.add(cancel);

		// The mnemonics set below fetch the buttons by their position in each row, so they depend
		// on the order in which the buttons were added above.
		buttonPanel.add(topprow);
		buttonPanel.add(bottomprow);
		((JButton)topprow.getComponent(0)).setMnemonic(KeyEvent.VK_R);
		((JButton)topprow.getComponent(1)).setMnemonic(KeyEvent.VK_E);
		((JButton)bottomprow.getComponent(0)).setMnemonic(KeyEvent.VK_S);
		((JButton)bottomprow.getComponent(1)).setMnemonic(KeyEvent.VK_L);
		((JButton)bottomprow.getComponent(2)).setMnemonic(KeyEvent.VK_D);
		((JButton)bottomprow.getComponent(3)).setMnemonic(KeyEvent.VK_X);

		// The group is built over the same set the manager fills, so refresh and the write calls
		// all work on one shared collection.
		group = new SymbolGroup(params, manager);
		JPanel cpanel = new JPanel();
		cpanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 10, 20));
		cpanel.setLayout(new BoxLayout(cpanel, BoxLayout.X_AXIS));
		cpanel.add(group);
		JScrollPane scpane = new JScrollPane(cpanel);
		// The button panel goes in the column header viewport, so it stays fixed at the top while
		// the parameter list scrolls beneath it.
		JViewport hview = new JViewport();
		hview.setView(buttonPanel); //note buttonPanel
		scpane.setColumnHeader(hview);
		getContentPane().add(scpane, "Center");
	}
}
