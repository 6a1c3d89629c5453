/*
 * Collects field changes to domains for a change log, keeping one ObjectChangesCollector per
 * domain id, and hands them all to a TransactionChangesCollector when closed. Callers add lookup
 * or simple field updates and then close the collector, usually through try-with-resources; close
 * is what registers the collected objects and writes the log over the stored connection.
 */
package com.syratec.ha;

import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.logging.AllMetaObjects;
import com.syratec.logging.ChangeType;
import com.syratec.logging.MetaField;
import com.syratec.logging.ObjectChangesCollector;
import com.syratec.logging.TransactionChangesCollector;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DomainChangesCollector implements AutoCloseable {

    private final TransactionChangesCollector changes;
    /**
     * Keyed by domain id; the first update for a domain fixes the id and name recorded for it, and
     * later updates reuse that collector even if the name has changed since.
     */
    private final Map<Long, ObjectChangesCollector> domainLogger = new HashMap<>();
    private final Connection conn;

    public DomainChangesCollector(TransactionChangesCollector changes, Connection conn) {
        this.changes = changes;
        this.conn = conn;
    }

    public void addLookupFieldUpdate(DomainLocal domain, MetaField<?> metaField, Object refObjIdBeforeChange, String refObjNameBeforeChange, Object refObjIdAfterChange, String refObjNameAfterChange) {
        // computeIfAbsent creates the UPDATE collector only on the first change to this domain, so
        // several field changes end up as one modified object.
        ObjectChangesCollector objChangesCollector =
                domainLogger.computeIfAbsent(domain.getId(),
                        (id) -> new ObjectChangesCollector(changes, domain.getId().toString(), domain.getName(), AllMetaObjects.DOMAIN_META_OBJECT, ChangeType.UPDATE));
        objChangesCollector.addLookupFieldUpdate(metaField, refObjIdBeforeChange, refObjNameBeforeChange, refObjIdAfterChange, refObjNameAfterChange);
    }

    public void addSimpleFieldUpdate(DomainLocal domain, MetaField<?> metaField, String refObjBeforeChange, String refObjAfterChange) {
        ObjectChangesCollector objChangesCollector =
                domainLogger.computeIfAbsent(domain.getId(),
                        (id) -> new ObjectChangesCollector(changes, domain.getId().toString(), domain.getName(), AllMetaObjects.DOMAIN_META_OBJECT, ChangeType.UPDATE));
        objChangesCollector.addSimpleFieldUpdate(metaField, refObjBeforeChange, refObjAfterChange);
    }

    @Override
    public void close() throws SQLException {
        // Each domain is registered once however many updates it had; logChanges runs even when
        // nothing was added, and the connection is not closed here.
        domainLogger.values().forEach(changes::addModifiedObject);
        changes.logChanges(conn);
    }
}
