/*
 * Handles voicemail addressed to a skill. The greeting is the skill's own file when one is
 * configured, otherwise a default prompt in the call's language. The finished voicemail is passed
 * whole to a SkillVoicemailSubmitter. Each greeting lookup is guarded separately, so a failure in
 * either is logged, and the session still plays whichever path it found.
 */
package com.syratec.cc.vm.impl;

import com.syratec.cc.greeting.GreetingManager;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.UserGroupLocalHome;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.prompt.PromptManager;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.util.FileUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Voicemail session impl for a skill voicemail.
 */
public final class SkillVoicemailSession extends GreetingVoicemailSession {

	@NotNull
	private final Long skillId;

	@NotNull
	private final UserGroupLocalHome userGroupHome;

	@NotNull
	private final SkillVoicemailSubmitter skillVoicemailSubmitter;


	public SkillVoicemailSession(
			Call call,
			@NotNull Long skillId,
			@Nullable List<RecordingValue> attachments,
			@NotNull CCRecordingManager recordingManager,
			@NotNull UserGroupLocalHome userGroupHome,
			@NotNull GreetingManager greetingManager,
			@NotNull PromptManager promptManager,
			@NotNull SkillVoicemailSubmitter skillVoicemailSubmitter,
			@NotNull Logger log) {
		super(call, attachments, recordingManager, greetingManager, promptManager, log);
		this.skillId = skillId;
		this.userGroupHome = userGroupHome;
		this.skillVoicemailSubmitter = skillVoicemailSubmitter;
	}

	@Override
	public void playGreeting(@NotNull PlayWithInterruption player) {
		// start with the default prompt
		String greeting = null;
		try {
			String lang = getCallLang();
			// Taken first as the fallback; a failed lookup leaves it null.
			greeting = getPromptPath(-14L, lang);
		} catch (Exception e) {
			getLog().warn("Failed to obtain default prompt.", e);
		}

		// use per-skill greeting instead if specified
		try {
			String skillGreeting = this.userGroupHome.findByPrimaryKey(skillId).getGreeting();
			// A null or empty skill greeting keeps the default prompt; a non-empty one replaces it
			// with its full path on the greeting manager's NAS.
			if (skillGreeting != null && skillGreeting.length() != 0) {
				greeting = FileUtils.getNasFileUtil().getFullPath(this.greetingManager.getNasId(), skillGreeting).toString(); // path in UserGroup is relative to root
			}
		} catch (Exception e) {
			getLog().warn("Failed to obtain a skill greeting: skillId=" + skillId, e);
		}

		// Playback is skipped only when both lookups failed or gave a blank path; record() then
		// still goes on to recording without a greeting.
		if (StringUtils.isNoneBlank(greeting)) {
			player.play(greeting);
		} else {
			getLog().warn("Could obtain neither default prompt, nor per-skill greeting.");
		}
	}

	@Override
	protected void submit(@NotNull VoicemailValue voicemail) throws Exception {
		// Storage and notification are left entirely to the submitter.
		this.skillVoicemailSubmitter.submitSkillVoicemail(skillId, voicemail);
	}
}
