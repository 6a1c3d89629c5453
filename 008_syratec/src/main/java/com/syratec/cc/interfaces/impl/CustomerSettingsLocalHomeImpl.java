/*
 * Home for per-domain customer settings, in which the domain id itself is the primary key. create
 * copies the domain id and each non-null credential set into a new entity and persists it,
 * wrapping each set in a FileTransferCredentials built with the current session. findByDomainId
 * builds a handle straight from the domain id without running a query.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.CustomerSettingsLocal;
import com.syratec.cc.interfaces.CustomerSettingsLocalHome;
import com.syratec.cc.interfaces.CustomerSettingsValue;
import com.syratec.datamodel.entities.customer.CustomerSettings;
import com.syratec.datamodel.entities.customer.FileTransferCredentials;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public class CustomerSettingsLocalHomeImpl extends EntityHomeObject<CustomerSettings, CustomerSettingsLocal, CustomerSettingsLocalImpl, Long> implements CustomerSettingsLocalHome {

    private CustomerSettingsLocal createLocalObject(Long primaryKey) {
        return EntityLocalObject.createLocalObject(CustomerSettingsLocalImpl.class, getPartitionId(), primaryKey);
    }

    @Override
    public CustomerSettingsLocal findByDomainId(Long domainId) throws FinderException {
        // No query runs here, so an unknown domain is not detected at this point; a handle is
        // returned for any id passed in.
        return createLocalObject(domainId);
    }

    @Override
    public CustomerSettingsLocal create(CustomerSettingsValue value) throws CreateException {
        CustomerSettings entity = new CustomerSettings();
        entity.setDomainId(value.getDomainId());
        // Credentials that are null in the value are skipped, so the entity is persisted without
        // that holder.
        if( value.getRecordingsCredentials() != null)
            entity.setRecordingsCredentials(new FileTransferCredentials(value.getDomainId(), value.getRecordingsCredentials(), getCurrentSession()));
        if( value.getReportsCredentials() != null)
            entity.setReportsCredentials(new FileTransferCredentials(value.getDomainId(), value.getReportsCredentials(), getCurrentSession()));
        getCurrentSession().persist(entity);
        // The handle uses the domain id from the value as its key, not an id generated by persist.
        return createLocalObject(value.getDomainId());
    }

}
