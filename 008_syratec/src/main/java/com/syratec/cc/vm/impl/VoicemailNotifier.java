package com.syratec.cc.vm.impl;

import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for notifying agent, team etc. about new voicemail.
 */
public interface VoicemailNotifier {

	/**
	 * Notifies receivers about a new voicemail.
	 *
	 *
	 * @param voicemail         voicemail in question - non null
	 * @param attachedVariables attached variables for the voicemail, if any - non null
	 * @param crmRecord         CRM record for the voicemail, if any (can be null)
	 */
	void notifyVoicemailReceived(
			@NotNull VoicemailValue voicemail,
			@NotNull Map<Long, SecureValue> attachedVariables,
			@Nullable CRMRecordValue crmRecord);

	/**
	 * Notifies receivers about the voicemail being transferred.
	 *
	 * @param voicemail          voicemail in question - non null
	 * @param originalRecipient  original recipient of the voicemail
	 */
	void notifyVoicemailTransferred(
			@NotNull VoicemailValue voicemail,
			long originalRecipient);

	/**
	 * Notifies receivers about the voicemail being revoked.
	 *
	 * @param voicemail          voicemail that has been revoked - non null
	 */
	void notifyVoicemailRevoked(
			@NotNull VoicemailValue voicemail);
}
