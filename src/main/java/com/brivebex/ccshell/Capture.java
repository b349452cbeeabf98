/*
 * Shows a window with an editable text area into which other code appends or inserts captured
 * text, which the user can then save to a file. The constructor builds the buttons and text area,
 * writes the current date as the first line, caps the packed height at 600 and moves the window by
 * 75 and 150 pixels. Save writes to the last chosen file name, or asks for one first if none has
 * been chosen. Save As always asks for a name. autoSave writes a copy beside the chosen file with
 * ".auto" added, and does nothing until a name has been chosen.
 */
package com.brivebex.ccshell;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;

public class Capture extends JFrame implements ActionListener {
	/** Write data to a file*/
	private JTextArea captText;
	/**
	 * The starting directory for the save dialog. It is replaced by the dialog's directory after
	 * each approved choice.
	 */
	private File CurrentDir = new File("C:");
	/**
	 * The full path of the save target. It stays null until the user approves a save dialog.
	 */
	private String FileName;

	public Capture() {
		super("Capture");
		//Create the widgets.
		createGUI();
		pack();
		Dimension d = getSize();
		if (d.height > 600) d.height = 600;
		setSize(d);
		Point p = getLocation();
		p.translate(75, 150);
		setLocation(p);
	}

	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
	
		if (s == "cancel") {
			// Cancel does not close the window; it only inserts a marker at the caret.
			captText.insert("<hit cancel>" , captText.getCaretPosition());
		} else if (s == "ok") {
			closeGUI();
		} else if (s == "save") {
			// The first Save with no file name chosen behaves like Save As.
			if (FileName == null) {
				saveAs();
			} else {
				save();
			}
		} else if (s == "saveas") {
			saveAs();
		}
	}
	/**
	* Close this GUI.
	*/
	public void closeGUI() {
		dispose();
	}
	/**
	* Layout the GUI components.
	*/
	public void createGUI() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

		buttonPanel.add(Box.createHorizontalGlue());
		AbstractButton b;
		b = new JButton("Cancel");
		b.addActionListener(this);
		b.setActionCommand("cancel");
		buttonPanel.add(b);
		b = new JButton("OK");
		b.addActionListener(this);
		b.setActionCommand("ok");
		buttonPanel.add(b);
		b = new JButton("Save");
		b.addActionListener(this);
		b.setActionCommand("save");
		buttonPanel.add(b);
		b = new JButton("Save As");
		b.addActionListener(this);
		b.setActionCommand("saveas");
		buttonPanel.add(b);

		JPanel tPanel = new JPanel();
		captText = new JTextArea(20, 50);
		captText.setLineWrap(false);
		captText.setEditable(true);
		tPanel.add(captText);
		JScrollPane scpane = new JScrollPane(tPanel);
		JViewport hview = new JViewport();
		hview.setView(buttonPanel);
		scpane.setColumnHeader(hview);
		getContentPane().add(scpane, "Center");
		// This runs after captText exists, so the date line is the first text in the area.
		append(new Date().toString() + "\n");
	}
	/**
	 * Inserts at the caret, so the text lands where the caret was last placed. append always adds
	 * at the end.
	 */
	public void insert(String s) {
		captText.insert(s , captText.getCaretPosition());
	}
	public void append(String s) {
		captText.append(s);
	}
	public void getFilename() {
		JFileChooser dialog = new JFileChooser();
		if (CurrentDir != null)
			dialog.setCurrentDirectory(CurrentDir);
		if (dialog.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			CurrentDir = dialog.getCurrentDirectory();
			// The path is built from the dialog's current directory plus the selected name.
			// Cancelling the dialog leaves FileName and the title unchanged.
			FileName = CurrentDir + File.separator + dialog.getSelectedFile().getName();
			setTitle(FileName);
		}
	}
	public void saveAs() {
		// The name is cleared first, so a cancelled dialog skips save instead of writing to the
		// previous file.
		FileName = null;
		getFilename();
		if (FileName != null)
			save();
	}
	public void save() {
		try {
			// FileWriter truncates an existing file, so each save replaces the file's content with
			// the whole text area.
			FileWriter outfile = new FileWriter(FileName);
			try {
				outfile.write(captText.getText());
			}
			finally {
				outfile.close();
			}
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(this, "I/O-Error! " + e.getMessage());
		}
	}
	public void autoSave() {
		if (FileName != null) {
			try {
				// For example, a capture saved as log.txt auto-saves to log.txt.auto, leaving the
				// user's file untouched. Errors here are only printed, with no dialog.
				FileWriter outfile = new FileWriter(FileName + ".auto");
				try {
					outfile.write(captText.getText());
				}
				finally {
					outfile.close();
				}
			}
			catch (IOException e) {
				System.out.println("I/O-Error!");
			}		
		}
	}
	/**
	 * Opens an empty capture window so the component can be tried on its own.
	 */
	public static void main (String args[]) {
		Capture capt = new Capture();
		capt.setVisible (true);
		capt.insert("Empty.");
	}
}
