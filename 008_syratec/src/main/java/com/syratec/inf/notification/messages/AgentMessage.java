/*
 * Builds agent-topic JMS messages addressed to one user, selected by an integer message type. The
 * caller constructs the message, then calls the setter that belongs to that type; build then
 * chooses the JMS properties for the type. Types 3, 7, 14, 18, 22 and the offer types 26, 27, 43
 * and 44 each need their setter called first, because only those setters set the consistent flag.
 * Priority and expiration are overridden for a few types. equals and hashCode compare the same
 * fields and use the canEqual pattern.
 */
package com.syratec.inf.notification.messages;

import com.syratec.cc.interfaces.StateUpdate;
import com.syratec.cc.jms.AgentTopic;
import com.syratec.inf.notification.NotificationException;
import com.syratec.inf.notification.NotificationMessage;

import java.io.Serializable;
import java.util.Collection;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TopicSession;

import org.jboss.logging.Logger;

public class AgentMessage extends NotificationMessage implements AgentTopic {
	// constants
	private static final Logger log = Logger.getLogger(AgentMessage.class);
	
	// attributes
	Long to;
	
	/**
	 * Payload passed to setObject for every type except 14; it may stay null.
	 */
	Serializable object = null;

	String txId = null;

	String number = null;
	
	Long agentId = null;
	
	long offerId = 0;

	Collection<Long> skills = null;
	
	String callSessionId = null;
	
	boolean isConferenced = false;
	
	boolean isSystemDispositioned = false;
	
	boolean isActiveCallDisconnected = false;
	
	boolean flagRecordingNew = false;
	
	/**
	 * Set to true only by a setter that matches the message type. build throws for types 3, 7, 14,
	 * 18, 22, 26, 27, 43 and 44 while this is false.
	 */
	boolean consistent = false;
	
	/**
	 * Optional, and written only for the offer types, even though setWithdrawReason accepts it for
	 * any type.
	 */
	Integer withdrawReason = null;
	
	/**
	 * Ctor used while creating message
	 * 
	 * @param id
	 * @param to
	 */
	public AgentMessage(int id, Long to) {
		// The type is stored as-is. A type the build switch does not list fails only later, when
		// build throws NotificationException.
		super(id, "agent");
		this.to = to;
	}

	public static AgentMessage createReadyStateChangedMsg(long to, StateUpdate stateUpdate) {
		// Type 29 is in the plain-object group of build, so this message needs no setter before it
		// is sent.
		return new AgentMessage(29, Long.valueOf(to), stateUpdate);
	}
	
	/**
	 * Ctor used while creating message
	 * 
	 * @param id
	 * @param to
	 * @param obj
	 */
	public AgentMessage(int id, Long to, Serializable obj) {
		this(id, to);
		this.object = obj;
	}
	
	/**
	 * @return userId	-- id of User this message intended to
	 */
	public Long getTo() {
		return to;
	}

	public Object getObject() {
		return object;
	}
 
	@Override
	public Message build(TopicSession topicSession) throws JMSException {
		ObjectMessage msg = topicSession.createObjectMessage();
		// The "to" property is written only when a recipient was given, so a null recipient yields
		// a message with no "to" property at all.
		if (to != null)
			msg.setLongProperty("to", to);
		
		// Properties are set before super.build runs. An exception thrown here, for an
		// inconsistent or unknown type, leaves super.build uncalled.
		switch (messageType) {
		case 0:
		case 1:
		case 2:
		case 5:
		case 6:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 19:
		case 20:
		case 21:
		case 24:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 39:
		case 40:
		case 45:
		case 46:
			// These types carry only the payload and never check the consistent flag.
			msg.setObject(object);
			break;
			
		case 3:
			// A new-recording message, type 3, must have gone through setNewRecordingFlag first;
			// otherwise build stops here.
			if (!consistent)
				throw new NotificationException("inconsistent properties for msgType=" + messageType);
			msg.setBooleanProperty("isVoicemailNew", flagRecordingNew);
			msg.setObject(object);
			break;
		case 7:
			if (!consistent)
				throw new NotificationException("inconsistent properties for msgType=" + messageType);
			msg.setBooleanProperty("isConferenced", isConferenced);
			msg.setBooleanProperty("isSystemDispositioned", isSystemDispositioned);
			msg.setObject(object);
			break;
		case 18:
			if (!consistent)
				throw new NotificationException("inconsistent properties for msgType=" + messageType);
			msg.setStringProperty("callSessionId", callSessionId);
			msg.setStringProperty("number", number);
			msg.setObject(object);
			break;
		case 22:
			if (!consistent)
				throw new NotificationException("inconsistent properties for msgType=" + messageType);
			msg.setObject(object);
			msg.setBooleanProperty("isDroppedActiveCall", isActiveCallDisconnected);
			break;
		case 14:
			if (!consistent)
				throw new NotificationException("inconsistent properties for msgType=" + messageType);
			// Type 14 carries no payload, only txId. getPriority has no case for 14, so the
			// highest JMS priority, 7, is set directly on the message.
			msg.setJMSPriority(7);	// send highest possible priority for ping
			msg.setStringProperty("txId", txId);
			break;
		
		case 26:
		case 27:
		case 43:
		case 44:
			if (!consistent)
				throw new NotificationException("inconsistent properties for msgType=" + messageType);
			msg.setLongProperty("offerId", offerId);
			// A null withdrawReason leaves the property out, so receivers see it as absent rather
			// than as 0.
			if (null != withdrawReason) {
				msg.setIntProperty("withdrawReason", withdrawReason);
			}
			
			msg.setObject(object);
			break;
			
		default:
			throw new NotificationException("AgentMessage.build unknown message type: " + messageType);
		}
		super.build(msg);
		return msg;
	}
	
	/**
	 * Each setter ignores calls made on a message of the wrong type and returns this either way,
	 * so it can be chained after the constructor.
	 */
	public AgentMessage setCallDisconnected(boolean isDisconnected) {
		if (messageType != 22)
			return this;
		this.isActiveCallDisconnected = isDisconnected;
		this.consistent = true;
		return this;
	}

	public AgentMessage setPingTxId(String txId) {
		if (messageType != 14)
			return this;
		this.txId = txId;
		this.consistent = true;

		return this;
	}
	
	public AgentMessage setCallProps(String callSessionId, String number) {
		// Only the first call on a type-18 message takes effect. Once consistent is true, later
		// calls leave callSessionId and number unchanged.
		if (messageType == 18 && !consistent) {
			this.callSessionId = callSessionId;
			this.number = number;
			this.consistent = true;
			return this;
		} else {
			return this;
		}
	}
	
	public AgentMessage setDisconnectParam(boolean conf, boolean disp) {
		if (messageType != 7)
			return this;
		this.isConferenced = conf;
		this.isSystemDispositioned = disp;
		this.consistent = true;
		return this;
	}

	/**
	 * Accepted for the four offer types only. An offerId of 0 is still valid here, because it is
	 * consistent, not offerId, that build checks.
	 */
	public AgentMessage setOfferId(long offerId) {
		if (messageType == 43 || messageType == 27
				|| messageType == 44
				|| messageType == 26) {
			this.offerId = offerId;
			this.consistent = true;
		}
		return this;
	}

	@Override
	public long getExpirationTimeout() {
		// A type-1 message gets 60000 as its timeout; every other type uses the inherited value.
		if (messageType == 1)
			return 60000L;
		return super.getExpirationTimeout();
	}
	
	@Override
	public int getPriority() {
		// Starts from the inherited priority and overrides it for a few types. Example: type 1
		// gives 7, type 5 gives 5, types 35 and 36 give 3.
		int priority = super.getPriority();
		switch (messageType) {
		case 1:
			priority = 7;
			break;
		case 5:
			priority = 5;
			break;
		case 35:
		case 36:
			priority = 3;
			break;
		default:
			break;
		}
		return priority;
	}
	
	public AgentMessage setNewRecordingFlag(boolean flag) {
		if (messageType != 3)
			return this;
		this.flagRecordingNew = flag;
		this.consistent = true;
		return this;
	}

	public Integer getWithdrawReason() {
		return withdrawReason;
	}

	/**
	 * No type check and no change to consistent, so calling this does not by itself make an offer
	 * message pass the check in build.
	 */
	public AgentMessage setWithdrawReason(Integer withdrawReason) {
		this.withdrawReason = withdrawReason;
		return this;
	}
	@Override
	public Logger getLog() {
		return log;
	}

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AgentMessage)) return false;
        final AgentMessage other = (AgentMessage) o;
        // The canEqual check keeps equals symmetric when a subclass narrows equality. super.equals
        // then compares the inherited state.
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        final Object this$to = this.getTo();
        final Object other$to = other.getTo();
        if (this$to == null ? other$to != null : !this$to.equals(other$to)) return false;
        final Object this$object = this.getObject();
        final Object other$object = other.getObject();
        if (this$object == null ? other$object != null : !this$object.equals(other$object)) return false;
        final Object this$txId = this.txId;
        final Object other$txId = other.txId;
        if (this$txId == null ? other$txId != null : !this$txId.equals(other$txId)) return false;
        final Object this$number = this.number;
        final Object other$number = other.number;
        if (this$number == null ? other$number != null : !this$number.equals(other$number)) return false;
        final Object this$agentId = this.agentId;
        final Object other$agentId = other.agentId;
        if (this$agentId == null ? other$agentId != null : !this$agentId.equals(other$agentId)) return false;
        // offerId is a primitive long, so it is compared with != and needs no null check.
        if (this.offerId != other.offerId) return false;
        final Object this$skills = this.skills;
        final Object other$skills = other.skills;
        if (this$skills == null ? other$skills != null : !this$skills.equals(other$skills)) return false;
        final Object this$callSessionId = this.callSessionId;
        final Object other$callSessionId = other.callSessionId;
        if (this$callSessionId == null ? other$callSessionId != null : !this$callSessionId.equals(other$callSessionId))
            return false;
        if (this.isConferenced != other.isConferenced) return false;
        if (this.isSystemDispositioned != other.isSystemDispositioned) return false;
        if (this.isActiveCallDisconnected != other.isActiveCallDisconnected) return false;
        if (this.flagRecordingNew != other.flagRecordingNew) return false;
        if (this.consistent != other.consistent) return false;
        final Object this$withdrawReason = this.getWithdrawReason();
        final Object other$withdrawReason = other.getWithdrawReason();
        if (this$withdrawReason == null ? other$withdrawReason != null : !this$withdrawReason.equals(other$withdrawReason))
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof AgentMessage;
    }

    @Override
    public int hashCode() {
        // Starts from super.hashCode and folds in the same fields that equals compares, with 59 as
        // the multiplier. Null fields add 43, and true and false add 79 and 97.
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $to = this.getTo();
        result = result * PRIME + ($to == null ? 43 : $to.hashCode());
        final Object $object = this.getObject();
        result = result * PRIME + ($object == null ? 43 : $object.hashCode());
        final Object $txId = this.txId;
        result = result * PRIME + ($txId == null ? 43 : $txId.hashCode());
        final Object $number = this.number;
        result = result * PRIME + ($number == null ? 43 : $number.hashCode());
        final Object $agentId = this.agentId;
        result = result * PRIME + ($agentId == null ? 43 : $agentId.hashCode());
        final long $offerId = this.offerId;
        // Folds the long into an int by XORing its high half into its low half. Example: an
        // offerId of 0 adds 0, and an offerId of 5 adds 5.
        result = result * PRIME + (int) ($offerId >>> 32 ^ $offerId);
        final Object $skills = this.skills;
        result = result * PRIME + ($skills == null ? 43 : $skills.hashCode());
        final Object $callSessionId = this.callSessionId;
        result = result * PRIME + ($callSessionId == null ? 43 : $callSessionId.hashCode());
        result = result * PRIME + (this.isConferenced ? 79 : 97);
        result = result * PRIME + (this.isSystemDispositioned ? 79 : 97);
        result = result * PRIME + (this.isActiveCallDisconnected ? 79 : 97);
        result = result * PRIME + (this.flagRecordingNew ? 79 : 97);
        result = result * PRIME + (this.consistent ? 79 : 97);
        final Object $withdrawReason = this.getWithdrawReason();
        result = result * PRIME + ($withdrawReason == null ? 43 : $withdrawReason.hashCode());
        return result;
    }

}
