package com.brivebex.ccshell;

import com.brivebex.ccmanager.CCManager;
import com.brivebex.util.Pair;

import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Quick implementation of a GUI control
 * that allows a series of CCSymbols to be easily displayed in a 
 * group.
 *
 */
public class SymbolGroup extends JPanel {

    /** List of symbols buffered in this component */
    private SortedSet symbols;

    /** Shared manager */
    private CCManager manager;
    
    /** Display components, one per symbol */
    private SymbolDisplay[] displays;

    /**
     * Creates a new SymbolGroup.
     *
     * @param syms collection of symbols
     * @param name Display name
     */
    public SymbolGroup( SortedSet syms, String name, CCManager man ) {
        // One column, one row per added display.
        super( new GridLayout( 0, 1 ) );

        symbols = syms;
        manager = man;

        this.setBorder( new TitledBorder( name ) );

        SymbolDisplay disp;
        
        // Sized once, in the sorted set's order; later changes to syms do not change the displays.
        displays = new SymbolDisplay[symbols.size()];

        Iterator i = symbols.iterator();
        int count = 0;

        while( i.hasNext() ) {
            // Each set element is passed to the manager as the symbol key.
            disp = new SymbolDisplay( manager.getSymbol( i.next() ) );
            
            displays[count] = disp;
            
            this.add( disp );
            
            count++;
        }
    }

    /**
     * Creates a new SymbolGroup with editable symbol container.
     *
     * @param syms symbol array
     */
    public SymbolGroup( SortedSet syms, CCManager man ) {
        super( new GridLayout( 0, 1 ) );

        symbols = syms;
        manager = man;
        
        // The array's runtime type is SymbolEditor[], so storing a plain SymbolDisplay in it
        // throws ArrayStoreException.
        displays = new SymbolEditor[symbols.size()];

        Iterator i = symbols.iterator();
        int count = 0;

        while( i.hasNext() ) {
            SymbolEditor sdisp = new SymbolEditor( manager.getSymbol( i.next() ) );

            displays[count] = sdisp;
            this.add( sdisp );
            
            count++;
        }
    }
    
    public void refresh() {
        for( int i = 0; i < displays.length; i++ ) {
            displays[i].refresh();
        }
    }
    
    public void setToDefault() {
        for( int i = 0; i < displays.length; i++ ) {
            displays[i].setToDefault();
        }
    }
    
    
    /**
     * Keys are display names from plain displays and symbol names from editors; null pairs are
     * skipped and a duplicate key keeps the later value.
     */
    public Map getCurrent() {
        Map params = new HashMap();
        Pair p;
        
        for( int i = 0; i < displays.length; i++ ) {
            p = displays[i].getCurrent();
            
            if( p != null ) {
                params.put( p.left(), p.right() );
            }
        }
        
        return params;
    }
    
    /**
     * Sets values from a parameter file.
     *
     * @param pf ParamFile to load values from
     */
    public void setValues( ParamFile pf ) {
        for( int i = 0; i < displays.length; i++ ) {
            System.out.println(displays[i].getSymbolName() );
            
            // Only editors load values; plain displays are printed and skipped.
            if( ( displays[i] instanceof SymbolEditor ) ) {
                if(!( (SymbolEditor) displays[i] ).setParam( pf ) ) {
                    System.out.println("variable not defined");
                }
            }
        }
    }
}
