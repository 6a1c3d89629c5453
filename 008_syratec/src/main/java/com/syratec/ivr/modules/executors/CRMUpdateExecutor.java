/*
 * Runs one IVR flow step that creates, updates or only selects the call's CRM record, depending on
 * the module's mode. It then optionally synchronises or resets the CRM variables and can attach
 * the record to the session. next reads the current record id from the __CRM_ID__ variable and
 * dispatches to createCRMRecord or updateCRMRecord. Both build a CRMRecordValue from flow
 * variables through fillCRMRecordValueFromVars and putCRMFieldFromVar. CRM and variable failures
 * are turned into IvrExecutionException with a module system error, and the step ends on the
 * module's single descendant.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.inf.interfaces.CRMFieldsEmptyException;
import com.syratec.inf.interfaces.CRMRecordAlreadyExistsException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.SessionCrmId;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.modules.CRMUpdate;
import com.syratec.ivr.modules.data.CRMUpdateModuleData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.variables.CrmVariable;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.util.StrUtils;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;

public class CRMUpdateExecutor extends SyncModuleExecutorBase {

	public CRMUpdateExecutor(CRMUpdate _module, IvrExecutor _owner)
	{
		super(_module, _owner);
	}

	@Override
	public CRMUpdate getModule(){
		return (CRMUpdate)module;
	}

	@Override
	public Branch next(IvrFSM fsm) throws Exception 
	{
		// 1. Try to get sessionCrmValue
		IntegerValue prevCrmIdValue = (IntegerValue) fsm.getVariables().getValue("__CRM_ID__");
		// Stays null only if data.mode matches no case; the replaceAttachedRecord check below then
		// reports CRM_IS_NOT_SELECTED.
		CRMRecordValue crmRecVal = null;
		CCCrmManager crmMgr = owner.getCrmManager();
		CRMUpdateModuleData data = getModule().getData();

		try {
			switch (data.mode){
			// Reads the session's current record without writing it; the lookup is keyed by both
			// record id and CDR session UUID, so a missing id or a lookup returning null both end
			// as CRM_IS_NOT_SELECTED.
			case DO_NOT_CHANGE:
				if (prevCrmIdValue!=null)
					crmRecVal = owner.getCrmManager().getSessionCrmRecord(new SessionCrmId(prevCrmIdValue.getValue(), fsm.getSession().getCdrSession().getUUID()));

				if (crmRecVal==null) 
					throw new IvrExecutionException(IvrModuleSystemError.CRM_IS_NOT_SELECTED);

				// Uses the form of updateCRMVariables with no field list, whereas updateCRMRecord
				// passes selectedFields.
				if (data.crmVariablesAction == CRMUpdateModuleData.CRMVariablesAction.SYNCHRONISE){
					if (fsm.getLogger().isDebugEnabled())
						fsm.getLogger().debug("CRM variables SYNCHRONISE mode selected, performing such action");
					ExecUtils.updateCRMVariables(fsm, crmRecVal);
				}
				break;
			// Inserts a new record even if __CRM_ID__ is already set, then stores
			// crmRecVal.getRecordID(), read after addCRMRecord has run, so later modules work on
			// the new record.
			case CREATE:
				crmRecVal = createCRMRecord(fsm, crmMgr);
				fsm.getVariables().setValue("__CRM_ID__", new IntegerValue(false, crmRecVal.getRecordID()));
				break;
			// Updates when __CRM_ID__ holds an id, otherwise creates; only the UPDATE case maps
			// CRMRecordObsoleteException to CRM_IS_OBSOLETE.
			case UPDATE_OR_CREATE:
				if (prevCrmIdValue==null) {
					crmRecVal = createCRMRecord(fsm, crmMgr);
					fsm.getVariables().setValue("__CRM_ID__", new IntegerValue(false, crmRecVal.getRecordID()));
				}
				else {
					crmRecVal = updateCRMRecord(fsm, prevCrmIdValue.getValue(), crmMgr);
				}
				break;
			// Requires an existing id and has no create fallback.
			case UPDATE:
				if (prevCrmIdValue==null) 
					throw new IvrExecutionException(IvrModuleSystemError.CRM_IS_NOT_SELECTED);

				try{
					crmRecVal=updateCRMRecord(fsm, prevCrmIdValue.getValue(), crmMgr);
				}catch (CRMRecordObsoleteException e) {
					fsm.getLogger().warn("CRM record is oblosete", e);
					throw new IvrExecutionException(IvrModuleSystemError.CRM_IS_OBSOLETE);
				}
				break;
			}
		} catch (CRMRecordAlreadyExistsException e) {
			fsm.getLogger().warn("Error create/update CRM record: this CRM record already exists", e);
			throw new IvrExecutionException(IvrModuleSystemError.CRM_RECORD_ALREADY_EXISTS);
		} catch (InfException | VariableException e) {
			fsm.getLogger().warn("Error create/update CRM record: CRM field value is incorrect", e);
			throw new IvrExecutionException(IvrModuleSystemError.CRM_FIELD_VALUE_INCORRECT);
		}

		// Runs after create/update so the record is written from the current variable values
		// before they are cleared.
		if (data.crmVariablesAction == CRMUpdateModuleData.CRMVariablesAction.RESET)
		{
			fsm.getLogger().debug("CRM variables reset selected: resetting all CRM variables");
			resetCRMVariables(fsm);
		}

		if (data.replaceAttachedRecord) {
			if (crmRecVal==null) throw new IvrExecutionException(IvrModuleSystemError.CRM_IS_NOT_SELECTED);
			replaceAttachedRecord(fsm, crmRecVal);
		}
        return new Branch(null, getModule().getDescendant());
	}

	/**
	 * Points the session's attached CRM id at crv; a record without an id is only logged, so the
	 * step still succeeds and the previous attachment stays.
	 */
	void replaceAttachedRecord(IvrFSM fsm, CRMRecordValue crv) 
	{
		if (fsm.getLogger().isDebugEnabled())
			fsm.getLogger().debug("Replacing records, attached to call, by the record " + crv);

		if (crv.getRecordID() == null) {
			fsm.getLogger().error("Cannot replace attached CRM record with id=null. " + crv);
		} else {
			fsm.getSession().setCrmId(crv.getRecordID());
		}
	}

	/**
	 * Builds a fresh record from flow variables only, rejects it with CRMFieldsEmptyException when
	 * isEmpty() reports nothing to write, then inserts it with a uniqueness check.
	 */
	CRMRecordValue createCRMRecord(IvrFSM fsm, CCCrmManager crmMgr) throws CampaignException, InfException, VariableException
	{
		CRMRecordValue crmRecVal = new CRMRecordValue();
		fillCRMRecordValueFromVars(fsm, crmRecVal, getModule().getData().selectAllFields, getModule().getData().selectedFields);
		if (crmRecVal.isEmpty()) { throw new CRMFieldsEmptyException("All fields are null"); }
		crmMgr.addCRMRecord(crmRecVal, EnumSet.of(CRMTable.UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD));
		return crmRecVal;
	}

	/**
	 * Loads the session's stored record by id and CDR session UUID, overwrites the chosen fields
	 * from variables and saves it without CHECK_UNIQUENESS_FOR_RECORD; the id must resolve to a
	 * record for this session before fillCRMRecordValueFromVars writes into it.
	 */
	CRMRecordValue updateCRMRecord(IvrFSM fsm, long id, CCCrmManager crmMgr) throws CampaignException, InfException, VariableException
	{
		CRMRecordValue crmRecVal = crmMgr.getSessionCrmRecord(new SessionCrmId(id, fsm.getSession().getCdrSession().getUUID()));
		CRMUpdateModuleData data = getModule().getData();
		fillCRMRecordValueFromVars(fsm, crmRecVal, data.selectAllFields, data.selectedFields);
		if (crmRecVal.isEmpty()) { throw new CRMFieldsEmptyException("All fields are null"); }
		crmMgr.updateCRMRecord(crmRecVal, EnumSet.noneOf(CRMTable.UpdateOptions.class));

		// we update the crm variables only in the selected several CRM variables case
		if (!data.selectAllFields)
			if (data.crmVariablesAction == CRMUpdateModuleData.CRMVariablesAction.SYNCHRONISE)
				ExecUtils.updateCRMVariables(fsm, crmRecVal, data.selectedFields);
		return crmRecVal;
	}

	/**
	 * Maps a variable named Contact.<field> to the CRM field <field>, e.g. Contact.Phone writes
	 * field Phone, after formatting the value into the CRM database string form; names without
	 * that prefix are logged and skipped rather than thrown.
	 */
	private void putCRMFieldFromVar(IvrFSM fsm, CRMRecordValue crmValue, String varName, Value value) throws FieldDoesNotExistException, VariableException
	{
		if (varName.startsWith("Contact."))
		{
			String crmField = varName.substring("Contact.".length());
			String crmFieldDbFormattedValue = ExecUtils.formatValueToCrmDbFormat(fsm, crmField, value);
			if (fsm.getLogger().isDebugEnabled())
				fsm.getLogger().debug("Putting value "+crmFieldDbFormattedValue+" into CRM field "+crmField);

			Variable var = fsm.getVariables().getVariable(varName);
			// A Required CrmVariable may not be written as empty, as judged by StrUtils.isEmpty;
			// other variables may clear their field.
			if (isFieldRequired(var) && StrUtils.isEmpty(crmFieldDbFormattedValue)) 
				throw new VariableException("Attempting to set empty value to field marked as Required, name="+crmField);

			crmValue.setField(crmField, crmFieldDbFormattedValue);
		}
		else
		{
			fsm.getLogger().error("Incorrect variable is passed into putCRMFieldFromVar: ["+varName+", "+value+"]");
		}
	}

	/**
	 * Only a CrmVariable carries a required flag; null or any other Variable type counts as
	 * optional.
	 */
	private static boolean isFieldRequired(Variable var) {
		if (null != var && var instanceof CrmVariable )
			return ((CrmVariable)var).isRequired();
		return false;
	}

	/**
	 * In all-fields mode it walks every entry from getValues(2) and lets putCRMFieldFromVar filter
	 * by prefix; otherwise it prefixes each selected name with Contact. and reads that variable.
	 * It returns the same record it was given.
	 */
	private CRMRecordValue	fillCRMRecordValueFromVars(IvrFSM fsm, CRMRecordValue crmRecVal, boolean isAllFields, Collection<String> fieldNames) 
			throws CampaignException, FieldDoesNotExistException, VariableException
	{	
		if (isAllFields) {
			for (Map.Entry<String, Value> entry : fsm.getVariables().getValues(2).entrySet())
				putCRMFieldFromVar( fsm, crmRecVal, entry.getKey(), entry.getValue() );
		} else {
			for (String field_name : fieldNames) {
				try {
					String varName = "Contact." + field_name;
					Value varValue = fsm.getVariables().getValue( varName );
					putCRMFieldFromVar(fsm, crmRecVal, varName, varValue); 
				} catch (VariableException e) { 
					// Reports the failure as a CampaignException naming the field; this also
					// covers an empty Required field, which putCRMFieldFromVar raises as
					// VariableException.
					throw new CampaignException("Cannot get CRM variable with given field name: "+ field_name); 
				}
			}
		}
		return crmRecVal;
	}

	/**
	 * Sets every variable from getValues(2) to null; the first failure aborts the step with an
	 * unchecked exception, leaving the variables already cleared as they are.
	 */
	private void resetCRMVariables(IvrFSM fsm) {
		for (Map.Entry<String, Value> entry : fsm.getVariables().getValues(2).entrySet()) {
			try {
				fsm.getVariables().setValue(entry.getKey(), null);
			} catch (VariableException e) {
				fsm.getLogger().error("Failed to reset variable: "+entry);
				throw new RuntimeException("Failed to reset CRM variable "+entry.getKey());
			}
		}
	}

	@Override
	public void accept(ExecutorVisitor visitor) {
		visitor.visit(this);
	}

}
