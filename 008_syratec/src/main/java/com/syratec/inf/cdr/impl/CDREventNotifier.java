/*
 * Each on* method puts the event's own values in a fresh Struct builder and passes it to publish.
 * publish adds the common fields (event name, session id, session UUID as text and timestamp),
 * then sends the Struct with the event timestamp. Absent ids become protobuf null values rather
 * than being left out, so every event of one kind has the same keys. Any exception while building
 * or sending is logged and not rethrown.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.dataservices.publisher.IVccDataservicesProtobufPublisher;

import com.google.protobuf.Message;
import com.google.protobuf.Struct;
import com.google.protobuf.Value;

import java.util.Collection;

import org.jboss.logging.Logger;

/**
 * Tells data services about call events of a session as it goes: skill queues entered and left,
 * answers, warm transfers to skills, dispositions and far end disconnects. Each event is a
 * protobuf Struct naming the event, the session and the event's own values, published with the
 * session UUID as its partition key. Without a publisher the notifier is disabled.
 */
public class CDREventNotifier {

	/**
	 * When null, publish returns before building anything, so the on* methods can be called
	 * without checking isEnabled first.
	 */
	private final IVccDataservicesProtobufPublisher<?, Message> publisher;
	private final Logger log;

	public CDREventNotifier(IVccDataservicesProtobufPublisher<?, Message> publisher, Logger log) {
		this.publisher = publisher;
		this.log = log;
	}

	public boolean isEnabled() {
		return publisher != null;
	}

	/**
	 * A null collection is sent as an empty list, and null elements become null values.
	 */
	public void onCallEnteredSkillQueue(long timeStamp, CDRSessionProxy session, Collection<Long> skillIds) {
		publish("CallEnteredSkillQueue", timeStamp, session, event().putFields("skillIds", list(skillIds)));
	}

	public void onCallLeftSkillQueue(long timeStamp, CDRSessionProxy session, Collection<Long> skillIds) {
		publish("CallLeftSkillQueue", timeStamp, session, event().putFields("skillIds", list(skillIds)));
	}

	public void onCallAnsweredByAgent(long timeStamp, CDRSessionProxy session, Long skillId, Long agentId) {
		publish("CallAnsweredByAgent", timeStamp, session,
				event().putFields("skillId", number(skillId)).putFields("agentId", number(agentId)));
	}

	public void onSkillTransferTimeout(long timeStamp, CDRSessionProxy session) {
		publish("SkillTransferTimeout", timeStamp, session, event());
	}

	public void onFarEndDisconnected(long timeStamp, CDRSessionProxy session) {
		publish("FarEndDisconnected", timeStamp, session, event());
	}

	public void onCallDispositioned(long timeStamp, CDRSessionProxy session, long campaignId, long dispositionId,
			CDRParticipantProxy setBy) {
		// campaignId and dispositionId are primitives and never null; a null setBy yields a null
		// setBy field.
		publish("CallDispositioned", timeStamp, session, event().putFields("campaignId", number(campaignId))
				.putFields("dispositionId", number(dispositionId))
				.putFields("setBy", number(setBy == null ? null : setBy.getId())));
	}

	public void onWarmTransferToSkillStart(long timeStamp, CDRSessionProxy session,
			ChannelParticipantProxy transferWhat, Long skillId) {
		publish("WarmTransferToSkillStart", timeStamp, session,
				event().putFields("transferWhat", number(transferWhat == null ? null : transferWhat.getId()))
						.putFields("skillId", number(skillId)));
	}

	public void onWarmTransferToSkillConnectedConsult(long timeStamp, CDRSessionProxy session,
			ChannelParticipantProxy transferWhat, ChannelParticipantProxy transferTo) {
		publish("WarmTransferToSkillConnectedConsult", timeStamp, session, transfer(transferWhat, transferTo));
	}

	public void onWarmTransferToSkillCompleteTransfer(long timeStamp, CDRSessionProxy session,
			ChannelParticipantProxy transferWhat, ChannelParticipantProxy transferTo) {
		publish("WarmTransferToSkillCompleteTransfer", timeStamp, session, transfer(transferWhat, transferTo));
	}

	public void onWarmTransferToSkillEndConsult(long timeStamp, CDRSessionProxy session,
			ChannelParticipantProxy transferWhat, ChannelParticipantProxy transferTo) {
		publish("WarmTransferToSkillEndConsult", timeStamp, session, transfer(transferWhat, transferTo));
	}

	/**
	 * A new builder for each event; builders are never shared between calls.
	 */
	private static Struct.Builder event() {
		return Struct.newBuilder();
	}

	/**
	 * Used by the consult, complete and end events of a warm transfer to a skill, which all carry
	 * the same two participant ids.
	 */
	private static Struct.Builder transfer(ChannelParticipantProxy transferWhat, ChannelParticipantProxy transferTo) {
		return event().putFields("transferWhat", number(transferWhat == null ? null : transferWhat.getId()))
				.putFields("transferTo", number(transferTo == null ? null : transferTo.getId()));
	}

	private static Value number(Long value) {
		// setNullValueValue(0) selects NULL_VALUE, so the key is present with a null value.
		// Numbers are stored as double, so ids above 2^53 lose precision: 9007199254740993 is sent
		// as 9007199254740992.
		return value == null ? Value.newBuilder().setNullValueValue(0).build() : Value.newBuilder().setNumberValue(value).build();
	}

	private static Value list(Collection<Long> values) {
		com.google.protobuf.ListValue.Builder list = com.google.protobuf.ListValue.newBuilder();
		if (values != null) {
			for (Long v : values) {
				list.addValues(number(v));
			}
		}
		return Value.newBuilder().setListValue(list).build();
	}

	private void publish(String eventName, long timeStamp, CDRSessionProxy session, Struct.Builder fields) {
		if (publisher == null) {
			return;
		}
		try {
			// The common fields are put after the event's own fields, so an event field with any
			// of these four names would be overwritten.
			fields.putFields("event", Value.newBuilder().setStringValue(eventName).build())
					.putFields("sessionId", number(session.getId()))
					.putFields("sessionUUID", Value.newBuilder().setStringValue(String.valueOf(session.getUUID())).build())
					.putFields("timestamp", number(timeStamp));
			// The key is the UUID object itself, while the sessionUUID field holds its
			// String.valueOf text.
			publisher.publish(session.getUUID(), fields.build(), timeStamp);
		} catch (Exception e) {
			// a failed notification must not break the call
			log.error("Cannot publish " + eventName + " of session " + session.getUUID(), e);
		}
	}
}
