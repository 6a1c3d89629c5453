/*
 * Home interface for domain settings entities. It creates a record for a domain id and, by domain
 * id, finds the record, its raw settings string or its parsed DomainConfig, throwing
 * ObjectNotFoundException when none is found.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.utils.DomainConfig;
import com.syratec.datamodel.EntityHome;
import com.syratec.util.XMLConfig;

import javax.ejb.ObjectNotFoundException;

public interface DomainSettingsLocalHome extends EntityHome<Long> {
    DomainSettingsLocal create(long domainId);

    DomainSettingsLocal findByDomainId(long domainId) throws ObjectNotFoundException;

    String getSettings(long domainId) throws ObjectNotFoundException;

    DomainConfig getDomainConfig(long domainId)
            throws ObjectNotFoundException, XMLConfig.XMLConfigException;
}
