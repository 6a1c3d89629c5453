/*
 * Declares the local home for user entities keyed by Long ids: creation from a partition, domain,
 * value and password; finders that return UserLocal objects; and queries that return UserValue,
 * key-value, id or extension collections, mostly scoped by a domain id. Every single-object lookup
 * declares ObjectNotFoundException for a miss.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.UserGroupKeyValue;
import com.syratec.datamodel.EntityHome;
import com.syratec.inf.SecureValue;

import java.util.Collection;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.ObjectNotFoundException;

public interface UserLocalHome extends EntityHome<Long>
{
    /**
     * Creation failure surfaces as CreateException, and the password travels as a SecureValue
     * apart from the UserValue.
     */
    UserLocal create(Long partitionId, Long domainId, UserValue value, SecureValue password) throws CreateException;

    UserLocal findByPrimaryKey(Long id) throws ObjectNotFoundException;
    /**
     * The boolean chooses whether the user's group is retrieved together with the user.
     */
    UserLocal findByName(String name, Long domainId, boolean retrieveUserGroup) throws ObjectNotFoundException;
    UserLocal findByExtension(String extension, Long domainId, boolean retrieveUserGroup) throws ObjectNotFoundException;

    Collection<UserLocal> findByDomainId(Long domainId, boolean retrieveUserGroup);
    Collection<UserLocal> findByDomainIdAndUserIds(Long cctenantid, Collection<Long> userIds);
    UserLocal findById(Long userId, Long cctenantid, boolean retrieveUserGroup) throws ObjectNotFoundException;

    UserLocal getByPasswordResetRequestHash(String hash, Long cctenantid) throws ObjectNotFoundException;

    Collection<UserValue> getValuesByDomainId(Long domainId);
    Collection<UserValue> getValuesByDomainIdAndProfileId(Long domainId, Long profileId);
    Collection<UserValue> getValuesByDomainIdAndUserIds(Long domainId, Collection<Long> userIds);
    UserValue getValueById(Long userId, Long domainId) throws ObjectNotFoundException;

    Collection<String> getExtensionsByDomainId(Long domainId);
    Collection<UserKeyValue> getValuesByExtension(Long domainId, String extension);
    /**
     * The two ints bound extension length, and the result holds the ids of the users it reports.
     */
    Collection<Long> getUserIdsWithOutOfRangeExtension(Long domainId, int minExtLen, int maxExtLen);
    Collection<UserKeyValue> getOtherValuesByExtension(Long userId, Long domainId, String extension);

    int getTotalUsers(Long domainId);
    void removeByDomainId(Long domainId);

    Collection<Long> getUserProfileRoleIds(Long userId, Long domainId) throws ObjectNotFoundException;
    Collection<RoleValue> getUserProfileRoleValues(Long userId, Long domainId) throws ObjectNotFoundException;

    Collection<UserGroupKeyValue> getUserGroupValues(Long userId) throws ObjectNotFoundException;

    /**
     * The map is keyed by DNIS id, with user ids as values.
     */
    Map<Long, Long> getDNISIdToUserIdMap(Long cctenantId);
}
