/*
 * Creates and looks up per-domain settings, which are stored as an XML string on a DomainSettings
 * entity. create seeds that string from a DomainConfig built with null. The find methods query by
 * entity id using the domain id, which matches create building the entity from the domain id.
 * getDomainConfig parses the stored XML back into a DomainConfig.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.DomainSettingsLocalHome;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.datamodel.entities.customer.DomainSettings;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.util.XMLConfig;

import javax.ejb.EJBException;
import javax.ejb.ObjectNotFoundException;

public class DomainSettingsLocalHomeImpl extends EntityHomeObject<DomainSettings, DomainSettingsLocal, DomainSettingsLocalImpl, Long>
    implements DomainSettingsLocalHome
{

    private DomainSettingsLocal createLocalObject(Long primaryKey) {
        return EntityLocalObject.createLocalObject(DomainSettingsLocalImpl.class, getPartitionId(), primaryKey);
    }

    @Override
    public DomainSettingsLocal create(long domainId) {
        DomainSettings entity = new DomainSettings(domainId);
        try {
            // The initial XML comes from a DomainConfig constructed with null. Its
            // XMLConfigException is wrapped in an unchecked EJBException, so create declares no
            // checked exception.
            entity.setSettings(new DomainConfig(null).getXML());
        } catch (XMLConfig.XMLConfigException e) {
            throw new EJBException(e);
        }
        getCurrentSession().persist(entity);
        return createLocalObject(entity.getId());
    }

    /**
     * A missing row is turned into ObjectNotFoundException here, so every public finder fails the
     * same way instead of returning null.
     */
    private DomainSettings findById(long domainId) throws ObjectNotFoundException {
        DomainSettings e = (DomainSettings) getNamedQuery("DomainSettings.findById")
                .setParameter("id", domainId)
                .uniqueResult();
        if (e == null) {
            throw new ObjectNotFoundException("Unable to find DomainSettings by id " + domainId);
        }
        return e;
    }

    @Override
    public DomainSettingsLocal findByDomainId(long domainId) throws ObjectNotFoundException {
        DomainSettings result = findById(domainId);
        return createLocalObject(result.getId());
    }

    @Override
    public String getSettings(long domainId) throws ObjectNotFoundException {
        return findById(domainId).getSettings();
    }

    @Override
    public DomainConfig getDomainConfig(long domainId) throws ObjectNotFoundException, XMLConfig.XMLConfigException {
        DomainSettings entity = findById(domainId);
        // The settings are parsed again on every call, and malformed XML surfaces as
        // XMLConfigException.
        return new DomainConfig(entity.getSettings());
    }
}
