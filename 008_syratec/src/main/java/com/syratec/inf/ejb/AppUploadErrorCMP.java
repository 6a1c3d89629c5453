package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.AppUploadErrorValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * The Default implementation of the Entity Bean for the AppUploadError entity.
 */
public abstract class AppUploadErrorCMP extends AppUploadErrorBean implements EntityBean {

  /**
   * Counterpart of the no-argument ejbCreate. There is nothing to copy.
   */
  public void ejbPostCreate() {
  }

  public void ejbLoad() {
  }

  public void ejbStore() {
  }

  public void ejbActivate() {
  }

  public void ejbPassivate() {
    // Drops the last built value object so a passivated bean holds no copy.
    AppUploadErrorValue = null;
  }

  public void setEntityContext(EntityContext ctx) {
  }

  public void unsetEntityContext() {
  }

  public void ejbRemove() throws RemoveException {
  }

  private AppUploadErrorValue AppUploadErrorValue = null;

  @Override
  public abstract Long getId();

  @Override
  public abstract void setId(Long id);

  @Override
  public abstract String getName();

  @Override
  public abstract void setName(String name);

  /**
   * Builds a new value object from the bean's data.
   * 
   * @return instance of AppUploadErrorValue that details bean's data. 
   */
  @Override
  public AppUploadErrorValue getAppUploadErrorValue() {
    // Each call builds a fresh object, so callers never share one. The field keeps only the most
    // recent copy.
    AppUploadErrorValue = new AppUploadErrorValue();
    try {
      AppUploadErrorValue.setId(getId());
      AppUploadErrorValue.setName(getName());
    } catch (Exception e) {
      throw new EJBException(e);
    }
    return AppUploadErrorValue;
  }

  /**
   * Copies the name from the given value object into the bean.
   *
   * @param valueHolder the instance of value object that
   * details this bean.
   */
  @Override
  public void setAppUploadErrorValue(AppUploadErrorValue valueHolder) {
    // Only the name is copied, and the bean's id stays unchanged. A null holder causes a
    // NullPointerException, which is rethrown as EJBException.
    try {
      setName(valueHolder.getName());
    } catch (Exception e) {
      throw new EJBException(e);
    }
  }


}
