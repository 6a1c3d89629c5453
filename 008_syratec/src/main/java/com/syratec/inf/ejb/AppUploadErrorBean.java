package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.AppUploadErrorValue;
import com.syratec.inf.interfaces.IdFactory;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

import org.jboss.logging.Logger;

/**
 * The Bean for application upload errors.
 */
public abstract class AppUploadErrorBean implements EntityBean {

  /**
   * The log.
   */
  private static final Logger log = Logger.getLogger(AppUploadErrorBean.class);

  public abstract Long getId();

  public abstract void setId(Long id);

  public abstract String getName();

  public abstract void setName(String name);

  public abstract AppUploadErrorValue getAppUploadErrorValue();
  public abstract void setAppUploadErrorValue(AppUploadErrorValue messageValue);

  /**
   * Ejb create method.
   *
   * @return the business object identifier
   * @throws CreateException
   *           create instance exception.
   */
  public Long ejbCreate() throws CreateException {
    // Assigns only an id. The name stays unset until a value is stored.
    setId(IdFactory.getIdFor("AppUploadError"));
    return getId();
  }

  /**
   * Ejb create method; the data is set in ejbPostCreate.
   *
   * @param messageValue
   *          the value holder.
   * @return the business object identifier
   * @throws CreateException
   *           create instance exception.
   */
  public Long ejbCreate(AppUploadErrorValue messageValue) throws CreateException {
    log.debug("ejbCreate(): value: " + messageValue);
    // The value is only logged here. The id always comes from IdFactory, never from the value
    // object.
    setId(IdFactory.getIdFor("AppUploadError"));
    return getId();
  }

  public void ejbPostCreate(AppUploadErrorValue messageValue) throws CreateException {
    // Copies data only after the id has been set in ejbCreate. Only the name is taken from the
    // value.
    setAppUploadErrorValue(messageValue);
  }

}
