/*
 * Gives domain-scoped access to AuthProfile entities through a transactional proxy bound to one
 * partition and one domain. The lookups here use named queries filtered by that domain, so a
 * profile from another domain is reported as not found. Creating a profile stamps the domain onto
 * it. Updating copies only the name, notes and auth config onto the stored entity before saving
 * it.
 */
package com.syratec.datamodel.dao.impl.customer;

import com.syratec.datamodel.dao.impl.AbstractDaoImpl;
import com.syratec.datamodel.dao.interfaces.customer.AuthProfileDao;
import com.syratec.datamodel.entities.customer.AuthProfile;
import com.syratec.util.CastUtils;
import com.google.common.base.Preconditions;

import java.util.Collection;

public class AuthProfileDaoImpl extends AbstractDaoImpl<AuthProfile, Long> implements AuthProfileDao {

    private final Long domainId;

    /**
     * This constructor implicitly runs the superclass no-arg constructor, which derives
     * AuthProfile as pojoClass from the generic superclass.
     */
    protected AuthProfileDaoImpl(Long domainId) {
        this.domainId = domainId;
    }

    public static AuthProfileDao create(Long partitionId, Long domainId) {
        Preconditions.checkNotNull(partitionId, "partitionId");
        Preconditions.checkNotNull(domainId, "domainId");
        // A supplier lambda is passed because the class has no no-arg constructor, which the
        // daoClass::newInstance path would need.
        return create(AuthProfileDao.class, AuthProfileDaoImpl.class, partitionId, () -> new AuthProfileDaoImpl(domainId));
    }

    @Override
    public Collection<AuthProfile> findAllInDomain() {
        return CastUtils.cast(getSession()
                .getNamedQuery("AuthProfile.findByDomainId")
                .setParameter("domainId", domainId)
                .list());
    }

    @Override
    public void deleteById(Long id) throws ObjectNotFoundException {
        Preconditions.checkNotNull(id, "id");
        AuthProfile toDelete = findByIdInDomain(id);
        delete(toDelete);
    }

    @Override
    public Long create(AuthProfile authProfile) {
        Preconditions.checkNotNull(authProfile, "authProfileValue");
        // Any domain the caller set is overwritten, so a profile is always created in this DAO's
        // domain.
        authProfile.setDomainId(domainId);
        return save(authProfile);
    }

    @Override
    public void update(AuthProfile authProfile) {
        Preconditions.checkNotNull(authProfile, "authProfile");
        Preconditions.checkNotNull(authProfile.getId(), "authProfile.getId()");
        // Loading through the domain filter makes an id from another domain fail instead of being
        // overwritten; the checked not-found exception is wrapped as unchecked because update
        // declares none.
        try {
            AuthProfile existingEntity = findByIdInDomain(authProfile.getId());
            fillForUpdate(existingEntity, authProfile);
            saveOrUpdate(existingEntity);
        } catch (ObjectNotFoundException e) {
            throw new DaoRuntimeException(e);
        }
    }

    private void fillForUpdate(AuthProfile existing, AuthProfile updated) {
        existing.setName(updated.getName());
        existing.setNotes(updated.getNotes());
        existing.setAuthCfg(updated.getAuthCfg());
        // The incoming object's domain id is never copied; the stored entity keeps this DAO's
        // domain.
        existing.setDomainId(domainId);
    }

    private AuthProfile findByIdInDomain(Long id) throws ObjectNotFoundException {
        AuthProfile authProfile = CastUtils.cast(getSession()
                .getNamedQuery("AuthProfile.findByIdDomainId")
                .setParameter("domainId", domainId)
                .setParameter("id", id)
                .uniqueResult());

        if (authProfile == null) {
            throw new ObjectNotFoundException("Unable to find AuthProfile by ID " + id + " and domainId " + domainId);
        }

        return authProfile;
    }
}
