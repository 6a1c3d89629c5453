/*
 * Loads, for several list ids at once, the rows of each per-list table whose crm_fk is among the
 * given CRM ids, grouped by list id. buildQuery joins one SELECT per list into a single UNION
 * statement, and read runs it on a connection from the provider. Result set, statement and
 * connection are closed in nested finally blocks.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.interfaces.PdListRecordValue;
import com.syratec.cc.campaign.nlm.Assert;
import com.syratec.inf.SqlUtil;

import gnu.trove.iterator.TLongIterator;
import gnu.trove.iterator.TLongObjectIterator;
import gnu.trove.map.TLongObjectMap;
import gnu.trove.map.hash.TLongObjectHashMap;
import gnu.trove.set.TLongSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.LinkedList;

public class PdListRecordValueReader {
    private final com.syratec.cc.campaign.interfaces.DbConnectionProvider connectionProvider;

    public PdListRecordValueReader(com.syratec.cc.campaign.interfaces.DbConnectionProvider connectionProvider) {
        this.connectionProvider = connectionProvider;
    }

    /**
     * Both the map and each of its id sets must be non-empty. E.g. {7:[1,2], 9:[5]} builds "SELECT
     * 7 as listId, id, crm_fk, time_added FROM pd_list_7 WHERE crm_fk in (1, 2) UNION SELECT 9 as
     * listId, ... FROM pd_list_9 WHERE crm_fk in (5)".
     */
    private String buildQuery(TLongObjectMap<TLongSet> listIdCrmIdsMap) {
        Assert.assertFalse(listIdCrmIdsMap.isEmpty());
        // %1$d fills both the literal listId column and the table suffix, so each row carries the
        // list it came from.
        final String queryTemplate = "SELECT %1$d as listId, id, crm_fk, time_added FROM pd_list_%1$d WHERE crm_fk in (%2$s)";
        StringBuilder selectQuery = new StringBuilder();
        for (TLongObjectIterator<TLongSet> iterator = listIdCrmIdsMap.iterator(); iterator.hasNext(); ) {
            iterator.advance();
            long listId = iterator.key();
            Assert.assertFalse(iterator.value().isEmpty());
            StringBuilder crmIdsList = new StringBuilder();
            for (TLongIterator iter = iterator.value().iterator(); iter.hasNext(); ) {
                crmIdsList.append(iter.next());
                if (iter.hasNext()) {
                    crmIdsList.append(", ");
                }
            }
            selectQuery.append(String.format(queryTemplate, listId, crmIdsList.toString()));
            if (iterator.hasNext()) {
                selectQuery.append(" UNION ");
            }
        }
        return selectQuery.toString();
    }

    public TLongObjectMap<Collection<PdListRecordValue>> read(TLongObjectMap<TLongSet> listIdCrmIdsMap) throws Exception {
        TLongObjectMap<Collection<PdListRecordValue>> listIdPdListRecordValuesMap = new TLongObjectHashMap<>();
        String query = buildQuery(listIdCrmIdsMap);
        // The query is built before the connection is taken, so an assertion failure needs no
        // connection.
        Connection connection = connectionProvider.getConnection();
        try {
            if (connection == null) {
                throw new Exception("Could not get conection");
            }
            Statement statement = connection.createStatement();
            try {
                ResultSet resultSet = statement.executeQuery(query);
                try {
                    // Pre-seeding an empty collection for every requested list means lists with no
                    // matching rows still appear in the result.
                    for (long listId : listIdCrmIdsMap.keys()) {
                        Collection<PdListRecordValue> values = new LinkedList<>();
                        listIdPdListRecordValuesMap.put(listId, values);
                    }
                    while (resultSet.next()) {
                        // Columns follow the SELECT order: listId, id (kept as the CRM position),
                        // crm_fk, time_added.
                        long listId = resultSet.getLong(1);
                        long crmPosition = resultSet.getLong(2);
                        long crmId = resultSet.getLong(3);
                        long timeAdded = resultSet.getLong(4);
                        PdListRecordValue listRecord = new PdListRecordValue(crmPosition, crmId, timeAdded);
                        // Every listId in the result comes from the map's keys, so the pre-seeded
                        // collection exists.
                        Collection<PdListRecordValue> values = listIdPdListRecordValuesMap.get(listId);
                        values.add(listRecord);
                    }
                } finally {
                    SqlUtil.close(resultSet);
                }
            } finally {
                SqlUtil.close(statement);
            }
        } finally {
            SqlUtil.close(connection);
        }
        return listIdPdListRecordValuesMap;
    }
}
