/*
 * Home interface that finds a domain's customer settings entity or creates one from a value.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface CustomerSettingsLocalHome extends EntityHome<Long> {

  CustomerSettingsLocal findByDomainId(Long domainId) throws FinderException;

  CustomerSettingsLocal create(CustomerSettingsValue value) throws CreateException;
}
