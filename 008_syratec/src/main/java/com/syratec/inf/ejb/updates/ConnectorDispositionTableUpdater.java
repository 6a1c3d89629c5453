/*
 * Copies each connector's dispositions for one domain from a serialized blob column into rows of a
 * link table. It first deletes this domain's existing link rows, so a rerun does not add
 * duplicates. For each connector with a non-null blob, it unmarshals the blob into a set of
 * disposition ids and inserts one row per id. A blob that cannot be read, or a row that cannot be
 * inserted, is logged and skipped, so one bad connector never aborts the whole run.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

import org.jboss.invocation.MarshalledValue;
import org.jboss.invocation.MarshalledValueInputStream;

/*
Dispositions stored as a serialized blob in table connector are copied
into the table connector_disposition.
The dispositions blob column itself is not deleted.
 */

public class ConnectorDispositionTableUpdater extends LocalDomainUpdater {
    public ConnectorDispositionTableUpdater() {
        super(false, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() throws SQLException {
        //delete rows already present for this domain first
        customerStmt.execute("delete from cd using connector_disposition as cd inner join connector as c on cd.connector_fk=c.id and c.domain_fk=" + domain.domainId);

        // Only connectors of the current domain with a non-null blob are read; a connector without
        // a blob gets no rows.
        final String selectSql = "SELECT id, dispositions FROM connector WHERE dispositions IS NOT NULL AND domain_fk=" + domain.domainId;
        // %1$d takes the connector id and %2$d the disposition id, so connector 7 with disposition
        // 12 gives VALUES (7, 12).
        final String insertSql = "INSERT INTO `connector_disposition` (`connector_fk`, `disposition_fk`) VALUES (%1$d, %2$d)";
        // A second statement is needed because customerStmt still holds the open result set, and
        // running another query on a JDBC Statement closes its current ResultSet.
        final Statement insertStmt = customerConn.createStatement();
        ResultSet rs = null;
        try {
            rs = customerStmt.executeQuery(selectSql);
            while (rs.next()) {
                final Long connectorId = rs.getLong(1);
                // The blob is read whole into memory; JDBC blob positions start at 1, so
                // getBytes(1, length) returns every byte.
                final Blob obj = rs.getBlob(2);
                try (
                        ByteArrayInputStream bais = new ByteArrayInputStream(
                                obj.getBytes(1, (int) obj.length()))) {
                    try (MarshalledValueInputStream mvis = new MarshalledValueInputStream(bais)) {
                        // The blob holds a JBoss MarshalledValue, and get() unmarshals the wrapped
                        // object from it.
                        final MarshalledValue mv = (MarshalledValue) mvis.readObject();
                        // If the object is not a set, the unchecked cast fails here and the outer
                        // catch logs it and moves on to the next connector.
                        final Set<Long> connector_dispositions = (Set<Long>) mv.get();
                        // An empty set inserts nothing for that connector.
                        for (final Long dispo : connector_dispositions) {
                            try {
                                insertStmt.executeUpdate(String.format(insertSql, connectorId, dispo));
                                if (log.isDebugEnabled()) {
                                    log.debug("Successfully inserted (" + connectorId + "," + dispo + ")");
                                }
                            } catch (final SQLException e) {
                                //rather not fail completely if one record can't be inserted
                                log.warn("Failed to insert line into connector_disposition table: connector_fk=" + connectorId + ", disposition_fk=" + dispo + "! Exception: " + e.toString());
                            }
                        }
                    }
                } catch (final Exception e) {
                    //don't fail on exceptions in deserialization
                    log.info("Could not read dispositions list from connector " + connectorId, e);
                }
            }
        } finally {
            // Only the result set and insertStmt are closed here; customerStmt is left open.
            SqlUtil.close(rs);
            SqlUtil.close(insertStmt);
        }
    }
}
