package com.syratec.cc.vm.impl;

import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.messenger.agent.AgentMessenger;

import javax.mail.MessagingException;
import javax.mail.Session;

import org.jetbrains.annotations.NotNull;

/**
 * Helper that hides the differences between notification for personal, skill and team voicemails.
 */
interface VoicemailNotification {

	/**
	 * Return voicemail that this notification refers to.
	 *
	 * @return the voicemail - non null
	 */
	@NotNull
	VoicemailValue getVoicemail();

	/**
	 * Enqueue e-mail voicemail notification.
	 *
	 * @param session     mail session to use
	 * @param logPrefix   string to prefix all logs with
	 * @param id          notificationHistoryId
	 * @throws MessagingException failed to enqueue the notification
	 */
	void notifyViaEmail(@NotNull Session session, @NotNull String logPrefix, long id) throws MessagingException;

	/**
	 * Post agent notification.
	 *
	 * @param messenger messengerBean to use
	 */
	void notifyViaAgentMessenger(@NotNull AgentMessenger messenger);

}
