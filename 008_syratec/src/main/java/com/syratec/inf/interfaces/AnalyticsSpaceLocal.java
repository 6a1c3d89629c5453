/*
 * Local entity view of an analytics space: an id and name, two parallel sets of URL, space id and
 * SSO password, a default flag and an active-space number.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Because it also extends NamedObject, code that handles generic named objects can take an
 * analytics space.
 */
public interface AnalyticsSpaceLocal extends EJBLocalObject, NamedObject {
    Long getId();

    String getName();

    void setName(String name);

    String getAnalyticsUrl1();
    void setAnalyticsUrl1(String analyticsUrl1);

    String getAnalyticsUrl2();
    void setAnalyticsUrl2(String analyticsUrl2);

    String getSpaceId1();
    void setSpaceId1(String spaceId1);

    String getSpaceId2();
    void setSpaceId2(String spaceId2);

    String getSSOPassword1();
    void setSSOPassword1(String ssoPassword1);

    String getSSOPassword2();
    void setSSOPassword2(String ssoPassword2);

    boolean getIsDefault();
    void setIsDefault(boolean isDefault);

    int getActiveSpace();
    void setActiveSpace(int activeSpace);

}
