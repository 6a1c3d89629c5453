/*
 * Checks that converting legacy CRM criteria drops a redundant group. The criteria are a map of
 * groups, each holding field conditions, and a group whose conditions all appear in a larger group
 * absorbs that larger group.
 */
package com.syratec.cc.interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CrmCriteriaLegacyConverterTest {

    @Test
    void aMapWhoseConditionsAreAllSharedMatchesOnTheSharedOnes() throws Exception {
        Map<String, String> firstNameOnly = Collections.singletonMap("first_name", "Ann");
        Map<String, String> firstAndLastName = new LinkedHashMap<>();
        firstAndLastName.put("first_name", "Ann");
        firstAndLastName.put("last_name", "Lee");
        Map<Object, Map<String, String>> criteria = new LinkedHashMap<>();
        criteria.put(1, firstNameOnly);
        criteria.put(2, firstAndLastName);

        // The converter receives each field name through the second argument; here the function
        // returns the name's length.
        CrmCriteriaExt converted = CrmCriteriaLegacyConverter.convert(criteria, name -> name.length());

        // (first_name) OR (first_name AND last_name) is first_name alone
        assertEquals(1, converted.getConditions().size());
        // Only one condition remains, numbered 1 in the expression; trim ignores any padding
        // around it.
        assertEquals("( 1 )", converted.getFilterExpression().trim());
    }
}
