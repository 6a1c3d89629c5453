/*
 * Adds a listing of customizations for one domain id and an update that takes a whole collection.
 */
package com.syratec.datamodel.dao.interfaces.customer;

import com.syratec.datamodel.dao.interfaces.AbstractDao;
import com.syratec.datamodel.dao.interfaces.RequiresTransaction;
import com.syratec.datamodel.entities.customer.WebCustomization;

import java.util.Collection;

public interface WebCustomizationDao extends AbstractDao<WebCustomization, Long>
{
    @RequiresTransaction
    Collection<WebCustomization> getAll(long domainId);
    /**
     * Overloads the inherited single-entity update with a version that takes a collection.
     */
    @RequiresTransaction
    void update(Collection<WebCustomization> customizations);
}
