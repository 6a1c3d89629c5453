/*
 * Extends the recognition state with the branch name a menu module picked. setBranch assigns the
 * field inside try and reports the call to DebugStateObserver in finally. The join point it passes
 * is built from a descriptor that the static initializer prepares when the class loads.
 */
package com.syratec.ivr.modules.executors.state;

import com.syratec.aop.DebugStateObserver;
import com.syratec.ivr.common.Module;
import com.google.gson.annotations.Expose;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@EqualsAndHashCode(callSuper = true)
public class MenuExecutorState extends RecognitionExecutorState {

    /**
     * Branch.
     */
    @Getter
    @Expose
    private String branch;

    /**
     * Join point reported to the debug state observer after the setter runs.
     */
    private static JoinPoint.StaticPart setBranchJoinPoint;

    static {
        initJoinPoints();
    }

    /**
     * Creates new instance for given listener and module.
     */
    MenuExecutorState(final ExecutorStateUpdateListener listener, final Module module) {
        // Package-private, so only code in this package can create a menu state; the listener and
        // module go straight to RecognitionExecutorState.
        super(listener, module);
    }

    /**
     * @param branch name of branch.
     */
    public void setBranch(final String branch) {
        // Built before the assignment, carrying this object and the new branch as the join point's
        // target and argument.
        JoinPoint point = Factory.makeJP(setBranchJoinPoint, this, this, branch);
        try {
            this.branch = branch;
        } finally {
            DebugStateObserver.aspectOf().ajc$after$com_syratec_aop_DebugStateObserver$1$28d15df1(point);
        }
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MenuExecutorState.java", MenuExecutorState.class);
        setBranchJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setBranch", "com.syratec.ivr.modules.executors.state.MenuExecutorState",
                "java.lang.String", "branch", "", "void"), 22);
    }

}
