/*
 * Assembles a DomainCloudEnv for a domain from its cloud environment and the matching cloud
 * client. The lookup runs inside a transaction taken from an injectable supplier. Lookup failures
 * are logged, and whatever was already set on the builder is still built and returned.
 */
package com.syratec.inf.utils;

import com.syratec.cc.interfaces.DomainCloudEnv;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.CloudClientLocal;
import com.syratec.inf.interfaces.CloudEnvLocal;
import com.syratec.inf.interfaces.DomainLocal;

import java.util.function.Supplier;

import javax.ejb.FinderException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DomainCloudEnvUtil {
    private static final Logger log = LoggerFactory.getLogger(DomainCloudEnvUtil.class);
    /**
     * Shared instance that uses the default joinable transaction.
     */
    public static final DomainCloudEnvUtil INSTANCE = new DomainCloudEnvUtil();
    private final Supplier<Transaction> transactionSupplier;

    public DomainCloudEnvUtil() {
        this(TransactionUtils::beginJoinableTransaction);
    }

    /**
     * With no cloud environment, an empty builder is built. If the client lookup by clientTypeId
     * and environment id fails, the hosts and environment id are already set but the client fields
     * are not. Runtime errors are logged instead of thrown.
     */
    public DomainCloudEnv getDomainCloudEnvByDomainLocal(DomainLocal domainLocal, long clientTypeId) {
        DomainCloudEnv.DomainCloudEnvBuilder builder = DomainCloudEnv.builder();
        try (Transaction t = transactionSupplier.get()) {
            CloudEnvLocal cloudEnvLocal = domainLocal.getCloudEnv();
            if (cloudEnvLocal != null) {
                builder.cloudAuthHost(cloudEnvLocal.getAuthUri())
                        .serviceBaseHost(cloudEnvLocal.getServiceUri())
                        .cloudEnvId(cloudEnvLocal.getId());
                CloudClientLocal cloudClientLocal = LocalHomes.getCloudClientLocalHome(false).findByClientTypeIdAndCloudEnvId(clientTypeId, cloudEnvLocal.getId());
                builder.clientId(cloudClientLocal.getClientId()).clientSecret(cloudClientLocal.getClientSecret()).cloudClientId(cloudClientLocal.getId());
            }
        } catch (FinderException e) {
            log.warn("Can't get CloudClientLocal", e);
        } catch (RuntimeException e) {
            log.error("Can't get DomainCloudEnv", e);
        }
        return builder.build();
    }

    /**
     * Each call to getDomainCloudEnvByDomainLocal takes a new transaction from this supplier and
     * closes it without calling commit.
     */
    public DomainCloudEnvUtil(Supplier<Transaction> transactionSupplier) {
        this.transactionSupplier = transactionSupplier;
    }
}
