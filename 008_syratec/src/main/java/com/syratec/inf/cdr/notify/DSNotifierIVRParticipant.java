/*
 * Turns one participant's IVR script progress into Avro events sent through the session. It covers
 * entering and leaving the IVR, entering and leaving modules, user input and module errors. A
 * down-counter caps how many events the participant may send; it is read from a system property
 * and defaults to 1000. Each send path checks the counter and takes one from it, and the detail
 * handlers clear the foreign-module stack once it is spent or detail notification is off. Entering
 * a foreign-script module pushes the stack and switches currentScriptId to the foreign script; the
 * matching exit pops it and restores the caller's id. onIVRFinished unwinds whatever remains on
 * the stack.
 */
package com.syratec.inf.cdr.notify;

import com.syratec.avro.event.interaction.unified.EnteredIvr;
import com.syratec.avro.event.interaction.unified.EnteredModule;
import com.syratec.avro.event.interaction.unified.ExitedIvr;
import com.syratec.avro.event.interaction.unified.ExitedModule;
import com.syratec.avro.event.interaction.unified.Ivr;
import com.syratec.avro.event.interaction.unified.IvrAndModule;
import com.syratec.avro.event.interaction.unified.IvrExitCause;
import com.syratec.avro.event.interaction.unified.IvrMode;
import com.syratec.avro.event.interaction.unified.IvrModule;
import com.syratec.avro.event.interaction.unified.ModuleError;
import com.syratec.avro.event.interaction.unified.ModuleType;
import com.syratec.avro.event.interaction.unified.UserInput;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.IVRFinishCause;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipantParams;
import com.syratec.inf.cdr.interfaces.LazyId;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.flowlogging.ModuleExecutionState;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

import org.jboss.logging.Logger;

public class DSNotifierIVRParticipant extends DSNotifierParticipant implements IVRParticipant {
	/**
	 * Maps each IvrModuleSystemError's persistent byte value to the error, so onException can turn
	 * a raw code into a description and error code.
	 */
	private static final Map<Byte, IvrModuleSystemError> persistentErrorMap;
    private static final Integer IVR_MAX_AMOUNT_EVENT_DEFAULT = 1000;
	
    static
    {
    	persistentErrorMap = new HashMap< Byte, IvrModuleSystemError >();
    	// If two errors share a persistent value, the one later in values() order replaces the
    	// earlier in the map.
    	for ( IvrModuleSystemError error : IvrModuleSystemError.values() )
    	{
    		persistentErrorMap.put( error.getPersistentValue(), error );
    	}
    }
	
	/**
	 * Base mode chosen from the media type. It stays null for unexpected media types, and
	 * getTunedIvrMode overwrites it with SURVEY for good once the session is a survey.
	 */
	IvrMode ivrMode;
	boolean isSurveyTransferHandled = true;
	final boolean isIvrDetailNotificationEnabled;
	/**
	 * Stack of modules entered inside a foreign script. Each entry holds the module name, whether
	 * that module is itself a foreign script, and the module and Ivr context captured at entry.
	 * Modules of the top-level script are never pushed, because an entry is added only when the
	 * module is foreign or the stack is already non-empty.
	 */
	List<Pair<Pair<String, Boolean>, ModuleInfo>> ivrForeignModuleList = new ArrayList<Pair<Pair<String, Boolean>, ModuleInfo>>();
	/**
	 * Remaining event budget, shared by every handler and send helper; at zero or below, no
	 * further events go out.
	 */
	int ivrEventDownCounter;
	/**
	 * Module most recently entered. It is attached to error, user-input and module-exit events,
	 * and restored from the stack when a foreign script ends.
	 */
	IvrModule currentIvrModule;

	protected IVRParticipantParams params;
	protected DSNotifierParticipant callToProcess;
	
	/**
	 * Script whose events are currently emitted. 0 means not yet set, and setScriptId uses that
	 * value as its guard.
	 */
	protected long currentScriptId;

	public DSNotifierIVRParticipant( DSNotifierSession session, IVRParticipantParams params )
	{
		super( session, params );

		isIvrDetailNotificationEnabled = session.listener.isIvrDetailNotificationEnabled();
        ivrEventDownCounter = PropUtil.getSystemPropertyInt("five9.cdr.avro.max_amount_ivr_events", IVR_MAX_AMOUNT_EVENT_DEFAULT);
		log.debug( "DSNotifierIVRParticipant: isIvrDetailNotificationEnabled=" + isIvrDetailNotificationEnabled );
		
		MediaType mediaType = params.getMediaType();
		// VOICE gets WORKFLOW and the other listed media get VISUAL_WORKFLOW; any other type only
		// logs and leaves ivrMode null.
		switch(mediaType)
		{
			case VOICE:
				ivrMode = IvrMode.WORKFLOW;
				break;
			case VISUAL:
			case EMAIL:
			case CHAT:
			case SOCIAL:
			case CASE:
				ivrMode = IvrMode.VISUAL_WORKFLOW;
				break;
			default:
				log.warn("Unexpected MediaType: " + mediaType);
			
		}
		
		this.params = params;
		callToProcess = (DSNotifierParticipant) params.getCallToProcess();

		session.registerParticipant( this );
	}

	@Override
	public void disableSurcharge()
	{
	}

	@Override
	public void setScriptId( long currentScriptId )
	{
		// Only the first non-zero script id is kept, so the main script's EnteredIvr goes out
		// once. A call with 0 still sends EnteredIvr but leaves the guard open for a later call.
		if ( this.currentScriptId != 0 )
			return;

		session.registerParticipant( this );

		this.currentScriptId = currentScriptId;
		// EnteredIvr is stamped with the participant's creation time, not the time of this call.
		sendEnteredIvr( currentScriptId, params.getCreateTime(), false );
	}

	@Override
	public LazyId onModuleEnter(long timeStamp, String moduleName, byte moduleType, Long foreignScriptId )
	{
		if( !isIvrDetailNotificationEnabled || (ivrEventDownCounter <= 0))
		{
			ivrForeignModuleList.clear();
			return null;
		}
		
		// Taken from the budget even when the module type is unknown and no EnteredModule is sent.
		--ivrEventDownCounter;
		// module type 6 is a foreign script
		boolean isForeignModule = (moduleType == 6);
		
		EnteredModule.Builder builder = EnteredModule.newBuilder();
		
		// Built with the script id from before any switch to a foreign script. The stack entry
		// therefore records the caller's context, which onModuleExit restores.
		Ivr ivr = Ivr.newBuilder()
							.setScriptId( currentScriptId )
							.setMode(getTunedIvrMode())
							.setSegmentId(Long.toString(getId()))
							.build();	
		
		builder.setIvr(ivr);		
		builder.setName(moduleName);
		// Unknown type codes give null. The module is still stored as current, but no
		// EnteredModule event is sent.
		ModuleType type = convertModuleType( moduleType, log );
		currentIvrModule = createIvrModule(moduleName, moduleName, type);
		if (type != null)
		{
			builder.setIvrModule(currentIvrModule);		
			builder.setModuleType( type );		
			session.sendAvroMessage( builder.build(), timeStamp );
		}
		
		// Sends EnteredIvr for the foreign script and then switches the current script id, so
		// later events belong to it. foreignScriptId is unboxed here and must be non-null.
		if (isForeignModule)
		{
			sendEnteredIvr( foreignScriptId, timeStamp, isForeignModule );
			currentScriptId = foreignScriptId;	
		}	
		
		// Example: the main script enters foreign module F, pushed as (F, true), then Play P
		// inside it, pushed as (P, false). Exiting P pops P. Exiting F pops F, ends the foreign
		// script and restores the main script id.
		if(isForeignModule || !ivrForeignModuleList.isEmpty())
		{					
			ModuleInfo info = new ModuleInfo(currentIvrModule, ivr);		
			ivrForeignModuleList.add(new Pair<>(new Pair<>(moduleName, isForeignModule), info));
		}	
		
		return null;
	}

	@Override
	public void onModuleExit(long timeStamp, String name, EnumSet<ModuleExecutionState> moduleState,
			String newBranchName, boolean isForeignScript) 
	{
		if( !isIvrDetailNotificationEnabled || (ivrEventDownCounter <= 0))
		{
			ivrForeignModuleList.clear();
			return;
		}
		
		// Pops the top entry. If it was a foreign-script module, ExitedIvr with NORMAL is sent for
		// the script being left, and the saved script id and module are restored. ExitedIvr is
		// sent before the pop, so its mode is still FOREIGN_SCRIPT.
		if(!ivrForeignModuleList.isEmpty())
		{
			Pair<Pair<String, Boolean>, ModuleInfo> pair = ivrForeignModuleList.get(ivrForeignModuleList.size()-1);
		    if (pair.first.second)
		    {
		    	sendExitedIvr( currentScriptId, 
						        IVRFinishCause.NORMAL,
						        timeStamp );	
		    	
		    	currentScriptId = pair.second.getIvr().getScriptId();
		    	currentIvrModule = ivrForeignModuleList.get(ivrForeignModuleList.size()-1).second.getIvrModule();
		    }
			ivrForeignModuleList.remove(ivrForeignModuleList.size()-1);
		}	
		
		// Sent after the pop, so a foreign module's own exit carries the restored caller's script
		// id and mode.
		sendExitedModule(timeStamp, name);		
	}
	
	@Override
	public void onException(long timeStamp, byte errorCode ) 
	{
		if( !isIvrDetailNotificationEnabled || (ivrEventDownCounter <= 0))
		{
			ivrForeignModuleList.clear();
			return;
		}
		
		--ivrEventDownCounter;
		ModuleError.Builder builder = ModuleError.newBuilder();	
		builder.setIvr(createIvr( currentScriptId, getTunedIvrMode()));		
		builder.setIvrModule(currentIvrModule);
		
		// translates error code into human readable value if there is corresponding mapping
    	IvrModuleSystemError error = persistentErrorMap.get( errorCode );
    	if ( error != null )
		{
			builder.setMessage( error.getDescription() );
			builder.setErrorCode( error.getErrorCode() );
		}
		else
		{
			if ( errorCode != -1 )
			{
				log.warn("Unexpected errorCode: " + errorCode);
			}
			builder.setErrorCode( errorCode );
		}
		
		session.sendAvroMessage( builder.build(), timeStamp );	
	}

	@Override
	public void setQueryLatency(long latency)
	{
	}
	
	@Override
	public void onUserInput( long timeStamp, SecureValue userInput, byte numberOfAttempts )
	{
		if( !isIvrDetailNotificationEnabled || (ivrEventDownCounter <= 0))
		{
			ivrForeignModuleList.clear();
			return;
		}
		
		--ivrEventDownCounter;
		UserInput.Builder builder = UserInput.newBuilder();
		Ivr.Builder ivrBuilder = Ivr.newBuilder();	
		ivrBuilder.setScriptId( currentScriptId );
		ivrBuilder.setMode( getTunedIvrMode() );
		builder.setIvr( ivrBuilder.build() );	
		// A null input is sent as an empty string.
		builder.setUserInput( userInput == null ? "" : userInput.toString() );
		builder.setNumberOfAttempts( numberOfAttempts );	
		builder.setIvrModule(currentIvrModule);
		session.sendAvroMessage( builder.build(), timeStamp );
	}

	@Override
	public void onIVRStarted( long timeStamp, String module )
	{
	}

	@Override
	public void onIVRFinished( long timeStamp, IVRFinishCause cause )
	{	
		// Unwinds the stack from top to bottom. Each foreign entry first gets ExitedIvr with the
		// given cause and restores its caller's script id; then ExitedModule is sent from the
		// saved context and the entry is removed. If the budget runs out, the loop stops and the
		// remaining entries stay. With detail disabled the stack is always empty, so only the
		// final ExitedIvr is attempted.
		ListIterator<Pair<Pair<String, Boolean>, ModuleInfo>> it = ivrForeignModuleList.listIterator(ivrForeignModuleList.size());
		while( it.hasPrevious())
		{		    
			Pair<Pair<String, Boolean>, ModuleInfo> pair = it.previous();
		    if (pair.first.second)
		    {
		    	sendExitedIvr( currentScriptId, 
						        cause,
						        timeStamp );
		    	currentScriptId = pair.second.getIvr().getScriptId();
		    }
		    if(ivrEventDownCounter <= 0)
		    	break;
		    
			--ivrEventDownCounter;
			ExitedModule.Builder builder = ExitedModule.newBuilder();		    
		    builder.setIvr( pair.second.getIvr());
			builder.setName(pair.first.first);
			builder.setIvrModule(pair.second.getIvrModule());
			
			session.sendAvroMessage( builder.build(), timeStamp );	
			it.remove();
		}
		
		// Closes whichever script is current, which is the main script once the stack has been
		// fully unwound.
		sendExitedIvr( currentScriptId, 
		        cause,
		        timeStamp );	
	}
	
	@Override
	public int hashCode()
	{
	    // Hash and equality both use only the participant id; equals also requires the same
	    // runtime class.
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
	
	/**
	 * Maps the numeric module type to the Avro enum. 28 and any value outside 1 to 29 log a
	 * warning and return null.
	 */
	public static ModuleType convertModuleType(byte inputType, Logger log )
	{
		ModuleType result = null;
		switch ( inputType )
		{
			case 1:
				result = ModuleType.AGENT_TRANSFER;
				break;
			case 2:
				result = ModuleType.ANSWER_MACHINE;
				break;
			case 3:
				result = ModuleType.CASE;
				break;
			case 4:
				result = ModuleType.CRM_UPDATE;
				break;	
			case 5:
				result = ModuleType.EXTENSION_TRANSFER;
				break;
			case 6:
				result = ModuleType.FOREIGN_SCRIPT;
				break;
			case 7:
				result = ModuleType.GET_DIGITS;
				break;	
			case 8:
				result = ModuleType.HANGUP;
				break;
			case 9:
				result = ModuleType.IF_ELSE;
				break;	
			case 10:
				result = ModuleType.INCOMING_CALL;
				break;
			case 11:
				result = ModuleType.ITERATOR;
				break;
			case 12:
				result = ModuleType.LOOKUP_CRM_RECORD;
				break;
			case 13:
				result = ModuleType.PLAY;
				break;
			case 14:
				result = ModuleType.QUERY;
				break;
			case 15:
				result = ModuleType.SET_DNC;
				break;
			case 16:
				result = ModuleType.SET_VARIABLE;
				break;
			case 17:
				result = ModuleType.SKILL_TRANSFER;
				break;
			case 18:
				result = ModuleType.START_ON_HANGUP;
				break;
			case 19:
				result = ModuleType.THIRD_PARTHY_TRANSFER;
				break;
			case 20:
				result = ModuleType.VOICE_MAIL_TRANSFER;
				break;
			case 21:
				result = ModuleType.INPUT;
				break;
			case 22:
				result = ModuleType.MENU;
				break;
			case 23:
				result = ModuleType.RECORDING;
				break;
			case 24:
				result = ModuleType.CONFERENCE;
				break;
			case 25:
				result = ModuleType.SYSINFO;
				break;
			case 26:
				result = ModuleType.SYSUPDATE;
				break;
			case 27:
				result = ModuleType.LANGUAGE;
				break;
			case 29:
				result = ModuleType.IVA_TRANSFER;
				break;
			default:
				log.warn("Unexpected module type: " + inputType);
		}
		
		return result;
	}
	
	/**
	 * finishCause must be non-null, because switching on a null enum throws. Unmapped causes log a
	 * warning and return null.
	 */
	public static IvrExitCause convertIVRFinishCause(IVRFinishCause finishCause, Logger log)
	{
		IvrExitCause result = null;
		switch ( finishCause )
		{
			case NORMAL:
				result = IvrExitCause.NORMAL;
				break;
			case TIMEOUT:
				result = IvrExitCause.TIMED_OUT;
				break;
			case CALLER_DISCONNECT:
				result = IvrExitCause.CALLER_DISCONNECT;
				break;
			case SYSTEM_ERROR:
				result = IvrExitCause.SYSTEM_ERROR;
				break;
			case FINISHED_IN_IVR:
				result = IvrExitCause.FINISHED_IN_IVR;
				break;	
			default:
				log.warn("Unexpected finishCause: " + finishCause);
		}
		
		return result;
	}
	
	/**
	 * Any non-empty foreign-module stack overrides the base mode with FOREIGN_SCRIPT. The SURVEY
	 * assignment is written back to ivrMode, so it persists after the stack empties.
	 */
	private IvrMode getTunedIvrMode()
	{
		if(session.isSurvey)
		{
			ivrMode = IvrMode.SURVEY;
		}
		
		IvrMode tunedIVRMode = ivrMode;		
		if(!ivrForeignModuleList.isEmpty())
		{
			tunedIVRMode = IvrMode.FOREIGN_SCRIPT;    		
		}
	
		return tunedIVRMode;
	}
	
	public boolean isSurveyTransferHandled()
	{
		return isSurveyTransferHandled;
	}
	
	public void setSurveyTransferHandled(boolean isSurveyTransferHandled)
	{
		this.isSurveyTransferHandled = isSurveyTransferHandled;
	}
	
	private void sendEnteredIvr( long scriptId, long timeStamp, boolean isForeignModule)
	{
		if( ivrEventDownCounter > 0 )
		{
			--ivrEventDownCounter;
			EnteredIvr.Builder ivrCreatedBuilder = EnteredIvr.newBuilder();
			// The flag forces FOREIGN_SCRIPT because onModuleEnter calls this before pushing the
			// first foreign entry, when getTunedIvrMode would still report the base mode.
			ivrCreatedBuilder.setIvr(createIvr(scriptId, isForeignModule ? IvrMode.FOREIGN_SCRIPT : getTunedIvrMode()));		
			ivrCreatedBuilder.setInteraction(session.getInteraction(callToProcess, session));
			session.sendAvroMessage( ivrCreatedBuilder.build(), timeStamp );
		}
	}
	
	private void sendExitedIvr(long scriptId, IVRFinishCause cause, long timeStamp)
	{
		if( ivrEventDownCounter > 0 )
		{
			--ivrEventDownCounter;
			ExitedIvr.Builder builder = ExitedIvr.newBuilder();
			builder.setIvr(createIvr(scriptId, getTunedIvrMode()))
								.setCause( convertIVRFinishCause(cause, log) );
			
			session.sendAvroMessage( builder.build(), timeStamp );
		}
	}
	
	private void sendExitedModule(long timeStamp, String name)
	{
		if( ivrEventDownCounter > 0 )
		{
			--ivrEventDownCounter;
			ExitedModule.Builder builder = ExitedModule.newBuilder();
			builder.setIvr(createIvr( currentScriptId, getTunedIvrMode() ));
			builder.setName( name );		
			builder.setIvrModule(currentIvrModule);
			session.sendAvroMessage( builder.build(), timeStamp );
		}
	}
	
	private static IvrModule createIvrModule( String id, String name, ModuleType moduleType )
	{
		IvrModule.Builder builder = IvrModule.newBuilder();
		builder.setId( id ).setName( name ).setType( moduleType );
		return builder.build();
	}
	
	private Ivr createIvr(long scriptId, IvrMode mode)
	{
		return Ivr.newBuilder()
				.setScriptId( scriptId )
				.setMode( mode )
				.setSegmentId( Long.toString( getId() ) )
				.build();	
	}
	
	/**
	 * Snapshot of the current module and script context for callers outside the event flow.
	 */
	public IvrAndModule getIvrAndModule()
	{
		IvrAndModule.Builder builder = IvrAndModule.newBuilder();
		builder.setIvrModule(currentIvrModule);
		builder.setIvr(createIvr(currentScriptId, getTunedIvrMode()));
		return builder.build();
	}
	
	/**
	 * Context saved with a stack entry, so exits can restore the module and the Ivr (script id,
	 * mode, segment) that were current at entry.
	 */
	static class ModuleInfo
	{
		IvrModule ivrModule;
		Ivr ivr;
		
		public ModuleInfo(IvrModule ivrModule, Ivr ivr)
		{
			this.ivrModule = ivrModule;
			this.ivr = ivr;
		}
		
		public IvrModule getIvrModule()
		{
			return ivrModule;
		}
		
		public Ivr getIvr()
		{
			return ivr;
		}
	}
}
