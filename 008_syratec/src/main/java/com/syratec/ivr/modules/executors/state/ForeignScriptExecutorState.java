package com.syratec.ivr.modules.executors.state;

import com.syratec.aop.DebugStateObserver;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.variables.ValueHolder;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Equality covers the base state plus script and both variable maps. The static join point is not
 * part of it.
 */
@EqualsAndHashCode(callSuper = true)
public class ForeignScriptExecutorState extends BaseExecutorState {

    /**
     * Script.
     */
    @Getter
    @Expose
    private String script;

    /**
     * Passed variables and their values.
     */
    @Expose
    private Map<String, Argument> passedVariables = new HashMap<String, Argument>();

    /**
     * Returned variables and their values.
     */
    @Expose
    private Map<String, Argument> returnedVariables = new HashMap<String, Argument>();

    /**
     * Join point reported to the debug state observer after the setter runs.
     */
    private static JoinPoint.StaticPart setScriptJoinPoint;

    static {
        // Runs once at class load, so the join point exists before the first setScript call.
        initJoinPoints();
    }

    /**
     * Creates new instance for given listener and module.
     */
    ForeignScriptExecutorState(final ExecutorStateUpdateListener listener, final Module module) {
        super(listener, module);
    }

    /**
     * @param script script.
     */
    public void setScript(final String script) {
        // The join point records this instance and the incoming script for the observer.
        JoinPoint point = Factory.makeJP(setScriptJoinPoint, this, this, script);
        try {
            this.script = script;
        } finally {
            // Inside finally, so the observer is notified even if the body does not complete
            // normally.
            DebugStateObserver.aspectOf().ajc$after$com_syratec_aop_DebugStateObserver$1$28d15df1(point);
        }
    }

    /**
     * @param variable passed var name.
     * @param value    var value.
     */
    public void addPassedVar(final String variable, final ValueHolder value) {
        // A repeated variable name overwrites the earlier entry, so only the last value per name
        // is kept.
        passedVariables.put(variable, Argument.createArgument(value));
    }

    /**
     * @param variable to return.
     * @param value    returned value.
     */
    public void addReturnedVar(final String variable, final String value) {
        // Returned values are stored as plain strings with a null first argument. A repeated name
        // overwrites the earlier entry.
        returnedVariables.put(variable, new Argument(null, value));
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ForeignScriptExecutorState.java", ForeignScriptExecutorState.class);
        setScriptJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setScript",
                "com.syratec.ivr.modules.executors.state.ForeignScriptExecutorState", "java.lang.String", "script", "",
                "void"), 34);
    }

}
