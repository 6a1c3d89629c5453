/*
 * Handles voicemail for one agent. It plays the agent's own greeting, or, when that lookup throws
 * FileNotFoundException, a prompt sequence that spells out the agent's extension. It then stores
 * the voicemail under the agent and notifies receivers. The base record() calls playGreeting with
 * a blocking player before recording and calls submit afterwards. The agent id fixed at
 * construction keys the greeting file, the user lookup and the voicemail's owner.
 */
package com.syratec.cc.vm.impl;

import com.syratec.cc.greeting.GreetingManager;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.prompt.PromptManager;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.rec.RecordingType;
import com.syratec.datamodel.VoicemailTable;
import com.syratec.inf.SecureValue;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.UserLocal;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Voicemail session impl for a personal voicemail.
 */
public final class PersonalVoicemailSession extends GreetingVoicemailSession {

	@NotNull
	private final Long agentId;

	@NotNull
	private final VoicemailTable voicemailTable;
	@NotNull
	private final VoicemailNotifier voicemailNotifier;

	public PersonalVoicemailSession(
			Call call,
			@NotNull Long agentId,
			@Nullable List<RecordingValue> attachments,
			@NotNull CCRecordingManager recordingManager,
			@NotNull VoicemailTable voicemailTable,
			@NotNull VoicemailNotifier voicemailNotifier,
			@NotNull GreetingManager greetingManager,
			@NotNull PromptManager promptManager,
			@NotNull Logger log) {
		super(call, attachments, recordingManager, greetingManager, promptManager, log);
		this.agentId = agentId;
		this.voicemailTable = voicemailTable;
		this.voicemailNotifier = voicemailNotifier;
	}

	@Override
	public void playGreeting(@NotNull PlayWithInterruption player) throws Exception {
		try {
			File userGreetingFile = greetingManager.getUserGreetingPath(agentId);
			player.play(userGreetingFile.toString());
		} catch (FileNotFoundException e) {
			UserLocal user = LocalHomes.getUserMainHome(false).findByPrimaryKey(agentId).getUser();
			if (user == null) {
				// Without a user record there is no extension to spell, so the original exception
				// is rethrown.
				throw e;
			}

			String lang = getCallLang();
			String extension = user.getExtension();

			// no own greeting: build one from prompts, spelling out the agent's extension digit by digit

			ArrayList<String> files = new ArrayList<String>(1 + extension.length() + 2);

			files.add(getPromptPath(-11L, lang));
			for (int i = 0, n = extension.length(); i < n; i++) {
				char c = extension.charAt(i);
				// Non-digit characters are skipped, so extension "1a2" gives prompts for 1 and 2
				// only; subtracting 0x30 maps '2' to the DIGIT_PROMPT_IDS entry 2.
				if (Character.isDigit(c)) {
					files.add(getPromptPath(AudioConstants.DIGIT_PROMPT_IDS.get(c - 0x30), lang));
				}
			}
			files.add(getPromptPath(-13L, lang));
			files.add(getPromptPath(-14L, lang));

			// Each play blocks until its prompt ends, so the prompts are heard in list order.
			for (String file : files) {
				player.play(file);
			}
		}
	}

	@Override
	protected void submit(@NotNull VoicemailValue voicemail) throws Exception {
		voicemail.setType(RecordingType.PERSONAL_VOICEMAIL);
		voicemail.setUserId(agentId);
		// The voicemail is persisted first, so a failure here throws before any notification is
		// sent.
		voicemailTable.create(voicemail);
		// A call without a CDR session gives an empty map, and one without call info gives a null
		// CRM record, matching the notifier's nullability.
		final Map<Long, SecureValue> attachedVars = getCall().getCDRSession() == null ? ImmutableMap.<Long, SecureValue>of() : getCall().getCDRSession().getCallAttachedVariables();
		final CallInfo callInfo = getCall().getCallInfo();
		final CRMRecordValue crm = callInfo == null ? null : callInfo.getCRMRecordValue();
		voicemailNotifier.notifyVoicemailReceived(voicemail, attachedVars, crm);
	}
}
