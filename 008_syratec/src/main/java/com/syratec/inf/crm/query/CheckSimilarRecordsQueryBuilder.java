package com.syratec.inf.crm.query;

import com.syratec.inf.interfaces.FieldDoesNotExistException;

import java.util.Map;

/**
 * Builders of SQL for finding records similar to a given one, with paging by first page, direction
 * and bulk size.
 */
public interface CheckSimilarRecordsQueryBuilder {

    /**
     * Builds the SQL query that looks up similar records.
     *
     * @return SQL query string
     */
    public String buildQuery(Map<String, String> furtherMatchCriteria, boolean firstPage, boolean straightOrder, int bulkSize) throws FieldDoesNotExistException;

    /**
     * Builds the SQL query that reads similar records.
     *
     * @return SQL query string
     */
    public String buildGetRecordsQuery(Map<String, String> furtherMatchCriteria, boolean firstPage, boolean straightOrder, int bulkSize, SelectRecordQueryBuilder recordQueryBuilder) throws FieldDoesNotExistException;
}
