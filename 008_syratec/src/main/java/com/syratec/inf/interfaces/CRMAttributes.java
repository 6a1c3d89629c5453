package com.syratec.inf.interfaces;

/**
 * Bit positions for CRM field attributes. They are positions, not masks, so test with 1 << FLAG.
 */
public interface CRMAttributes
{
    /** Bit position for Field Used by external system. */
    int FIELD_USED_BY_SUM_EXTERNAL_FLAG = 1;

    /** Bit position for Auto populated content type. */
    int AUTO_POPULATED_CONTENT_TYPE_1_FLAG = 2;

    /** Bit position for Auto populated content type. */
    int AUTO_POPULATED_CONTENT_TYPE_2_FLAG = 3;

    /**
     * Bit position for Auto populated content type.
     */
    int AUTO_POPULATED_CONTENT_TYPE_3_FLAG = 4;

    /** Bit position for Auto populated content type. */
    int AUTO_POPULATED_CONTENT_TYPE_4_FLAG = 5;

    /** Bit position for the field view 1. */
    int FIELD_VIEW_1_FLAG = 6;

    /** Bit position for the field view 2. */
    int FIELD_VIEW_2_FLAG = 7;

    /** Bit position for the Permanent Field. */
    int PERMANENT_FIELD_FLAG = 8;
}
