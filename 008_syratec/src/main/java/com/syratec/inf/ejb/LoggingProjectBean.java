/*
 * Describes a logging project as a container-managed entity bean tied to one logging provider.
 * ejbCreate assigns an id from IdFactory and sets the name, project id, token and rate limit.
 * ejbPostCreate then links the provider, since relationships are set only after the entity exists.
 * ejbHomeExecuteQL passes a where clause and its parameters straight to the container-defined
 * ejbSelectSATSearch.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.LoggingProviderLocal;
import com.syratec.util.FieldAppender;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public abstract class LoggingProjectBean implements EntityBean {
	private static final Logger LOG = Logger.getLogger(LoggingProjectBean.class);

	/**
	 * Key passed to IdFactory when a new id is needed.
	 */
	private static final String TABLE_NAME = "LoggingProject";
	
	public abstract Long getId();
    public abstract void setId(Long id);

	public abstract String getEntityVersion();
    public abstract void setEntityVersion(String entityVersion);
    
    public abstract String getName();
    public abstract void setName(String name);

 	public abstract String getAccessToken();
    public abstract void setAccessToken(String accessToken);

    public abstract String getProjectId();
    public abstract void setProjectId(String projectId);

    public abstract String getProxyUrl();
    public abstract void setProxyUrl(String proxyUrl);

    public abstract boolean getActive();
    public abstract void setActive(boolean active);

    public abstract int getRateLimit();
    public abstract void setRateLimit(int rateLimit);

    public abstract LoggingProviderLocal getLoggingProvider();
    public abstract void setLoggingProvider(LoggingProviderLocal loggingProviderLocal);

    
	/**
	 * The proxy URL and active flag are not set here and are left to their setters.
	 */
	public Long ejbCreate(String name, String projectId, String accessToken, int rateLimit, LoggingProviderLocal loggingProvider) throws CreateException {    	
        if (LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("name", name);
            fa.append("projectId", projectId);
            // the token itself is never written to the log
            fa.append("accessToken", accessToken != null ? "***" : null);
            fa.append("rateLimit", rateLimit);
            fa.append("provider", loggingProvider);
            
            LOG.debug("ejbCreate(): " + fa);
        }
        
        setId(IdFactory.getIdFor(TABLE_NAME));        
        setName(name);        
        setProjectId(projectId);        
        setAccessToken(accessToken);        
        setRateLimit(rateLimit);        
        
    // The returned id is the primary key of the new row.
    return getId();
	}
	
	/**
	 * Takes the same arguments as ejbCreate, as the container requires; only the provider is used.
	 */
	public void ejbPostCreate (String name, String projectId, String accessToken, int rateLimit, LoggingProviderLocal loggingProvider) throws CreateException {
       	setLoggingProvider(loggingProvider);
	}
	
	/**
	 * Defined by the container from its deployment query.
	 */
	public abstract Collection<?> ejbSelectSATSearch(String sqlWhere, Object[] params) throws FinderException;
    
    /** Homes */
	public Collection<?> ejbHomeExecuteQL(String sqlWhere, Object[] params) throws FinderException {
        return ejbSelectSATSearch(sqlWhere, params);
    }
    
}
