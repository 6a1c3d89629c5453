/*
 * Bad-row reporter that silently discards every rejected row and its cause.
 */
package com.syratec.cc.geo.validation;

import com.syratec.cc.geo.data.Row;

public enum NullBadRowReporter implements BadRowReporter {
    INSTANCE;

    @Override
    public void onBad(Row row, Cause cause) {
        // Does nothing by purpose
    }
}
