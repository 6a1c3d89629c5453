/*
 * Hands out new CRM field IDs from the database-specific ID generator, keyed by "crm_field_info".
 */
package com.syratec.inf.crm;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.IdGen;

public class CrmFieldIdGeneratorImpl implements CrmFieldIdGenerator {
	IdGen factory;

	CrmFieldIdGeneratorImpl(DBInfo dBinfo) {
		// The generator is chosen once, per DBInfo.
		factory = IdFactory.getFactoryForDB(dBinfo);
	}
	/* (non-Javadoc)
	 * @see com.syratec.inf.crm.CrmFieldIdGenerator#next()
	 */
	@Override
	public long next() {
		return factory.getIdFor("crm_field_info", 1000L);
	}
}
