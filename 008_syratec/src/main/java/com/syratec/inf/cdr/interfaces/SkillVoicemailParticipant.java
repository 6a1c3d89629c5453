package com.syratec.inf.cdr.interfaces;

/**
 * The voicemail box of a skill.
 */
public interface SkillVoicemailParticipant extends ACDParticipant, VoicemailParticipant {
}
