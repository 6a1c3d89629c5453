/*
 * Checks that a CRM field of TIME type reads null from a result set that holds no time value.
 */
package com.syratec.inf.report.server;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.report.interfaces.RepFieldGroup;

class RepFieldDefForCRMTypeTest {

	@Test
	void nullTimeValueReadsAsNull() throws Exception {
		RepFieldDefForCRMType field = new RepFieldDefForCRMType(RepFieldGroup.CONTACT, "crm_time", "crm.time", CRMFieldDataType.TIME, "TIME", "");
		// A bare Mockito ResultSet returns null from its object getters, so the field must give
		// null and not a zero time.
		assertNull(field.getValueFromResultSet(mock(ResultSet.class), 1));
	}
}
