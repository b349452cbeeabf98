/*
 * Keeps 16-bit symbols split between an available map and a selected map, both TreeMaps keyed by
 * name_type so they iterate in key order. read() loads symbols from the .sym file, copies
 * attributes from the .dsy file and assigns keys. It then selects every symbol whose name the .dsy
 * file lists; the seeded constructor leaves only that last step. A Swing dialog moves keys between
 * the two lists. The save methods and createMap turn the selection into files or into a name-keyed
 * map with recomputed scales. Files go through ConfigFilesIO, optionally as sections of a master
 * file.
 */
package com.brivebex.ccmanager;

import java.awt.Container;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CoffSymbolReader implements CCSymbolReader, ActionListener
{
	/**
	 * defFileName and attrFileName are the same .dsy file: its lines both select symbols and carry
	 * their attributes.
	 */
	private String inFileName, defFileName, attrFileName, stripFileName, masterFileName;
	/**
	 * Maps symbol name to symbol and is used to match lines from the .dsy file; a later symbol
	 * with the same name replaces an earlier one.
	 */
	private Map nameMap;
	private ParentJFrame parentFrame;
   /**
    * True only after readAttributes read its file; saveSelected then writes the full attribute
    * columns.
    */
   private boolean attrCombo;
   /**
    * Map key to symbol; selectSymbol and deselectSymbol move entries between them under the same
    * key.
    */
   Map availMap, selectedMap;

	// GUI stuff
   JFrame coffFrame;
	JButton add, sub;
   JList selectedList, availableList;
   DefaultListModel selectedModel, availableModel;

	public CoffSymbolReader(String shellName, String masterFileName)
	{
		// For shell name "./shellcfg/Test" this gives ./shellcfg/Test.sym, with .dsy and .srp
		// beside it.
		this.inFileName = shellName.concat(".sym");
		this.defFileName = shellName.concat(".dsy");
		this.attrFileName = shellName.concat(".dsy");
		this.stripFileName = shellName.concat(".srp");
		this.masterFileName = masterFileName;

		attrCombo = false;
		selectedMap = new TreeMap();
		availMap = null;
		nameMap = null;
	}

	public CoffSymbolReader(String shellName, String masterFileName, Map initMap)
	{
		this(shellName, masterFileName);
		// Create available map;
		availMap = new TreeMap();
		// The TreeMap re-sorts the given entries by key; the symbols themselves are shared with
		// initMap, not copied.
		availMap.putAll(initMap);
		// Create name map;
		nameMap = new HashMap();
		Iterator iter = availMap.keySet().iterator();
		while(iter.hasNext())
		{
			CoffSymbol symbol = (CoffSymbol)availMap.get(iter.next());
			// The values must be CoffSymbols; nameMap is rebuilt so readDefaults can match names
			// against the seeded symbols.
			nameMap.put(symbol.name, symbol);
		}
	}

   public void read() throws IOException
   {
		// Order matters: readAttributes needs the nameMap built by readCoff, and createKeyed sets
		// the keys that readDefaults passes to selectSymbol.
		if(availMap == null)
      {
         readCoff();
         readAttributes();
         createKeyed();
      }
      readDefaults();
   }

	public void readCoff() throws IOException
	{
   	nameMap = new HashMap();
      String line;
      CoffSymbol symbol;
		// READ SYM
      ConfigLineIO coffFile = new ConfigFilesIO(inFileName, masterFileName, ConfigFilesIO.READ);
      line = coffFile.readLine();
      while(line != null)
      {
      	symbol = new CoffSymbol(line);
         // Keeps only lines with a hex address whose type is a 16-bit integer below 0x10000.
         if(symbol.addrValid && symbol.isVariable16())
         {
      		nameMap.put(symbol.name, symbol);
         }
      	line = coffFile.readLine();
      }
      coffFile.close();
	}

	public void readAttributes()
   {
      String line;
      CoffSymbol symbol, original;
      try
      {
			ConfigLineIO coffFile = new ConfigFilesIO(attrFileName, masterFileName, ConfigFilesIO.READ);
			// COPY ATTR
	      line = coffFile.readLine();
	      while(line != null)
	      {
	      	symbol = new CoffSymbol(line);
	         // Only lines with a description column carry attributes; they match by name alone, so
	         // the attribute line's type and address are ignored.
	         if(symbol.attrValid)
	         {
	            original = (CoffSymbol) nameMap.get(symbol.name);
	            if(original != null)
	            {
	               original.copyAttributes(symbol);
	               original.ready = true;
	            }
	         }
	         line = coffFile.readLine();
	      }
	      coffFile.close();
			// Reached only when the file opened and read without error; a missing file leaves
			// attrCombo false and no symbol ready.
			attrCombo = true;
      }
      catch(IOException e)
      {
      }
   }

   public void createKeyed()
   {
   	availMap = new TreeMap();
      CoffSymbol symbol;
      Iterator iter = nameMap.keySet().iterator();
      while(iter.hasNext())
      {
      	symbol = (CoffSymbol)nameMap.get(iter.next());
         symbol.createKey();
         availMap.put(symbol.key, symbol);
      }
   }

   public void selectSymbol(String key)
   {
		CoffSymbol symbol = (CoffSymbol)availMap.remove(key);
      selectedMap.put(key, symbol);
   }

   public void deselectSymbol(String key)
   {
		CoffSymbol symbol = (CoffSymbol)selectedMap.remove(key);
      availMap.put(key, symbol);
   }

   public void readDefaults()
   {
      String line;
      CoffSymbol symbol, original;
		System.out.println("Reading from: " + defFileName);
      try
      {
			// A missing or unreadable file is ignored, and nothing new is selected.
			ConfigLineIO coffFile = new ConfigFilesIO(defFileName, masterFileName, ConfigFilesIO.READ);
			// SELECT DSY
	      line = coffFile.readLine();
	      while(line != null)
	      {
	      	symbol = new CoffSymbol(line);
	         // Any line with a name and a type selects; matching is by name through nameMap, then
	         // the symbol's key finds it in availMap.
	         if(symbol.defValid)
	         {
	            original = (CoffSymbol) nameMap.get(symbol.name);
	            if(original != null)
	            {
	               selectSymbol(original.key);
	            }
	         }
	         line = coffFile.readLine();
	      }
	      coffFile.close();
      }
      catch(IOException e)
      {
      }
	}

	public void saveSelected() throws IOException
	{
      CoffSymbol symbol;
		System.out.println("Saving into "+defFileName);
   	ConfigLineIO coffFile = new ConfigFilesIO(defFileName, masterFileName, ConfigFilesIO.WRITE);
		Iterator iter = selectedMap.keySet().iterator();
		while(iter.hasNext())
      {
			symbol = (CoffSymbol)selectedMap.get(iter.next());
         // Writes in key order; with attrCombo false each line holds only name and type.
         coffFile.writeLine(symbol.codeString(attrCombo));
      }
   	coffFile.close();
	}

	public void saveStriped() throws IOException
	{
      CoffSymbol nextSymbol;
		System.out.println("Saving into "+stripFileName);
   	ConfigLineIO coffFile = new ConfigFilesIO(stripFileName, masterFileName, ConfigFilesIO.WRITE);
		Iterator iter = selectedMap.keySet().iterator();
		while(iter.hasNext())
      {
			nextSymbol = (CoffSymbol)selectedMap.get(iter.next());
         coffFile.writeLine(nextSymbol.codeStripString());
      }
   	coffFile.close();
	}

	public void printSelected()
	{
      CoffSymbol nextSymbol;
		Iterator iter = selectedMap.keySet().iterator();
		while(iter.hasNext())
      {
			nextSymbol = (CoffSymbol)selectedMap.get(iter.next());
			System.out.println(nextSymbol);
      }
   }

   public void createLists()
	{
   	selectedModel = new DefaultListModel();
   	availableModel = new DefaultListModel();
      selectedList = new JList(selectedModel);
      availableList = new JList(availableModel);

      // The models hold key strings, not symbols, in each map's key order; availMap must already
      // exist, so read() comes first.
      Iterator iter = availMap.keySet().iterator();
      while(iter.hasNext())
   		availableModel.addElement(iter.next());
      iter = selectedMap.keySet().iterator();
      while(iter.hasNext())
   		selectedModel.addElement(iter.next());
   }

	public void createGUI()
	{
   	createLists();

		// Creating the panels

      JLabel lab1 = new JLabel("Available:", JLabel.LEFT);
      JPanel top1 = new JPanel();
      top1.setLayout(new BoxLayout(top1, BoxLayout.X_AXIS));
      top1.add(lab1);

      JScrollPane scroll1 = new JScrollPane(availableList);
      add = new JButton("Add");
      add.addActionListener(this);
      add.setActionCommand("Add");
      JPanel mid1 = new JPanel();
      mid1.setLayout(new BoxLayout(mid1,BoxLayout.X_AXIS));
      mid1.add(scroll1);
      mid1.add(add);

      JLabel lab2 = new JLabel("Selected:");
      JPanel top2 = new JPanel();
      top2.setLayout(new BoxLayout(top2, BoxLayout.X_AXIS));
      top2.add(lab2);

		JScrollPane scroll2 = new JScrollPane(selectedList);
      sub = new JButton("Sub");
      sub.addActionListener(this);
      sub.setActionCommand("Sub");
      JPanel mid2 = new JPanel();
      mid2.setLayout(new BoxLayout(mid2,BoxLayout.X_AXIS));
      mid2.add(scroll2);
      mid2.add(sub);

		JButton ok = new JButton("OK");
      ok.addActionListener(this);
      ok.setActionCommand("Ok");

		JButton cancel = new JButton("Cancel");
      cancel.addActionListener(this);
      cancel.setActionCommand("Cancel");
      cancel.setEnabled(false);

		JPanel bottom = new JPanel();
      bottom.setLayout(new BoxLayout(bottom,BoxLayout.X_AXIS));
      bottom.add(ok);
      bottom.add(cancel);

		// Creating the GUI

      coffFrame = new JFrame("Select variables...");
   	Container contentPane = new Panel();
      contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
      coffFrame.setContentPane(contentPane);

		contentPane.add(top1);
		contentPane.add(mid1);
		contentPane.add(top2);
		contentPane.add(mid2);
		contentPane.add(bottom);

		coffFrame.pack();
      coffFrame.setResizable(false);

    	// Closing the window takes the same path as OK and restores the parent frame.
    	coffFrame.addWindowListener(
      	new WindowAdapter()
         {
         	public void windowClosing(WindowEvent e)
            {
					closeGUI();
            }
         }
      );
   }

  	public void closeGUI()
   {
		if(parentFrame != null) parentFrame.showWindow();
      coffFrame.dispose();
   }

   public void showGUI(ParentJFrame frame)
   {
		this.parentFrame = frame;
   	// createGUI must run first, since coffFrame is built there.
   	coffFrame.show();
   }

	public void actionPerformed(ActionEvent e)
   {
   	int index, itemIndexToMove;
      String symbol;
		String cmd = e.getActionCommand();
      if(cmd == "Add")
      {
      	int [] indices = availableList.getSelectedIndices();
			for(int t = 0; t < indices.length; t++)
         {
         	// getSelectedIndices is ascending and each removal shifts later rows up by one, so the
         	// t-th index drops by t: picking rows 2 and 5 removes row 2, then row 4.
         	itemIndexToMove = indices[t] - t;
				symbol = (String)availableModel.getElementAt(itemIndexToMove);
        		availableModel.removeElementAt(itemIndexToMove);
            selectSymbol(symbol);
            index = 0;
            // The insert position is the symbol's rank in the sorted selectedMap, which keeps the
            // list in key order; the reference comparison finds it because selectSymbol stored
            // this same String as the key.
            Iterator iter = selectedMap.keySet().iterator();
            while(iter.next() != symbol) index++;
        		selectedModel.insertElementAt(symbol, index);
         }
         // Each button stays enabled only while its source map has entries.
         if(selectedMap.size() == 0) sub.setEnabled(false);
         else sub.setEnabled(true);
         if(availMap.size() == 0) add.setEnabled(false);
         else add.setEnabled(true);
      }
      else if(cmd == "Sub")
      {
      	int [] indices = selectedList.getSelectedIndices();
			for(int t = 0; t < indices.length; t++)
         {
         	// Mirrors Add: the same index shift, and the rank in availMap gives the insert
         	// position.
         	itemIndexToMove = indices[t] - t;
				symbol = (String)selectedModel.getElementAt(itemIndexToMove);
         	selectedModel.removeElementAt(itemIndexToMove);
            deselectSymbol(symbol);
            index = 0;
            Iterator iter = availMap.keySet().iterator();
            while(iter.next() != symbol) index++;
         	availableModel.insertElementAt(symbol, index);
         }
         if(selectedMap.size() == 0) sub.setEnabled(false);
         else sub.setEnabled(true);
         if(availMap.size() == 0) add.setEnabled(false);
         else add.setEnabled(true);
      }
      else if(cmd == "Ok")
      {
			closeGUI();
      }
   }

	public Map createMap()
	{
		Map resultMap = new HashMap();
		OptionsMap refs = new OptionsMap(masterFileName+"_refs");
		Iterator iter = selectedMap.keySet().iterator();
      CoffSymbol symbol;
		double scale;
      while(iter.hasNext())
      {
			symbol = (CoffSymbol)selectedMap.get(iter.next());
			// Scale is rebuilt from q on every call, overwriting any scale read from file: q 15
			// gives 32768.
			symbol.scale = Math.pow(2, symbol.q);
			try // try to parse the reference as a double
			{
				scale = new Double(symbol.reference).doubleValue();
			}
			catch(NumberFormatException ex) // reference is no a number: look in the "refs" file
			{
				// look for the reference in the reference options map
				String nums = (String)refs.get(symbol.reference);
				if(nums == null) // reference is unknown: use 1.0
				{
					System.out.println("Undef Reference: "+symbol.reference+" for "+symbol.name);
					scale = 1.0;
				}
				else // reference was in the refs file, use it
				{
					// A non-numeric value here throws NumberFormatException out of createMap.
					scale = new Double(nums).doubleValue();
				}
			}
			// The result is 2^q divided by the reference: q 15 with reference "2.0" gives 16384,
			// and an unknown name divides by 1.0.
			symbol.scale /= scale;
			// Keyed by name, so two selected symbols that share a name leave only the later one in
			// key order.
			resultMap.put(symbol.name, symbol);
      }
		return resultMap;
	}

	public Map getSelectedMap()
	{
		// Returns the live map, so changes made by the caller alter the selection.
		return selectedMap;
	}


	// CCSymbolReader interface

	public int getToken() {return -1;}
	public String getComponentClass() {return "not set";}
	public String getComponentName() {return "";}


	// Test

	public static void main(String args[])
	{
	 	try
		{
			System.out.println("CoffSymbolReader - Test");

			CoffSymbolReader reader = new CoffSymbolReader("./shellcfg/Test", "");
         reader.read(); 
			System.out.println("CC Ready");

			// Seeded with the first reader's selection, so gui.read() only applies test2.dsy.
			CoffSymbolReader gui = new CoffSymbolReader("./shellcfg/test2", "",
				reader.selectedMap);
         gui.read();
         gui.createGUI();
	   	gui.showGUI(null);
		}
		catch(IOException ie){System.out.println("IO Exception");}
	}
}
