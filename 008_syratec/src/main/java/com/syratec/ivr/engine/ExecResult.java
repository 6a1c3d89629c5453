/*
 * Immutable outcome of an execution step, tagged by ExecResultCode and built through static
 * factories. The fields that are set depend on the code. NEXT_MODULE carries a module executor and
 * an optional branch name. FS_CALLED carries a next script id and the calling
 * ForeignScriptExecutor. SCRIPT_FINISHED carries the HangupExecutor. IVR_FINISHED carries nothing.
 * Fields a code does not use are null.
 */
package com.syratec.ivr.engine;

import com.syratec.ivr.modules.executors.ForeignScriptExecutor;
import com.syratec.ivr.modules.executors.HangupExecutor;
import com.syratec.ivr.modules.executors.ModuleExecutorBase;

public class ExecResult {
    private final ExecResultCode code;
    private final ModuleExecutorBase moduleExec;
    private final Long nextScriptId;
    private final String branchName;
    private final ForeignScriptExecutor calledFrom;

    public enum ExecResultCode {
        NEXT_MODULE,
        SCRIPT_FINISHED,
        IVR_FINISHED,
        FS_CALLED,
    }

    /**
     * Branch name is left null with this overload.
     */
    public static ExecResult nextModule(ModuleExecutorBase moduleExec) {
        return new ExecResult(ExecResultCode.NEXT_MODULE, moduleExec);
    }

    public static ExecResult nextModule(ModuleExecutorBase moduleExec, String branchName) {
        return new ExecResult(ExecResultCode.NEXT_MODULE, moduleExec, branchName);
    }

    /**
     * moduleExec and branchName stay null for FS_CALLED results; only nextScriptId and calledFrom
     * are set.
     */
    public static ExecResult fsCalled(Long fsId, ForeignScriptExecutor calledFrom) {
        return new ExecResult(ExecResultCode.FS_CALLED, fsId, calledFrom);
    }

    public static ExecResult scriptFinished(HangupExecutor withModule) {
        return new ExecResult(ExecResultCode.SCRIPT_FINISHED, withModule);
    }

    public static ExecResult ivrFinished() {
        return new ExecResult(ExecResultCode.IVR_FINISHED);
    }

    /**
     * Constructors are package-private, so code outside this package must use the factories.
     */
    ExecResult(ExecResultCode code, ModuleExecutorBase moduleExec) {
        this.moduleExec = moduleExec;
        this.code = code;
        this.nextScriptId = null;
        this.branchName = null;
        this.calledFrom = null;
    }

    ExecResult(ExecResultCode code, ModuleExecutorBase moduleExec, String branchName) {
        this.moduleExec = moduleExec;
        this.branchName = branchName;
        this.code = code;
        this.nextScriptId = null;
        this.calledFrom = null;
    }

    ExecResult(ExecResultCode code, Long nextScriptId, ForeignScriptExecutor calledFrom) {
        this.nextScriptId = nextScriptId;
        this.code = code;
        this.moduleExec = null;
        this.branchName = null;
        this.calledFrom = calledFrom;
    }

    ExecResult(ExecResultCode code) {
        this.code = code;
        this.moduleExec = null;
        this.nextScriptId = null;
        this.branchName = null;
        this.calledFrom = null;
    }

    public ExecResultCode getCode() {
        return code;
    }

    public ModuleExecutorBase getModuleExec() {
        return moduleExec;
    }

    public Long getNextScriptId() {
        return nextScriptId;
    }

    public String getBranchName() {
        return branchName;
    }

    public ForeignScriptExecutor getCalledFrom() {
        return calledFrom;
    }

    @Override
    public String toString() {
        // NEXT_MODULE and SCRIPT_FINISHED dereference moduleExec here, so those results need a
        // non-null executor; FS_CALLED prints the script id but not calledFrom.
        switch (code) {
            case NEXT_MODULE:
                return "{code=NEXT_MODULE, moduleExec=" + moduleExec.getModule().getModuleLogName() +
                        ", branchName=" + branchName + '}';
            case FS_CALLED:
                return "{code=FS_CALLED, nextScriptId=" + nextScriptId + '}';
            case SCRIPT_FINISHED:
                return "{code=SCRIPT_FINISHED, moduleExec=" + moduleExec.getModule().getModuleLogName() + '}';
            // IVR_FINISHED reaches this branch and prints only its code.
            default:
                return "{code=" + code + '}';
        }
    }
}
