/*
 * Reads the QCBBackup rows of one campaign, capped at the first 1000 results, and deletes a single
 * row by id by loading it into the session and then deleting it.
 */
package com.syratec.datamodel.dao.impl.customer;

import com.syratec.datamodel.dao.impl.AbstractDaoImpl;
import com.syratec.datamodel.dao.interfaces.customer.QCBBackupDao;
import com.syratec.datamodel.entities.customer.QCBBackup;

import java.util.Collection;

public class QCBBackupDaoImpl extends AbstractDaoImpl<QCBBackup, Long> implements QCBBackupDao {

    @Override
    public Collection<QCBBackup> findByCampaignId(final long campaignId) {
        return getSession()
                .getNamedQuery("QCBBackup.findByCampaignId")
                .setFirstResult(0)
                .setMaxResults(1000)
                .setLong("campaignId", campaignId)
                .list();
    }

    @Override
    public void deleteById(final long id) {
        // Hibernate's load may return an uninitialized proxy without querying, so a missing id
        // surfaces only when the delete touches it.
        final Object qcbBackup = getSession().load(QCBBackup.class, id);
        getSession().delete(qcbBackup);
    }
}
