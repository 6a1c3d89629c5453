/*
 * Parses and shows a Double in a right-aligned text field. Formatting and validation are both
 * built from the precision, scale and bounds. Subclasses can add a suffix through the protected
 * constructor, and the data type is only stored for getType.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.NumberFormatter;
import com.syratec.cc.datatype.common.validator.ValidatorFactory;
import com.syratec.inf.interfaces.CRMFieldDataType;

import javax.swing.JTextField;

/** A number with the field's precision and scale, between its minimum and maximum. */
public class NumberComponent extends TextTypedComponent<Double> {

    private final CRMFieldDataType type;

    public NumberComponent(int precision, int scale, Double min, Double max, boolean isRequired,
            CRMFieldDataType type, String defaultValue) {
        this(precision, scale, min, max, isRequired, type, defaultValue, null);
    }

    /** A number shown with the suffix (e.g. "%"; null for none). */
    protected NumberComponent(int precision, int scale, Double min, Double max, boolean isRequired,
            CRMFieldDataType type, String defaultValue, String suffix) {
        super(NumberFormatter.create(precision, scale, null, suffix),
                ValidatorFactory.createNumberValidators(precision, scale, min, max, isRequired));
        this.type = type;
        ((JTextField) getTextComponent()).setHorizontalAlignment(JTextField.RIGHT);
        // The default is database text and is applied only after the formatter exists.
        setDefault(defaultValue);
    }

    public CRMFieldDataType getType() {
        return type;
    }
}
