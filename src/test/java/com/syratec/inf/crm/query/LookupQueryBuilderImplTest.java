/*
 * Checks the non-paged lookup query built from a descending sort on a data field. The inner query
 * must order by that field and then by m.id before its row limit. The outer query over the derived
 * table must order by the same alias.
 */
package com.syratec.inf.crm.query;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.inf.crm.structure.CrmFieldInfoImpl;
import com.syratec.inf.crm.structure.FieldGroup;
import com.syratec.inf.interfaces.CrmCriteriaExtImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class LookupQueryBuilderImplTest {

    @Test
    void nonPagedLookupLimitsRowsInSortOrder() {
        // The extra-data field whose alias both the inner and the outer sort clauses must use.
        CrmFieldInfoImpl name = new CrmFieldInfoImpl(5L, 3, (byte) 1, 0L, (byte) 1, "last_name",
                "partition_7_crm_data", "value", "d", FieldGroup.EXTRA_DATA_FIELDS);
        CrmQueryFragments fragments = new CrmQueryFragments(Arrays.asList(
                new CrmFieldInfoImpl(-100L, "id", "partition_7_crm", "id", "m", "m_id"),
                name), "m.id", "7");
        CrmCriteriaExtImpl criteria = new CrmCriteriaExtImpl();
        criteria.setSortConditions(Collections.singletonList(new CrmSortCondition(new QueryCrmFieldAlias(5L), false)));

        // A limit of 20 shows up as Limit 21 in the inner query, one row past the requested count.
        String query = new LookupQueryBuilderImpl(criteria, fragments).buildQuery(20);

        // The query is split at the derived table's alias: the text before it is the inner select,
        // and the rest is the outer select that wraps it.
        int innerEnd = query.indexOf(") As wrapped_result_set_alias");
        String inner = query.substring(0, innerEnd);
        String outer = query.substring(innerEnd);
        // the rows kept by the limit are the first ones in sort order
        assertTrue(Pattern.compile("Order by\\s+" + name.getFieldAlias() + "\\s*,\\s*m\\.id Asc\\s+Limit 21\\s*$")
                .matcher(inner).find(), query);
        // the outer query sorts by the columns of the derived table
        assertTrue(outer.contains("Order By wrapped_result_set_alias." + name.getFieldAlias()), query);
    }
}
