/*
 * Abstract CMP subclass of AnalyticsSpaceBean that supplies the entity lifecycle callbacks as
 * no-ops and redeclares the persistent field accessors abstract, for the container to implement.
 * It keeps no context or cached state, so load, store, activation and passivation have nothing to
 * do.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * The Default implementation of the Entity Bean for the AnalyticsSpace entity.
 */
public abstract class AnalyticsSpaceCMP extends AnalyticsSpaceBean implements EntityBean {

  public void ejbLoad() {
  }

  public void ejbStore() {
  }

  public void ejbActivate() {
  }

  public void ejbPassivate() {
  }

  /**
   * The context is discarded because nothing in this bean uses it.
   */
  public void setEntityContext(EntityContext ctx) {
  }

  public void unsetEntityContext() {
  }

  public void ejbRemove() throws RemoveException {
    // Delegates to AnalyticsSpaceBean.ejbRemove, which only logs the call.
    super.ejbRemove();
  }

  @Override
  public abstract Long getId();

  @Override
  public abstract void setId(Long id);

  @Override
  public abstract String getName();

  @Override
  public abstract void setName(String name);

  public abstract String getAnalyticsUrl1();
  public abstract void setAnalyticsUrl1(String analyticsUrl1);

  public abstract String getAnalyticsUrl2();
  public abstract void setAnalyticsUrl2(String analyticsUrl2);

  public abstract String getSpaceId1();
  public abstract void setSpaceId1(String spaceId1);

  public abstract String getSpaceId2();
  public abstract void setSpaceId2(String spaceId2);

  public abstract String getSSOPassword1();
  public abstract void setSSOPassword1(String password1);

  public abstract String getSSOPassword2();
  public abstract void setSSOPassword2(String password2);

  public abstract boolean getIsDefault();
  public abstract void setIsDefault(boolean isDefault);

  public abstract int getActiveSpace();
  public abstract void setActiveSpace(int activeSpace);
}
