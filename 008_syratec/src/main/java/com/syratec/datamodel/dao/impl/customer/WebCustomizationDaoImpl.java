/*
 * Reads the WebCustomization entries of one domain through a named query and writes a batch of
 * them back by merging each one into the session of a fixed, non-null partition.
 */
package com.syratec.datamodel.dao.impl.customer;

import com.syratec.datamodel.dao.impl.AbstractDaoImpl;
import com.syratec.datamodel.dao.interfaces.customer.WebCustomizationDao;
import com.syratec.datamodel.entities.customer.WebCustomization;
import com.syratec.util.CastUtils;
import com.google.common.base.Preconditions;

import java.util.Collection;

public class WebCustomizationDaoImpl extends AbstractDaoImpl<WebCustomization, Long> implements WebCustomizationDao {

    public WebCustomizationDaoImpl() {
        super(WebCustomization.class);
    }

    public static WebCustomizationDao create(final Long partitionId) {
        // A null partition fails here immediately instead of later in getSession.
        Preconditions.checkNotNull(partitionId);
        return create(WebCustomizationDao.class, WebCustomizationDaoImpl.class, partitionId);
    }

    @Override
    public Collection<WebCustomization> getAll(final long domainId) {
        return CastUtils.cast(
                getSession()
                        .getNamedQuery("WebCustomization.findByDomainId")
                        .setParameter("domainId", domainId)
                        .list()
        );
    }

    @Override
    public void update(final Collection<WebCustomization> values) {
        for (final WebCustomization value : values) {
            // Hibernate's merge copies each value's state onto the session's persistent instance,
            // so the objects passed in are not themselves attached to the session.
            getSession().merge(value);
        }
    }
}
