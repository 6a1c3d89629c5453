/*
 * Extends the recognition state with the input text collected by an input module. setInput stores
 * the value and then hands a join point describing that call to DebugStateObserver's after-advice.
 * The join point is built from a static descriptor that the static initializer creates once, when
 * the class loads.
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
public class InputExecutorState extends RecognitionExecutorState {

    /**
     * Input.
     */
    @Getter
    @Expose
    private String input;

    /**
     * Join point reported to the debug state observer after the setter runs.
     */
    private static JoinPoint.StaticPart setInputJoinPoint;

    static {
        // Runs when the class loads, so the descriptor exists before any setInput call passes it
        // to makeJP.
        initJoinPoints();
    }

    /**
     * Creates new instance for given listener and module.
     */
    InputExecutorState(final ExecutorStateUpdateListener listener, final Module module) {
        super(listener, module);
    }

    /**
     * @param input input.
     */
    public void setInput(final String input) {
        JoinPoint point = Factory.makeJP(setInputJoinPoint, this, this, input);
        try {
            this.input = input;
        } finally {
            // Sits in finally, so the observer is told only after the field has been assigned.
            DebugStateObserver.aspectOf().ajc$after$com_syratec_aop_DebugStateObserver$1$28d15df1(point);
        }
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("InputExecutorState.java", InputExecutorState.class);
        setInputJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setInput", "com.syratec.ivr.modules.executors.state.InputExecutorState",
                "java.lang.String", "input", "", "void"), 22);
    }

}
