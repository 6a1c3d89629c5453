/*
 * Base for tables with one column per field. It answers column existence from fieldsInfo names by
 * exact, case-sensitive match.
 */
package com.syratec.inf.crm.structure;

import java.util.ArrayList;
import java.util.List;

public abstract class WideTableStructure extends TableStructure {

    protected List<CrmFieldInfoImpl> fieldsInfo = new ArrayList<CrmFieldInfoImpl>();
	
    protected WideTableStructure(String name, String alias, String keyColumn, String keyColumnAliasSuffux) {
    	super(name, alias, keyColumn, keyColumnAliasSuffux);
    }

	@Override
	public boolean doesColumnExist(String name) {
		for (CrmFieldInfoImpl fieldInfo : fieldsInfo) {
			if(fieldInfo.getName().equals(name))
				return true;
		}
		return false;
	}

}
