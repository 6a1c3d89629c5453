/*
 * Wraps one CustomerInfo given at construction and serves it to callers, along with the database
 * details it reads from that CustomerInfo on every call.
 */
package com.syratec.datamodel.impl;

import com.syratec.datamodel.CallbackSource;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.DBInfo;

public class CallbackSourceImpl implements CallbackSource {

    private final CustomerInfo customerInfo;

    public CallbackSourceImpl(CustomerInfo customerInfo) {
        this.customerInfo = customerInfo;
    }

    public DBInfo getDBInfo() {
        return customerInfo.getDBInfo();
    }

	public CustomerInfo getCustomerInfo() {
		return customerInfo;
	}
}
