/*
 * Reads and edits, for one domain in one partition, which unified communications are enabled and
 * the values stored for their fields. The catalogue of unified communications and their field
 * definitions comes from an EJB local home inside a Transaction. Per-domain data comes from
 * Hibernate named queries inside a SessionTransaction opened for partitionId: config rows mark a
 * communication as enabled, and value entities hold field values. Read results are merged into
 * UnifiedCommunication objects by the static convert helpers. Both write methods hold a
 * DependManager lock on DOMAIN_SETTINGS for their whole session and release it in finally.
 */
package com.syratec.cc.conf;

import com.syratec.cc.di.DependManager;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.UniComException;
import com.syratec.cc.interfaces.UnifiedCommunication;
import com.syratec.cc.interfaces.UnifiedCommunicationField;
import com.syratec.cc.interfaces.UnifiedCommunicationFieldValue;
import com.syratec.datamodel.SessionTransaction;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.entities.customer.DomainSettings;
import com.syratec.datamodel.entities.customer.UnifiedCommunicationConfig;
import com.syratec.datamodel.entities.customer.UnifiedCommunicationFieldValueEntity;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.UnifiedCommunicationFieldLocal;
import com.syratec.inf.interfaces.UnifiedCommunicationLocal;
import com.syratec.inf.interfaces.UnifiedCommunicationLocalHome;
import com.syratec.util.Pair;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ejb.FinderException;

import lombok.NonNull;

import org.hibernate.Query;
import org.hibernate.Session;
import org.jboss.logging.Logger;

public class UnifiedCommunicationsManager {

    private static final Logger LOG = Logger.getLogger(UnifiedCommunicationsManager.class);

    private final long domainId;
    private final long partitionId;
    private final DependManager dependManager;
    private final UnifiedCommunicationLocalHome unifiedCommunicationHome;
    /**
     * Opens the Transaction around local-home lookups; the next field opens a Hibernate session
     * transaction for a given partition id.
     */
    private final Supplier<Transaction> transactionFactory;
    private final Function<Long, SessionTransaction> sessionTransactionFactory;

    public UnifiedCommunicationsManager(long domainId, long partitionId, DependManager dependManager) {
        // Binds both factories to the two TransactionUtils.beginJoinableTransaction overloads and
        // uses the unified communication local home from LocalHomes.
        this(domainId, partitionId, dependManager, LocalHomes.getUnifiedCommunicationHome(false), TransactionUtils::beginJoinableTransaction,
             TransactionUtils::beginJoinableTransaction);
    }

    /**
     * Package-private so code in this package can supply its own home and transaction factories.
     */
    UnifiedCommunicationsManager(long domainId, long partitionId, DependManager dependManager,
                                        UnifiedCommunicationLocalHome unifiedCommunicationHome,
                                        Supplier<Transaction> transactionFactory,
                                        Function<Long, SessionTransaction> sessionTransactionFactory) {
        this.domainId = domainId;
        this.partitionId = partitionId;
        this.dependManager = dependManager;
        this.unifiedCommunicationHome = unifiedCommunicationHome;
        this.transactionFactory = transactionFactory;
        this.sessionTransactionFactory = sessionTransactionFactory;
    }

    /**
     * Two phases: the first collects the ids enabled for this domain, the second lists the whole
     * catalogue and flags each entry against that set.
     */
    public Collection<UnifiedCommunication> getUnifiedCommunications() {
        Set<Long> enabledUCIds;
        try (SessionTransaction t = sessionTransactionFactory.apply(partitionId)) {
            Query query = t.getSession()
                           .getNamedQuery("UnifiedCommunicationConfig.FIND_ID_BY_DOMAIN_ID")
                           .setParameter("domainId", domainId);
            // Copied into a set because convert performs one contains lookup per catalogue entry.
            enabledUCIds = new HashSet(query.list());
        }
        try (Transaction transaction = transactionFactory.get()) {
            Collection<UnifiedCommunicationLocal> uc = unifiedCommunicationHome.findAll();
            return uc.stream()
                     .map(i -> convert(i, enabledUCIds))
                     .collect(Collectors.toList());
        } catch (FinderException exception) {
            LOG.error("", exception);
            return new ArrayList<>();
        }
    }

    public UnifiedCommunication getUnifiedCommunication(@NonNull Long uniComId) throws UniComException {
        boolean isEnabled;
        try (SessionTransaction t = sessionTransactionFactory.apply(partitionId)) {
            Session session = t.getSession();
            // A communication counts as enabled exactly when a config row exists for this domain
            // and id.
            isEnabled = findUnifiedCommunicationConfig(uniComId, session) != null;
            t.commit();
        }
        try (Transaction tx = transactionFactory.get()) {
            UnifiedCommunicationLocal uniComById = unifiedCommunicationHome.findByPrimaryKey(uniComId);
            // A one-element or empty set lets the shared convert helper set the enabled flag.
            Set<Long> enabledUCIds = isEnabled ? ImmutableSet.of(uniComId) : ImmutableSet.of();
            UnifiedCommunication result = convert(uniComById, enabledUCIds);
            tx.commit();
            return result;
        } catch (FinderException exception) {
            // An unknown primary key surfaces as UniComNotFound rather than a FinderException.
            throw new UniComException.UniComNotFound(uniComId);
        }
    }

    public Pair<UnifiedCommunicationField, UnifiedCommunicationFieldValue> getUnifiedCommunicationsFieldValue(Long uniComId,
                                                                                                              Long fieldId) throws UniComException {
        // Reuses getUnifiedCommunication, so an unknown communication fails with UniComNotFound
        // before the field is looked up; the field must belong to that communication, otherwise
        // UniComFieldNotFound is thrown.
        UnifiedCommunication uniComById = getUnifiedCommunication(uniComId);
        UnifiedCommunicationField fieldById = uniComById.getFields()
                                                        .stream()
                                                        .filter(f -> Objects.equals(f.getId(), fieldId))
                                                        .findFirst()
                                                        .orElseThrow(() -> new UniComException.UniComFieldNotFound(uniComId, fieldId));
        UnifiedCommunicationFieldValue fieldValue;
        try (SessionTransaction tx = sessionTransactionFactory.apply(partitionId)) {
            Session session = tx.getSession();
            // uniqueResult gives null when the domain has no stored value and throws if the query
            // matches more than one row.
            UnifiedCommunicationFieldValueEntity fieldValueEntity = (UnifiedCommunicationFieldValueEntity) session
                .getNamedQuery("UnifiedCommunicationField.FIND_BY_DOMAIN_ID_UNIFIED_COMMUNICATION_FIELD_ID")
                .setParameter("domainId", domainId)
                .setParameter("unifiedCommunicationFieldId", fieldId)
                .uniqueResult();
            // The pair is still returned when no value is stored, with null as its second element.
            fieldValue = Optional.ofNullable(fieldValueEntity)
                                 .map(UnifiedCommunicationsManager::convert)
                                 .orElse(null);
            tx.commit();
        }
        return Pair.make(fieldById, fieldValue);
    }

    /**
     * Returns every stored field value of the domain, across all communications, without checking
     * whether those communications are enabled.
     */
    public Collection<UnifiedCommunicationFieldValue> getUnifiedCommunicationsFieldsValues() {
        try (SessionTransaction t = sessionTransactionFactory.apply(partitionId)) {
            Collection<UnifiedCommunicationFieldValueEntity> fields = t.getSession()
                                                                       .getNamedQuery("UnifiedCommunicationField.FIND_BY_DOMAIN_ID")
                                                                       .setParameter("domainId", domainId)
                                                                       .list();
            return fields.stream()
                         .map(c -> convert(c))
                         .collect(Collectors.toList());
        }
    }

    public void saveUnifiedCommunicationsFieldsValues(Collection<UnifiedCommunicationFieldValue> fields) {
        LOG.debug("saveUnifiedCommunicationsFieldsValues(): " + fields);
        // Serialises writers of domain settings through DependManager; the finally block releases
        // the lock even when the session work throws.
        Releasable lock = dependManager.lock(ObjectType.DOMAIN_SETTINGS, 14);
        try {
            try (SessionTransaction t = sessionTransactionFactory.apply(partitionId)) {
                Session session = t.getSession();
                // Hibernate's load returns a reference without necessarily querying; it only
                // serves as the owning DomainSettings of newly created value rows.
                DomainSettings domainSettingsEntity = (DomainSettings) session.load(DomainSettings.class, domainId);
                for (UnifiedCommunicationFieldValue field : fields) {
                    UnifiedCommunicationFieldValueEntity fieldValue = (UnifiedCommunicationFieldValueEntity) session
                        .getNamedQuery("UnifiedCommunicationField.FIND_BY_DOMAIN_ID_UNIFIED_COMMUNICATION_FIELD_ID")
                        .setParameter("domainId", domainId)
                        .setParameter("unifiedCommunicationFieldId", field.getUnifiedCommunicationFieldId())
                        .uniqueResult();
                    // Upsert keyed by domain and field id: an existing row gets the new value,
                    // otherwise a new row is persisted.
                    if (fieldValue != null) {
                        fieldValue.setValue(field.getValue());
                    } else {
                        fieldValue = new UnifiedCommunicationFieldValueEntity();
                        fieldValue.setDomainSettings(domainSettingsEntity);
                        fieldValue.setUnifiedCommunicationFieldId(field.getUnifiedCommunicationFieldId());
                        fieldValue.setValue(field.getValue());
                        session.persist(fieldValue);
                    }
                }
                // One commit after the loop, so all values in the batch are written in the same
                // transaction.
                t.commit();
            }
        } finally {
            lock.release();
        }
    }

    /**
     * Each entry maps a communication id to its wanted state; true creates the config row, false
     * removes it.
     */
    public void enableUnifiedCommunications(Map<Long, Boolean> unifiedCommunications) {
        LOG.debug("enableUnifiedCommunications(): " + unifiedCommunications);
        Releasable lock = dependManager.lock(ObjectType.DOMAIN_SETTINGS, 14);
        try {
            try (SessionTransaction t = sessionTransactionFactory.apply(partitionId)) {
                Session session = t.getSession();
                unifiedCommunications.forEach((key, value) -> {
                    // Auto-unboxing makes a null map value throw NullPointerException here, before
                    // commit is reached.
                    if (value) {
                        createUnifiedCommunicationConfig(key, session);
                    } else {
                        removeUnifiedCommunicationConfig(key, session);
                    }
                });
                t.commit();
            }
        } finally {
            lock.release();
        }
    }

    /**
     * Idempotent: does nothing when the config row already exists, so enabling twice creates no
     * duplicate.
     */
    private void createUnifiedCommunicationConfig(long unifiedCommunicationId, Session session) {
        UnifiedCommunicationConfig config = findUnifiedCommunicationConfig(unifiedCommunicationId, session);
        if (config == null) {
            config = new UnifiedCommunicationConfig();
            config.setUnifiedCommunicationId(unifiedCommunicationId);
            config.setDomainSettings((DomainSettings) session.load(DomainSettings.class, domainId));
            session.persist(config);
        }
    }

    /**
     * Does nothing when no config row exists, so disabling an already disabled communication is
     * harmless.
     */
    private void removeUnifiedCommunicationConfig(long unifiedCommunicationId, Session session) {
        UnifiedCommunicationConfig config = findUnifiedCommunicationConfig(unifiedCommunicationId, session);
        if (config != null) {
            session.delete(config);
        }
    }

    /**
     * Returns null when no row matches; Hibernate's uniqueResult throws if more than one config
     * exists for the pair.
     */
    private UnifiedCommunicationConfig findUnifiedCommunicationConfig(long unifiedCommunicationId, Session session) {
        return (UnifiedCommunicationConfig) session
            .getNamedQuery("UnifiedCommunicationConfig.FIND_BY_DOMAIN_ID_UNIFIED_COMMUNICATION_ID")
            .setParameter("domainId", domainId)
            .setParameter("unifiedCommunicationId", unifiedCommunicationId)
            .uniqueResult();
    }

    private static UnifiedCommunicationFieldValue convert(UnifiedCommunicationFieldValueEntity fieldValue) {
        return new UnifiedCommunicationFieldValue(fieldValue.getUnifiedCommunicationFieldId(), fieldValue.getValue());
    }

    /**
     * The enabled flag is membership of the id in enabledUCIds, and the field definitions are
     * converted eagerly into a new list.
     */
    private static UnifiedCommunication convert(UnifiedCommunicationLocal local,
                                                Set<Long> enabledUCIds) {
        return new UnifiedCommunication(local.getId(),
                                        local.getName(),
                                        local.getUiName(),
                                        enabledUCIds.contains(local.getId()),
                                        convertFields(local.getFields()));
    }

    private static Collection<UnifiedCommunicationField> convertFields(Collection<UnifiedCommunicationFieldLocal> fields) {
        return fields.stream()
                     .map(f -> convert(f))
                     .collect(Collectors.toList());
    }

    private static UnifiedCommunicationField convert(UnifiedCommunicationFieldLocal local) {
        return new UnifiedCommunicationField(local.getId(), local.getName(), local.getUiName());
    }
}
