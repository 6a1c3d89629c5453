/*
 * A NumberComponent whose formatter adds "%"; parsing, validation and defaults are unchanged.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.inf.interfaces.CRMFieldDataType;

/** A percentage: a number shown with "%". */
public class PercentComponent extends NumberComponent {

    public PercentComponent(int precision, int scale, Double min, Double max, boolean isRequired,
            CRMFieldDataType type, String defaultValue) {
        super(precision, scale, min, max, isRequired, type, defaultValue, "%");
    }
}
