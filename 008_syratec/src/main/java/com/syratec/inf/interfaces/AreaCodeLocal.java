package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 *	AreaCodeLocal is a local interface on AreaCodeEJB. Use AreaCodeLocal to touch one of AreaCode in a database.
 */
public interface AreaCodeLocal
    extends EJBLocalObject
{
    /**
     * The key is a String, and no setter is offered, so the key of an existing row cannot change.
     */
    public String getId();
    public String getEntityVersion();

	/**
	 * Only the offset and the time zone can be changed after creation.
	 */
	public int getGmtOffset();
	public void setGmtOffset(int gmtOffset);
	public String getTimeZone();
	public void setTimeZone(String timeZone);


}
