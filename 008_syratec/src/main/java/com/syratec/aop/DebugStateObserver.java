/*
 * Runs after any public setter on an executor state class has finished, whether it returned or
 * threw. If the setter method carries @Talker and the intercepted object is a BaseExecutorState,
 * the aspect passes that state to the state's update listener. Setters without the annotation only
 * produce a trace line. One shared instance, returned by aspectOf(), handles every matched call.
 */
package com.syratec.aop;

import com.syratec.ivr.debug.Talker;
import com.syratec.ivr.modules.executors.state.BaseExecutorState;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class DebugStateObserver {
    // The single instance that the woven executor states reach through aspectOf().
    private static final DebugStateObserver ajc$perSingletonInstance = new DebugStateObserver();

    public static DebugStateObserver aspectOf() {
        return ajc$perSingletonInstance;
    }

    /**
     * Matches only classes directly in the executors.state package whose names end in
     * ExecutorState, and any public method starting with "set", whatever its arguments.
     */
    @Pointcut("execution(public * com.syratec.ivr.modules.executors.state.*ExecutorState.set*(..))")
    void setMethods() {}

    @After("setMethods()")
    public void observeStateSetter(JoinPoint jp) {
        Object target = jp.getThis();
        // The logger is named after BaseExecutorState, so these trace lines appear under that
        // class's log category rather than this aspect's.
        Logger log = LoggerFactory.getLogger(BaseExecutorState.class);
        Method method = ((MethodSignature) jp.getSignature()).getMethod();
        Talker annotation = method.getAnnotation(Talker.class);
        if (log.isTraceEnabled()) {
            log.trace("DebugStateObserver method name:" + method.getName() + " has annotation: " + (annotation != null));
        }
        // getThis() is null for a static setter, so the instanceof test also skips static methods.
        // Because @After runs even when the setter throws, the listener can be notified of a state
        // whose update failed.
        if ((target instanceof BaseExecutorState) && (annotation != null)) {
            BaseExecutorState executorState = (BaseExecutorState) target;
            executorState.getStateUpdateListener().onUpdate(executorState);
        }
    }

    // Entry point the woven setters call after they return or throw.
    public void ajc$after$com_syratec_aop_DebugStateObserver$1$28d15df1(JoinPoint jp) {
        observeStateSetter(jp);
    }
}
