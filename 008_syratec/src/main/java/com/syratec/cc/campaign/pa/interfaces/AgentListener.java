/*
 * Callbacks that tell a listener, per skill id, about agents joining or leaving, their
 * availability, the tasks they accept and changes to their skills.
 */
package com.syratec.cc.campaign.pa.interfaces;

import java.util.Set;

public interface AgentListener {

	void onAddAgent(Long skillId);

	void onRemoveAgent(Long skillId);

	void onAvailable(Long skillId);

	void onUnavailable(Long skillId);

	void onTaskAccepted(Long skillId, Long callId, TaskType taks);

	void changeReadyStateAtEndOfCall(Long skillId, boolean isEnd);

	void onUpdateSkills(Long skillId, Set<Long> skillsToUpdate);

	enum TaskType {
		CALL, MANUAL_CALL, PREVIEW, VOICEMAIL
	};

}
