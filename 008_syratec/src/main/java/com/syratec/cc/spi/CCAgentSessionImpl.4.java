package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.crm.CrmCriteriaImpl;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.CallSnapshotMessenger;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.CrmCriteriaLegacyConverter;
import com.syratec.cc.interfaces.MakeCallException;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.UserInfo;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.db.DatabaseException;
import com.syratec.expression.ConditionGrouping;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMFieldValueIncorrectException;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordDuplicateException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CallLookupResult;
import com.syratec.inf.interfaces.CrmCriteriaExtImpl;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.MultipleCRMLookupException;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.SimilarCRMRecordException;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;

import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.xml.bind.JAXBException;

import org.apache.commons.collections.CollectionUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CCAgentSessionImpl
	extends CCUserSessionImpl
	implements CCAgentSession, CallSnapshotMessenger 
{
	private static JoinPoint.StaticPart ajc$tjp_64;
	private static JoinPoint.StaticPart ajc$tjp_65;
	private static JoinPoint.StaticPart ajc$tjp_66;
	private static JoinPoint.StaticPart ajc$tjp_67;
	private static JoinPoint.StaticPart ajc$tjp_68;
	private static JoinPoint.StaticPart ajc$tjp_69;
	private static JoinPoint.StaticPart ajc$tjp_70;
	private static JoinPoint.StaticPart ajc$tjp_71;
	private static JoinPoint.StaticPart ajc$tjp_72;
	private static JoinPoint.StaticPart ajc$tjp_73;
	private static JoinPoint.StaticPart ajc$tjp_74;
	private static JoinPoint.StaticPart ajc$tjp_75;
	private static JoinPoint.StaticPart ajc$tjp_76;
	private static JoinPoint.StaticPart ajc$tjp_77;
	private static JoinPoint.StaticPart ajc$tjp_78;
	private static JoinPoint.StaticPart ajc$tjp_79;

	/**
	 * Rejects a call while another call is active on the same preview session. An empty call id
	 * means no call is active.
	 */
	private void checkPreview(Address number) throws
			MakeCallException {
		if (number.getExternal() != null) {
			final String previewSessionId = number.getExternal().getPreviewSessionId();
			if (previewSessionId != null) {
				final String callId = ccs.getCampaignController().getPreviewCallId(previewSessionId);
				// getPreviewCallId must return a non-null string here; a null would throw
				// NullPointerException.
				if (callId.length() > 0) {
					log.info("Cannot make call. There is another call on preview " + callId);
					throw new MakeCallException("Calls for this record are not allowed at the moment. Please try again later or switch to another record.", MakeCallException.MakeCallFailReason.PREVIEW_HAS_ACTIVE_CALL);
				}
			}
		}
	}

	/**
	 * Checks the user's per-destination permission flags and the graceful-mode rule. Callback,
	 * preview and queue-callback calls skip all of these checks.
	 */
	private void checkMakeCallPerm(Address.Type destination, MakeCallReason reason) throws
			ObjectNotFoundException, 
			MakeCallException {
		
		if (reason.getType() != MakeCallReason.Type.CALLBACK && 
				reason.getType() != MakeCallReason.Type.PREVIEW &&
				reason.getType() != MakeCallReason.Type.QUEUE_CALLBACK) { 
			// these call types are always allowed
			
			UserValue userV = (UserValue)
				ccs.getObjectsManager().getCache().
					getUsers().findById(userId);
			// The user must be present in the objects cache. Otherwise the check fails with
			// ObjectNotFoundException instead of assuming permission.
			if (userV == null) {
				throw new ObjectNotFoundException(
					"Unable to find user by id " + userId);
			}
			boolean[] flags = userV.getFlags();
			switch (destination) {
				case EXTERNAL:
					if (!FlagsUtil.isSet(flags, 104)) {
						log.info("Agent #" + userId + " does not have permission" + 
								" to make a call.");
						throw new MakeCallException(
								"You do not have permission to make a call to external number.",
								MakeCallException.MakeCallFailReason.NO_PERMISSION); 
					}
					break;
				case AGENT:
					if (!FlagsUtil.isSet(flags, 102)) {
						log.info("Agent #" + userId + " does not have permission" + 
								" to make a call.");
						throw new MakeCallException(
								"You do not have permission to make a call to agent.",
								MakeCallException.MakeCallFailReason.NO_PERMISSION); 
					}
					break;
				case SKILLS:
					if (!FlagsUtil.isSet(flags, 101)) {
						log.info("Agent #" + userId + " does not have permission" + 
								" to make a call.");
						throw new MakeCallException(
								"You do not have permission to make a call to skill.",
								MakeCallException.MakeCallFailReason.NO_PERMISSION);  
					}
					break;
				// Destination types without a flag check are allowed through, with only a warning
				// logged.
				default:
					log.warn("Unexpected type of call");
					break;
			}
			
			// The graceful-mode rule applies only to the AGENT_PLUS and CRM-integration
			// application types, and is checked after the per-destination permission.
			AgentApplicationType appType = getApplicationType();
			if( (AgentApplicationType.AGENT_PLUS == appType || AgentApplicationType.CRM_INTEGRATIONS.contains(appType)) &&
					!doesGracefulModeAllowManualCalls_() ) {
				throw new MakeCallException("Manual calls are not allowed in graceful mode.", MakeCallException.MakeCallFailReason.IN_GRACEFUL_MODE);
			}
		}
	}

	/**
	 * Fills in the CRM record id for an external number when a multiple-record check is requested
	 * and no id is set yet. The Address is changed in place and then returned.
	 */
	private Address checkAndFillCRMid(Address number) throws MultipleCRMLookupException {
		if (number.getExternal() != null && number.getExternal().isCheckMultipleCRM()
				&& number.getExternal().getCRMRecordId() == null) {
			String phone = number.getExternal().getNumber();
			try {
				// The lookup is capped at 20 records; the code only needs to tell zero, one or
				// more matches apart.
				CRMLookupResult lookupResult = lookupCustomers(phone, null, 20);
				if (lookupResult.getRecords().size() == 1) {
					Long recordId = ((CRMRecordValue) lookupResult.getRecords().iterator().next()).getRecordID();
					number.getExternal().setCRMRecordId(recordId);
					number.getExternal().setCheckMultipleCRM(false);
					return number;
				}
				else if (lookupResult.getRecords().size() > 1) {
					// More than one match is passed to the caller, who must choose a record. The
					// check flag stays set on this path.
					throw new MultipleCRMLookupException(lookupResult);
				}
			}
			catch (FieldDoesNotExistException e) {
				log.error("checkMultipleCRMLookup fail", e);
			}
			catch (InfException e) {
				log.error("checkMultipleCRMLookup fail", e);
			}
			// When there is no match or the lookup fails, the check is switched off so the call
			// goes ahead without a record id. Lookup errors are logged, not rethrown.
			number.getExternal().setCheckMultipleCRM(false);
		}
		
		return number;
	}

	// The public calls below run through the UIClientLogger aspect, which also logs any thrown error.

	@Override
	public List<VoicemailValue> getPersonalVoicemails(Selector<VoicemailField> selector)
			throws DatabaseException {
		JoinPoint point = Factory.makeJP(ajc$tjp_64, this, this, selector);
		try {
			return (List) getPersonalVoicemails_aroundBody129$advice(this, selector, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			// A failure is reported to the aspect and then rethrown unchanged, so callers still
			// see the original exception.
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Pair<Integer, Integer> getPersonalVoicemailCount() throws DatabaseException {
		JoinPoint point = Factory.makeJP(ajc$tjp_65, this, this);
		try {
			return (Pair) getPersonalVoicemailCount_aroundBody131$advice(this, point, UIClientLogger.aspectOf(), null,
					point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void removePersonalVoicemail(long id)
			throws VoicemailNotFoundException,
			DatabaseException {
		JoinPoint point = Factory.makeJP(ajc$tjp_66, (Object) this, (Object) this, (Object) Conversions.longObject(id));
		try {
			removePersonalVoicemail_aroundBody133$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public VoicemailValue updatePersonalVoicemail(long id, String newNumber, String newComment)
			throws VoicemailNotFoundException,
			DatabaseException {
		// Primitive arguments are boxed into the argument array so the aspect can record them as
		// objects.
		Object[] args = new Object[3];
		args[0] = Conversions.longObject(id);
		args[1] = newNumber;
		args[2] = newComment;
		JoinPoint point = Factory.makeJP(ajc$tjp_67, this, this, args);
		try {
			return (VoicemailValue) updatePersonalVoicemail_aroundBody135$advice(this, id, newNumber, newComment, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public VoicemailValue clearPersonalVoicemailNewFlag(long id) throws VoicemailNotFoundException,
			DatabaseException {
		JoinPoint point = Factory.makeJP(ajc$tjp_68, (Object) this, (Object) this, (Object) Conversions.longObject(id));
		try {
			return (VoicemailValue) clearPersonalVoicemailNewFlag_aroundBody137$advice(this, id, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void transferPersonalVoicemail(long voicemailId, Address toNumber) throws
			VoicemailNotFoundException, 
			DatabaseException,
			VoicemailException {
		JoinPoint point = Factory.makeJP(ajc$tjp_69, this, this, Conversions.longObject(voicemailId), toNumber);
		try {
			transferPersonalVoicemail_aroundBody139$advice(this, voicemailId, toNumber, point, UIClientLogger.aspectOf(),
					null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void transferSkillVoicemail(String callSessionId, Long itemId, Address toNumber) throws
			VoicemailNotFoundException, 
			DatabaseException,
			VoicemailException {
		Object[] args = new Object[3];
		args[0] = callSessionId;
		args[1] = itemId;
		args[2] = toNumber;
		JoinPoint point = Factory.makeJP(ajc$tjp_70, this, this, args);
		try {
			transferSkillVoicemail_aroundBody141$advice(this, callSessionId, itemId, toNumber, point,
					UIClientLogger.aspectOf(), null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}
	
	/* 
	 * CRM Calls
	 */
	
	@Override
	public RemoteBlockFile getRecording(Long recId) throws
			RemoteException, 
			FinderException,
			FileNotFoundException,
			DatabaseException
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_71, this, this, recId);
		try {
			return (RemoteBlockFile) getRecording_aroundBody143$advice(this, recId, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public CRMRecordValue[] getCRMRecords(long[] crmIds) throws InfException {
		JoinPoint point = Factory.makeJP(ajc$tjp_72, this, this, crmIds);
		try {
			return (CRMRecordValue[]) getCRMRecords_aroundBody145$advice(this, crmIds, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public CRMRecordValue addCRMRecord(CRMRecordValue crmV) throws
			CRMRecordDuplicateException, CRMFieldValueIncorrectException, InfException, SimilarCRMRecordException {
		JoinPoint point = Factory.makeJP(ajc$tjp_73, this, this, crmV);
		try {
			return (CRMRecordValue) addCRMRecord_aroundBody147$advice(this, crmV, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Throws if any record similar to the contact's attributes exists. Up to 1000 matches are
	 * fetched and carried in the exception.
	 */
	private void checkNoSimilarContactsExist(CRMRecordValue contact) throws SimilarCRMRecordException {
		Collection<CRMRecordValue> similarRecords = ccs.getCRMManager().lookupSimilarRecords(contact.getAttributes(), 1000);
		if(CollectionUtils.isNotEmpty(similarRecords)) {
			throw new SimilarCRMRecordException(similarRecords);
		}
	}

	@Override
	public CRMRecordValue updateCRMRecord(CRMRecordValue crmV) throws
			CRMFieldValueIncorrectException, 
			CRMRecordObsoleteException, 
			CRMRecordDoesNotExistException, 
			CRMRecordDuplicateException,
			InfException{
		JoinPoint point = Factory.makeJP(ajc$tjp_74, this, this, crmV);
		try {
			return (CRMRecordValue) updateCRMRecord_aroundBody149$advice(this, crmV, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public CRMRecordValue lookupCustomer(Long crmId) throws InfException {
		JoinPoint point = Factory.makeJP(ajc$tjp_75, this, this, crmId);
		try {
			return (CRMRecordValue) lookupCustomer_aroundBody151$advice(this, crmId, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public CRMLookupResult lookupCustomers(String number, CRMCursor cursor, int recordCount) throws 
			FieldDoesNotExistException, InfException {
		Object[] args = new Object[3];
		args[0] = number;
		args[1] = cursor;
		args[2] = Conversions.intObject(recordCount);
		JoinPoint point = Factory.makeJP(ajc$tjp_76, this, this, args);
		try {
			return (CRMLookupResult) lookupCustomers_aroundBody153$advice(this, number, cursor, recordCount, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Kept only for the legacy map-based criteria format; createCrmCriteria converts that format.
	 */
	@Override
	@Deprecated
	public CRMLookupResult lookupCustomersByCriteria(
		Map<Object, Map<String, String>> crmSearch, CRMCursor cursor, int recordCount) throws
	FieldDoesNotExistException, InfException {
		Object[] args = new Object[3];
		args[0] = crmSearch;
		args[1] = cursor;
		args[2] = Conversions.intObject(recordCount);
		JoinPoint point = Factory.makeJP(ajc$tjp_77, this, this, args);
		try {
			return (CRMLookupResult) lookupCustomersByCriteria_aroundBody155$advice(this, crmSearch, cursor, recordCount,
					point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/*
	 * Combines the user profile's CRM criteria with the custom ones. The entry's value
	 * tells whether excess fields may be removed from the result.
	 */
	private Map.Entry<CrmCriteriaExt, Boolean> createCrmCriteria(Map<Object, Map<String, String>> customCriteria,
			UserInfo.UserProfile userProfile) throws InfException {
		log.debug("ENTRY createCrmCriteria(): " + customCriteria + "; " + userProfile);
		if (userProfile == null) {
			log.debug("user has no profile, use custom criteria only");
			return criteriaEntry(createCrmCriteria(0, customCriteria), true);
		}
		CrmCriteriaImpl profileCrmCriteria = new CrmCriteriaImpl();
		try {
			// Invalid profile criteria fail the whole lookup rather than falling back to the
			// custom criteria alone.
			profileCrmCriteria.unmarshall(userProfile.getCrmCriteria());
		} catch (JAXBException e) {
			log.error("lookupCustomersByCriteria", e);
			throw new InfException("Can't perform CRM lookup. User profile has invalid CRM criteria!", e);
		}
		// An empty profile criteria set is treated the same as having no profile.
		if (profileCrmCriteria.getConditions().isEmpty()) {
			log.debug("user profile has no crm criteria, use custom criteria only");
			return criteriaEntry(createCrmCriteria(0, customCriteria), true);
		}
		// The custom conditions are numbered starting after the profile's conditions. If the
		// profile has 2 conditions, the custom ones start at offset 2, so both sets share one
		// index space in the combined filter expression.
		CrmCriteriaExt customCrmCriteria = createCrmCriteria(profileCrmCriteria.getConditions().size(), customCriteria);
		// If the custom criteria turn out empty, only the profile criteria are used. Combining
		// would otherwise leave an empty right-hand side in the AND.
		if (customCrmCriteria.getConditions().size() == 0) {
			log.debug("custom critaria are empty, use user-profile criteria only");
			// Excess fields may not be removed whenever profile criteria apply. The result returns
			// true only when custom criteria are used alone.
			return criteriaEntry(new CrmCriteriaExtImpl(profileCrmCriteria), false);
		}
		List<CrmCriteriaCondition> conditions = new ArrayList<>();
		conditions.addAll(profileCrmCriteria.getConditions());
		conditions.addAll(customCrmCriteria.getConditions());
		// The combined filter wraps each side in parentheses before joining with AND, so an OR
		// inside either expression cannot bind across the boundary. For example, "1 OR 2" and "3"
		// become "(1 OR 2) AND (3)", not "1 OR 2 AND 3".
		String customGrouping = String.format("(%1$s) AND (%2$s)", profileCrmCriteria.getFilterExpression(),
				customCrmCriteria.getFilterExpression());
		log.debug("combined customGrouping: " + customGrouping);
		log.debug("combined conditions: " + conditions);
		CrmCriteriaExtImpl combinedCriteria = new CrmCriteriaExtImpl();
		combinedCriteria.setFilterParams(conditions, ConditionGrouping.CUSTOM, customGrouping);
		log.debug("both custom and user-profile criteria are specified: " + combinedCriteria);
		return criteriaEntry(combinedCriteria, false);
	}

	/**
	 * The immutable entry pairs the criteria with the flag so both come back from one call.
	 */
	private static Map.Entry<CrmCriteriaExt, Boolean> criteriaEntry(CrmCriteriaExt crmCriteria,
			boolean canRemoveExcessFields) {
		return new AbstractMap.SimpleImmutableEntry<>(crmCriteria, Boolean.valueOf(canRemoveExcessFields));
	}

	/**
	 * Converts the legacy criteria map into conditions whose indexes begin at
	 * conditionIndexOffset. Any unknown field name throws FieldDoesNotExistException, so a single
	 * bad name rejects the whole criteria set.
	 */
	private CrmCriteriaExtImpl createCrmCriteria(int conditionIndexOffset, Map<Object, Map<String, String>> criteria)
			throws FieldDoesNotExistException {
		// resolves CRM field names to their ids
		return CrmCriteriaLegacyConverter.convert(conditionIndexOffset, criteria, fieldName -> {
			CRMFieldInfo crmFieldInfo = ccs.getCRMManager().getCRMTable().getFieldInfo(fieldName);
			if (crmFieldInfo == null) {
				throw new FieldDoesNotExistException("CRM field '" + fieldName + "' does not exist.");
			}
			// The field id is cast to Long, so getId must return a Long at runtime or a
			// ClassCastException is thrown.
			return (Long) crmFieldInfo.getId();
		});
	}

	@Override
	public void removeCustomer(Long crmId) throws Exception {
		JoinPoint point = Factory.makeJP(ajc$tjp_78, this, this, crmId);
		try {
			removeCustomer_aroundBody157$advice(this, crmId, point, UIClientLogger.aspectOf(), null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public CallLookupResult lookupRecentCalls(long from, long to, CRMCursor cursor, int numRecords) throws InfException{
		Object[] args = new Object[4];
		args[0] = Conversions.longObject(from);
		args[1] = Conversions.longObject(to);
		args[2] = cursor;
		args[3] = Conversions.intObject(numRecords);
		JoinPoint point = Factory.makeJP(ajc$tjp_79, this, this, args);
		try {
			return (CallLookupResult) lookupRecentCalls_aroundBody159$advice(this, from, to, cursor, numRecords, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

}
