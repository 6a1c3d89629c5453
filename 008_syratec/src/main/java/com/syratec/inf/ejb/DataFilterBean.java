/*
 * Entity bean for a saved, named filter string tied to an EJB name, with creator and modifier
 * names, user relations, ids and timestamps. ejbCreate logs its inputs at debug level, draws an id
 * and records the creator's name and the creation time. ejbPostCreate then sets the creator
 * relation. Ad-hoc queries are passed through ejbHomeExecuteQL to the container's select.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.util.FieldAppender;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public abstract class DataFilterBean implements EntityBean {
    
    private static final Logger LOG = Logger.getLogger(DataFilterBean.class);

    public abstract java.lang.Long getId();
    public abstract void setId(java.lang.Long uid);

    public abstract String getEntityVersion();
    public abstract void setEntityVersion(String uid);
    
    public abstract String getName();
    public abstract void setName(String name);
    
    public abstract String getEjbName();
    public abstract void setEjbName(String ejbName);
    
    public abstract String getFilter();
    public abstract void setFilter(String filter);
    
    public abstract String getComments();
    public abstract void setComments(String comments);
    
    public abstract String getCreatedByUserName();
    public abstract void setCreatedByUserName(String name);

    public abstract UserMainLocal getCreatedByUser();
    public abstract void setCreatedByUser(UserMainLocal user);
    
    public abstract Long getCreatedByUserId();
    public abstract void setCreatedByUserId(Long createdByUserId);
    
    /**
     * Creation time in milliseconds from System.currentTimeMillis; a primitive, unlike the boxed
     * modification time below.
     */
    public abstract long getCreatedAt();
    public abstract void setCreatedAt(long date);
    
    public abstract String getModifiedByUserName();
    public abstract void setModifiedByUserName(String name);

    public abstract UserMainLocal getModifiedByUser();
    public abstract void setModifiedByUser(UserMainLocal user);
    
    public abstract Long getModifiedByUserId();
    public abstract void setModifiedByUserId(Long modifiedByUserId);
    
    /**
     * Boxed and never set by ejbCreate, so it has no value until some other code sets it.
     */
    public abstract Long getModifiedAt();
    public abstract void setModifiedAt(Long date);
        
    public abstract Collection<?> ejbSelectSATSearch(String ql, Object[] args) throws FinderException;
    
    public java.util.Collection<?> ejbHomeExecuteQL(String q1, Object[] args) throws FinderException
    {
    	return ejbSelectSATSearch(q1, args);
    }
    
    /**
     * The FieldAppender is built only when debug is enabled, so normal creates pay nothing for
     * logging; createdBy must not be null because its name is read here.
     */
    public Long ejbCreate( String name, String ejbName, String filter, UserMainLocal createdBy ) throws CreateException
    {
        if(LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("name", name);
            fa.append("ejbName", ejbName);
            fa.append("filter", filter);
            LOG.debug("ejbCreate(): " + fa);
        }
        
        setId( IdFactory.getIdFor( "DataFilter" ) );
        setName( name );
        setEjbName( ejbName );
        setFilter( filter );
        // Only the name is stored now; the user relation waits for ejbPostCreate, and
        // CreatedByUserId is not set by this method.
        setCreatedByUserName( createdBy.getName() );
        setCreatedAt( System.currentTimeMillis() );        
              
        return getId();
    }

    /**
     * Sets the creator relation, which the container allows only after the entity exists.
     */
    public void ejbPostCreate( String name, String ejbName, String filter,  UserMainLocal createdBy ) throws CreateException
    {
        setCreatedByUser(createdBy);                
    }        

}
