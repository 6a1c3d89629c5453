/*
 * Checks that the lookup-by-number query has no stray comma before From when every selected field
 * comes from the main table, so no other columns follow the main ones.
 */
package com.syratec.inf.crm.query;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.inf.crm.structure.CrmFieldInfoImpl;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class LookupByNumberQueryBuilderTest {

    @Test
    void queryHasNoCommaBeforeFromWithoutDataNumberFields() {
        LookupByNumberQueryBuilder builder = new LookupByNumberQueryBuilder(Arrays.asList(
                new CrmFieldInfoImpl(-100L, "id", "partition_7_crm", "id", "m", "m_id"),
                new CrmFieldInfoImpl(-101L, "modified", "partition_7_crm", "modified", "m", "m_mod"),
                new CrmFieldInfoImpl(-102L, "created", "partition_7_crm", "created", "m", "m_created")), "7");

        // Builds a query for the number 5551234 with a page size of 20.
        String query = builder.buildPageableQuery(true, "5551234", 20);

        assertTrue(query.contains(" From partition_7_crm_numbers As nm "), query);
        // A comma followed only by whitespace before From would mean an empty trailing column. On
        // failure, the query is printed.
        assertFalse(Pattern.compile(",\\s*From").matcher(query).find(), query);
    }
}
