/*
 * Manages a domain's IVR scripts: creation, updates, bulk removal and several lookups that return
 * value objects, local handles or bare ids. create and update both copy an IvrScriptValue into the
 * entity and then attach its backup through the session. update also replaces the script's auth
 * profile links from the given dependencies. Value lookups load full entities and convert each
 * with getIvrScriptValue, while handle lookups wrap ids in IvrScriptLocalImpl for this home's
 * partition. A missing script in findByName or update ends in ObjectNotFoundException.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.IvrScriptLocal;
import com.syratec.cc.interfaces.IvrScriptLocalHome;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.datamodel.entities.customer.AuthProfile;
import com.syratec.datamodel.entities.customer.IvrScript;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.util.CastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class IvrScriptLocalHomeImpl extends EntityHomeObject<IvrScript, IvrScriptLocal, IvrScriptLocalImpl, Long>
        implements IvrScriptLocalHome {

    private IvrScriptLocal createLocalObject(Long primaryKey) {
        return EntityLocalObject.createLocalObject(IvrScriptLocalImpl.class, getPartitionId(),
                primaryKey);
    }

    @Override
    public IvrScriptLocal create(Long domainId, IvrScriptValue value) {
        IvrScript entity = new IvrScript();

        // The value is copied before persist with a null session, unlike update, which passes the
        // current session.
        entity.setIvrScriptValue(null, value);
        entity.setDomainId(domainId);
        final Session session = getCurrentSession();
        session.persist(entity);
        // Order matters here: setBackup receives the session and works on an entity that has
        // already been persisted.
        entity.setBackup(session, value.getBackup());
        return createLocalObject(entity.getId());
    }

    @Override
    public Collection<IvrScriptValue> findValuesByDomainId(Long domainId) {
        List<?> results =
                getNamedQuery("IvrScript.findByDomainId")
                        .setParameter("domainId", domainId)
                        .list();
        List<IvrScriptValue> values = new ArrayList<IvrScriptValue>(results.size());
        for (Iterator<?> it = results.iterator(); it.hasNext(); ) {
            IvrScript e = (IvrScript) it.next();
            values.add(e.getIvrScriptValue());
        }
        return values;
    }

    @Override
    public IvrScriptLocal findByName(Long domainId, String name) throws FinderException {
        Long id = (Long) getNamedQuery("IvrScript.findIdByDomainIdName")
                .setParameter("domainId", domainId)
                .setParameter("name", name)
                .uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find IvrScript by domainId " + domainId + " and name '" + name + "'");
        }
        return createLocalObject(id);
    }

    @Override
    public void update(Long domainId, IvrScriptValue value, UsedDependencies dependencies) throws FinderException {
        // The result is cast to IvrScript, so this query yields the entity itself, matched on both
        // the value's id and the domain; a script from another domain is not found.
        IvrScript entity = (IvrScript) getNamedQuery("IvrScript.findIdByIdDomainId")
                .setParameter("id", value.getId())
                .setParameter("domainId", domainId)
                .uniqueResult();
        if (entity == null) {
            throw new ObjectNotFoundException("Unable to find IvrScript by domainId " + domainId + " and ID " +
                    value.getId());
        }
        entity.setIvrScriptValue(getCurrentSession(), value);
        // Each auth profile id becomes a new AuthProfile with only its id set, and the set is
        // handed to setAuthProfiles; an empty id list gives an empty set.
        final Set<AuthProfile> authProfiles = dependencies.getAuthProfileIds().stream().map(ap -> {
            AuthProfile authProfile = new AuthProfile();
            authProfile.setId(ap);
            return authProfile;
        }).collect(Collectors.toSet());
        entity.setAuthProfiles(authProfiles);
        // The backup is set last, after the value and the auth profile links, using the same
        // current session.
        entity.setBackup(getCurrentSession(), value.getBackup());
    }

    @Override
    public void removeByDomainId(Long domainId) {
        // Scripts are loaded and deleted one by one through the session rather than by a bulk
        // delete, so Hibernate's per-entity delete handling runs for each script.
        List<?> results = getNamedQuery("IvrScript.findByDomainId").setParameter("domainId", domainId).list();
        final Session session = getCurrentSession();
        for (Iterator<?> it = results.iterator(); it.hasNext(); ) {
            IvrScript e = (IvrScript) it.next();
            session.delete(e);
        }
    }

    @Override
    public Collection<IvrScriptLocal> findIvrScriptsNeedVersionUpdate(Long domainId) throws FinderException {
        // Only the id of each loaded entity is kept, and each id becomes a fresh local handle.
        List<?> results = getNamedQuery("IvrScript.selectScriptsNeedVersionUpdate")
                .setParameter("domainId", domainId)
                .list();
        List<IvrScriptLocal> locals = new ArrayList<IvrScriptLocal>(results.size());
        for (Iterator<?> it = results.iterator(); it.hasNext(); ) {
            IvrScript e = (IvrScript) it.next();
            locals.add(createLocalObject(e.getId()));
        }
        return locals;
    }

    @Override
    public Collection<Long> findScriptIdsUsingAuthProfile(Long authProfileId, Long domainId) {
        // CastUtils.cast turns the untyped query list into the declared Long collection, so the
        // named query must select ids.
        return CastUtils.cast(
                getNamedQuery("IvrScript.findScriptNamesUsingAuthProfileWithId")
                .setParameter("authProfileId", authProfileId)
                .setParameter("domainId", domainId)
                .list()
        );
    }

    @Override
    public List<Long> findIdsByDomainId(Long domainId) {
        // Returns ids for the whole domain without building handles or value objects.
        return CastUtils.cast(getNamedQuery("IvrScript.findIdsByDomainId").setParameter("domainId", domainId).list());
    }

    @Override
    public Collection<IvrScriptValue> findValuesByDomainIdAndIdRange(Long domainId, Long minId, Long maxId) {
        // Same conversion as findValuesByDomainId, limited by the named query to ids between minId
        // and maxId within the domain.
        List<?> results =
                getNamedQuery("IvrScript.findByDomainIdAndIdsRange")
                        .setParameter("minId", minId)
                        .setParameter("maxId", maxId)
                        .setParameter("domainId", domainId)
                        .list();
        List<IvrScriptValue> values = new ArrayList<IvrScriptValue>(results.size());
        for (Iterator<?> it = results.iterator(); it.hasNext(); ) {
            IvrScript e = (IvrScript) it.next();
            values.add(e.getIvrScriptValue());
        }
        return values;
    }

}
