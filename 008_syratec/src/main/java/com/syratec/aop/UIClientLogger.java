/*
 * Wraps public calls on UserSession implementations, apart from an excluded set of methods. Around
 * advice logs each call at debug and its arguments and return at trace, and turns any
 * RuntimeException into a VCCServerRuntimeException after logging it at info. After-throwing
 * advice on the same pointcut then rewrites the cause of whatever was thrown. Log lines carry the
 * session's log id as a prefix when the target is a CCUserSessionImpl. A single instance, returned
 * by aspectOf(), serves all calls.
 */
package com.syratec.aop;

import com.syratec.cc.interfaces.DontLogMyArgs;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.spi.CCUserSessionImpl;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class UIClientLogger {
    private static final String RCSID = "";
    private static final String LOGGER_CLASSNAME = "com.syratec.aop.UIClientLogger";

    // The single instance that the woven session classes reach through aspectOf().
    private static final UIClientLogger ajc$perSingletonInstance = new UIClientLogger();

    public static UIClientLogger aspectOf() {
        return ajc$perSingletonInstance;
    }

    private static Logger getLogger() {
        return LoggerFactory.getLogger(LOGGER_CLASSNAME);
    }

    /**
     * Returns "<logId> - " for a CCUserSessionImpl. Any other target, including null from a static
     * join point, gets an empty prefix.
     */
    private static String getLogIDPrefix(Object ccUserSession) {
        if (ccUserSession instanceof CCUserSessionImpl) {
            return ((CCUserSessionImpl) ccUserSession).getLogId() + " - ";
        }
        return "";
    }

    public static void logInvocation(final JoinPoint jPoint) {
        // Every failure in logging, such as a failed cast, is caught and dropped so that logging
        // can never change the outcome of the advised call.
        try {
            Logger log = getLogger();
            MethodSignature s = (MethodSignature) jPoint.getSignature();
            log.debug(getLogIDPrefix(jPoint.getThis()) + "Method invoked: " + s);

            // Arguments are formatted only when trace is enabled, which avoids Arrays.toString on
            // every call. Methods annotated @DontLogMyArgs never have their arguments logged. This
            // line carries no log id prefix.
            if (log.isTraceEnabled()) {
                if (!s.getMethod().isAnnotationPresent(DontLogMyArgs.class)) {
                    log.trace("Method args: " + Arrays.toString(jPoint.getArgs()));
                }
            }
        } catch (Throwable t) {
        }
    }

    public static void logReturn(final JoinPoint jPoint) {
        try {
            Logger log = getLogger();
            // Runs only when proceed() returned normally, so a call that throws produces no
            // "returned" line.
            if (log.isTraceEnabled()) {
                MethodSignature s = (MethodSignature) jPoint.getSignature();
                log.trace(getLogIDPrefix(jPoint.getThis()) + "Method returned: " + s);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Covers public executions on UserSession and all its subtypes (the "+"). It excludes the
     * listed methods and any method whose name ends in _NR. getLogId must stay excluded because
     * the advice itself calls it through getLogIDPrefix.
     */
    @Pointcut("(execution(public * com.syratec.inf.interfaces.UserSession+.*(..)) && " +
            "(!execution(* getLogId(..)) && (!execution(* getActiveCallLeg(..)) && (" +
            "!execution(* toString(..)) && (!execution(* paramString(..)) && (" +
            "!execution(* getTopic(..)) && (!execution(* queryDataSource(..)) && (" +
            "!execution(* getTopicName(..)) && (!execution(* sendHeartbeat(..)) && " +
            "!execution(* *_NR(..)))))))))))")
    void uiCall() {}

    @Around("uiCall()")
    public Object aroundUiCall(final ProceedingJoinPoint pjp) throws Throwable {
        Object pjpReturn = null;

        // Only RuntimeException is caught. Checked exceptions and Errors from proceed() pass
        // through unchanged.
        try {
            logInvocation(pjp);
            pjpReturn = pjp.proceed();
            logReturn(pjp);
            return pjpReturn;
        } catch (RuntimeException ex) {
            Logger log = getLogger();
            String logId = getLogIDPrefix(pjp.getThis());
            log.info(logId + "RuntimeException occured", ex);

            // The original exception becomes the cause of the wrapper and its message is copied,
            // so stack traces keep the real origin.
            throw new VCCServerRuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * This advice fires for any Throwable leaving a matched method. Reflection failures, for
     * example when setAccessible is refused, are logged at debug and swallowed, so the original
     * exception still propagates.
     */
    @AfterThrowing(pointcut = "uiCall()", throwing = "e")
    public void afterThrowingUiCall(final Throwable e) {
        // Sets the private "cause" field of the thrown exception to the exception itself via reflection
        try {
            Field cause = Throwable.class.getDeclaredField("cause");
            cause.setAccessible(true);
            cause.set(e, e);
        } catch (Throwable i) {
            getLogger().debug("Exception in pointcut 'after throwing'", i);
        }
    }

    // Entry points the woven code calls: the after-throwing advice and the private helpers that
    // the inlined around advice uses.
    public void ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(final Throwable e) {
        afterThrowingUiCall(e);
    }

    public static Logger ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger() {
        return getLogger();
    }

    public static String ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(Object ccUserSession) {
        return getLogIDPrefix(ccUserSession);
    }

}
