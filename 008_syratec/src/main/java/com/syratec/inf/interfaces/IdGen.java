package com.syratec.inf.interfaces;

/**
 * Generator of ids, kept by name in an id table of a database.
 */
public interface IdGen {

    Long getIdFor(String name);

    Long getIdFor(String name, long startValue);

    Short getShortIdFor(String name, long startValue);

    /**
     * Makes the ids of the name start above the largest id of the table.
     */
    void initLongIdFromTable(String tableName, String identityName, long startValue);

    /**
     * Like initLongIdFromTable, for the ids handed out by getShortIdFor.
     */
    void initShortIdFromTable(String tableName, String identityName, long startValue);

    /**
     * A holder handing out the ids of the name, reserving reservationIncrement of them at a time.
     */
    IdHolder createLongIdHolder(String name, String oldName, long startValue, int reservationIncrement);
}
