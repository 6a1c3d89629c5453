/*
 * Home interface for a domain's blacklisted password entities. It creates entries and finds them
 * by key, value or domain. It also counts entries per match type, removes all of a domain's
 * entries, and returns stored patterns or checks a password for an exact match.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;
import com.syratec.inf.interfaces.BlacklistedPasswordMatchType;
import com.syratec.inf.interfaces.BlacklistedPasswordValue;

import java.util.List;

import javax.ejb.ObjectNotFoundException;

public interface DomainBlacklistedPasswordLocalHome extends EntityHome<Long> {
    DomainBlacklistedPasswordLocal create(Long domainId, BlacklistedPasswordValue value);
    DomainBlacklistedPasswordLocal findByPrimaryKey(Long key) throws ObjectNotFoundException;
    DomainBlacklistedPasswordLocal findByValue(Long domainId, BlacklistedPasswordValue value);
    List<BlacklistedPasswordValue> findByDomainId(Long domainId);
    int countByMatchType(Long domainId, BlacklistedPasswordMatchType matchType);
    void removeByDomainId(Long domainId);
    List<String> getPatterns(Long domainId);
    boolean hasExactMatch(Long domainId, String password);
}
