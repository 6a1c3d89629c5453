/*
 * Extends EntityHome with finders that return either LOCAL handles or arbitrary value types. These
 * cover whole-table finds, query-language strings with positional parameters, primary-key lookup,
 * and prepared Hibernate Query objects run for one or many results.
 */
package com.syratec.datamodel;

import java.io.Serializable;
import java.util.Collection;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Query;

public interface ExtendedEntityHome <POJO, LOCAL extends EntityLocal<ID>, ID extends Serializable>
        extends EntityHome<ID> {
        
    public Collection<LOCAL> findAllLocals() throws FinderException;
    public <VALUE_TYPE> Collection<VALUE_TYPE> findAllValues(Class<VALUE_TYPE> valueType)
            throws FinderException;
    public <VALUE_TYPE> Collection<VALUE_TYPE> executeValueQL(String queryString, Class<VALUE_TYPE> valueType, Object[] positionalParams)
            throws FinderException;
    public Collection<LOCAL> executeLocalQL(String queryString, Object[] positionalParams)
            throws FinderException;
    public LOCAL findByPrimaryKey(ID pk) throws ObjectNotFoundException;
    public LOCAL executeSingleLocalQuery(Query query) throws FinderException;
    public Collection<LOCAL> executeLocalsQuery(Query query) throws FinderException;
    /**
     * Unlike the other query methods, this one declares no FinderException, so its failures can
     * only surface as unchecked exceptions.
     */
    public <VALUE_TYPE> Collection<VALUE_TYPE> executeValuesQuery(Query query, Class<VALUE_TYPE> valueType);
    public <VALUE_TYPE> VALUE_TYPE executeSingleValueQuery(Query query, Class<VALUE_TYPE> valueType)
            throws FinderException;
}
