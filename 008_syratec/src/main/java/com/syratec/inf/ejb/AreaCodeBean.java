package com.syratec.inf.ejb;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

/**
 * The Bean for area code, GMT offset and time zone settings.
 */
public abstract class AreaCodeBean implements EntityBean {

  /**
   * Bean's entity context.
   */
  private EntityContext context;

  /**
   * The id is the area code passed to ejbCreate, and it serves as the primary key.
   */
  public abstract String getId();

  public abstract void setId(String id);

  /**
   * The create method never sets this, so a new row keeps the default value.
   */
  public abstract String getEntityVersion();

  public abstract void setEntityVersion(String entityVersion);

  
  /** Get GMT offset for the zone specified.
   * @return - offset
   */
  public abstract int getGmtOffset();
  /** Set GMT offset for the zone specified.
   * @param ms - offset
   */
  public abstract void setGmtOffset(int ms);
  

  
  /** Get human readable string representing the time zone.
   * @return - string representation.
   */
  public abstract String getTimeZone();
  /** Set human readable string representing the time zone.
   * @param timezone - string representation.
   */
  public abstract void setTimeZone(String timezone);

  
  public abstract Collection ejbSelectGeneric(final String query, final Object[] args)
      throws FinderException;

  /**
   * Runs caller-supplied EJB-QL through the container's generic select.
   */
  public Collection ejbHomeExecuteQL(final String query, final Object[] args) 
    throws FinderException {
    return ejbSelectGeneric(query,args);
  }

  
  /** Create bean specifying area code, GMT offset and time zone.
   */
  public String ejbCreate(String areaCode, int gmtOffset, String timeZone)
      throws CreateException {
    // The area code becomes the primary key, so each code can be created only once.
    setId(areaCode);
    // Stored as given, with no range check.
    setGmtOffset(gmtOffset);
    setTimeZone(timeZone);
    return getId();
  }

  /**
   * Set the entity context for given bean.
   *
   * @param context
   *          the entity context instance.
   */
  public void setEntityContext(EntityContext context) {
    this.context = context;
  }

  /**
   * unset the entity context for given bean.
   */
  public void unsetEntityContext() {
    this.context = null;
  }

}
