/*
 * Supplies, as a singleton, the names of the hosts that hold the geo-importer role for this
 * provider, reading them inside a joinable transaction on each call. selectName maps each host
 * entity to its name, and a finder failure is logged and rethrown unchecked.
 */
package com.syratec.cc.geo.service;

import com.syratec.cc.geo.common.MessageConstants;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.KnownException;
import com.syratec.util.CollectionDecorator;
import com.google.common.base.Function;
import com.google.common.base.Supplier;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;

import java.util.Collection;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Finds names of possible geo search service hosts.
 */
public enum GeoServiceHostNameSupplier implements Supplier<Collection<String>> {

    INSTANCE;

    private static final Logger logger = Logger.getLogger(GeoServiceHostNameSupplier.class);

    @Override
    public Collection<String> get() {
        // The finally block ends the transaction on every path; it is committed only after the
        // names have been copied out of the host entities.
        final Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            final Collection<HostLocal> hosts = CollectionDecorator.genericsCast(
                    LocalHomes.getHostHome(false)
                            .findByProviderIdAndRoleId(EJBUtils.getThisProviderId(), HostRole.GEO_IMPORTER.getDbPK()));

            // toList builds an ImmutableList eagerly, so every name is read before commit and the
            // returned collection does not change afterwards.
            final Collection<String> hostNames = FluentIterable.from(hosts)
                    .transform(selectName())
                    .toList();

            tx.commit();
            return hostNames;

        } catch (FinderException e) {
            final String description = MessageConstants.cannotFindHostsWithRole("geo-importer");
            logger.error(description, e);
            // Throwables.propagate always throws: it rethrows the KnownException as is if it is
            // unchecked, and otherwise wraps it in a RuntimeException.
            throw Throwables.propagate(KnownException.createFmt(description));
        } finally {
            tx.end();
        }
    }

    private static Function<HostLocal, String> selectName() {
        return new Function<HostLocal, String>() {
            @Override
            public String apply(HostLocal hostLocal) {
                return hostLocal.getName();
            }
        };
    }

}
