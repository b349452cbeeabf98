/*
 * Builds the application's menu bar with File, System and Help menus, and each item forwards its
 * click to one method of the owning CCShell. The constructor builds the three menus in order,
 * keeps each in a field, and then calls nothingOpen so the items that need an open project start
 * disabled. The methods nothingOpen, projectOpen, paramsOpen and paramsClosed switch items on and
 * off by their position in the menus, so they depend on the item order set in the build methods.
 */
package com.brivebex.ccshell;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class CCMenuBar extends JMenuBar {
	/**
	 * The shell that receives every menu action. The anonymous listeners read this field when they
	 * fire, not when they are created.
	 */
	protected CCShell parent;

	/**
	 * The menus are kept as fields so the enable and disable methods can reach their items by
	 * index after construction.
	 */
	protected JMenu filemenu;
	protected JMenu sysmenu;
	protected JMenu helpmenu;
	
	public CCMenuBar(CCShell parent) {		
		this.parent = parent;
		add(buildFileMenu());
		add(buildSystemMenu());
		add(buildHelpMenu());
		// This must run after the three build calls, because it indexes filemenu and sysmenu,
		// which stay null until those calls return.
		nothingOpen();
	}
	
	protected JMenu buildFileMenu() {
		filemenu = new JMenu("File");
		JMenuItem newItem = new JMenuItem("New");
		JMenuItem openItem = new JMenuItem("Open");
		JMenuItem saveItem = new JMenuItem("Save");
		JMenuItem saveasItem = new JMenuItem("Save As");
		JMenuItem closeItem = new JMenuItem("Close");
		JMenuItem exitItem = new JMenuItem("Exit");
		
		filemenu.setMnemonic('f');
		newItem.setMnemonic('n');
		openItem.setMnemonic('o');
		saveItem.setMnemonic('s');
		saveasItem.setMnemonic('a');
		closeItem.setMnemonic('c');
		exitItem.setMnemonic('x');
		
		newItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parent.fileNew();
			}
		});
		openItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parent.fileOpen();
			}
		});
		saveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parent.fileSave();
			}
		});
		saveasItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parent.fileSaveAs();
			}
		});
		closeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parent.fileClose();
			}
		});
		exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parent.fileExit();
			}
		});

		// The order matters: Save, Save As and Close sit at indices 2, 3 and 4, which nothingOpen
		// and projectOpen address directly. The separator is added after Close, so it does not
		// shift those indices, but an item inserted above Close would make those methods toggle
		// the wrong entries.
		filemenu.add(newItem);
		filemenu.add(openItem);
		filemenu.add(saveItem);
		filemenu.add(saveasItem);
		filemenu.add(closeItem);
		filemenu.addSeparator();
		filemenu.add(exitItem);
		return filemenu;
	}

	protected JMenu buildSystemMenu() {
		sysmenu = new JMenu("System");
		JMenuItem paramItem = new JMenuItem("Parameters");
		JMenuItem connItem = new JMenuItem("Connection");

		sysmenu.setMnemonic('s');
		paramItem.setMnemonic('p');
		connItem.setMnemonic('c');

		paramItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parent.sysParams();
			}
		});
		connItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parent.sysConn();
			}
		});

		// Parameters must stay at index 0, because all four state methods enable or disable it by
		// that position.
		sysmenu.add(paramItem);
		sysmenu.add(connItem);
		return sysmenu;
	}
	
	protected JMenu buildHelpMenu() {
		helpmenu = new JMenu("Help");
		JMenuItem manualItem = new JMenuItem("CCShell Help");
		JMenuItem aboutItem = new JMenuItem("About CCShell...");
		
		helpmenu.setMnemonic('h');
		manualItem.setMnemonic('c');
		aboutItem.setMnemonic('a');
		
		manualItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parent.helpCCShell();
			}
		});
		aboutItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parent.helpAbout();
			}
		});
		helpmenu.add(manualItem);
		helpmenu.add(aboutItem);
		return helpmenu;	
	}

	/**
	 * Disables Save, Save As, Close and Parameters, while New, Open, Exit, Connection and the Help
	 * items stay usable.
	 */
	public void nothingOpen() {
		filemenu.getMenuComponent(2).setEnabled(false);
		filemenu.getMenuComponent(3).setEnabled(false);
		filemenu.getMenuComponent(4).setEnabled(false);
		sysmenu.getMenuComponent(0).setEnabled(false);
	}

	/**
	 * Reverses nothingOpen by enabling the same four entries.
	 */
	public void projectOpen() {
		filemenu.getMenuComponent(2).setEnabled(true);
		filemenu.getMenuComponent(3).setEnabled(true);
		filemenu.getMenuComponent(4).setEnabled(true);
		sysmenu.getMenuComponent(0).setEnabled(true);
	}
	
	/**
	 * Only the Parameters entry changes here, so the File menu keeps whatever state nothingOpen or
	 * projectOpen last set.
	 */
	public void paramsOpen() {
		sysmenu.getMenuComponent(0).setEnabled(false);
	}
	
	public void paramsClosed() {
		sysmenu.getMenuComponent(0).setEnabled(true);
	}	
}
