/*
 * Local EJB view of a host call group: a read-only id and name, plus a group string, a bill rate,
 * an international bill rate and a value object, each readable and replaceable.
 */
package com.syratec.inf.acct.interfaces;

import javax.ejb.EJBLocalObject;

public interface HostCallGroupLocal
        extends EJBLocalObject {

    public Long getId();

    public String getName();

    public String getGroup();

    public void setGroup(String group);

    public BillRateLocal getBillRate();

    public void setBillRate(BillRateLocal billRate);

    public IntlBillRateLocal getIntlBillRate();

    public void setIntlBillRate(IntlBillRateLocal intlBillRate);

    public HostCallGroupValue getHostCallGroupValue();

    public void setHostCallGroupValue(HostCallGroupValue value);
}
