/*
 * Exposes the database info and customer info that callback handling draws on.
 */
package com.syratec.datamodel;

import com.syratec.inf.DBInfo;

public interface CallbackSource {
    public DBInfo getDBInfo();
    public CustomerInfo getCustomerInfo();
}
