/*
 * Maps a named host call group to one domestic and one international bill rate. Both rates are
 * container-managed relations typed by their local interfaces. Each create method first takes a
 * new id from IdFactory under the key "HostCallGroup", sets it as the primary key, and returns it.
 * Only after that does it fill other fields. The HostCallGroupValue accessors stay abstract here,
 * and the CMP subclass implements them.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.BillRateLocal;
import com.syratec.inf.acct.interfaces.HostCallGroupLocal;
import com.syratec.inf.acct.interfaces.HostCallGroupValue;
import com.syratec.inf.acct.interfaces.IntlBillRateLocal;
import com.syratec.inf.interfaces.IdFactory;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.RemoveException;

public abstract class HostCallGroupBean implements EntityBean, HostCallGroupLocal {
    public abstract Long getId();
    public abstract void setId(Long id);
    public abstract String getName();
    public abstract void setName(String name);
    public abstract String getGroup();
    public abstract void setGroup(String group);
    public abstract BillRateLocal getBillRate();
    public abstract void setBillRate(BillRateLocal billRate);
    public abstract IntlBillRateLocal getIntlBillRate();
    public abstract void setIntlBillRate(IntlBillRateLocal intlBillRate);
    
    public abstract HostCallGroupValue getHostCallGroupValue();
    public abstract void setHostCallGroupValue(HostCallGroupValue hostCallGroupValue);
    
    /**
     * Only the id and name are set. The group and both bill-rate relations keep their container
     * defaults until a caller sets them.
     */
    public Long ejbCreate(String name) throws CreateException {
        setId(IdFactory.getIdFor("HostCallGroup"));
        setName(name);
        return getId();
    }

    /**
     * The id always comes from IdFactory, because HostCallGroupCMP.setHostCallGroupValue copies
     * only the name and group. Any id inside hcg is therefore ignored.
     */
    public Long ejbCreate(HostCallGroupValue hcg) throws CreateException {
        setId(IdFactory.getIdFor("HostCallGroup"));
        setHostCallGroupValue(hcg);
        return getId();
    }

    /**
     * Empty, so removal is never refused here. HostCallGroupCMP.ejbRemove delegates to this
     * method.
     */
    public void ejbRemove() throws RemoveException {
    }
}
