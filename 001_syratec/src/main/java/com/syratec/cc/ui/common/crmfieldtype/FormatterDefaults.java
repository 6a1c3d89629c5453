package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.FormatterFactory;

/** The patterns the database keeps dates and times in. */
final class FormatterDefaults {

    /**
     * Defaults are parsed in FormatterFactory's own date pattern.
     */
    static final String DATE_PATTERN = FormatterFactory.DEFAULT_DATE_PATTERN;
    static final String TIME_PATTERN = FormatterFactory.DEFAULT_TIME_PATTERN;

    private FormatterDefaults() {
    }
}
