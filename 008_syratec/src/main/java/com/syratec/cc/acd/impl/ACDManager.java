/*
 * Declares ACD manager operations: checking a task type against its call info, preparing an agent
 * task's call info by IVR business hours, and scheduling a repeating command on an executor.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.interfaces.CallInfo;

import java.util.concurrent.Executor;

import lombok.NonNull;

public interface ACDManager {

    void validateAcdTaskInfo(@NonNull AcdTaskType taskType, @NonNull CallInfo callInfo) throws Exception;

    void prepareCallInfo(AgentTask callTask, boolean inIVRBusinessHours);

    void scheduleAtFixedRate(Executor executor, final Runnable command, long initialDelay, long period);

}
