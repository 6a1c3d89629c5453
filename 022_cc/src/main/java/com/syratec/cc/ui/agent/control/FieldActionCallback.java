/*
 * Gives an action component what it needs from one data field: its data type, restrictions,
 * current value, related field type and metadata, and the record it belongs to.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.RelatedFieldType;
import com.syratec.cc.interfaces.agent.AgentCAVValue;
import com.syratec.cc.interfaces.agent.AgentCRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.util.Collection;

public interface FieldActionCallback {
	CRMFieldDataType getDataType();
	
	Collection<CRMFieldRestrictionValue> getRestrictions();
	
	/**
	 * Returns the field's current value in the record, or null if there is none.
	 */
	String load();

	RelatedFieldType getFieldType();
	
	AgentCRMFieldInfoLight getCRMFieldInfo();
	
	AgentCAVValue getCAVValue();
	
	CRMRecordValue getRecord();
}
