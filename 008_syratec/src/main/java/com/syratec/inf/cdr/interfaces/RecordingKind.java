package com.syratec.inf.cdr.interfaces;

/**
 * What a recorded file of a session is: a call recording or a voicemail left to an agent or a
 * skill.
 */
public enum RecordingKind {
	RECORDING,
	PERSONAL_VOICEMAIL,
	SKILL_VOICEMAIL
}
