/*
 * Builds an immutable snapshot of one agent from its presence set, reason id, offered task,
 * accepted tasks and the ids of wrapped-up tasks. The constructor derives call, preview and
 * voicemail channel states through convert and picks the in-progress task of each type. It then
 * collapses these into one numeric state code. isStateChange and isReasonCodeChange compare the
 * snapshot with an earlier holder that the caller passes in.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.AgentState;
import com.syratec.time.SystemTime;

import java.util.HashSet;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import org.jetbrains.annotations.NotNull;

@Getter
@EqualsAndHashCode
@ToString
public class AgentStateHolder {

    /**
     * Capture time, included in the Lombok equals and hashCode, so holders taken at different
     * moments never compare equal even when their states match.
     */
    private final long currentTimeMillis;

    private final boolean readyForCalls;
    private final boolean readyForVoicemails;

    private final AgentState callState;
    private final AgentState vmState;
    private final AgentState previewState;

    private final AgentTask offeredTask;

    private final AgentTask callTask;
    private final AgentTask previewTask;
    private final AgentTask vmTask;

    private final long reasonId;

    private final int stateCode;

    private AgentTask getTaskByType(AcdTaskType type, Set<AgentTask> tasks) {
        assert null != type : "null != type";
        assert null != tasks : "null != tasks";

        for (AgentTask task : tasks) {
            assert(null != task) : "null != task";
            if (type == task.getAcdType()) {
                return task;
            }
        }
        return null;
    }

    /**
     * Default snapshot: not ready, every channel idle, no tasks, reason id -1 and state code 2.
     * The full constructor gives the same code to an agent with nothing in progress and no
     * presence.
     */
    public AgentStateHolder() {
        currentTimeMillis = SystemTime.asMillis();

        readyForCalls = false;
        readyForVoicemails = false;

        callState = AgentState.IDLE;
        previewState = AgentState.IDLE;
        vmState = AgentState.IDLE;

        offeredTask = null;

        callTask = null;
        previewTask = null;
        vmTask = null;

        reasonId = -1;

        stateCode = 2;
    }

    public AgentStateHolder(Set<AcdTaskType> presence, long reasonId, AgentTask offeredTask, Set<AgentTask> acceptedTasks, Set<String> wrappedTasksIds) {
        this(SystemTime.asMillis(), presence, reasonId, offeredTask, acceptedTasks, wrappedTasksIds);
    }

    public AgentStateHolder(long currentTimeMillis, Set<AcdTaskType> presence, long reasonId, AgentTask offeredTask, Set<AgentTask> acceptedTasks, Set<String> wrappedTasksIds) {
        assert null != presence : "null != presence";
        assert null != acceptedTasks : "null != acceptedTasks";
        assert null != wrappedTasksIds : "null != wrappedTasksIds";

        this.currentTimeMillis = currentTimeMillis;

        // Presence for either CALL or PREVIEW counts as ready for calls.
        readyForCalls = presence.contains(AcdTaskType.CALL) || presence.contains(AcdTaskType.PREVIEW);
        readyForVoicemails = presence.contains(AcdTaskType.VOICEMAIL);


        // Each channel is derived separately from the same inputs, so an offered task affects only
        // the channel of its own type.
        this.callState = convert(AcdTaskType.CALL, offeredTask, acceptedTasks, wrappedTasksIds);
        this.previewState = convert(AcdTaskType.PREVIEW, offeredTask, acceptedTasks, wrappedTasksIds);
        this.vmState = convert(AcdTaskType.VOICEMAIL, offeredTask, acceptedTasks, wrappedTasksIds);

        this.offeredTask = offeredTask;
        // With assertions enabled, a RINGING channel must be backed by an offered task of that
        // same type.
        assert AgentState.RINGING != callState || (null != this.offeredTask && AcdTaskType.CALL == this.offeredTask.getAcdType()) : "callState and offeredTask do not match each other";
        assert AgentState.RINGING != previewState || (null != this.offeredTask && AcdTaskType.PREVIEW == this.offeredTask.getAcdType()) : "previewState and offeredTask do not match each other";
        assert AgentState.RINGING != vmState || (null != this.offeredTask && AcdTaskType.VOICEMAIL == this.offeredTask.getAcdType()) : "vmState and offeredTask do not match each other";

        // Copies the accepted set so that adding the offered task leaves the caller's set
        // untouched. The offered task can then be found like an accepted one.
        Set<AgentTask> inprogressTasks = new HashSet<>(acceptedTasks);
        if (null != offeredTask) {
            inprogressTasks.add(offeredTask);
        }

        // If several tasks share a type, the one the HashSet yields first is kept.
        callTask = getTaskByType(AcdTaskType.CALL, inprogressTasks);
        previewTask = getTaskByType(AcdTaskType.PREVIEW, inprogressTasks);
        vmTask = getTaskByType(AcdTaskType.VOICEMAIL, inprogressTasks);

        assert AgentState.IDLE == callState || AgentState.RINGING == callState || null != callTask : "callState doesn't match callTask value";
        assert AgentState.IDLE == previewState || AgentState.RINGING == previewState || null != previewTask : "previewState doesn't match previewTask value";
        assert AgentState.IDLE == vmState || AgentState.RINGING == vmState || null != vmTask : "vmState doesn't match vmTask value";

        this.reasonId = reasonId;

        // A non-idle call channel decides alone: RINGING gives 3, ON_TASK gives 4 and WRAPUP gives
        // 5. Otherwise preview or voicemail work gives 6 or 7, and presence alone chooses between
        // 1 and 2.
        switch(callState) {
        	case        RINGING :
        		stateCode = 3;
        		break;
        	case        ON_TASK :
        		stateCode = 4;
        		break;
        	case        WRAPUP :
        		stateCode = 5;
        		break;
        	default:
	        	if ((AgentState.ON_TASK == previewState) && (AgentState.ON_TASK == vmState)) {
	        		// When both channels are on task, the task with the smaller handling time
	        		// wins; for example, voicemail 40 and preview 90 give 7, and equal times give
	        		// 6.
	        		if (vmTask.getHandlingTime() < previewTask.getHandlingTime()) {
	        			stateCode = 7;
	        		} else {
	        			stateCode = 6;
	        		}
	        	} else if (AgentState.ON_TASK == previewState) {
	        		stateCode = 6;
	        	} else if (AgentState.ON_TASK == vmState) {
	        		stateCode = 7;
	        	} else if (readyForCalls || readyForVoicemails){ 
	        		stateCode = 1;
	        	} else {
	        		stateCode = 2;
	        	}        		
        		break;        		
        }
    }
    
    public int getStateCode() {
    	return stateCode;
    }

    /**
     * The first matching rule wins. An offered task of this type gives RINGING for CALL and IDLE
     * for the other types. Otherwise the first accepted task of this type gives WRAPUP if its id
     * is among the wrapped ids, and ON_TASK if not. With no match, the channel is IDLE.
     */
    private AgentState convert(AcdTaskType type, AgentTask offeredTask, Set<AgentTask> acceptedTasks, Set<String> wrappedTasksIds) {
        assert null != type : "null != type";
        assert null != acceptedTasks : "null != acceptedTasks";
        assert null != wrappedTasksIds : "null != wrappedTasksIds";

        if (null != offeredTask && type == offeredTask.getAcdType()) {
            return AcdTaskType.CALL == offeredTask.getAcdType() ? AgentState.RINGING : AgentState.IDLE;
        }

        for (AgentTask task : acceptedTasks) {
            // A confirmed callback call among accepted tasks makes the call channel RINGING.
            if (AcdTaskType.CALL == type && AcdTaskType.CALL == task.getAcdType() && task.isCallbackConfirmed()) {
                return AgentState.RINGING;
            }

            // Only the first accepted task of this type, in the set's iteration order, is
            // examined.
            if (type == task.getAcdType()) {
                if (wrappedTasksIds.contains(task.getId())) {
                    return AgentState.WRAPUP;
                } else {
                    return AgentState.ON_TASK;
                }
            }
        }

        return AgentState.IDLE;
    }

    /**
     * True when presence or any channel state differs. Reason id, tasks, state code and time are
     * not compared.
     */
    boolean isStateChange(@NotNull AgentStateHolder prev) {
        return readyForCalls != prev.readyForCalls ||
               readyForVoicemails != prev.readyForVoicemails ||
               callState != prev.callState ||
               previewState != prev.previewState ||
               vmState != prev.vmState;
    }

    /**
     * Reports a reason change only while the agent has no accepted work and was not ready before
     * and is not ready now. For example, an unavailable idle agent moving from reason 3 to 5 gives
     * true, while the same move during a call gives false.
     */
    boolean isReasonCodeChange(@NotNull AgentStateHolder prev) {
        boolean hasAcceptedTask = callState == AgentState.ON_TASK ||
                                  callState == AgentState.WRAPUP ||
                                  previewState == AgentState.ON_TASK ||
                                  vmState == AgentState.ON_TASK;

        return !hasAcceptedTask &&
               !readyForCalls && !prev.readyForCalls &&
               !readyForVoicemails && !prev.readyForVoicemails &&
               reasonId != prev.reasonId;
    }

}
