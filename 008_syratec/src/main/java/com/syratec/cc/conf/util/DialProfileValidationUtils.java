/*
 * Validates CRM criteria stored in dial profiles against the CRM table's field structure, fetched
 * through CallCenterService. XML is first unmarshalled with DialProfileUtils; then conditions and
 * sort conditions are checked for field ids missing from the structure, and newly added conditions
 * are checked for disabled set values. Results come back as a message string, a set of missing
 * ids, a map or a boolean rather than as exceptions, except when unmarshalling fails. The shared
 * instance holds no state.
 */
package com.syratec.cc.conf.util;

import com.syratec.cc.crm.CrmCriteriaImpl;
import com.syratec.cc.datatype.common.formatter.SetItem;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.FieldSetType;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMStructureExt;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DialProfileValidationUtils {
	
	private static final DialProfileValidationUtils INSTANCE = new DialProfileValidationUtils();
	
	public static DialProfileValidationUtils get() {
		return INSTANCE;
	}
	
	/**
	 * Checks if disabled values of set type fields were added
	 * to CRM criteria of specified dial profile.
	 * @param oldCrmCriteriaXml previous CRM criteria serialized as XML.
	 * @param crmCriteriaXml CRM criteria serialized as XML. 
	 * @param ccs Call center service
	 * @return Dictionary where keys are names of CRM fields and values are sets of disabled values.
	 * @throws CampaignException if a criteria cannot be unmarshalled
	 */
	public Map<String, Set<String>> checkIfDisabledValuesAddedToCriteria(
			String oldCrmCriteriaXml, String crmCriteriaXml, CallCenterService ccs) throws CampaignException {
		// Both criteria are parsed before any check, so malformed old XML also raises
		// CampaignException.
		CrmCriteriaImpl oldCrmCriteria = DialProfileUtils.get().unmarshallCrmCriteria(oldCrmCriteriaXml, ccs.getLogger());
		CrmCriteriaImpl crmCriteria = DialProfileUtils.get().unmarshallCrmCriteria(crmCriteriaXml, ccs.getLogger());
		
		if(crmCriteria == null) {
			return Collections.emptyMap();
		}
		
		if(crmCriteria.getConditions() == null || crmCriteria.getConditions().isEmpty()) {
			return Collections.emptyMap();
		}
		
		// Copying into a HashSet and removing the old conditions relies on CrmCriteriaCondition
		// equality; only conditions absent from the old criteria are examined, so disabled values
		// kept from before are not reported.
		Set<CrmCriteriaCondition> newConditions = new HashSet<>(crmCriteria.getConditions());
		if (oldCrmCriteria != null) {
			newConditions.removeAll(oldCrmCriteria.getConditions());
		}
		
		return checkIfDisabledValuesAddedToCriteria(
				newConditions, 
				ccs.getCRMManager()
				.getCRMTable()
				.getCRMStructureExt());
	}
	
	/**
	 * Checks if disabled set values were added to CRM criteria conditions.
	 * @param conditions CRM criteria conditions.
	 * @param crmFields CRM fields info.
	 * @return Dictionary where keys are names of CRM fields and values are sets of disabled values.
	 */
	public Map<String, Set<String>> checkIfDisabledValuesAddedToCriteria(
			Collection<CrmCriteriaCondition> conditions,
			CRMStructureExt<CRMFieldInfo> crmFields) {
		
		Map<String, Set<String>> disabledValuesMap = new HashMap<String, Set<String>>();
		for(CrmCriteriaCondition condition : conditions) {
			// Only conditions comparing a CRM field alias with a scalar can name a set item; other
			// conditions are skipped, as are fields unknown to the structure.
			if(!(condition.leftValue instanceof QueryCrmFieldAlias) ||
			    !(condition.rightValue instanceof QueryScalar)) {
				continue;
			}
			
			QueryCrmFieldAlias crmField = (QueryCrmFieldAlias) condition.leftValue;
			CRMFieldInfo crmFieldInfo = crmFields.getFieldInfo(crmField.getFieldId());
			if(crmFieldInfo == null) {
				continue;
			}

			QueryScalar setValue = (QueryScalar) condition.rightValue;
			// This mutates the condition's scalar, giving it the field's restrictions before its
			// set type is read.
			setValue.setRestrictions(crmFieldInfo.getRestrictions());
			
			if(setValue.getFieldSetType() != FieldSetType.NOT_SET) {
				continue;
			}
			
			for(CRMFieldRestrictionValue restriction : crmFieldInfo.getRestrictions()) {
				if(restriction.getRestrictionType() != CRMFieldRestrictionType.SET &&
						restriction.getRestrictionType() != CRMFieldRestrictionType.MULTISET) {
					continue;
				}
				
				// Each SET or MULTISET restriction is parsed into a SetItem; a hit needs the
				// scalar's text to equal the item id as a decimal string and the item to be
				// disabled, e.g. scalar "3" against a disabled item with id 3.
				SetItem tmpSetItem = new SetItem();
				tmpSetItem = SetItem.createFromDB(restriction.getValue(), tmpSetItem);
				String idString = String.valueOf(tmpSetItem.getId());
				if(setValue.getValue().equals(idString) && !tmpSetItem.isEnabled()) {
					// Keys are field names, and the collected values are item values rather than
					// ids, so each field gets one entry holding every disabled value hit.
					Set<String> disabledFieldValues = disabledValuesMap.get(crmFieldInfo.getName());
					if(disabledFieldValues == null) {
						disabledFieldValues = new HashSet<String>();
						disabledValuesMap.put(crmFieldInfo.getName(), disabledFieldValues);
					}
					
					disabledFieldValues.add(tmpSetItem.getValue());
				}
			}
		}
		
		return disabledValuesMap;
	}
	
	public String checkIsCRMCriteriaCorrect(DialProfileFullValue dialProfile, CallCenterService ccs)
		throws CampaignException{
		return checkIsCRMCriteriaCorrect(dialProfile.getCRMCriteria(), ccs);
	}
	
	public String checkIsCRMCriteriaCorrect(String crmCriteriaXml, CallCenterService ccs)
		throws CampaignException{

		CrmCriteriaImpl tmpCrmCriteria = DialProfileUtils.get().unmarshallCrmCriteria(crmCriteriaXml, ccs.getLogger());
		return checkIsCRMCriteriaCorrect(tmpCrmCriteria, ccs);
	}
	
	/**
	 * Sort conditions on a CRM field alias whose id has no field info are collected; null or empty
	 * input gives an empty set, and each call returns a new mutable set.
	 */
	public Set<Long> checkIsCRMSortConditionsCorrect(Collection<CrmSortCondition> conditions,
												     CRMStructureExt<CRMFieldInfo> crmFields) {
		Set<Long> nonExistingCRMFields = new HashSet<Long>();
		if (conditions != null && conditions.size() > 0) {
			for (CrmSortCondition condition : conditions) {
				if (condition.sortValue instanceof QueryCrmFieldAlias) {
					QueryCrmFieldAlias crmField = (QueryCrmFieldAlias) condition.sortValue;
					if (crmFields.getFieldInfo(crmField.getFieldId()) == null) {
						nonExistingCRMFields.add(crmField.getFieldId());
					}
				}
			}
		}
		
		return nonExistingCRMFields;
	}
	
	/**
	 * Applies the same check as for sort conditions to each condition's left side; the returned
	 * HashSet is new, which lets the caller add to it.
	 */
	public Set<Long> checkIsCRMConditionsCorrect(Collection<CrmCriteriaCondition> conditions,
			 									CRMStructureExt<CRMFieldInfo> crmFields) {
		HashSet<Long> nonExistingCRMFields = new HashSet<Long>();
		if (conditions != null && conditions.size() > 0) {
			for (CrmCriteriaCondition condition : conditions) {
				if (condition.leftValue instanceof QueryCrmFieldAlias) {
					QueryCrmFieldAlias crmField = (QueryCrmFieldAlias) condition.leftValue;
					if (crmFields.getFieldInfo(crmField.getFieldId()) == null) {
						nonExistingCRMFields.add(crmField.getFieldId());
					}
				}
			}
		}
		
		return nonExistingCRMFields;
	}
	
	/**
	 * Returns null when the criteria are null or every referenced field exists; otherwise it
	 * returns a message listing the missing ids, e.g. ids 5 and 9 give "CRM criteria is invalid.
	 * CRM field(s): 5, 9 does not exist.", with ids in HashSet order and each listed once even if
	 * used by both condition kinds.
	 */
	public String checkIsCRMCriteriaCorrect(CrmCriteria crmCriteria, CallCenterService ccs) {
		if(crmCriteria == null) {
			return null;
		}
		
		CRMStructureExt<CRMFieldInfo> crmFields = ccs.getCRMManager().getCRMTable().getCRMStructureExt();

		Set<Long> nonExistingCRMFields = checkIsCRMConditionsCorrect(crmCriteria.getConditions(), crmFields);
		nonExistingCRMFields.addAll(checkIsCRMSortConditionsCorrect(crmCriteria.getSortConditions(), crmFields));
		
		if(nonExistingCRMFields.size() > 0) {
			StringBuilder errMsg = new StringBuilder();
			errMsg.append("CRM criteria is invalid. CRM field(s): ");
			boolean firstItem = true;
			for(Long crmField : nonExistingCRMFields) {
				if(firstItem) {
					firstItem = false;
				} else {
					errMsg.append(", ");
				}
				
				errMsg.append(crmField);
			}
			
			errMsg.append(" does not exist.");
			return errMsg.toString();
		} else {
			return null;
		}
	}
	
	/**
	 * Stops at the first condition or sort condition whose field alias matches; sort conditions
	 * are scanned only when no condition matched. Empty XML gives false, and unmarshalling
	 * failures still throw, just without logging, since no logger is passed.
	 */
	public boolean isCRMFieldUsedInDialProfile(String crmCriteriaXml, long crmFieldId)
			throws CampaignException{
		CrmCriteriaImpl tmpCrmCriteria = DialProfileUtils.get().unmarshallCrmCriteria(crmCriteriaXml, null);
		boolean isUsed = false;
		if(tmpCrmCriteria != null) {
			if(tmpCrmCriteria.getConditions() != null) {
				for(CrmCriteriaCondition condition : tmpCrmCriteria.getConditions()) {
					if(condition.leftValue instanceof QueryCrmFieldAlias) {
						QueryCrmFieldAlias crmFieldAlias = (QueryCrmFieldAlias) condition.leftValue;
						if(crmFieldAlias.getFieldId() == crmFieldId) {
							isUsed = true;
							break;
						}
					}
				}
			}
			
			if(!isUsed && tmpCrmCriteria.getSortConditions() != null) {
				for(CrmSortCondition condition : tmpCrmCriteria.getSortConditions()) {
					if(condition.sortValue instanceof QueryCrmFieldAlias) {
						QueryCrmFieldAlias crmFieldAlias = (QueryCrmFieldAlias) condition.sortValue;
						if(crmFieldAlias.getFieldId() == crmFieldId) {
							isUsed = true;
							break;
						}
					}
				}
			}
		}
		
		return isUsed;
	}

}
