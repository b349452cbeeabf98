package com.brivebex.ccshell;

import com.brivebex.ccmanager.CCSymbol;
import com.brivebex.util.Pair;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Formatted container for a CCSymbol.
 */

public class SymbolEditor extends SymbolDisplay implements ActionListener {

    /** Current, non-pending value */
    private JTextField value;

    /** Last accepted value */
    private String lastGoodValue;

    /** Color for non-editable fields */
    final static Color labelBG = new Color( 240, 225, 200 );

    /**
     * Creates a new SymbolEditor object.
     *
     * @param s CCSymbol to edit with this component
     */
    public SymbolEditor( CCSymbol s ) {
        // Null layout uses the superclass constructor that builds no components; BoxLayout needs
        // this, so it is set afterwards.
        super( (LayoutManager) null );

        this.setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );

        // The protected superclass constructor leaves the inherited field unset, so it is assigned
        // here.
        symbol = (XMLSymbol) s;

        String name = symbol.getDisplayName();

        // Append units to name if they exist
        if( !symbol.getUnits().equals( "" ) )
            name += " (" + symbol.getUnits() + ")";

        JLabel label = new JLabel( name );

        lastGoodValue = String.valueOf( symbol.getRoundedValue() );

        value = new JTextField( lastGoodValue, 10 );
        // Caps the size so BoxLayout does not stretch the field to fill the row.
        value.setMaximumSize( new Dimension( 50, 20 ) );

        // Check if non-set range
        if( symbol.getLowerLimit() > symbol.getHigherLimit() ) {
            // A lower limit above the higher limit marks a read-only symbol: no verifier, shaded
            // field.
            value.setEditable( false );
            value.setBackground( labelBG );
        } else {
            // The verifier checks the range and writes the value to the symbol when focus leaves
            // the field.
            value.setInputVerifier( new SymbolVerifier( this, symbol )
                                  );
        }

        // Lay out
        this.add( label );
        this.add( Box.createHorizontalGlue() );
        this.add( value );
        this.setBorder( new EtchedBorder() );
    }

    /**
     * Stops any pending reads and shows the symbol's current value.
     */
    public void refresh() {
        symbol.cancelPending();

        // Default behavior
        lastGoodValue = String.valueOf( symbol.getRoundedValue() );
        value.setText( lastGoodValue );
    }

    /**
     * Sets the value of the associated CCSymbol to the current defaults.
     */
    public void setToDefault() {
        symbol.setToDefault();
        // Shows the rounded default without reading the symbol back.
        lastGoodValue = String.valueOf( symbol.round( symbol.getDefaultValue() ) );
        value.setText( lastGoodValue );
    }

    /**
     * Method to set new value to CCSymbol and local value display.
     *
     * @param std new value to set for symbol
     * @return true if value was set
     */
    public boolean setValue( String std ) {
        // Null returns false with no change; non-numeric text throws NumberFormatException. The
        // caller's text is kept unrounded.
        if( std != null && symbol.setValue( Double.parseDouble( std ) ) ) {
            lastGoodValue = std;
            value.setText( lastGoodValue );

            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets value from a parameter file.
     *
     * @param pf ParamFile to load value from
     * @return true if parameter was found.
     */
    public boolean setParam( ParamFile pf ) {
        if( pf.checkParam( symbol.getName() ) ) {
            // The result of setValue is ignored, so true means only that the name was found.
            setValue( String.valueOf( pf.getParam( symbol.getName() ) ) );

            return true;
        } else {
            return false;
        }
    }

    /**
     * Debug version of setParam; only prints the parameter.
     *
     * @param pf ParamFile to look up the value in
     * @return always true
     */
    public boolean setParam2( ParamFile pf ) {
        System.out.println( "Hello" );
        System.out.println( "Name of current SymbolEditor: " + symbol.getName() );

        if( !pf.checkParam( symbol.getName() ) ) {
            System.out.println( "Parameter not found" );
        } else {
            System.out.println( "Loaded: " + pf.getParam( symbol.getName() ) );
        }

        return true;
    }

    /**
     * Returns the current value.
     *
     * @return symbol name string and data value string
     */
    public Pair getCurrent() {
        // Always returns a pair with the field's text; there is no capture checkbox or timeout
        // handling here.
        return new Pair( symbol.getName(), value.getText() );
    }

    /**
     * Replaces the displayed value with "?" (does not perform refresh).
     */
    public void revert() {
        value.setText( "?" );
    }

    @Override
    public void actionPerformed( ActionEvent ev ) {
        String action = ev.getActionCommand();

        // Other action commands are ignored.
        if( action.equals( "defaults" ) ) {
            setToDefault();
        } else if( action.equals( "cancel" ) ) {
            // Stop any pending reads
            symbol.cancelPending();
        }
    }

    /**
     * Class to implement the InputVerifier functionality for
     * SymbolEditor.
     */
    static class SymbolVerifier extends InputVerifier {

        CCSymbol symbol;
        private final SymbolEditor editor;

        protected SymbolVerifier( SymbolEditor e, CCSymbol symbol ) {
            this.editor = e;
            this.symbol = symbol;
        }

        public void revert( JComponent c ) {
            ( (JTextField) c ).setText( String.valueOf(
                                            ( (XMLSymbol) symbol ).getRoundedValue() ) );
        }

        public boolean verify( JComponent c ) {
            // Unparsable text counts as NaN, which lies within no limits.
            double value = getParamValue( ( (JTextField) c ).getText() );

            if( ( value >= symbol.getLowerLimit() ) &
                    ( value <= symbol.getHigherLimit() ) ) {
                return true;
            } else {
                return false;
            }
        }

        public boolean shouldYieldFocus( JComponent c ) {
            if( !verify( c ) ) {
                String alertMessage =
                    "The value you have entered is invalid. Valid\n" +
                    "values for this parameter are between " +
                    symbol.getLowerLimit() + " and " +
                    symbol.getHigherLimit() + ".";

                JOptionPane.showMessageDialog( c, alertMessage, "Invalid",
                                               JOptionPane.WARNING_MESSAGE );

                // Restores the symbol's current value; focus still stays in the field.
                revert( c );

                return false;
            } else if( !symbol.setValue( getParamValue( ( (JTextField) c ).getText() ) ) ) {
                // In range but rejected by the symbol: the entered text is kept and focus is held.
                JOptionPane.showMessageDialog( c, "Unable to set parameter.",
                                               "Error", JOptionPane.WARNING_MESSAGE );

                return false;
            } else {
                return true;
            }
        }

        double getParamValue( String s ) {
            try {
                return Double.parseDouble( s );
            } catch( NumberFormatException numFormatExc ) {
                return Double.NaN;
            }
        }
    }
}
