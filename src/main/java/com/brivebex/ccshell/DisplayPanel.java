/*
 * Lays out one row with the caption pinned left and the value pinned right, and glue filling the
 * space between.
 */
package com.brivebex.ccshell;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

class DisplayPanel extends JPanel {
	
	DisplayPanel(String s, String d) {
		super(new BorderLayout());
		JLabel l = new JLabel(s);
		add(l, BorderLayout.WEST);
		add(Box.createHorizontalGlue(), BorderLayout.CENTER);
		l = new JLabel(d);
		add(l, BorderLayout.EAST);
	}
}
