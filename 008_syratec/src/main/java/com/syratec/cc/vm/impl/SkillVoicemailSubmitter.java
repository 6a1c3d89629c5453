/*
 * Hands a finished skill voicemail and its skill id on for storage.
 */
package com.syratec.cc.vm.impl;

import com.syratec.cc.interfaces.VoicemailValue;

public interface SkillVoicemailSubmitter {

	void submitSkillVoicemail(Long skillId, VoicemailValue voicemail) throws Exception;
}
