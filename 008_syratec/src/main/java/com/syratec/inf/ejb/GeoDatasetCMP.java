/*
 * Abstract subclass of GeoDatasetBean that supplies the EntityBean lifecycle callbacks, all with
 * empty bodies, and redeclares the persistent-field accessors as abstract so the container can
 * generate the concrete class.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class GeoDatasetCMP extends GeoDatasetBean implements EntityBean {

  /**
   * The EJB contract needs one ejbPostCreate for each ejbCreate with the same parameters; this one
   * pairs with ejbCreate(String) and does no work after creation.
   */
  public void ejbPostCreate(String name) {
  }

  @Override
  public void ejbRemove() throws RemoveException {
  }

  /**
   * Activation, passivation, load and store need no work here because the persistent fields live
   * behind the container-generated accessors.
   */
  @Override
  public void ejbActivate() {
  }

  @Override
  public void ejbPassivate() {
  }

  @Override
  public void ejbStore() {
  }

  @Override
  public void ejbLoad() {
  }

  @Override
  public void setEntityContext(EntityContext entityContext) {
  }

  @Override
  public void unsetEntityContext() {
  }
  

  // CMPs for Attributes
  
  @Override
  public abstract Long getId();
  @Override
  public abstract void setId(Long id);

  @Override
  public abstract boolean getIsDefault();
  @Override
  public abstract void setIsDefault(boolean isDefault);
  
  @Override
  public abstract String getName();
  @Override
  public abstract void setName(String name);
  
  @Override
  public abstract String getDescription();
  @Override
  public abstract void setDescription(String description);
  
  @Override
  public abstract long getCreatedAt();
  @Override
  public abstract void setCreatedAt(long timestamp);
  
  @Override
  public abstract byte getStatus();
  @Override
  public abstract void setStatus(byte status);
  
  @Override
  public abstract byte getProgress();
  @Override
  public abstract void setProgress(byte progress);
  
  @Override
  public abstract String getStatusDetails();
  @Override
  public abstract void setStatusDetails(String details);
  
}
