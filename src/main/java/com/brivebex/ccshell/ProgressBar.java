/*
 * Shows a frame with a single progress bar that starts at 0 and displays its percentage. The frame
 * becomes visible as soon as it is constructed.
 */
package com.brivebex.ccshell;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/** A super simple progress widget.
*/
public class ProgressBar extends JFrame {
	private JProgressBar progressBar;
	
	public ProgressBar() {
		super("ProgressBar");
		// With a range of 0 to 100 and string painting on, the value reads directly as a
		// percentage.
		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		JPanel progPanel = new JPanel();
		progPanel.add(progressBar);
		JPanel guiPanel = new JPanel(); 
		guiPanel.setLayout(new BorderLayout());
		guiPanel.add(progPanel, "North");
		guiPanel.setBorder(BorderFactory.createEmptyBorder(20,20,20, 20));
		setContentPane(guiPanel);
		pack(); 
		setVisible(true);
	}
}
