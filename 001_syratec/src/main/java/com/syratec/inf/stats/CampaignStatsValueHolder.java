/*
 * Keeps the running statistics of one campaign for one reporting window and updates them as calls
 * finish and agent states change. The statistics are counters, time sums, per-disposition and
 * per-skill counts, and running service-level averages. Each change calls setModified, and the
 * saved and sent flags record what still has to be stored or sent. getUnsavedStatsValues then
 * either hands over the value object or turns it into one INSERT or UPDATE statement, with the two
 * count maps bound as byte arrays. At a window boundary, reset clears the counters and moves the
 * reset time.
 */
package com.syratec.inf.stats;

import com.syratec.cc.interfaces.AgentStateDetails;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.inf.interfaces.CampaignStatsUtil;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.util.LongIntMap;

import java.io.Serializable;
import java.util.Collection;

import org.jboss.logging.Logger;

class CampaignStatsValueHolder extends BaseStatsValueHolder {

    private static final Logger log = Logger.getLogger( CampaignStatsValueHolder.class );
    /**
     * Provides the service-level thresholds that updateSLAForCall reads. The constructor rejects
     * null, so later reads need no check.
     */
    private final CampaignStatsOptions options;

    @Override
    protected CampaignStatsValue getValue() {
        // The value field is declared in the base class, and the cast relies on the constructor
        // having stored a CampaignStatsValue.
        return ( CampaignStatsValue ) value;
    }

    CampaignStatsValueHolder( IdGen idFactory, CampaignStatsValue value, CampaignStatsOptions options ) {
        super( idFactory );
        if( options==null ) throw new NullPointerException();
        this.options= options;
        this.value= value;
        // setModified runs only when isNew reports a new record, while setSaved runs after it in
        // every case, so the flags end as setSaved leaves them.
        if( isNew() ) {
            setModified();
        }
        setSaved();
    }

    /**
     * Builds a new value from the current one and a new holder around it, then overwrites the
     * flags set by the constructor with this holder's next reset time, saved and sent state.
     */
    public BaseStatsValueHolder clone() {
        CampaignStatsValue v= new CampaignStatsValue(getValue());
        CampaignStatsValueHolder vh= new CampaignStatsValueHolder( idFactory,v,options);
        vh.nextResetTime= nextResetTime;
        vh.saved= saved;
        vh.sent= sent;
        return vh;
    }

    /**
     * When sqlQueries is null the value object itself goes into list; otherwise list is untouched
     * and one INSERT (new record) or UPDATE statement is added. saved is set in both cases, so a
     * second call adds nothing until the next change clears it.
     */
    public void getUnsavedStatsValues( Collection list, Collection<QueryData> sqlQueries ) {
        if( !saved ) {
            if( sqlQueries==null ) {
                list.add(getValue());
            } else {
                if( isNew() ) {
                    sqlQueries.add( getInsertSQL() );
                } else {
                    sqlQueries.add( getUpdateSQL() );
                }
            }
            saved= true;
        }
    }

    /**
     * Scalar fields are written into the text, while the two maps are bound to the two '?'
     * markers, disposition first and then skill, as null when the map is null. The partition id is
     * unboxed, so it must be set. Window type, hour offset and campaign are written only by the
     * insert.
     */
    public BaseStatsValueHolder.QueryData getUpdateSQL() {
        return new BaseStatsValueHolder.QueryData( "UPDATE " + CampaignStatsUtil.getCampaignTableName(getValue().getPartitionId().longValue()) +
        " SET " +
        "reset_time=" + getValue().getResetTime() + ", " +
        "total_calls=" + getValue().getTotalCalls() + ", " +
        "total_call_charges=" + getValue().getTotalCallCharges() + ", " +
        "sum_call_time=" + getValue().getSumCallTime() + ", " +
        "sum_session_time=" + getValue().getSumSessionTime() + ", " +
        "sum_wrap_time=" + getValue().getSumWrapTime() + ", " +
        "calls_connected=" + getValue().getCallsConnected() + ", " +
        "fcc_calls_connected=" + getValue().getFccCallsConnected() + ", " +
        "calls_abandoned=" + getValue().getCallsAbandoned() + ", " +
        "calls_rejected=" + getValue().getCallsRejected() + ", " +
        "disposition_counter=?" + ", " +
        "skill_counter=?" + ", " +
        "sum_available_time="+getValue().getSumAvailableTime()+", "+
        "calls_handled="+getValue().getCallsHandled()+", "+
        "calls_no_party_contact="+getValue().getCallsNoPartyContact()+", "+
        "calls_skipped="+getValue().getCallsSkipped()+", "+
        "longest_hold_time="+getValue().getLongestHoldTime()+", "+
        "total_longest_hold_time="+getValue().getTotalLongestHoldTime()+", "+
        "total_calls_associated_with_agents="+getValue().getTotalCallsAssociatedWithAgents()+", "+
        "service_level_for_queue_time="+getValue().getServiceLevelForQueueTime()+", "+
        "service_level_for_talk_time="+getValue().getServiceLevelForTalkTime()+", "+
        "sum_speed_of_answer="+getValue().getSumSpeedOfAnswer()+", "+
        "cnt_speed_of_answer="+getValue().getCountSpeedOfAnswer()+", "+
        "calls_skipped_in_preview="+getValue().getCallsSkippedInPreview()+", "+
        "calls_finished_in_ivr_success="+getValue().getCallsFinishedInIVRSuccess()+", "+
        "calls_finished_in_ivr_error="+getValue().getCallsFinishedInIVRError()+" "+
        "WHERE id="+getValue().getId(), new byte[][] { 
            getValue().getDispositionCounter() == null ? null : getValue().getDispositionCounter().toByteArray(),
            getValue().getSkillCounter() == null ? null : getValue().getSkillCounter().toByteArray() } );
    }

    /**
     * Takes a new id for the partition table from getIdFor and uses it both in VALUES and as an
     * argument of InsertQueryData. The column list and the value list must stay in the same order:
     * the two '?' are the 14th and 15th columns and match the order of the byte arrays.
     */
    public InsertQueryData getInsertSQL() {
        String tableName= CampaignStatsUtil.getCampaignTableName(getValue().getPartitionId());
        Long id= getIdFor(tableName,"CampaignStats");
        return new BaseStatsValueHolder.InsertQueryData( "INSERT INTO "+tableName+
        " (id, "+
        "window_type, "+
        "hour_offset, "+
        "reset_time, "+
        "total_calls, "+
        "total_call_charges, "+
        "sum_call_time, "+
        "sum_session_time, "+
        "sum_wrap_time, "+
        "calls_connected, "+
        "fcc_calls_connected, "+
        "calls_abandoned, "+
        "calls_rejected, "+
        "disposition_counter, "+ 
        "skill_counter, "+ 
        "campaign_fk, "+
        "sum_available_time, "+
        "calls_handled, "+
        "calls_no_party_contact, "+
        "calls_skipped, "+
        "longest_hold_time, "+
        "total_longest_hold_time, "+
        "total_calls_associated_with_agents, "+
        "service_level_for_queue_time, "+
        "service_level_for_talk_time, "+
        "sum_speed_of_answer, "+
        "cnt_speed_of_answer, "+
        "calls_skipped_in_preview, "+
        "calls_finished_in_ivr_success, "+
        "calls_finished_in_ivr_error)"+
        " VALUES("+
        id+","+
        getValue().getWindowType()+","+
        getValue().getHourOffset()+","+
        getValue().getResetTime()+","+
        getValue().getTotalCalls()+","+
        getValue().getTotalCallCharges()+","+
        getValue().getSumCallTime()+","+
        getValue().getSumSessionTime()+","+
        getValue().getSumWrapTime()+","+
        getValue().getCallsConnected()+","+
        getValue().getFccCallsConnected()+","+
        getValue().getCallsAbandoned()+","+
        getValue().getCallsRejected()+","+
            "?,"+// disposition_counter
            "?,"+// skill_counter
        getValue().getCampaignId()+","+
        getValue().getSumAvailableTime()+","+
        getValue().getCallsHandled()+","+
        getValue().getCallsNoPartyContact()+","+
        getValue().getCallsSkipped()+","+
        getValue().getLongestHoldTime()+","+
        getValue().getTotalLongestHoldTime()+","+
        getValue().getTotalCallsAssociatedWithAgents()+","+
        getValue().getServiceLevelForQueueTime()+","+
        getValue().getServiceLevelForTalkTime()+","+
        getValue().getSumSpeedOfAnswer()+","+
        getValue().getCountSpeedOfAnswer()+","+
        getValue().getCallsSkippedInPreview()+","+
        getValue().getCallsFinishedInIVRSuccess()+","+
        getValue().getCallsFinishedInIVRError()+")"
            , new byte[][] {
                getValue().getDispositionCounter() == null ? null : getValue().getDispositionCounter().toByteArray(),
                getValue().getSkillCounter() == null ? null : getValue().getSkillCounter().toByteArray() }
            , getValue(), id );
    }

    /**
     * Counts only calls added to totalCalls, so calls skipped in preview and unanswered preview
     * calls are not events.
     */
    public long getEventCount() {
        return getValue().getTotalCalls();
    }

    /**
     * Returns true only if totalCalls was above zero, even when other sums such as
     * sumAvailableTime were not zero. saved is cleared only for a stored record when updateDb is
     * set, while sent is always cleared; setModified is not called.
     */
    public boolean reset( long resetTime, boolean updateDb ) {
        boolean changeFlag= getValue().getTotalCalls()>0;
        getValue().setTotalCalls(0);
        getValue().setTotalCallCharges(0.0);
        getValue().setSumCallTime(0L);
        getValue().setSumSessionTime(0L);
        getValue().setSumWrapTime(0L);
        getValue().setCallsConnected(0);
        getValue().setFccCallsConnected(0);
        getValue().setCallsAbandoned(0);
        getValue().setCallsSkippedInPreview(0);
        getValue().setDispositionCounter(null);
        getValue().setSkillCounter(null);
        getValue().setSumAvailableTime(0L);
        getValue().setCallsHandled(0);
        getValue().setCallsNoPartyContact(0);
        getValue().setCallsSkipped(0);
        getValue().setCallsRejected(0);
        getValue().setLongestHoldTime(0L);
        getValue().setTotalCallsAssociatedWithAgents(0);
        getValue().setServiceLevelForTalkTime(0.0);
        getValue().setServiceLevelForQueueTime(0.0);
        getValue().setSumSpeedOfAnswer(0L);
        getValue().setCountSpeedOfAnswer(0);
        getValue().setTotalLongestHoldTime(0L);
        getValue().setCallsFinishedInIVRSuccess(0);
        getValue().setCallsFinishedInIVRError(0);
        setResetTime(resetTime);
        if( !isNew() && updateDb  ) {
            saved= false;
        }
        sent= false;
        return changeFlag;
    }

    /**
     * Clears only the disposition map, leaving all other counters as they are.
     */
    public void resetDispoCount() {
        getValue().setDispositionCounter(null);
        setModified();
    }

    /**
     * The argument must be a CampaignStatsValueHolder. The holder is marked modified only when the
     * value's addStats reports a change.
     */
    public boolean addStats( BaseStatsValueHolder vh ) {
        CampaignStatsValueHolder cvh= ( CampaignStatsValueHolder ) vh;
        if( getValue().addStats(cvh.getValue()) ) {
            setModified();
            return true;
        }
        return false;
    }

    /**
     * Adds to sumAvailableTime the part of the agent's old state that lies inside this window. The
     * start comes from oldState for this campaign and the length from duration; oldStateDuration
     * only gates the update. Example: window [1000,2000), stateStart 900, duration 300 gives
     * stateEnd 1200, stateStart clipped to 1000, wrappedDuration 200.
     */
    public boolean updateStatsForAgentStateChange(Long agentId, AgentStateDetails oldState,
                                                  AgentStateDetails newState, long start, long duration){
        if(getValue()==null){
            return false;
        }
        if (oldState == null) {
            return false;
        }
        long oldStateDuration= oldState.getDurationForCampaign(getValue().getCampaignId());
        long stateStart= oldState.getStateStartForCampaign(getValue().getCampaignId());
        if( oldStateDuration <=0 ) {
            return false;
        }
        // Window type 0 is treated as lifetime, which skips all clipping, so the whole duration
        // counts.
        boolean isLifetime= getWindowType()==0;
        long stateEnd= stateStart+duration;
        long intStart = getResetTime();
        long intEnd = getNextResetTime();
        long wrappedDuration= duration;
        // Clip the state duration to this stats interval
        if( !isLifetime && (intStart>=stateEnd || intEnd<=stateStart) ) {
            return false;
        }
        if( !isLifetime && stateStart<intStart ) {
            stateStart= intStart;
            wrappedDuration= stateEnd-stateStart;
        }
        if( !isLifetime && stateEnd>intEnd ) {
            stateEnd= intEnd;
            wrappedDuration= stateEnd-stateStart;
        }
        if( wrappedDuration <= 0 ) {
            return false;
        }
        // Only the state codes tested here add time; other transitions return false with no
        // change.
        if (newState.getState() == 4 || oldState.getState() == 1) {
            long newSumTime = 0;
              newSumTime = getValue().getSumAvailableTime()+wrappedDuration;
            if( log.isTraceEnabled() ) {
                log.trace("Update average idle time for the campaign : "+getValue().getCampaignId()+" ("+getValue().getSumAvailableTime()+" to "+newSumTime+")");    
            }
            if( getValue().getSumAvailableTime() != newSumTime ) {
            getValue().setSumAvailableTime(newSumTime);
            setModified();
            return true;
            }
        }
       return false;
    }

    /**
     * Agent VM state changes never change campaign statistics.
     */
    public boolean updateStatsForAgentVMStateChange(Long agentId, AgentStateDetails oldState,
                                                    AgentStateDetails newState, long start, long duration) {
        return false;
    }

    /**
     * Keeps running averages instead of sums. Example: a talk level of 0.5 over 4 calls plus a
     * call meeting the threshold gives (0.5*4+1)/5 = 0.6. A call counts if an agent answered it or
     * it waited longer than the skill's minimum time. Both averages use the old count before it is
     * raised, so the increment must stay after them.
     */
    protected void updateSLAForCall( CallProps call ) {
        CampaignStatsValue stats= getValue();
        boolean useQcbTotalQueueTime= options.isQcbTotalQueueTime();
        int speedOfAnswerForTalk= options.getSpeedOfAnswerForTalk();
        int speedOfAnswerForQueue= options.getSpeedOfAnswerForQueueForSkill(call.skillId);
        int minimumTime= options.getMinimumTimeForSkill(call.skillId);
        long timeInQueue= call.timeInQueue;
        // With the total-queue-time option off, a finished queue callback is measured from when
        // the callback was assigned.
        if( !useQcbTotalQueueTime && call.isQueueCallbackFinished ) {
            // Use the queue time since the callback was assigned
            timeInQueue= call.timeInQueueQCBAssigned;
        }
        boolean agentAssigned= call.answeredByAgent;
        // A call that no agent answered still counts here when it waited past the minimum, and it
        // lowers both averages by scoring 0.
        if( agentAssigned || timeInQueue>minimumTime ) {
            int totalCallsAssociatedWithAgents= stats.getTotalCallsAssociatedWithAgents();
                {
                    // SL for talk
                    double slTalk= call.talkDuration<=speedOfAnswerForTalk && agentAssigned?1:0;
                    stats.setServiceLevelForTalkTime(
                        (stats.getServiceLevelForTalkTime()*totalCallsAssociatedWithAgents+slTalk)/(totalCallsAssociatedWithAgents+1));
                }
                {
                    // SL for queue
                    double slQueue= timeInQueue<=speedOfAnswerForQueue && agentAssigned?1:0;
                    stats.setServiceLevelForQueueTime(
                        (stats.getServiceLevelForQueueTime()*totalCallsAssociatedWithAgents+slQueue)/(totalCallsAssociatedWithAgents+1));
                }
                totalCallsAssociatedWithAgents++;
                stats.setTotalCallsAssociatedWithAgents(totalCallsAssociatedWithAgents);
        }
        // Speed of answer is kept as a sum and a count, so holders can be merged without losing
        // precision.
        if( agentAssigned  && call.sessionDuration>0 ) {
            // Sum speed of answer
            // Use session duration to determine if call have talk
            stats.setSumSpeedOfAnswer(stats.getSumSpeedOfAnswer()+timeInQueue);
            int count= stats.getCountSpeedOfAnswer();
            count++;
            stats.setCountSpeedOfAnswer(count);
        }
    }

    /**
     * Only call types 1, 2, 5 and 7 take part in service level, and only when not marked third
     * party; a null type is excluded.
     */
    public static boolean isSLAEnabledForCall( CallProps call ) {
        if( call.callType==null ) {
            // Unknown task
            return false;
        }
        if( call.isThirdParty ) {
            // Third party call
            return false;
        }
        //noinspection UnnecessaryUnboxing
        int type= call.callType.intValue();
        return type==1 || type==2 || type==5 || type==7;
    }

    /**
     * A call first has to pass four gates: a value is present, the call's create time lies in the
     * window, it is not a finished queue-callback leg, and it is not the excluded transfer case.
     * Only then are the sums, counters and service levels updated. setModified runs at the end
     * whatever the call changed.
     */
    public void updateStatsForCall(CallProps call) {
        if( getValue()==null ) {
            log.warn("null call sent to onCallHandled");
            return;
        }
        if (!isEventInRange(call.createTime)) {
            return;
        }
        // Returning before any counter changes keeps the callback leg from counting the same call
        // twice.
        if( call.isQueueCallbackFinished ) {
            // Queue callback legs only update the SLA
            updateSLAForCall(call);
            return;
        }
        CampaignStatsValue stats = getValue();
        if( log.isTraceEnabled() ) {
            log.trace("CampaignStats.updateStats( "+"stats="+stats+", call="+call+")");
        }
        if (call.sessionDuration <= 0) {
            if( log.isTraceEnabled() ) {
                log.trace("session duration is "+call.sessionDuration+" for "+call);
            }
        }
        // A call of type 1 or 7 with disposition -24 is dropped before any counter changes, as its
        // trace message states.
        if( call.callType!=null && (call.callType==1 || call.callType==7) &&
            call.dispositionId!=null &&
            call.dispositionId==-24L ) {
            if( log.isTraceEnabled() ) {
                log.trace("Don't count second part of transferred to third party call "+call);
            }
            return;
        }
        // Read here but written back only in the branch that counts the call, so skipped and
        // unanswered preview calls leave it unchanged.
        int totalCalls=stats.getTotalCalls();
        stats.setSumCallTime(stats.getSumCallTime()+call.talkDuration);
        stats.setSumSessionTime(stats.getSumSessionTime()+call.sessionDuration);
        stats.setSumWrapTime(stats.getSumWrapTime()+call.wrapDuration);
        // The map is created on first use and stored back, so the value holds it even when it was
        // null before.
        if( call.dispositionId!=null ) {
            LongIntMap dc=stats.getDispositionCounter();
            if( dc==null ) {
                dc=new LongIntMap();
            }
            dc.addValue(call.dispositionId,1);
            stats.setDispositionCounter(dc);
        }
        if( call.abandoned ) {
            int callsAbandoned=stats.getCallsAbandoned();
            callsAbandoned++;
            stats.setCallsAbandoned(callsAbandoned);
        }
        if( call.skillId!=null ) {
            LongIntMap sc=stats.getSkillCounter();
            if( sc==null ) {
                sc=new LongIntMap();
            }
            sc.addValue(call.skillId,1);
            stats.setSkillCounter(sc);
        }
        if( StatsUtils.noPartyContact(call) ) {
            int callsNoPartyContact=stats.getCallsNoPartyContact();
            callsNoPartyContact++;
            stats.setCallsNoPartyContact(callsNoPartyContact);
        }
        if( StatsUtils.isCallRejected(call) ) {
            int callsRejected=stats.getCallsRejected();
            callsRejected++;
            stats.setCallsRejected(callsRejected);
        }
        if( call.isQueueCallbackProcessing || call.isQueueCallbackRegistered ) {
            // Ignore SL calculation while the call is in the queue callback, it is calculated on QCB leg end
        } else {
            // Verify that task accept SL calculation
            if( isSLAEnabledForCall(call) ) {
                // Perform SLA calculation
                updateSLAForCall(call);
            } else {
                if( log.isTraceEnabled() ) {
                    log.trace("Skipping SLA calculation for "+call);
                }
            }
        }
        boolean agentAssigned= call.answeredByAgent;
        // A connected call needs both an agent answer and a positive session duration.
        if( agentAssigned && call.sessionDuration>0 ) {
            int callsConnected=stats.getCallsConnected();
            callsConnected++;
            stats.setCallsConnected(callsConnected);
        }
        if( call.liveConnect ) {
            int fccCallsConnected=stats.getFccCallsConnected();
            fccCallsConnected++;
            stats.setFccCallsConnected(fccCallsConnected);
        }
        // Longest hold time and total longest hold time keep a maximum, not a sum.
        if( call.timeInQueue>stats.getLongestHoldTime() ) {
            stats.setLongestHoldTime(call.timeInQueue);
        }
        if (call.totalHoldTime > stats.getTotalLongestHoldTime()) {
            stats.setTotalLongestHoldTime(call.totalHoldTime);
        }
        if (call.finishedInIVRError){
            stats.setCallsFinishedInIVRError(stats.getCallsFinishedInIVRError()+1);
        }
        if (call.finishedInIVRSuccess){
            stats.setCallsFinishedInIVRSuccess(stats.getCallsFinishedInIVRSuccess()+1);
        }
        // A call skipped in preview raises only its own counter. A preview call no agent answered
        // adds to neither total, and calls handled is counted only among calls added to the total.
        if( call.skippedInPreview ) {
            stats.setCallsSkippedInPreview(stats.getCallsSkippedInPreview()+1);
        } else if( !call.isPreviewCall || call.answeredByAgent ) {
            totalCalls++;
            stats.setTotalCalls(totalCalls);
            if( StatsUtils.isCallHandled(call.dispositionId) ) {
                int callsHandled=stats.getCallsHandled();
                callsHandled++;
                stats.setCallsHandled(callsHandled);
            }
        }
        // Zero amounts are added as they are; only negative amounts are logged and left out.
        if( call.amount>=0.0 ) {
            stats.setTotalCallCharges(stats.getTotalCallCharges()+call.amount);
        } else {
            // silly amount, ignore it
            log.warn("bad amount in logged call value when updating agent stats: "+call.amount) ;
        }
        setModified();
    }

    /**
     * Compares only counters, sums, averages and maps. Campaign id, window, reset time, record id,
     * calls skipped in preview and the flags are not compared. Doubles are compared with ==.
     */
    public boolean equals(Object obj) {
        if( obj==null ) {
            return false;
        }
        CampaignStatsValueHolder vh= ( CampaignStatsValueHolder ) obj;
        return vh.getValue().getTotalCalls()==getValue().getTotalCalls() &&
               vh.getValue().getCallsHandled()==getValue().getCallsHandled() &&
               vh.getValue().getCallsConnected()==getValue().getCallsConnected() &&
               vh.getValue().getFccCallsConnected()==getValue().getFccCallsConnected() &&
               vh.getValue().getCallsAbandoned()==getValue().getCallsAbandoned() &&
               vh.getValue().getCallsNoPartyContact()==getValue().getCallsNoPartyContact() &&
               vh.getValue().getCallsSkipped()==getValue().getCallsSkipped() &&
               vh.getValue().getCallsRejected()==getValue().getCallsRejected() &&
               vh.getValue().getLongestHoldTime()==getValue().getLongestHoldTime() &&
               vh.getValue().getTotalLongestHoldTime() == getValue().getTotalLongestHoldTime() &&
               vh.getValue().getTotalCallCharges()==getValue().getTotalCallCharges() &&
               vh.getValue().getSumCallTime()==getValue().getSumCallTime() &&
               vh.getValue().getSumSessionTime()==getValue().getSumSessionTime() &&
               vh.getValue().getSumWrapTime()==getValue().getSumWrapTime() &&
               vh.getValue().getSumAvailableTime()==getValue().getSumAvailableTime() &&
               vh.getValue().getTotalCallsAssociatedWithAgents()==getValue().getTotalCallsAssociatedWithAgents() &&
               vh.getValue().getSumSpeedOfAnswer()==getValue().getSumSpeedOfAnswer() &&
               vh.getValue().getCountSpeedOfAnswer()==getValue().getCountSpeedOfAnswer() &&
               vh.getValue().getServiceLevelForTalkTime()==getValue().getServiceLevelForTalkTime() &&
               vh.getValue().getServiceLevelForQueueTime()==getValue().getServiceLevelForQueueTime() &&
               mapEquals( vh.getValue().getDispositionCounter(),getValue().getDispositionCounter()) &&
               mapEquals( vh.getValue().getSkillCounter(),getValue().getSkillCounter()) &&
               vh.getValue().getCallsFinishedInIVRError()==getValue().getCallsFinishedInIVRError() &&
               vh.getValue().getCallsFinishedInIVRSuccess()==getValue().getCallsFinishedInIVRSuccess();
    }

    /**
     * Gives a short summary with the window bounds and flags, not every counter.
     */
    public String toString() {
        StringBuilder buf= new StringBuilder();
        buf.append("{campaignStats: campId=").append( getValue().getCampaignId() );
        buf.append(", win=").append( getWindowType() );
        buf.append(", offs=").append( getHourOffset() );
        buf.append(", start=").append( formatTimeStamp( getResetTime() ) );
        buf.append(", end=").append( formatTimeStamp( getNextResetTime() ) );
        buf.append(", calls=").append( getValue().getTotalCalls() );
        buf.append(", saved=").append( isSaved() );
        buf.append(", sent=").append( isSent() );
        buf.append(", id=").append( getValue().getId() );
        buf.append("}");
        return buf.toString();
    }

    /**
     * Returns the holder's own value object, not a copy made here.
     */
    public Serializable getMessageObject() {
        return getValue();
    }

}
