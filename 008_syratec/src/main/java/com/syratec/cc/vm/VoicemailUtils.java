/*
 * Builds a CallInfo for a voicemail. The call type comes from the voicemail's flags, and the
 * number goes into one of two number slots depending on the legacy type id. Voicemail data,
 * campaign and any comment are then copied in. Last, a CRM lookup result is attached: by the
 * stored CRM id when it is set and non-zero, otherwise by the voicemail number, and it is left
 * null if nothing is found or the lookup fails.
 */
package com.syratec.cc.vm;

import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.SessionCrmId;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

public final class VoicemailUtils
{
	/**
	 * Flag 22 is checked first, so a voicemail with both flags set counts as internal; with
	 * neither set it counts as inbound.
	 */
	public static CallType getVoicemailCallType(@NotNull VoicemailValue voicemail)
	{
		final CallType callType;

		// flag 22 marks an internal voicemail, flag 24 an outbound one
		if (voicemail.isFlagSet(22))
			callType = CallType.INTERNAL_VM;
		else if (voicemail.isFlagSet(24))
			callType = CallType.OUTBOUND_VM;
		else
			callType = CallType.INBOUND_VM;

		return callType;
	}

	public static CallInfo createCallInfo(VoicemailValue voicemail, CCCrmManager crmManager, Logger logger)
	{
		final String callSessionId = voicemail.getCallSessionId();
		final int callType = getVoicemailCallType(voicemail).getLegacyTypeId();

		// for legacy call types 257 and 259 the voicemail number goes into the first number slot
		final CallInfo callInfo = (callType == 257 || callType == 259) ?
			new CallInfo(callSessionId, callType, voicemail.getNumber(), null) :
			new CallInfo(callSessionId, callType, null, voicemail.getNumber());

		callInfo.initVoicemail(voicemail);
		callInfo.setCampaignId(voicemail.getCampaignId());

		final String comment = voicemail.getComment();
		// A null or empty comment leaves the call's comments unset.
		if(comment != null && comment.length() > 0)
			callInfo.setComments(new CommentsInfo(comment, null));

		// Stays null when the id-based lookup finds no record or when either lookup throws.
		CRMLookupResult lookupResult = null;
		try
		{
			// A null or zero CRM id falls through to the number-based lookup.
			if(voicemail.getCrmId() != null && voicemail.getCrmId() != 0)
			{
				final CRMRecordValue record = crmManager.getSessionCrmRecord(new SessionCrmId(voicemail.getCrmId(), voicemail.getCallSessionId()));
				if(record != null)
					lookupResult = new CRMLookupResult(Arrays.asList(record), null);
			}
			else
			{
				lookupResult = crmManager.getCRMTable().lookupRecordsByNumber(voicemail.getNumber(), null, 20);
			}

		}
		catch (Exception e)
		{
			// The exception is logged and not rethrown, so the CallInfo is still returned, just
			// without CRM data.
			logger.error("Failed to get CRM lookup result: voicemailId=" + voicemail.getId(), e);
		}

		// Set even when null, so callers must handle a missing lookup result.
		callInfo.setCRMLookupResult(lookupResult);
		return callInfo;
	}

	private VoicemailUtils() {}
}
