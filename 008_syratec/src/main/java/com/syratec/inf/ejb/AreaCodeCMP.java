/*
 * CMP implementation layer for AreaCodeBean. Its lifecycle callbacks are empty apart from the
 * entity-context pair, and the id, entity version, GMT offset and time zone accessors are left
 * abstract for the container to implement.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * <p>A bean class for CMP AreaCodeBean.</p>
 */
public abstract class AreaCodeCMP extends AreaCodeBean implements
	EntityBean {

    /**
     * Matches a create taking area code, GMT offset and time zone, but sets nothing after
     * creation.
     */
    public void ejbPostCreate(String areaCode, int gmtOffset, String timeZone) {
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void setEntityContext(EntityContext ctx) {
	super.setEntityContext(ctx);
    }

    public void unsetEntityContext() {
	super.unsetEntityContext();
    }

    public void ejbRemove() throws RemoveException {
    }

    // CMP FIELD ACCESSORS
    public abstract String getId();

    public abstract void setId(String key);

    public abstract String getEntityVersion();

    public abstract void setEntityVersion(String version);

    public abstract int getGmtOffset();

    public abstract void setGmtOffset(int offset);

    public abstract String getTimeZone();

    public abstract void setTimeZone(String timeZone);
}
