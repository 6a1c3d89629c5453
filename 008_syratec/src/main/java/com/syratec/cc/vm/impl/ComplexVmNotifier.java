/*
 * Sends each voicemail event to two notifiers: a message-based one built from the agent messenger
 * and an email-based one built from the remaining constructor arguments. Reading or changing the
 * email config goes only to the email notifier. Each notify method calls the message notifier
 * first and the email notifier second. If the message notifier throws, the email notifier is not
 * called for that event.
 */
package com.syratec.cc.vm.impl;

import com.syratec.cc.interfaces.DialProfileLocalHome;
import com.syratec.cc.interfaces.DomainVM2EmailValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.messenger.agent.AgentMessenger;

import java.util.Map;

import javax.mail.Session;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ComplexVmNotifier implements VoicemailNotifier
{
// ------------------------------ FIELDS ------------------------------

	@NotNull final MsgVmNotifier msgVmNotifier;
	@NotNull final EmailVmNotifier emailVmNotifier;

// -------------------------- PUBLIC METHODS --------------------------

	public ComplexVmNotifier(@NotNull Long domainId,
							 @NotNull AgentMessenger agentMessenger,
							 @NotNull DialProfileLocalHome campaignProfileHome,
							 @NotNull CCObjectsCache objectsCache,
							 @NotNull Session emailSession,
							 @NotNull String replyTo,
							 int maxAttachmentSize,
							 @NotNull String loggerPrefix)
	{
		// The logger name is the prefix joined to the simple class name, so the prefix "d1." gives
		// "d1.ComplexVmNotifier". Only the email notifier receives this logger.
		final Logger log = LoggerFactory.getLogger(loggerPrefix + getClass().getSimpleName());

		msgVmNotifier = new MsgVmNotifier(agentMessenger);
		emailVmNotifier = new EmailVmNotifier(domainId, emailSession, replyTo, maxAttachmentSize, objectsCache, campaignProfileHome, log);
	}

	/**
	 * The returned config is whatever the email notifier currently holds; the message notifier
	 * keeps no email config.
	 */
	@NotNull
	public DomainVM2EmailValue getEmailConfig()
	{
		return emailVmNotifier.getEmailConfig();
	}

	public void setEmailConfig(@NotNull final DomainVM2EmailValue emailConfig)
	{
		emailVmNotifier.setEmailConfig(emailConfig);
	}

	@Override
	public void notifyVoicemailReceived(@NotNull final VoicemailValue voicemail, @NotNull final Map<Long, SecureValue> attachedVars, @Nullable final CRMRecordValue crm)
	{
		// Both notifiers get the same attached variables and CRM record, which may be null.
		msgVmNotifier.notifyVoicemailReceived(voicemail, attachedVars, crm);
		emailVmNotifier.notifyVoicemailReceived(voicemail, attachedVars, crm);
	}

	@Override
	public void notifyVoicemailTransferred(@NotNull final VoicemailValue voicemail, long transfererId)
	{
		// The same order applies here, so an exception from the message notifier stops the email
		// notice.
		msgVmNotifier.notifyVoicemailTransferred(voicemail, transfererId);
		emailVmNotifier.notifyVoicemailTransferred(voicemail, transfererId);
	}

	@Override
	public void notifyVoicemailRevoked(@NotNull final VoicemailValue voicemail)
	{
		// Revocation takes only the voicemail, with no transferer or CRM data, and goes to both
		// notifiers in the same order.
		msgVmNotifier.notifyVoicemailRevoked(voicemail);
		emailVmNotifier.notifyVoicemailRevoked(voicemail);
	}
}
