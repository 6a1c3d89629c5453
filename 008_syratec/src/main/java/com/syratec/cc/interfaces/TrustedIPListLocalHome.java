/*
 * Creates, looks up and removes trusted IP lists by domain id; the lookup declares
 * ObjectNotFoundException.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import javax.ejb.ObjectNotFoundException;

public interface TrustedIPListLocalHome extends EntityHome<Long> {

    TrustedIPListLocal create(Long domainId);

    TrustedIPListLocal findByDomainId(Long domainId) throws ObjectNotFoundException;

    void removeByDomainId(Long domainId);
}
