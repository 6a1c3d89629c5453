/*
 * Home interface for user profile entities within a domain: it creates one from a domain id and
 * full value, finds profiles by name, id or user group, lists full values per domain and removes
 * all of a domain's profiles. The single-entity finders declare ObjectNotFoundException for when
 * no profile matches.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.Collection;

import javax.ejb.ObjectNotFoundException;

public interface UserProfileLocalHome extends EntityHome<Long> {

    UserProfileLocal create(final Long domainId, final UserProfileFullValue userProfileFullValue);

    UserProfileLocal findByNameDomainId(final String name,
                                final Long domainId) throws ObjectNotFoundException;

    UserProfileLocal findByIdDomainId(final Long id,
                                final Long domainId) throws ObjectNotFoundException;

    Collection<UserProfileFullValue> findValuesByDomainId(final Long domainId);

    UserProfileLocal findByPrimaryKey(final Long id) throws ObjectNotFoundException;

    void removeByDomainId(Long domainId);

    Collection<UserProfileLocal> getByUserGroupId(long userGroupId);

}
