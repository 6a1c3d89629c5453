/*
 * Handles ownership records for IVR scripts, answering the base-class hooks with named Hibernate
 * queries. Its deletion loads the record by composite key and logs a warning, rather than
 * throwing, when no record exists.
 */
package com.syratec.datamodel.dao.impl.customer.ownership;

import com.syratec.datamodel.entities.customer.IvrScript;
import com.syratec.datamodel.entities.customer.ObjectEmbeddedId;
import com.syratec.datamodel.entities.customer.ownership.IvrScriptOwnership;

import java.util.List;

import javax.ejb.FinderException;

import org.hibernate.Query;
import org.jboss.logging.Logger;

public class IvrScriptOwnershipDaoImpl extends AbstractOwnershipDaoImpl<IvrScript, IvrScriptOwnership> {

    private final static Logger LOG = Logger.getLogger(IvrScriptOwnershipDaoImpl.class.getSimpleName());

    @Override
    public void deleteByEntityId(long entityId) throws FinderException {
        // Builds the composite key directly from the script id instead of running the lookup query
        // used by the base class.
        ObjectEmbeddedId embeddedId = new ObjectEmbeddedId();
        embeddedId.setObjectId(entityId);
        // object type of IVR scripts
        embeddedId.setObjectType(1);
        try {
            // Hibernate's Session.load can return an uninitialized proxy, so a missing row may
            // surface only when the proxy is used during delete. Either way the catch below logs
            // it, and FinderException is never thrown from this method.
            IvrScriptOwnership scriptOwnership = (IvrScriptOwnership) getSession().load(IvrScriptOwnership.class, embeddedId);
            delete(scriptOwnership);
        } catch (org.hibernate.ObjectNotFoundException e) {
            LOG.warn("Failed to delete IVR ownership with script id " + entityId);
        }
    }

    @Override
    protected List<IvrScriptOwnership> findOwnershipsByDomainId(long domainId) {
        Query query = getSession().getNamedQuery("IvrScriptOwnership.findScriptOwnershipsByDomainId");
        query.setParameter("domainId", domainId);
        // The raw list from the named query is returned as a typed list without a per-element
        // check.
        return query.list();
    }

    @Override
    protected IvrScriptOwnership getOwnershipByEntityId(long ivrScriptId) {
        Query query = getSession().getNamedQuery("IvrScriptOwnership.findScriptOwnershipByIvrScriptId");
        query.setParameter("ivrScriptID", ivrScriptId);
        // Hibernate's uniqueResult gives null when no row matches, which the base create relies
        // on, and throws if more than one row matches.
        return (IvrScriptOwnership) query.uniqueResult();
    }

    @Override
    protected IvrScript createEntity(long objectId) {
        // Builds a script instance from the id only, used just to link the ownership to its
        // script.
        return new IvrScript(objectId);
    }

    @Override
    protected IvrScriptOwnership createOwnership() {
        return new IvrScriptOwnership();
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }
}
