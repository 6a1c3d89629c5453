package com.syratec.aop;

import com.syratec.cc.spi.CCExtendedAdminSessionImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.internal.CFlowCounter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Before any public session method runs, sends a heartbeat on the session object itself. The ping
 * is a side effect of the call, so the session never needs to be pinged on its own.
 */
@Aspect
public class AutoPingExtendedAdminSessionAspect {

    private static final Logger log = LoggerFactory.getLogger(AutoPingExtendedAdminSessionAspect.class);

    // Counts how deep the current thread is inside this aspect's advice: cflow(thisAdviceMethod()).
    public static final CFlowCounter ajc$cflowCounter$0 = new CFlowCounter();

    // The single instance that the woven session classes reach through aspectOf().
    private static final AutoPingExtendedAdminSessionAspect ajc$perSingletonInstance = new AutoPingExtendedAdminSessionAspect();

    public static AutoPingExtendedAdminSessionAspect aspectOf() {
        return ajc$perSingletonInstance;
    }

    /**
     * Entry point the woven methods call (when not already inside this advice): runs the advice
     * with the cflow counter raised, so the session methods that the heartbeat reaches are not
     * pinged again.
     */
    public void ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(JoinPoint jp) {
        ajc$cflowCounter$0.inc();
        try {
            sendHeartbeatMethod(jp);
        } finally {
            ajc$cflowCounter$0.dec();
        }
    }

    @Pointcut("(execution(public * com.syratec.cc.interfaces.CCAdminSession+.*(..)) " +
            "|| execution(public * com.syratec.cc.interfaces.CCExtendedAdminSession+.*(..)) " +
            "|| execution(public * com.syratec.cc.interfaces.CCUserSession.*(..)) " +
            "|| execution(public * com.syratec.inf.interfaces.StationUserSession.*(..)) " +
            "|| execution(public * com.syratec.inf.interfaces.DomainUserSession.*(..)) " +
            "|| execution(public * com.syratec.inf.interfaces.UserSession.*(..)))")
    void adminMethod() {
    }

    /**
     * Calls to these methods never trigger a ping. This covers the heartbeat itself, logout, and
     * the simple identity getters.
     */
    @Pointcut("(execution(public void sendHeartbeat()) " +
            "|| execution(public void logout(long)) " +
            "|| execution(public java.lang.String getUsername()) " +
            "|| execution(public java.lang.Long getUserId()) " +
            "|| execution(public java.lang.String getSessionId()) " +
            "|| execution(public java.lang.String getDomainName()) " +
            "|| execution(public java.lang.Long getDomainId()) " +
            "|| execution(public boolean isSystemUser()) " +
            "|| execution(public boolean isReadOnly()) " +
            "|| execution(public java.lang.String getLogId()))")
    void excludedAutoPingMethods() {
    }

    // Excludes join points reached from this aspect's own advice, e.g. the heartbeat call itself
    @Pointcut("adviceexecution() && within(com.syratec.aop.AutoPingExtendedAdminSessionAspect)")
    void thisAdviceMethod() {
    }

    /**
     * The cflow guard skips join points reached while this advice runs. Without it, the
     * heartbeat's own calls into session methods would re-enter this advice.
     */
    @Before("adminMethod() && (!excludedAutoPingMethods() && !cflow(thisAdviceMethod()))")
    public void sendHeartbeatMethod(JoinPoint jp) {
        Object obj = jp.getThis();
        // Exact class match, so subclasses and other session implementations are not pinged.
        if (CCExtendedAdminSessionImpl.class.equals(obj.getClass())) {
            CCExtendedAdminSessionImpl ccAdminSession = (CCExtendedAdminSessionImpl) obj;
            try {
                ccAdminSession.sendHeartbeat();
            } catch (Exception ex) {
                // Failures are logged and swallowed so the intercepted method still runs.
                log.warn("Failed to send auto-heartbeat for extended session.", ex);
            }
        }
    }
}
