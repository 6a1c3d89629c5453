/*
 * Wraps one agent's AgentStatsValue for one time window and keeps it in step with call events,
 * state changes and the database. Calls feed updateStatsForCall, and state transitions feed the
 * two state-change methods. Those methods clip each state span to the window from reset time to
 * next reset time, except when the window type is 0. Any change calls setModified.
 * getUnsavedStatsValues then hands out either the value object or an INSERT or UPDATE query,
 * chosen by isNew, and marks the holder saved. reset zeroes the figures for a new window start and
 * clears the sent flag.
 */
package com.syratec.inf.stats;

import com.syratec.cc.interfaces.AgentStateDetails;
import com.syratec.inf.interfaces.AgentStatsUtil;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.util.IntIntMap;
import com.syratec.util.LongIntMap;

import java.io.Serializable;
import java.util.Collection;

import org.jboss.logging.Logger;

/**
 * controller for a Agent Stats record
 */
class AgentStatsValueHolder extends BaseStatsValueHolder {
    private static final Logger log = Logger.getLogger(AgentStatsValueHolder.class);

    @Override
    protected AgentStatsValue getValue(){
        // Narrows the inherited value field to AgentStatsValue for the getters used throughout
        // this class.
        return (AgentStatsValue)value;
    }
    
    /**
     * Constructor from value object
     * @param idFactory Id Generator to use in this AgentStats
     * @param value AgentStatsValue from which the AgentStatsValueHolder is constructed
     */
    AgentStatsValueHolder(IdGen idFactory, AgentStatsValue value) {
        super(idFactory);
        this.value = value;

        if (isNew())
            // Value object is a new, unsaved value
            // so we need to set the modified flag
            setModified();

        // Set saved flag. In either case, we have either
        // just created or loaded a value object, so we have 
        // either not modified it, or we have modified it but now saved it
        setSaved();
    }

    /* (non-Javadoc)
     * @see com.syratec.inf.stats.BaseStatsValueHolder#clone()
     */
    @Override
    public BaseStatsValueHolder clone(){
        // The clone wraps a new AgentStatsValue built from this one. The constructor always ends
        // with setSaved, so the following assignments overwrite saved and sent with this holder's
        // flags and carry over the next reset time.
        AgentStatsValue v = new AgentStatsValue(getValue());
        AgentStatsValueHolder vh = new AgentStatsValueHolder(idFactory, v);
        vh.nextResetTime = this.nextResetTime;
        vh.saved = this.saved;
        vh.sent = this.sent;
        return vh;
    }
    
    /** {@inheritDoc}
     */
    @Override
    public void getUnsavedStatsValues(Collection list, Collection<QueryData> sqlQueries) {
        // Only an unsaved holder contributes. A null sqlQueries means the caller wants value
        // objects; otherwise exactly one query is added. saved becomes true in every case, so a
        // second call adds nothing until a reset marks the holder unsaved again.
        if (!this.saved) {
            if (sqlQueries == null) {
                list.add(getValue());
            } else {
                if (isNew()) {
                    sqlQueries.add(getInsertSQL());
                } else {
                    sqlQueries.add(getUpdateSQL());
                }
            }

            this.saved = true;
        }
    }

    /* (non-Javadoc)
     * @see com.syratec.inf.stats.BaseStatsValueHolder#getUpdateSQL()
     */
    @Override
    public QueryData getUpdateSQL() {
        // Scalar figures are written into the statement text. The three counter maps go as byte
        // arrays bound, in order, to the call_type, disposition and campaign placeholders; a null
        // map binds null. The table is picked by the value's partition id, and the row by its id.
        return new QueryData("UPDATE " + AgentStatsUtil.getAgentTableName(getValue().getPartitionId())+" SET reset_time="
                +getValue().getResetTime()+", total_calls="
                +getValue().getTotalCalls()+", total_call_charges="
                +getValue().getTotalCallCharges()+", sum_call_time="
                +getValue().getSumCallTime()+", sum_session_time="
                +getValue().getSumSessionTime()+", sum_wrap_time="
                +getValue().getSumWrapTime()+", num_breaks="
                +getValue().getNumBreaks()+", sum_break_time="
                +getValue().getSumBreakTime()+", call_type_counter=?, disposition_counter=?, campaign_counter=?, " 
                +"sum_idle_time="+getValue().getSumIdleTime()+", occupancy="
                +getValue().getOccupancy()+", utilization="
                +getValue().getUtilization()+", login_time="
                +getValue().getLoginTime()+", sum_internal_call_time="
                +getValue().getSumInternalCallTime()+", sum_vm_processing_time="
                +getValue().getSumVmProcessingTime()+", sum_vm_ready_time="
                +getValue().getSumVmReadyTime()+", processed_vms_count="
                +getValue().getProcessedVMsCount()+", sum_hold_time="
                +getValue().getSumHoldTime()+", sum_preview_time="
                +getValue().getSumPreviewTime()+", calls_skipped_in_preview="
                +getValue().getCallsSkippedInPreview()
                +" WHERE id="+getValue().getId(),
                new byte[][] {
                     getValue().getCallTypeCounter() == null ? null : getValue().getCallTypeCounter().toByteArray(),
                     getValue().getDispositionCounter() == null ? null : getValue().getDispositionCounter().toByteArray(),
                     getValue().getCampaignCounter() == null ? null : getValue().getCampaignCounter().toByteArray()});
    }

    /* (non-Javadoc)
     * @see com.syratec.inf.stats.BaseStatsValueHolder#getInsertSQL()
     */
    @Override
    public InsertQueryData getInsertSQL() {
        String tableName = AgentStatsUtil.getAgentTableName(getValue().getPartitionId());
        // The id is fetched before the text is built because the same id goes into the id column
        // and is handed to InsertQueryData together with the value object.
        Long id = getIdFor(tableName, "AgentStats");

        return new InsertQueryData("INSERT INTO " + tableName 
                +" (id, window_type, hour_offset, reset_time, total_calls, "
                +"total_call_charges, sum_call_time, sum_session_time, sum_wrap_time, num_breaks, sum_break_time, "
                +"call_type_counter, disposition_counter, campaign_counter, sum_idle_time, occupancy, "
                +"utilization, login_time, sum_internal_call_time, sum_vm_processing_time, sum_vm_ready_time, processed_vms_count, "
                +"sum_hold_time, sum_preview_time, calls_skipped_in_preview,"
                +" user_fk) "
                +"VALUES("+id
                +","+getValue().getWindowType()
                +","+getValue().getHourOffset()
                +","+getValue().getResetTime()
                +","+getValue().getTotalCalls()
                +","+getValue().getTotalCallCharges()
                +","+getValue().getSumCallTime()
                +","+getValue().getSumSessionTime()
                +","+getValue().getSumWrapTime()
                +","+getValue().getNumBreaks()
                +","+getValue().getSumBreakTime()
                +",?,?,?"
                +","+getValue().getSumIdleTime()
                +","+getValue().getOccupancy()
                +","+getValue().getUtilization()
                +","+getValue().getLoginTime()
                +","+getValue().getSumInternalCallTime()
                +","+getValue().getSumVmProcessingTime()
                +","+getValue().getSumVmReadyTime()
                +","+getValue().getProcessedVMsCount()
                +","+getValue().getSumHoldTime()
                +","+getValue().getSumPreviewTime()
                +","+getValue().getCallsSkippedInPreview()
                +","+getValue().getUserId()+")",
                new byte[][] {
                    getValue().getCallTypeCounter() == null ? null : getValue().getCallTypeCounter().toByteArray(),
                    getValue().getDispositionCounter() == null ? null : getValue().getDispositionCounter().toByteArray(),
                    getValue().getCampaignCounter() == null ? null : getValue().getCampaignCounter().toByteArray() },
                getValue(),
                id);
    }

    /* (non-Javadoc)
     * @see com.syratec.inf.stats.BaseStatsValueHolder#getEventCount()
     */
    @Override
    public long getEventCount() {
        // Event count is total calls only, so internal, voicemail and skipped preview calls never
        // raise it.
        return getValue().getTotalCalls();
    }

    /* (non-Javadoc)
     * @see com.syratec.inf.stats.BaseStatsValueHolder#reset(long, boolean)
     */
    @Override
    public boolean reset(long resetTime, boolean updateDb) {
        // The returned flag reflects only whether totalCalls was positive; a window holding only
        // idle, break or login time reports false even though those sums are cleared.
        boolean changeFlag = getValue().getTotalCalls()>0;
        getValue().setTotalCalls(0);
        getValue().setTotalCallCharges((double) 0);
        getValue().setSumCallTime(0);
        getValue().setSumHoldTime(0);
        getValue().setSumSessionTime(0);
        getValue().setSumWrapTime(0);
        getValue().setNumBreaks(0);
        getValue().setSumBreakTime(0);
        // The counter maps are set to null, not emptied; updateStatsForCall creates fresh maps on
        // the next call.
        getValue().setCallTypeCounter(null);
        getValue().setDispositionCounter(null);
        getValue().setCampaignCounter(null);
        getValue().setSumIdleTime(0);
        getValue().setUtilization(0);
        getValue().setOccupancy(0);
        getValue().setLoginTime(0);
        getValue().setSumInternalCallTime(0);
        getValue().setSumVmProcessingTime(0);
        getValue().setSumVmReadyTime(0);
        getValue().setProcessedVMsCount(0);
        getValue().setCallsSkippedInPreview(0);
        getValue().setSumPreviewTime(0);

        setResetTime(resetTime);

        // resetting stats makes them out of sync with the db record
        // so we have to mark them unsaved for next time they are persisted
        //
        if (!isNew() && updateDb) {
            // the only time we don't mark the object unsaved
            // is if we are constructing them at application restart
            this.saved = false;
        }

        // sent is cleared on every reset, even when saved is left as it was.
        this.sent = false;

        return changeFlag;
    }

    /* (non-Javadoc)
     * @see com.syratec.inf.stats.BaseStatsValueHolder#addStats(com.syratec.inf.stats.BaseStatsValueHolder)
     */
    @Override
    public boolean addStats(BaseStatsValueHolder stats) {
        AgentStatsValueHolder agentStats = (AgentStatsValueHolder) stats;

        // The holder is marked modified only when the value object reports that the merge changed
        // something.
        if (getValue().addStats(agentStats.getValue())) {
            setModified();
            return true;
        } else
            return false;
    }

    
    @Override
    public boolean updateStatsForAgentStateChange(Long agentId,
            AgentStateDetails oldState, AgentStateDetails newState, long start,
            long duration) {
        boolean changed = false;

        // Time is charged to the old state, the one being left, because duration measures how long
        // the agent was in it.
        int currentState = oldState.getState();

        long stateStart = start;
        long stateEnd = stateStart + duration;
        long intStart = getResetTime();
        long intEnd = getNextResetTime();

        long wrappedDuration = duration;
        boolean isLifetime = getWindowType() == 0;

        // check if state change effects this interval
        boolean startedHere = isLifetime || stateStart >= intStart
                && stateStart < intEnd;
        // The span ends at start plus duration; for a window type other than 0, a span wholly
        // before or after the window changes nothing.
        if (!isLifetime && (intStart >= stateEnd || intEnd <= stateStart))
            return false;

        // Clipping example: window 1000 to 2000, start 800, duration 500 gives end 1300; start
        // moves to 1000 and the counted duration becomes 300. A span from 1500 to 2500 has its end
        // moved to 2000 and counts 500.
        if (!isLifetime && stateStart < intStart) {
            stateStart = intStart;
            wrappedDuration = stateEnd - stateStart;
        }
        if (!isLifetime && stateEnd > intEnd) {
            stateEnd = intEnd;
            wrappedDuration = stateEnd - stateStart;
        }
        // Zero-length spans, such as those from an unset since-time, stop here.
        if (wrappedDuration <= 0)
            return false;

        // calc login_time
        if (currentState > 0) {
            getValue().setLoginTime(getValue().getLoginTime() + wrappedDuration);
        }
        // process agent sumIdleTime calc
        if (currentState == 1) {
            if (log.isTraceEnabled()) {
                log.trace("leaving idle state( after " + duration + " msecs)");
            }
            int totalCalls = getValue().getTotalCalls();
            long newSumIdleTime = getValue().getSumIdleTime() + wrappedDuration;
            if (getValue().getSumIdleTime()!=newSumIdleTime) {
                if (log.isTraceEnabled()) {
                    log.trace("IDLE: " + getValue().getSumIdleTime() + ", "
                            + totalCalls + ", " + wrappedDuration + ", "
                            + startedHere + " => " + newSumIdleTime);
                }
                getValue().setSumIdleTime(newSumIdleTime);
                changed = true;
            }
        }

        // process break time stats of breaks
        if (currentState == 2) {
            // A break is counted only in the window where it started (or always for window type
            // 0); later windows it overlaps receive only its clipped time.
            if (startedHere)
                getValue().setNumBreaks(getValue().getNumBreaks()+1);
            getValue().setSumBreakTime(getValue().getSumBreakTime()+wrappedDuration);
            changed = true;
        }

        // Derived figures are recomputed by the value object after the sums change, and its result
        // alone can mark the holder modified.
        if (getValue().updateComplexStats())
            changed = true;

        if (changed)
            setModified();

        return changed;
    }

    public int getProcessedVMCount() {
        return getValue().getVMCallCount();
    }

    @Override
    public boolean updateStatsForAgentVMStateChange(Long agentId,
            AgentStateDetails oldState, AgentStateDetails newState, long start,
            long duration) {
        boolean changed = false;

        long stateStart = start;
        long stateEnd = stateStart + duration;
        long intStart = getResetTime();
        long intEnd = getNextResetTime();

        long wrappedDuration = duration;
        boolean isLifetime = getWindowType() == 0;

        // Uses the same overlap test and clipping as updateStatsForAgentStateChange, but the
        // duration here comes from the VM since-time.
        if (!isLifetime && (intStart >= stateEnd || intEnd <= stateStart))
            return false;

        if (!isLifetime && stateStart < intStart) {
            stateStart = intStart;
            wrappedDuration = stateEnd - stateStart;
        }
        if (!isLifetime && stateEnd > intEnd) {
            stateEnd = intEnd;
            wrappedDuration = stateEnd - stateStart;
        }
        if (wrappedDuration <= 0)
            return false;
        // process agent vmReady calculation
        if (oldState.getVMState()&&!newState.getVMState() && oldState.getState()!=7 || newState.getVMState()&& newState.getState()==7 && oldState.getState()!=7) {
                getValue().setSumVmReadyTime(getValue().getSumVmReadyTime() + wrappedDuration);
                changed = true;
        }
        if (changed)
            setModified();

        return changed;
    }

    @Override
    public void updateStatsForCall(CallProps call) {
        if (getValue() == null) {
            log.error("updateStats : null parameter specified");
            return;
        }

        // Calls whose createTime isEventInRange rejects leave the record untouched, so nothing is
        // marked modified.
        if (!isEventInRange(call.createTime)) {
            return;
        }

        if(log.isTraceEnabled()) {
            log.trace("updateStats( type=" + getValue().getWindowType()
                    + ", agentId=" + getValue().getUserId()+" )");
        }

        AgentStatsValue stats = getValue();

        if (call.sessionDuration<=0 && log.isTraceEnabled()) {
            log.trace("session duration is " + call.sessionDuration
                    + " for " + call);
        }
        IntIntMap ctc = stats.getCallTypeCounter();
        // Read before any update and raised with a pre-increment further down, so at most one call
        // is added per event.
        int totalCalls = stats.getTotalCalls();

        // Type 6 is internal. A type is voicemail when its bits masked with 0xffff00 equal 256.
        // For example, 0x101 masks to 0x100 and counts, but 0x201 masks to 0x200 and does not.
        boolean isInternal = call.callType == 6;
        boolean isVoicemail = (call.callType & 0xffff00) == 256;
        boolean isDest = isInternal
                && call.destUserId != null
                && call.destUserId.equals(getValue().getUserId());
        if (isInternal) {
            // On an internal call the destination agent is credited with talk duration, and any
            // other agent on the call with full call duration.
            long intCallTime = isDest ? call.talkDuration : call.callDuration;
            stats.setSumInternalCallTime(stats.getSumInternalCallTime() + intCallTime);
        } else if (isVoicemail) {
            // Example: call 60000, queue 10000, wrap 5000 adds 55000 to processing time.
            stats.setSumVmProcessingTime(stats.getSumVmProcessingTime() + call.callDuration-call.timeInQueue+call.wrapDuration);
            stats.setProcessedVMsCount(stats.getProcessedVMsCount() + 1);
        } else {
            stats.setSumHoldTime(stats.getSumHoldTime() + call.timeOnHold);
            stats.setSumCallTime(stats.getSumCallTime() + call.talkDuration);
            stats.setSumSessionTime(stats.getSumSessionTime() + call.sessionDuration);
            stats.setSumWrapTime(stats.getSumWrapTime() + call.wrapDuration);
        }
        
        // Preview time is added whatever the call's category.
        if (call.isPreviewCall) {
            stats.setSumPreviewTime(stats.getSumPreviewTime() + call.previewDuration);
        }

        if (ctc == null)
            ctc = new IntIntMap();

        // The call-type counter is raised for every in-range call, including those flagged
        // voicemailProcessingReturnedCall.
        ctc.addValue(call.callType, 1);
        stats.setCallTypeCounter(ctc);

        // Calls flagged this way skip the disposition, campaign, total and charge updates.
        if(!call.voicemailProcessingReturnedCall) {
            LongIntMap dc = stats.getDispositionCounter();
            if (dc == null)
                dc = new LongIntMap();
            // A null disposition still makes sure the map exists, but it adds no count.
            if (call.dispositionId != null)
                dc.addValue(call.dispositionId, 1);
            stats.setDispositionCounter(dc);

            LongIntMap cc = stats.getCampaignCounter();
            if (cc == null)
                cc = new LongIntMap();
            cc.addValue(call.campaignId, 1);
            stats.setCampaignCounter(cc);

            // we don't calculate totalCalls for VM and internal calls and for calls not answered by agent
            if (call.skippedInPreview) {
                // A call skipped in preview is counted here and never in total calls.
                stats.setCallsSkippedInPreview(stats.getCallsSkippedInPreview() + 1);
            }
            else if (!isInternal && !isVoicemail) {
                // Outside preview, every non-internal, non-voicemail call counts; a preview call
                // counts only when the agent answered it.
                if (!call.isPreviewCall || call.answeredByAgent) {
                    stats.setTotalCalls(++totalCalls);
                }
            }

            // A negative amount is logged and left out of the charges total.
            if (call.amount >= 0)
                stats.setTotalCallCharges(stats.getTotalCallCharges() + call.amount);
            else
                log.warn("bad amount in logged call value when updating agent stats: "
                        + call.amount);
        }

        // Reached by every in-range call, so the holder is marked modified even when only the type
        // counter changed.
        setModified();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the accumulated figures and the three counter maps only. Id, user, window,
        // reset times, login time, preview figures and the saved and sent flags take no part.
        AgentStatsValueHolder vh = (AgentStatsValueHolder) obj;
        if (vh == null)
            return false;

        return vh.getValue().getTotalCalls() == getValue().getTotalCalls() &&
        vh.getValue().getNumBreaks() == getValue().getNumBreaks() &&
        vh.getValue().getTotalCallCharges() == getValue().getTotalCallCharges() &&
        vh.getValue().getSumCallTime() == getValue().getSumCallTime() &&
        vh.getValue().getSumHoldTime() == getValue().getSumHoldTime() &&
        vh.getValue().getSumSessionTime() == getValue().getSumSessionTime() &&
        vh.getValue().getSumWrapTime() == getValue().getSumWrapTime() &&
        vh.getValue().getSumBreakTime() == getValue().getSumBreakTime() &&
        vh.getValue().getSumIdleTime() == getValue().getSumIdleTime() &&
        vh.getValue().getUtilization() == getValue().getUtilization() &&
        vh.getValue().getOccupancy() == getValue().getOccupancy() &&
        vh.getValue().getSumInternalCallTime() == getValue().getSumInternalCallTime() &&
        vh.getValue().getSumVmProcessingTime() == getValue().getSumVmProcessingTime() &&
        vh.getValue().getSumVmReadyTime() == getValue().getSumVmReadyTime() &&
        vh.getValue().getProcessedVMsCount() == getValue().getProcessedVMsCount() &&
        
        mapEquals(vh.getValue().getCallTypeCounter(), getValue().getCallTypeCounter()) &&
        mapEquals(vh.getValue().getCampaignCounter(), getValue().getCampaignCounter()) &&
        mapEquals(vh.getValue().getDispositionCounter(), getValue().getDispositionCounter());
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("{agentStats: userId=");
        buf.append(getValue().getUserId());
        buf.append(", w=");
        buf.append(getWindowType());
        buf.append(", t=");
        buf.append(getHourOffset());
        buf.append(", start=");
        buf.append(formatTimeStamp(getResetTime()));
        buf.append(", end=");
        buf.append(formatTimeStamp(getNextResetTime()));
        buf.append(", totalCalls=");
        buf.append(getValue().getTotalCalls());
        buf.append(", numBreaks=");
        buf.append(getValue().getNumBreaks());
        buf.append(", sumCallTime=");
        buf.append(getValue().getSumCallTime());
        buf.append(", sumHoldTime=");
        buf.append(getValue().getSumHoldTime());
        buf.append(", sumWrapTime=");
        buf.append(getValue().getSumWrapTime());
        buf.append(", sumBreakTime=");
        buf.append(getValue().getSumBreakTime());
        buf.append(", sumIdleTime=");
        buf.append(getValue().getSumIdleTime());
        buf.append(", sav=");
        buf.append(isSaved());
        buf.append(", snt=");
        buf.append(isSent());
        buf.append(", id=");
        buf.append(getValue().getId());
        buf.append("}");

        return buf.toString();
    }

    @Override
    public Serializable getMessageObject() {
        // The message sent is the value object itself, not the holder, so the holder's flags and
        // reset times do not travel with it.
        return getValue();
    }
}
