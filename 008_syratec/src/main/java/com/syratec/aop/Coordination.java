/*
 * Sets advice precedence, highest first: UIClientLogger, then MgrSwitchoverAdminRestrictions, then
 * DebugStateObserver.
 */
package com.syratec.aop;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclarePrecedence;

@Aspect
public class Coordination {
    @DeclarePrecedence("com.syratec.aop.UIClientLogger, com.syratec.aop.MgrSwitchoverAdminRestrictions, com.syratec.aop.DebugStateObserver")
    void declarePrecedence() {}
}
