/*
 * Builds Kafka publishers for one organization. Their settings are supplied as method references,
 * so each call re-reads cluster and account state. Every cluster-backed supplier looks up the
 * messaging cluster for the provider. If that cluster is missing, it falls back to an empty value:
 * empty broker string, empty properties or empty schema registry URL. The enabled check reads an
 * account flag for the organization. It reports false when the domain cannot be found.
 */
package com.syratec.dataservices.publisher;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.ClusterMemberLocal;
import com.syratec.inf.interfaces.ClusterRole;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.FlagsUtil;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.concurrent.ThreadFactory;

import javax.ejb.FinderException;

import lombok.Builder;
import org.jboss.logging.Logger;

class KafkaDataservicesPublisherFactory<T> {

    private final Logger logger;
    private final long dataCenterId;
    private final long providerId;
    private final long orgId;
    private final String subsystemName;
    private final F9ThreadFactory threadFactory;
    private final String threadGroupName;

    @Builder
    KafkaDataservicesPublisherFactory(Logger logger, long dataCenterId, long providerId, long orgId, String subsystemName,
                                      F9ThreadFactory threadFactory, String threadGroupName) {
        this.logger = logger;
        this.dataCenterId = dataCenterId;
        this.providerId = providerId;
        this.orgId = orgId;
        this.subsystemName = subsystemName;
        this.threadFactory = threadFactory;
        this.threadGroupName = threadGroupName;
    }

    /**
     * Each call creates a fresh thread factory and publisher. The suppliers are bound to this
     * factory, so they keep using its ids.
     */
    public KafkaDataservicesPublisher<T> newPublisher() {
        return KafkaDataservicesPublisher.<T>newInstance()
                .setOrgId(orgId)
                .setPublishThreadFactory(newThreadFactory(threadGroupName))
                .setEnabledCheckSupplier(this::isEnabled)
                .setBootstrapServersSupplier(this::getBootstrapServers)
                .setProducerPropertiesSupplier(this::getProducerProperties)
                .setSchemaRegistryUrlSupplier(this::getSchemaRegistryUrl)
                .build();
    }

    /**
     * Joins the enabled members of the current data center as host:port pairs separated by commas.
     * The LinkedHashSet drops duplicates and keeps first-seen order. Members a:9092, b:9092,
     * a:9092 give "a:9092,b:9092". With no cluster, the result is "".
     */
    String getBootstrapServers() {
        final ClusterLocal kafkaCluster = getKafkaClusterLocal();
        if (kafkaCluster == null) {
            return "";
        }
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            final Collection<String> brokers = new LinkedHashSet<>();
            Collection<ClusterMemberLocal> members = CollectionDecorator.genericsCast(kafkaCluster.getEnabledMembers(dataCenterId));
            for (ClusterMemberLocal cm : members) {
                brokers.add(cm.getHost() + ":" + cm.getPort());
            }
            // Commit runs before the string is returned. If the loop throws, the commit is skipped
            // and the try-with-resources still closes the transaction.
            tx.commit();
            return String.join(",", brokers);
        }
    }

    /**
     * Properties are selected by this factory's subsystem name and data center. A missing cluster
     * yields an empty Properties.
     */
    Properties getProducerProperties() {
        final ClusterLocal kafkaCluster = getKafkaClusterLocal();
        if (kafkaCluster != null) {
            return kafkaCluster.getClusterProperties(this.subsystemName, dataCenterId);
        }
        return new Properties();
    }

    String getSchemaRegistryUrl() {
        final ClusterLocal kafkaCluster = getKafkaClusterLocal();
        return kafkaCluster != null
                ? kafkaCluster.getDsMessagingSchemaRegistryUrl()
                : "";
    }

    /**
     * The domain is looked up on every call, so flag changes take effect without rebuilding the
     * publisher. A FinderException is logged and treated as disabled.
     */
    boolean isEnabled() {
        DomainLocal domainLocal;
        try {
            domainLocal = LocalHomes.getDomainHome(false)
                    .findById(orgId);
        } catch (FinderException ex) {
            logger.error("Domain not found", ex);
            return false;
        }
        long flags = domainLocal.getPartition()
                .getAccount()
                .getExtents()
                .getFlags();
        // account flag bit that turns on dataservices messaging
        return FlagsUtil.isSet(flags, 58);
    }

    /**
     * Delegates to the injected thread factory with the group name, a "Thread-" prefix and the
     * class loader of KafkaDataservicesPublisher.
     */
    private ThreadFactory newThreadFactory(String threadGroupName) {
        return threadFactory.newThreadFactory(threadGroupName, "Thread-", KafkaDataservicesPublisher.class.getClassLoader());
    }

    /**
     * Finds the cluster with the messaging role for this provider. If none is found it logs and
     * returns null, and every caller above treats null as no cluster.
     */
    private ClusterLocal getKafkaClusterLocal() {
        try {
            return LocalHomes
                    .getClusterHome(false)
                    .getByClusterRoleAndProviderId(ClusterRole.DS_MESSAGING, providerId);
        } catch (FinderException ex) {
            logger.error("Kafka cluster not found", ex);
            return null;
        }
    }
}
