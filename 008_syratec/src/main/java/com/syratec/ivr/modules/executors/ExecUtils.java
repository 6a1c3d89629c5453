package com.syratec.ivr.modules.executors;

import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.cm.RecognizeParams;
import com.syratec.cc.datatype.common.validator.ValidatorFactory;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.QueryConstant;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbAlias;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.expression.ConditionGrouping;
import com.syratec.helper.Validator;
import com.syratec.inf.interfaces.CRMCursorImpl;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CrmCriteriaExtImpl;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.modules.data.RecognizeParameters;
import com.syratec.ivr.modules.data.RecognizeParametersHolder;
import com.syratec.ivr.modules.executors.visual.VisualExecUtils;
import com.syratec.ivr.modules.executors.voice.VoiceExecUtils;
import com.syratec.ivr.variables.CrmDataTypeVariable;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.TypeCastException;
import com.syratec.ivr.variables.TypeUtils;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;
import com.syratec.util.CompareOperator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.ejb.FinderException;

/**
 * Exec utility class that contains methods used by both voice and email modules.
 */
public class ExecUtils {

	/**
	 * Gets original CRM field as given in CRMFieldData, does some validation of it and returns string with value
	 * converted from Ivr data type to crm db type.
	 *
	 * @throws VariableException  forwards exception from lower levels if it occurs.
	 *
	 * @throws FieldDoesNotExistException if there is no field with the name "crmFieldName" in CRM fields table.
	 *
	 * @throws TypeCastException if the crm value represented ba value as original Type doesn't conform to
	 *                              restrictions of corresponding field
	 */
	public static String formatValueToCrmDbFormat(IvrFSM fsm, String crmFieldName, Value value) 
                        throws FieldDoesNotExistException, VariableException {
		// A null value maps to an empty string without any field lookup or validation.
		if (value == null) return "";

		CRMFieldInfoLight fieldInfo = fsm.getIvrExecutor().getObjectCache().
            getCRMFields().findByName(crmFieldName);
		if (fieldInfo == null) {
			fsm.getLogger().error("Failed CRM lookup due to invalid CRM field: " + crmFieldName);
			throw new FieldDoesNotExistException("No CRM field with name " + crmFieldName);
		}
		
		// The value is converted first and then validated in CRM format, so the error message
		// quotes the converted text.
		String inDbFormat = TypeUtils.convertIvrDataToCrmDbData(fieldInfo.getDataType(), fieldInfo.getRestrictions(),
				value, fsm.getNumberFormat());

		Validator<String, ValidateException> validator =
				ValidatorFactory.create(fieldInfo.getDataType(), fieldInfo.getRestrictions(), fsm.getNumberFormat());

		try {
			validator.validate(inDbFormat);			
		} catch (ValidateException ve) {
			// Validation failure is reported as a TypeCastException, which the throws clause
			// covers as a VariableException.
			throw new TypeCastException("Cannot perform search on field " + crmFieldName + ": '" + inDbFormat
                    + "' is invalid value", ve);
		}
		
		return inDbFormat;
	}

	/**
	 * Updates all CRM variables from given runtime, using the values of variable group 2.
	 *
	 * @param crmRecVal Values set which is used as source for assignment value to CRM variable.
	 * @throws VariableException if variable is not found
	 */
	public static void updateCRMVariables(IvrFSM fsm, CRMRecordValue crmRecVal) throws VariableException{
		updateCRMVariables(fsm, crmRecVal, Collections.<String>emptyList());
	}

	/**
	 * Updates CRM variables with names taken from given crmRecVal.
	 * All variables mentioned in 'except' collection are
	 * excluded from list of crm variables whose value is updated as well.
	 *
     * @param crmRecVal Values set which is used as source for assignment value to CRM variable.
     * @param except set of names of CRM variables whose values are to be left untouched.
     * @throws VariableException if variable is not found
     */
	public static void updateCRMVariables(IvrFSM fsm, CRMRecordValue crmRecVal, Collection<String> except) throws VariableException{
        Variables variables = fsm.getVariables();
        // Only group 2 variables are updated; each key must start with "Contact." or it is logged
        // and skipped.
        for (Map.Entry<String, Value> entry : variables.getValues(2).entrySet()){
            if (except.contains(entry.getKey())){
                continue;
            }
            if (entry.getKey().startsWith("Contact.")){
                CrmDataTypeVariable crmTmpVar
                    = (CrmDataTypeVariable)variables.getVariable(entry.getKey());
                String crmFieldName
                    = crmTmpVar.getName().substring("Contact.".length());
                String fieldValueInDbFormat = crmRecVal.getField(crmFieldName);

                // The record value for the field is assigned as it is, including a null when the
                // record lacks that field.
                crmTmpVar.assignCrmDbValue(fieldValueInDbFormat);
            } else{
                fsm.getLogger().error("Invalid argument is passed in updateCRMVariables");
            }
        }
	}

	private static PromptValue getPromptValueFromPromptName(String promptName, CCObjectsCache objectsCache) throws Exception {
		try {
			// Any failure, including a missing or null name, is rethrown with the prompt name so
			// callers get one message form.
			if (promptName != null) {
				PromptValue pv = objectsCache.getPrompts().findByName(promptName);
				if (pv != null) {
					return pv;
				}
			}
			throw new Exception("prompt " + promptName + " does not exists");
		} catch (Exception e) {
			throw new Exception("Cannot detect prompt file name for prompt " + promptName + " : " + e.getMessage());
		}
	}



	/**
	 * @return Returns the file names for the value of variable {@code varName}, taking into account the given language.
	 * @throws java.io.FileNotFoundException Thrown if the variable could not be resolved to existing files.
	 */
	public static List<String> getFileNameFromVariable(IvrFSM fsm, String varName, String language) throws FileNotFoundException {
		PromptValue pv;
		try {
			Value v = fsm.getVariables().getValue(varName);
			// File-name string values of type greeting, recording or voicemail resolve directly to
			// file paths; any other value is treated as a prompt name.
			if (v instanceof StringValue){
				if (((StringValue) v).isFileName()) {

					switch (((StringValue) v).getFileNameType()) {
						case GREETING:
							fsm.getLogger().debug("Attempting to get greeting for user: " + ((StringValue) v).getRecordingId());
							return Arrays.asList(fsm.getIvrExecutor().getGreetingManager().
									getUserGreetingPath(((StringValue) v).getRecordingId()).toString());
						case RECORDING:
							fsm.getLogger().debug("Attempting to get file path for recording id: " + ((StringValue) v).getRecordingId());
							RecordingValue rv = fsm.getIvrExecutor().getRecordingTable().findById(((StringValue) v).getRecordingId());
							return Arrays.asList(rv.getNasFile().toString());
						case VOICEMAIL:
							fsm.getLogger().debug("Attempting to get list of files for voicemail: " + ((StringValue) v).getRecordingId());
							// A voicemail may hold several recordings, so every file path is
							// returned in order.
							List<String> result = new ArrayList<String>();
							VoicemailValue vv = fsm.getIvrExecutor().getVoicemailManager().getVoicemailById(((StringValue) v).getRecordingId());
							for (RecordingValue rec : vv.getRecordings()) {
								result.add(rec.getNasFile().toString());
							}
							return result;
					}
				}
			}
			String promptName = VariableUtils.getValueAsString(fsm.getVariables(), varName);
			pv = getPromptValueFromPromptName(promptName, fsm.getIvrExecutor().getObjectCache());
		} catch (Exception e) {
			// Any lookup failure, unchecked ones included, is logged and reported only as
			// FileNotFoundException.
			fsm.getLogger().info("Failed to find file be variable", e);
			throw new FileNotFoundException();
		}
		try {
			// A prompt whose data is marked missed counts as not found even though it exists.
			if (fsm.getIvrExecutor().getPromptSupport().hasPromptMissedData(pv.getId())) {
				throw new FileNotFoundException();
			}
		} catch (FinderException e) {
			fsm.getLogger().info("Unexpected object not found exception for prompt value " + pv);
			throw new FileNotFoundException();
		}
		if (pv.getFilename() == null) {
			fsm.getLogger().error("Invalid prompt specified: " + pv + ", file name is not found for this prompt");
			throw new FileNotFoundException();                    
		}
		// The file path depends on the language, so the same prompt can give different files per
		// call language.
		return Arrays.asList(fsm.getIvrExecutor().getPromptSupport().getNasFileName(pv, language));
	}

    /**
     * Voice sessions use the voice dispositions; all visual-style media share one handler; any
     * other media type throws.
     */
    public static void setDispostion(IvrFSM fsm, Module module){
        switch (fsm.getSession().getMediaType()){
            case VOICE:
                VoiceExecUtils.setDisposition(fsm);
                break;
            case VISUAL:
            case CHAT:
            case EMAIL:
            case SMS:
            case EMAIL_OFFLINE_THIRD_PARTY:
            case CHAT_ONLINE_THIRD_PARTY:
            case CASE:
                VisualExecUtils.setDisposition(fsm, module);
                break;
            default:
                throw new UnsupportedOperationException("Unknown media type: " + fsm.getSession().getMediaType());
        }
    }

    /**
     * Looks up CRM using list of variables.
     * @param vars - list of variables to perform lookup.
     * @return - lookup result.
     */
    public static CRMLookupResult lookupCustomer(IvrFSM fsm, Map<String, Value> vars) throws
            VariableException, FieldDoesNotExistException, InfException {
        fsm.getLogger().debug("Lookup customer by variables");

        List<CrmCriteriaCondition> coll = new LinkedList<>();
        for (Map.Entry<String,Value> entry : vars.entrySet()) {
            String variable = entry.getKey();
            Value value = entry.getValue();

            // The prefix check ignores case, so "CONTACT.x" matches, but a variable named just
            // "contact." yields an empty field name and is skipped.
            if (!variable.toLowerCase().startsWith("contact.")) {
                continue;
            }

            String crmField = variable.substring("contact.".length(), variable.length());
            fsm.getLogger().info("Lookup customer: crm field name = " + crmField);

            if (crmField == null || crmField.trim().isEmpty()) {
                continue;
            }

            CRMFieldInfoLight fieldInfo = fsm.getIvrExecutor().getObjectCache().
                    getCRMFields().findByName(crmField);
            // Unknown fields are skipped rather than failing, so the lookup may run on fewer
            // criteria than were given.
            if (fieldInfo == null) {
                fsm.getLogger().info("Lookup customer: Could not find crm variable " + crmField + " in the cache");
                continue;
            }
            Long id = fieldInfo.getId();
            CRMFieldDataType type = fieldInfo.getDataType();            
            QueryDbAlias leftValue = new QueryCrmFieldAlias(id);
            fsm.getLogger().info("Lookup cusomer: leftValue = " + leftValue);

            String crmDbValue = TypeUtils.convertIvrDataToCrmDbData(
                    type,
                    fieldInfo.getRestrictions(),
                    value,
                    fsm.getNumberFormat());
            QueryConstant rightValue = new QueryScalar(type, crmDbValue);
            fsm.getLogger().info("Lookup cusomer: rightValue = " + rightValue);

            // Every condition is an equality test, and ALL grouping combines them with AND.
            CrmCriteriaCondition cond = new CrmCriteriaCondition(leftValue, CompareOperator.EQUALS , rightValue);
            coll.add(cond);
        }

        // With no usable criteria, an empty result is returned instead of querying, which would
        // otherwise match any record.
        if(coll.size() == 0) {
            return new CRMLookupResult(new ArrayList<>(), null);
        }

        CrmCriteriaExtImpl criteria = new CrmCriteriaExtImpl();
        criteria.setFilterParams(coll, ConditionGrouping.ALL, null);

        return fsm.getIvrExecutor().getCrmManager().
                lookupRecords(criteria, new CRMCursorImpl(), 20);
    }

    /**
     * Looks up attached record depending on type of media type used in call.
     * @return lookup result for the attached record.
     */
    public static CRMLookupResult lookupAttachedCrm(IvrFSM fsm){
        switch (fsm.getSession().getMediaType()){
            case VOICE:
                return VoiceExecUtils.lookupSessionRecord(fsm);
            case VISUAL:
            case CHAT:
            case EMAIL:
            case SMS:
            case EMAIL_OFFLINE_THIRD_PARTY:
            case CHAT_ONLINE_THIRD_PARTY:
            case CASE:
                return VisualExecUtils.lookupSessionRecord(fsm);
        }
        // Media types not listed above reach here and throw.
        throw new UnsupportedOperationException("Unsupported media type " + fsm.getSession().getMediaType());
    }

	/**
	 * Returns null when the language variable has no value or cannot be read; the read error is
	 * logged at debug only.
	 */
	public static String getCurrentLanguage(IvrFSM fsm) {
		try {
				Value value = fsm.getVariables().getVariable(SystemCAVGroup.CALL_LANGUAGE.getFullName()).getValue();
				if (value == null) {
					return null;
				}
				return value.convertToString();
		} catch (VariableException ve) {
			fsm.getLogger().debug("Error while getting Language Call variable", ve);
		}

		return null;
	}

    public static RecognizeParams.RecognizeParamsBuilder applyRecognizeParameters(RecognizeParametersHolder data,
                                                                                  RecognizeParams.RecognizeParamsBuilder builder) {
        // Only active parameters are set, so inactive ones keep the builder's existing values.
        if (data.isParameterActive(RecognizeParameters.RecognizeParameter.NO_INPUT_TIMEOUT)) {
            //convert seconds to milliseconds
            builder.setMaxSilence(data.getNoInputTimeout() * 1000);
        }
        if (data.isParameterActive(RecognizeParameters.RecognizeParameter.MAX_TIME_TO_ENTER)) {
            //convert seconds to milliseconds
            builder.setMaxTime(data.getMaxTimeToEnter() * 1000);
        }
        if (data.isParameterActive(RecognizeParameters.RecognizeParameter.CONFIDENCE_TRESHOLD)) {
            // Threshold, n-best length and sensitivity pass through unchanged, with no unit
            // conversion.
            builder.setConfidenceThreshold(data.getConfidenceTreshold());
        }
        if (data.isParameterActive(RecognizeParameters.RecognizeParameter.NBEST_LIST_LENGTH)) {
            builder.setNbestListLength(data.getSwirecNbestListLength());
        }
        if (data.isParameterActive(RecognizeParameters.RecognizeParameter.COMPLETE_TIMEOUT)) {
            //convert seconds to milliseconds
            builder.setCompleteTimeout(data.getCompleteTimeout() * 1000);
        }
        if (data.isParameterActive(RecognizeParameters.RecognizeParameter.INCOMPLETE_TIMEOUT)) {
            //convert seconds to milliseconds
            builder.setIncompleteTimeout(data.getIncompleteTimeout() * 1000);
        }
        if (data.isParameterActive(RecognizeParameters.RecognizeParameter.SENSITIVITY)) {
            builder.setSensitivity(data.getSensitivity());
        }

        return builder;
    }


}
