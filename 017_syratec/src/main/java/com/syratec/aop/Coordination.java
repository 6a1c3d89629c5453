/*
 * Fixes the order in which the four listed aspects run at shared join points, with earlier names
 * taking precedence.
 */
package com.syratec.aop;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclarePrecedence;

@Aspect
@DeclarePrecedence("com.syratec.aop.UIClientLogger, com.syratec.aop.MgrSwitchoverAdminRestrictions, " +
        "com.syratec.aop.DebugStateObserver, com.syratec.aop.AutoPingExtendedAdminSessionAspect")
public class Coordination {
}
