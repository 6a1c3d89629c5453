/*
 * Local EJB view of a logging project: id and entity version are read-only, while name, access
 * token, project id, proxy URL, active flag, rate limit and provider each have a setter.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * This interface is to define logging project ejb attributes and methods.
 */
public interface LoggingProjectLocal extends EJBLocalObject, NamedObject {

    Long getId();

    String getEntityVersion();

    @Override
    String getName();

    void setName(String name);

    String getAccessToken();

    void setAccessToken(String accessToken);

    String getProjectId();

    void setProjectId(String projectId);

    String getProxyUrl();

    void setProxyUrl(String proxyUrl);

    /**
     * Primitive, so never null, unlike the string properties.
     */
    boolean getActive();

    void setActive(boolean active);

    int getRateLimit();

    void setRateLimit(int rateLimit);

    LoggingProviderLocal getLoggingProvider();

    void setLoggingProvider(LoggingProviderLocal loggingProvider);
}
