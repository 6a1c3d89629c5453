/*
 * Mutable bean of four independent visibility flags that start false and change only through their
 * set...Flag methods. The getters are named is...Enabled but the setters set...Flag, so JavaBeans
 * introspection pairs neither and sees each flag as a read-only property.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * Which parts of a call the disposition screens of the domain show: call details, customer
 * details, comments and worksheet.
 */
public class DispositionParamValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean callDetailsEnabled;
    private boolean customerDetailsEnabled;
    private boolean commentsEnabled;
    private boolean worksheetEnabled;

    /**
     * Leaves every flag at the boolean default false, so a fresh value shows none of the four
     * parts.
     */
    public DispositionParamValue() {
    }

    public boolean isCallDetailsEnabled() {
        return callDetailsEnabled;
    }

    public void setCallDetailsFlag(boolean enabled) {
        this.callDetailsEnabled = enabled;
    }

    public boolean isCustomerDetailsEnabled() {
        return customerDetailsEnabled;
    }

    public void setCustomerDetailsFlag(boolean enabled) {
        this.customerDetailsEnabled = enabled;
    }

    public boolean isCommentsEnabled() {
        return commentsEnabled;
    }

    public void setCommentsFlag(boolean enabled) {
        this.commentsEnabled = enabled;
    }

    public boolean isWorksheetEnabled() {
        return worksheetEnabled;
    }

    public void setWorksheetFlag(boolean enabled) {
        this.worksheetEnabled = enabled;
    }

    @Override
    public String toString() {
        // Prints each flag under a shortened label rather than its field name.
        return "{callDetails=" + callDetailsEnabled + " customerDetails=" + customerDetailsEnabled + " comments="
                + commentsEnabled + " worksheet=" + worksheetEnabled + '}';
    }
}
