/*
 * Describes one problem met while processing a row: its row number, the key values of that row,
 * the kind of problem and a message. The no-argument constructor and the setters allow bean-style
 * filling, while the four-argument constructor sets every field at once. toString prints the key
 * with Arrays.toString, so the array's contents appear, and a null key prints as null.
 */
package com.syratec.scheduler.sum.service;

import java.io.Serializable;
import java.util.Arrays;

public class ImportTrouble implements Serializable {
    private int rowNumber;
    private String[] key;
    private ImportTroubleKind kind;
    private String troubleMessage;

    public ImportTrouble() {
    }

    public ImportTrouble(int rowNumber, String[] key, ImportTroubleKind kind, String troubleMessage) {
        this.rowNumber = rowNumber;
        // The key array is kept by reference and not copied.
        this.key = key;
        this.kind = kind;
        this.troubleMessage = troubleMessage;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public String[] getKey() {
        return key;
    }

    public void setKey(String[] key) {
        this.key = key;
    }

    public ImportTroubleKind getKind() {
        return kind;
    }

    public void setKind(ImportTroubleKind kind) {
        this.kind = kind;
    }

    public String getTroubleMessage() {
        return troubleMessage;
    }

    public void setTroubleMessage(String troubleMessage) {
        this.troubleMessage = troubleMessage;
    }

    public String toString() {
        return "[row=" + rowNumber + ", key=" + Arrays.toString(key) + ", kind=" + kind + ", msg=" + troubleMessage + "]";
    }
}
