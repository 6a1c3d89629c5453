/*
 * Abstract entity bean with container-managed id and name fields, plus a home method that passes a
 * query string and its parameters to a container-implemented select method.
 */
package com.syratec.inf.ejb;

import java.util.Collection;

import javax.ejb.EntityBean;
import javax.ejb.FinderException;

public abstract class LoggingProviderBean implements javax.ejb.EntityBean {

    public abstract Long getId();
    public abstract void setId(Long id);

    /**
     * @AdvancedSearch.Projection
     */
    public abstract java.lang.String getName();
    /**
     * @AdvancedSearch.Projection
     */
    public abstract void setName( java.lang.String name );


    public abstract Collection<?> ejbSelectSATSearch(String whereClause, Object[] params) throws FinderException;
    /**
     * Select methods can be called only inside the bean, so this home method exposes one to
     * callers.
     */
    public Collection<?> ejbHomeExecuteQL(String ql, Object[] params) throws FinderException {
        return ejbSelectSATSearch(ql, params);
    }

}
