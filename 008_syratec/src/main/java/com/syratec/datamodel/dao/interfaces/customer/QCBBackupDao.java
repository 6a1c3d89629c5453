/*
 * Adds a lookup of backups by campaign id and a deletion by primitive id to the generic DAO;
 * neither declares a checked exception.
 */
package com.syratec.datamodel.dao.interfaces.customer;

import com.syratec.datamodel.dao.interfaces.AbstractDao;
import com.syratec.datamodel.dao.interfaces.RequiresTransaction;
import com.syratec.datamodel.entities.customer.QCBBackup;

import java.util.Collection;

public interface QCBBackupDao extends AbstractDao<QCBBackup, Long>
{
    @RequiresTransaction
    Collection<QCBBackup> findByCampaignId(long campaignId);

    @RequiresTransaction
    void deleteById(long id);
}
