package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Source;
import com.syratec.cc.conf.dr.DialingRule;
import com.syratec.cc.eventLog.EventLogger;
import com.syratec.cc.eventLog.ResultHolder;
import com.syratec.cc.interfaces.AutoRuleValue;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.TrustedIPInfo;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.report.ReportDBUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession
{
    // Logs the call and its return; runtime failures are logged and wrapped for the client.
    private static final Object setDomainPasswordPolicy_aroundBody431$advice(CCAdminSessionImpl inst, PwdPolicy domainPwdPolicy, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        setDomainPasswordPolicy_aroundBody430(inst, domainPwdPolicy, thisJoinPoint);
        o = null;
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final Collection getDialingRules_aroundBody432(CCAdminSessionImpl inst, JoinPoint thisJoinPoint){
    inst.checkAccessSession();
    return inst.ccs.getConfigManager().getDialingRulesManager().getDialingRules();
}

    private static final Object getDialingRules_aroundBody433$advice(CCAdminSessionImpl inst, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        o = getDialingRules_aroundBody432(inst, thisJoinPoint);
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final DialingRule createDialingRule_aroundBody434(CCAdminSessionImpl inst, JoinPoint thisJoinPoint){
    try {
        inst.checkAccessSession();
        return inst.ccs.getConfigManager().getDialingRulesManager().createDialingRule();
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object createDialingRule_aroundBody435$advice(CCAdminSessionImpl inst, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        o = createDialingRule_aroundBody434(inst, thisJoinPoint);
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final void saveDialingRules_aroundBody436(CCAdminSessionImpl inst, List dialingRules, JoinPoint thisJoinPoint){
    try {
        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
        inst.checkAccessSession();
        inst.ccs.getConfigManager().getDialingRulesManager().saveDialingRules(dialingRules);
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object saveDialingRules_aroundBody437$advice(CCAdminSessionImpl inst, List dialingRules, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        saveDialingRules_aroundBody436(inst, dialingRules, thisJoinPoint);
        o = null;
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final AutoRuleValue createAutoRule_aroundBody438(CCAdminSessionImpl inst, AutoRuleValue autoRuleValue, JoinPoint thisJoinPoint){
    try {
        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
        inst.checkAccessSession();
        final String customerIp = inst.getCustomerIp();
        final AutoRuleValue newRule = inst.ccs.getWorkflowManager().createRule(autoRuleValue);
        // audit the creation of the rule
        EventLoggerHolder.log(logger -> inst._lambda$createAutoRule$32(newRule, customerIp, (com.syratec.audit.event.logger.EventLogger) logger));
        return newRule;
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object createAutoRule_aroundBody439$advice(CCAdminSessionImpl inst, AutoRuleValue autoRuleValue, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        o = createAutoRule_aroundBody438(inst, autoRuleValue, thisJoinPoint);
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final Collection getAutoRules_aroundBody440(CCAdminSessionImpl inst, JoinPoint thisJoinPoint){
    inst.checkAccessSession();
    return new ArrayList<>(inst.ccs.getObjectsManager().getCache().getAutoRules().getValues());
}

    private static final Object getAutoRules_aroundBody441$advice(CCAdminSessionImpl inst, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        o = getAutoRules_aroundBody440(inst, thisJoinPoint);
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final void removeAutoRule_aroundBody442(CCAdminSessionImpl inst, Long ruleId, JoinPoint thisJoinPoint){
    try {
        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
        inst.checkAccessSession();
        inst.ccs.getWorkflowManager().removeRule(ruleId, inst.getRoledUserId());
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object removeAutoRule_aroundBody443$advice(CCAdminSessionImpl inst, Long ruleId, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        removeAutoRule_aroundBody442(inst, ruleId, thisJoinPoint);
        o = null;
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final void saveAutoRule_aroundBody444(CCAdminSessionImpl inst, AutoRuleValue autoRuleValue, JoinPoint thisJoinPoint){
    try {
        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
        inst.checkAccessSession();
        inst.ccs.getWorkflowManager().saveRule(autoRuleValue);
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object saveAutoRule_aroundBody445$advice(CCAdminSessionImpl inst, AutoRuleValue autoRuleValue, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        saveAutoRule_aroundBody444(inst, autoRuleValue, thisJoinPoint);
        o = null;
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final ResultHolder getLogMessages_aroundBody446(CCAdminSessionImpl inst, EventLogger.Source source, int sourceId, long specifiedId, long specifiedTimestamp, UUID specifiedUuid, int countEntries, JoinPoint thisJoinPoint){
    try {
        inst.checkAccessSession();
        ResultHolder rh = inst.ccs.getEventLogger().getLogMessages(source,sourceId,specifiedId,specifiedTimestamp,specifiedUuid,countEntries);
        return rh;
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object getLogMessages_aroundBody447$advice(CCAdminSessionImpl inst, EventLogger.Source source, int sourceId, long specifiedId, long specifiedTimestamp, UUID specifiedUuid, int countEntries, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        o = getLogMessages_aroundBody446(inst, source, sourceId, specifiedId, specifiedTimestamp, specifiedUuid, countEntries, thisJoinPoint);
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final int getLogMessagesCount_aroundBody448(CCAdminSessionImpl inst, EventLogger.Source source, int sourceId, JoinPoint thisJoinPoint){
    try {
        inst.checkAccessSession();
        return inst.ccs.getEventLogger().getRecordsCount(source,sourceId);
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object getLogMessagesCount_aroundBody449$advice(CCAdminSessionImpl inst, EventLogger.Source source, int sourceId, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        o = Conversions.intObject(getLogMessagesCount_aroundBody448(inst, source, sourceId, thisJoinPoint));
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final void setTrustedIPs_aroundBody450(CCAdminSessionImpl inst, TrustedIPInfo trustedIPInfo, JoinPoint thisJoinPoint){
    try {
        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
        try {
            trustedIPInfo.validate();
            Source source = Source.create(inst.getUserId(), inst.getUsername_NR(), inst.getAuditApplicationType(), inst.getCustomerIp());

            inst.setTrustedIPsImpl(trustedIPInfo, source);
        } catch (RuntimeException ex) {
            inst.log.error("Can't save trusted IPs list", ex);
        }
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object setTrustedIPs_aroundBody451$advice(CCAdminSessionImpl inst, TrustedIPInfo trustedIPInfo, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        setTrustedIPs_aroundBody450(inst, trustedIPInfo, thisJoinPoint);
        o = null;
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final TrustedIPInfo getTrustedIPs_aroundBody452(CCAdminSessionImpl inst, JoinPoint thisJoinPoint){
    try {
        return inst.ccs.getUserSessionManager().getTrustedIPs();
    } catch (RuntimeException ex) {
        inst.log.error("Can't get trusted IPs list.", ex);
        return new TrustedIPInfo(false, new ArrayList<>());
    }
}

    private static final Object getTrustedIPs_aroundBody453$advice(CCAdminSessionImpl inst, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        o = getTrustedIPs_aroundBody452(inst, thisJoinPoint);
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final Map getAvailableCannedReports_aroundBody454(CCAdminSessionImpl inst, JoinPoint thisJoinPoint){
    inst.checkAccessSession();
    return ReportDBUtil.getAvailableCannedReportsForDomain(inst.ccs.getDBInfo(), inst.ccs.getDomainId());
}
}
