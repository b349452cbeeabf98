package com.brivebex.ccshell;

import com.brivebex.ccmanager.CCSymbol;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Formatted container for a CCSymbol.
 */
public class SymbolPanel extends JPanel implements FocusListener, ActionListener {

    private CCSymbol symbol;
    private JTextField value;
    /**
     * Set while the modal dialog is open so a focus loss raised by the dialog does not open
     * another.
     */
    private boolean errorUp;


    /**
     * Creates a new SymbolPanel object.
     *
     * @param s CCSymbol to use
     */
    public SymbolPanel( CCSymbol s ) {
        super( new BorderLayout() );
        symbol = s;

        JLabel label = new JLabel( symbol.getDisplayName() );

        // Shows the raw value, unlike the rounded text in SymbolDisplay and SymbolEditor.
        value = new JTextField( String.valueOf( symbol.getValue() ), 10 );
        value.addFocusListener( this );

        this.add( label, BorderLayout.WEST );
        this.add( Box.createHorizontalGlue(), BorderLayout.CENTER );
        this.add( value, BorderLayout.EAST );
        this.setBorder( new EtchedBorder() );
    }

    /**
     * Refreshes the value of the CCSymbol.
     */
    public void refresh() {
        value.setText( String.valueOf( symbol.getValue() ) );
    }

    /**
     * Sets the required symbol to the default.
     */
    public void setToDefault() {
        symbol.setToDefault();

        value.setText( String.valueOf( symbol.getDefaultValue() ) );
    }

    public void actionPerformed( ActionEvent ev ) {
        String action = ev.getActionCommand();

        if( action.equals( "defaults" ) ) {
            setToDefault();
        } else if( action.equals( "refresh" ) ) {
            refresh();
        }
    }

    // FocusListener methods

    public void focusGained( FocusEvent ev ) {

    }

    /**
     * Notification that the field has lost the focus.  This
     * implementation will attempt to set the value.  If it fails,
     * it pops up a dialog and gives the user another focused
     * shot at it.
     *
     * @param e focus event, ignored
     */
    public void focusLost( FocusEvent e ) {
        // setValue is still called while a dialog is up; only the dialog is suppressed.
        // Non-numeric text counts as an invalid value.
        boolean set;
        try {
            set = symbol.setValue( Double.parseDouble( value.getText() ) );
        } catch( NumberFormatException nfe ) {
            set = false;
        }
        if( !set & !errorUp ) {
            errorUp = true;
            JOptionPane.showMessageDialog( this,
                                           "The value you have entered is invalid.",
                                           "Invalid",
                                           JOptionPane.WARNING_MESSAGE );
            errorUp = false;
            // Puts focus back in the field so the entry can be corrected.
            value.grabFocus();
        }
    }
}
