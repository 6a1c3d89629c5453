/*
 * Serializable, mutable holder of one number to dial; the no-argument constructor leaves the
 * number null until setNumber is called.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * An entry to be dialed from a dialing list: its number.
 */
public class PDListEntryValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;

    public PDListEntryValue() {
    }

    public PDListEntryValue(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        // A null number prints as "null".
        return "PDListEntryValue[number=" + number + "]";
    }
}
