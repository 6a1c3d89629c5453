/*
 * Entity bean that stores one columns string per user and view name. Creation logs its arguments
 * when debug is on, assigns an id from IdFactory and sets the plain fields, then links the user in
 * ejbPostCreate. A home method runs any query with parameters through the generic select method.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.util.FieldAppender;
import com.syratec.util.Logger;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

abstract public class SatUserColumnsBean implements EntityBean {

    private static final Logger LOG = new Logger(SatUserColumnsBean.class);


    public abstract Long getId();
    public abstract void setId(Long id);

    public abstract String getViewName();
    public abstract void setViewName(String viewName);

    public abstract String getColumns();
    public abstract void setColumns(String columns);

    public abstract UserMainLocal getUser();
    public abstract void setUser(UserMainLocal user);

    
    public abstract Collection<?> ejbSelectGeneric(String query, Object[] params) throws FinderException;

    /**
     * Select methods are not part of the home interface, so this home method is how callers reach
     * ejbSelectGeneric; the query and params pass through unchanged.
     */
    public Collection<?> ejbHomeExecuteQL(String query, Object[] params) throws FinderException {
        return ejbSelectGeneric(query, params);
    }

    public Long ejbCreate(UserMainLocal user, String viewName, String columns)
        throws CreateException {

        // The FieldAppender text is built only when debug logging is enabled, so normal creation
        // skips the string work.
        if (LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("user", user);
            fa.append("viewName", viewName);
            fa.append("columns", columns);
            LOG.debug("ejbCreate(): " + fa);
        }

        setId(IdFactory.getIdFor("SatUserColumns"));
        setViewName(viewName);
        setColumns(columns);
        return getId();

    }

    public void ejbPostCreate(UserMainLocal user, String viewName, String columns)
        throws CreateException {

        setUser(user);

    }

}
