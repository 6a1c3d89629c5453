/*
 * Checks that a CRM field used only as an argument of a DB function in a criteria condition still
 * gets its table joined. The field info for id 5 points at partition_7_crm_data, and the resolver
 * returns that field for every alias. Both join strings the builder produces must contain the LEFT
 * JOIN for the field's table alias.
 */
package com.syratec.inf.crm;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.QueryAlias;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;
import com.syratec.inf.crm.sql.CrmField;
import com.syratec.inf.crm.structure.CrmFieldInfoImpl;
import com.syratec.inf.crm.structure.FieldGroup;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class CrmCriteriaQueryBuilderTest {

    @Test
    void crmFieldReadByAFunctionConditionIsJoined() {
        QueryCrmFieldAlias number = new QueryCrmFieldAlias(5L);
        CrmFieldInfoImpl info = new CrmFieldInfoImpl(5L, 3, (byte) 1, 0L, (byte) 1, "phone",
                "partition_7_crm_data", "value", "d", FieldGroup.EXTRA_DATA_FIELDS);
        // The table alias comes from the field info, so the expected join below uses the same
        // value.
        CrmField field = new CrmField(number, info, info.getTableAlias(), null, true);
        CrmCriteria criteria = mock(CrmCriteria.class);
        when(criteria.getConditions()).thenReturn(Collections.singletonList(new CrmCriteriaCondition(
                new QueryDbFunctionAlias("getTimeZoneGmtOffset", Collections.<QueryAlias>singletonList(number)), null, null)));

        // The resolver ignores its argument, so every alias the builder resolves maps to this
        // field.
        CrmCriteriaQueryBuilder builder = new CrmCriteriaQueryBuilder(criteria, alias -> field, "m.id");

        String join = "LEFT JOIN partition_7_crm_data AS " + info.getTableAlias() + " ON ";
        // The second argument prints the actual joins when the assertion fails.
        assertTrue(builder.getJoinForCriteriaFields().contains(join), builder.getJoinForCriteriaFields());
        assertTrue(builder.getJoinsForCrmDataFields().contains(join), builder.getJoinsForCrmDataFields());
    }
}
