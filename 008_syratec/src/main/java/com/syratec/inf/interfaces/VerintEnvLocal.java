/*
 * Local EJB view of one environment entity: scalar settings, four NAS references and three related
 * collections, with read-only id and entity version.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface VerintEnvLocal extends EJBLocalObject, NamedObject
{
    public java.lang.Long getId();
    public java.lang.String getEntityVersion();

    public java.lang.String getName();
    public void setName(String name);
    public java.lang.String getLoginUrl();
    public void setLoginUrl(String loginUrl);
    public java.lang.String getEnterpriseManagementUrl();
    public void setEnterpriseManagementUrl(String enterpriseManagementUrl);
    /**
     * Primitive boolean; VerintEnvBeanFields boxes it for logging, so the logged value is never
     * null.
     */
    public boolean getSecureEnterpriseManagementUrl();
    public void setSecureEnterpriseManagementUrl(boolean secureEnterpriseManagementUrl);
    public java.lang.String getExportFileTemplate();
    public void setExportFileTemplate(String exportFileTemplate);
    public java.lang.String getOtgId();
    public void setOtgId(String otgId);
    public boolean getEnabled();
    public void setEnabled(boolean enabled);
    public java.lang.String getAuthTokenId();
    public void setAuthTokenId(String authTokenId);
    /**
     * VerintEnvBeanFields defines no getter for this value, so the default field loggers leave it
     * out of change logs.
     */
    public java.lang.String getAuthTokenValue();
    public void setAuthTokenValue(String authTokenValue);
    public com.syratec.inf.interfaces.NASLocal getPdcAsiNas();
    public void setPdcAsiNas(NASLocal pdcAsiNas);
    public com.syratec.inf.interfaces.NASLocal getBdcAsiNas();
    public void setBdcAsiNas(NASLocal bdcAsiNas);
    public com.syratec.inf.interfaces.NASLocal getPdcWfmNas();
    public void setPdcWfmNas(NASLocal pdcWfmNas);
    public com.syratec.inf.interfaces.NASLocal getBdcWfmNas();
    public void setBdcWfmNas(NASLocal bdcWfmNas);
    /**
     * These three collections have no setters in this interface and are not in the default field
     * logger list.
     */
    public Collection getRisPairs();
    public Collection getTranscriptApis();
    public Collection getDomains();
}
