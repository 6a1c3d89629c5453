package com.syratec.cc.geo.npanxxdotcom;

import com.syratec.cc.geo.data.Column;

/**
 * Columns of the phone platinum file of npanxx.com (phoneplatinum.csv) that the import reads,
 * named as in the header of the file, and the columns the import adds to its rows.
 */
public enum NpaNxxColumn implements Column {
    /** Area code, three digits. */
    NPA("NPA"),
    /** Exchange, three digits. */
    NXX("NXX"),
    /** Thousands block of the exchange: a digit, or A for the whole exchange. */
    BLOCK_ID("BLOCK_ID"),
    /** Whether the exchange is split into pooled thousands blocks: Y or N. */
    TBP_IND("TBP_IND"),
    /** Olson (IANA) time zone name. */
    OLSON("OLSON"),
    /** State or province abbreviation. */
    STATE("STATE"),
    /** Added: the NANP prefix made of NPA, NXX and the block digit. */
    PREFIX("PREFIX"),
    /** Added: the id of the time zone in the main database. */
    TZ_ID("TZ_ID");

    private final String columnName;

    NpaNxxColumn(String columnName) {
        this.columnName = columnName;
    }

    /**
     * For the columns read from the file this must equal the header text exactly. PREFIX and TZ_ID
     * are not in the file and only name values the import adds.
     */
    @Override
    public String column() {
        return columnName;
    }
}
