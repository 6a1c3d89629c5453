/*
 * Shows a NumberComponent value with a fixed currency label in front of it. Parsing, validation
 * and defaults all come from NumberComponent; only the component placed on screen is different.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.inf.interfaces.CRMFieldDataType;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** An amount of money: a number with the currency's sign before it. */
public class CurrencyComponent extends NumberComponent {

    /**
     * The horizontal gap between the sign label and the text field is 3 pixels.
     */
    private final JPanel panel = new JPanel(new BorderLayout(3, 0));

    public CurrencyComponent(int precision, int scale, Double min, Double max, boolean isRequired,
            CRMFieldDataType type, String defaultValue, String currencySign) {
        super(precision, scale, min, max, isRequired, type, defaultValue);
        panel.setOpaque(false);
        panel.add(new JLabel(currencySign), BorderLayout.WEST);
        // getTextComponent() is the field the base constructor already wired to commit on focus
        // loss and on Enter, so moving it into this panel keeps that behaviour.
        panel.add(getTextComponent(), BorderLayout.CENTER);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }
}
