/*
 * Shows a small window of connection details read once from a CCManager: whether it is connected,
 * the port, the token in hex and the component name. The values are fetched only in the
 * constructor, so the window does not update afterwards.
 */
package com.brivebex.ccshell;

import com.brivebex.ccmanager.CCManager;

import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

// Display module communication status
public class ConnStatus extends JFrame {
	CCManager manager;
	/**
	 * These defaults are shown when the manager is null. A token of -1 is displayed as ffffffff.
	 */
	String port = "??";
	String component = "none";
	int token = -1;
	boolean connected;

	public ConnStatus(CCManager m) {
		super("Connection Status");
		manager = m;
		JPanel pane = new JPanel(new GridLayout(0, 1, 5, 5));

// 		Just display some traffic information.
		if (manager != null) {
			token = manager.getComponentID();
			port = manager.getPort();
			connected = manager.isConnected();
			component = manager.getComponentName();
		}

		pane.setBorder(new EmptyBorder(5, 10, 5, 10));
		pane.add(new DisplayPanel("Connection:     ", (connected)? "connected" : "not connected"));
		pane.add(new DisplayPanel("Port: ", port));
		pane.add(new DisplayPanel("Token: ", Integer.toHexString(token)));
		pane.add(new DisplayPanel("Component:     ", component));

		setContentPane(pane);
		pack();
		setLocation(200, 25);
	}


}
