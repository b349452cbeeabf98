/*
 * Shows a DSX builder's component settings in a one-column Swing panel: two rows pair a label with
 * a text field filled from getConfig, and two plain labels show the token and file version.
 */
package com.brivebex.dsx;

import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The front end for the component tab pane. Shows the component type, class,
 * token and file version of the DSX file.
 * 
 */
public class DSXCompPanel extends JPanel
{
	DSXBuilder dsxbuild;

	public DSXCompPanel(DSXBuilder build)
	{
		// Zero rows and one column let the grid add a row for each of the four components added
		// below.
		super(new GridLayout(0, 1));
		dsxbuild = build;

		JPanel namepanel = new JPanel();
		namepanel.setLayout(new BoxLayout(namepanel, BoxLayout.X_AXIS));

		JPanel classpanel = new JPanel();
		classpanel.setLayout(new BoxLayout(classpanel, BoxLayout.X_AXIS));

		JLabel namelab = new JLabel("Component Type: ");
		JTextField nametf = new JTextField(dsxbuild.getConfig("name"), 15);
		JLabel classlab = new JLabel("Component Class: ");
		JTextField classtf = new JTextField(dsxbuild.getConfig("class"), 15);

		namepanel.add(namelab);
		namepanel.add(Box.createHorizontalGlue());
		namepanel.add(nametf);

		classpanel.add(classlab);
		classpanel.add(Box.createHorizontalGlue());
		classpanel.add(classtf);

		add(namepanel);
		add(classpanel);
		// getConfig gives an empty string for a missing key, so such a label shows its caption
		// alone.
		add(new JLabel("Token: "+dsxbuild.getConfig("token")));
		add(new JLabel("File Version: "+dsxbuild.getConfig("version")));
	}
}
