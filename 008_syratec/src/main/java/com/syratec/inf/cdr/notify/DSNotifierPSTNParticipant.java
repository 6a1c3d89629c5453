/*
 * Reports one PSTN call leg as Avro events through the session. The constructor registers the
 * participant and, for any call type other than INBOUND, sends DialStarted. pstnConnected sends
 * CallConnected at most once; for non-inbound legs it also closes the dial with a SUCCESS
 * DialEnded and may start answering-machine detection, and for queue callbacks it sends Callback.
 * dialFailed closes the dial with the given result instead. disconnected records whether the far
 * end hung up, defers to the parent and then sends CallEnded.
 */
package com.syratec.inf.cdr.notify;

import com.syratec.avro.event.interaction.unified.AnsweringMachineDetectionEnded;
import com.syratec.avro.event.interaction.unified.AnsweringMachineDetectionResult;
import com.syratec.avro.event.interaction.unified.AnsweringMachineDetectionStarted;
import com.syratec.avro.event.interaction.unified.Call;
import com.syratec.avro.event.interaction.unified.CallConnected;
import com.syratec.avro.event.interaction.unified.CallEnded;
import com.syratec.avro.event.interaction.unified.Callback;
import com.syratec.avro.event.interaction.unified.DialEnded;
import com.syratec.avro.event.interaction.unified.DialResult;
import com.syratec.avro.event.interaction.unified.DialStarted;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.cdr.interfaces.PSTNParticipantParams;

import java.util.Objects;

import org.jboss.logging.Logger;

public class DSNotifierPSTNParticipant extends DSNotifierChannelParticipant implements PSTNParticipant {
	 
	protected PSTNParticipantParams params;
	/**
	 * Guards pstnConnected, so a repeated connect notification sends no duplicate events.
	 */
	protected boolean pstnConnected;
	/**
	 * Set at construction for third-party transfer and conference legs; others can change it
	 * through the setter.
	 */
	protected boolean isPSTNWarmTransferConfRegistered;
	protected boolean farEndDisconnected;
	
	public DSNotifierPSTNParticipant(DSNotifierSession session,PSTNParticipantParams params)
	{		
		super( session, params );
		this.params = params;		
		if ( ( params.getCallType() == CallType.THIRDPARTY_TRANSFER ) || ( params.getCallType() == CallType.THIRDPARTY_CONFERENCE ) )
		{
			isPSTNWarmTransferConfRegistered = true;	
		}			
		session.registerParticipant( this );

		// DialStarted is stamped with the leg's creation time. The matching DialEnded comes from
		// pstnConnected or dialFailed.
		if ( params.getCallType() != CallType.INBOUND )
		{

			DialStarted.Builder dialStartedBuilder = DialStarted.newBuilder();
			dialStartedBuilder.setDestination( DSNotifierSession.getDialDestination(this, session) );
			session.sendAvroMessage( dialStartedBuilder.build(), params.getCreateTime() );
		
		}
	}
	
	/**
	 * Compares by identity against each interface constant. Null or any other value logs a warning
	 * and returns null, which is then placed into the event.
	 */
	public static AnsweringMachineDetectionResult convertAnsweringMachineDetectionResult( com.syratec.inf.cdr.interfaces.AnsweringMachineDetectionResult result, Logger log )
	{
		if ( result == com.syratec.inf.cdr.interfaces.AnsweringMachineDetectionResult.ANSWERING_MACHINE )
			return AnsweringMachineDetectionResult.ANSWERING_MACHINE;
		if ( result == com.syratec.inf.cdr.interfaces.AnsweringMachineDetectionResult.DETECTION_FAILURE )
			return AnsweringMachineDetectionResult.DETECTION_FAILURE;
		if ( result == com.syratec.inf.cdr.interfaces.AnsweringMachineDetectionResult.FAX_MACHINE )
			return AnsweringMachineDetectionResult.FAX_MACHINE;
		if ( result == com.syratec.inf.cdr.interfaces.AnsweringMachineDetectionResult.LIVE_PERSON )
			return AnsweringMachineDetectionResult.LIVE_PERSON;
		
		log.warn("Unexpected AnsweringMachineDetectionResult: " + result);
		return null;
	}
	
	/**
	 * Same pattern as the detection mapping: four known results, with a warning and null for
	 * anything else, including null.
	 */
	public static DialResult convertDialResult( com.syratec.inf.cdr.interfaces.DialResult result, Logger log )
	{
		if ( result == com.syratec.inf.cdr.interfaces.DialResult.BUSY )
			return DialResult.BUSY;
		if ( result == com.syratec.inf.cdr.interfaces.DialResult.FAILED )
			return DialResult.FAILED;
		if ( result == com.syratec.inf.cdr.interfaces.DialResult.NO_ANSWER )
			return DialResult.NO_ANSWER;
		if ( result == com.syratec.inf.cdr.interfaces.DialResult.SUCCESS )
			return DialResult.SUCCESS;
		
		log.warn("Unexpected DialResult: " + result);
		return null;
	}
	
	@Override
	public void setCarrierName(String carrierName)
	{
	}
	
	@Override
	public void pstnConnected(long connectTimeStamp, boolean isAnsweringMachineDetectionStarted)
	{
		if ( pstnConnected )
        	return;
        pstnConnected = true;
        
        CallConnected.Builder callConnected = CallConnected.newBuilder();
        // CallConnected is sent before DialEnded and the detection event, so consumers see the
        // connection first.
        callConnected.setParty( session.getAgentCallThirdParty( this, session ) );
		session.sendAvroMessage( callConnected.build(), connectTimeStamp );
		
        if (params.getCallType() != CallType.INBOUND)
        {
			sendDialEnded(com.syratec.inf.cdr.interfaces.DialResult.SUCCESS, connectTimeStamp );
			
			// Detection start is reported only for non-inbound legs, even when the flag is set on
			// an inbound one.
			if( isAnsweringMachineDetectionStarted )
			{
				Call call = DSNotifierSession.makeCall(params, session);
				session.sendAvroMessage( AnsweringMachineDetectionStarted.newBuilder()
						.setCall(call)
						.build(), connectTimeStamp );
			}
        }
		
		// Checked for every call type. The skill id and skill info both come from the session's
		// last queue callback skill.
		if ( session.isQueueCallback)
		{
			Call call = DSNotifierSession.makeCall(params, session);
			session.sendAvroMessage( Callback.newBuilder()
					.setInteraction(call)
					.setSkillId(session.getLastQueueCallbackSkill())
					.setSkillInfo(session.createSkillInfo(session.getLastQueueCallbackSkill()))
					.build(), connectTimeStamp );
		}
	}
	
	/**
	 * The destination is recomputed from the session each time rather than stored from
	 * DialStarted.
	 */
	private void sendDialEnded( com.syratec.inf.cdr.interfaces.DialResult dialResult, long timeStamp)
	{
		DialEnded.Builder dialEndedBuilder = DialEnded.newBuilder();
		dialEndedBuilder.setDestination( DSNotifierSession.getDialDestination(this, session) );
		dialEndedBuilder.setResult(convertDialResult(dialResult, log));
		session.sendAvroMessage( dialEndedBuilder.build(), timeStamp );
	}

	@Override
	public CallBillRate getBillRate()
	{
		return null;
	}

	@Override
	public String getANI()
	{
		return null;
	}

	@Override
	public void setAni( String ani )
	{
		return;
	}

	@Override
	public String getDNIS()
	{
		return null;
	}
	
	@Override
	public void disconnected(long timeStamp, boolean farEndDisconnected)
	{
		// Stored before the parent handles the disconnect, so the flag is already set while the
		// parent's disconnected runs.
		this.farEndDisconnected = farEndDisconnected;
		super.disconnected(timeStamp, farEndDisconnected);
		
		 CallEnded.Builder callEnded = CallEnded.newBuilder();
		 callEnded.setParty( session.getAgentCallThirdParty( this, session ) );
		 session.sendAvroMessage( callEnded.build(), timeStamp );
	}
	
	@Override
	public void dialFailed(long timeStamp, com.syratec.inf.cdr.interfaces.DialResult result, int sipResponseCode )
	{
		// Closes the dial started in the constructor with the reported failure result.
		sendDialEnded(result, timeStamp);
	}

	@Override
	public void answeringMachineDetectionEnded(long timeStamp, com.syratec.inf.cdr.interfaces.AnsweringMachineDetectionResult result )
	{
		Call call = DSNotifierSession.makeCall(params, session);
		session.sendAvroMessage( AnsweringMachineDetectionEnded.newBuilder()
				.setCall(call)
				.setResult(convertAnsweringMachineDetectionResult(result, log))
				.build(), timeStamp );
	}
	
	@Override
	public int hashCode()
	{
	    // Hash and equality use only the participant id; equals also requires the same runtime
	    // class.
	    return Objects.hash( getId() );
	}
	
	@Override
    public boolean equals( Object obj )
	{
	    if ( this == obj )
	        return true;
	    if ( obj == null )
	        return false;
	    if( getClass() != obj.getClass() )
	        return false;
	    
	    final DSNotifierParticipant other = ( DSNotifierParticipant )obj;
	    return Objects.equals( getId(), other.getId() );
	}
	
	protected boolean isThirdParty()
	{
		// True for forwarded legs and for the three third-party call types; inbound and other
		// types are false.
		return params.getCallType() == CallType.FORWARD ||
		        params.getCallType() == CallType.THIRDPARTY_TRANSFER ||
		        params.getCallType() == CallType.THIRDPARTY_CONFERENCE ||
		        params.getCallType() == CallType.THIRDPARTY_CONSULT;
	}
	
	public boolean isPSTNWarmTransferConfRegistered()
	{
		return isPSTNWarmTransferConfRegistered;
	}
	
	public void setPSTNWarmTransferConfRegistered(boolean isPSTNWarmTransferConfRegistered)
	{
		this.isPSTNWarmTransferConfRegistered = isPSTNWarmTransferConfRegistered;
	}
	
	public boolean isFarEndDisconnected()
	{
		return farEndDisconnected;
	}
	
	public void setFarEndDisconnected(boolean farEndDisconnected)
	{
		this.farEndDisconnected = farEndDisconnected;
	}
}
