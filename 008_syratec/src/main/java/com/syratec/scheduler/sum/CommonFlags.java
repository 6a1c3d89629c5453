/*
 * Options held in CommonInfo's EnumSet of flags for an import schedule.
 */
package com.syratec.scheduler.sum;

enum CommonFlags {
    IMPORT_BY_ID,
    MULTI_CAMPAIGN,
    CLEAN_BEFORE_IMPORT, // clean-before-import
    ALLOW_DATA_CLEANUP
}
