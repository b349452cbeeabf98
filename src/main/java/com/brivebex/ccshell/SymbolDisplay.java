package com.brivebex.ccshell;

import com.brivebex.ccmanager.CCSymbol;
import com.brivebex.util.Pair;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Generic panel for displaying a variable. This panel sets
 * up a checkbox so the variable can be optionally be included in
 * captures.  Note that SymbolEditor extends this class, and provides
 * additional functionality for editing the variable.
 */
public class SymbolDisplay extends JPanel {

    /** Associated Symbol */
    protected XMLSymbol symbol;
    /** Value display */
    private JLabel value;
    /** Checkbox */
    private JCheckBox capture;
    /** Error display flag */
    private boolean disconnected;
    /** Value display timeout */
    private int timeout = 1000;

    /**
     * Creates a new SymbolDisplay panel object.
     *
     * @param s CCSymbol associated with this component.
     */
    public SymbolDisplay( CCSymbol s ) {
        super( new BorderLayout() );

        // Any CCSymbol passed in must be an XMLSymbol, or this cast throws ClassCastException.
        symbol = (XMLSymbol) s;

        // Set up components
        capture = new JCheckBox();
        JLabel label = new JLabel( symbol.getDisplayName() );
        JPanel header = new JPanel( new BorderLayout() );

        header.add( capture, BorderLayout.WEST );
        header.add( Box.createHorizontalStrut( 5 ), BorderLayout.CENTER );
        header.add( label, BorderLayout.EAST );

        // Initial text only; refresh() later shows "Timeout" once the value is older than the
        // timeout.
        value = new JLabel( symbol.getRoundedValue() + " " + symbol.getUnits(),
                            SwingConstants.LEADING );

        // Lay out
        this.add( header, BorderLayout.WEST );
        this.add( Box.createHorizontalGlue(), BorderLayout.CENTER );
        this.add( value, BorderLayout.EAST );
        this.setBorder( new EmptyBorder( 0, 5, 0, 5 ) );
    }

    /**
     * Protected Constructor for subclassing.
     *
     * @hide
     */
    protected SymbolDisplay( LayoutManager mgr ) {
        // Leaves symbol and the value label null; a subclass must set symbol and override refresh,
        // getCurrent and setValue, which use the label.
        super( mgr );
    }

    /**
     * Returns the name of the associated CCSymbol.
     *
     * @return symbol name string
     */
    public String getSymbolName() {
        return symbol.getName();
    }

    /**
     * Refreshes the displayed value of the CCSymbol, or shows
     * "Timeout" if the value is older than the timeout.
     */
    public void refresh() {
        // Staleness is judged against timeout, 1000 in the units getAge() returns.
        if( symbol.getAge() > timeout ) {
            value.setText( "Timeout" );
        } else {
            value.setText( symbol.getRoundedValue() + " " + symbol.getUnits() );
        }
    }

    /**
     * Sets the value of the associated CCSymbol to the current
     * defaults. This method does nothing.
     */
    public void setToDefault() {
    }

    /**
     * Returns the current value.
     *
     * @return  key-value pair, symbol name and value stored at time of call
     */
    public Pair getCurrent() {
        // Symbols whose checkbox is clear contribute nothing to a capture.
        if( capture.isSelected() ) {
            // First failure
            if( !disconnected & symbol.getAge() > timeout ) {
                // Reports "Timeout" once per outage, then null until a fresh value clears the
                // flag.
                Pair p = new Pair( symbol.getDisplayName(), "Timeout" );
                disconnected = true;

                return p;
            }
            // Still disconnected, stop reporting
            else if( disconnected & symbol.getAge() > timeout ) {
                return null;
            } else {
                disconnected = false;

                return new Pair( symbol.getDisplayName(),
                                 String.valueOf( symbol.getRoundedValue() ) );
            }
        } else {
            return null;
        }
    }

    /**
     * Method to set a given value to be displayed.
     *
     * @param val String value to set for display value
     * @return true if value was set
     */
    public boolean setValue( String val ) {
        value.setText( val );

        return true;
    }
}
