package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.Source;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.DispositionParamValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.inf.interfaces.PwdPolicy;
import java.util.Collection;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Each "$advice" method logs the call around its body and wraps runtime failures in a
// VCCServerRuntimeException; each body checks the session's access before doing its work.
public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {

    private static final Object getInternalCallValue_aroundBody403$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = getInternalCallValue_aroundBody402(session, thisJoinPoint);
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Object setDispositionParamValue_aroundBody405$advice(CCAdminSessionImpl session, DispositionParamValue param, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            setDispositionParamValue_aroundBody404(session, param, thisJoinPoint);
            ret = null;
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setDispositionParamValue_aroundBody404(CCAdminSessionImpl session, DispositionParamValue param, JoinPoint thisJoinPoint) {
        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
        session.checkAccessSession();
        session.ccs.getConfigManager().setDispositionParamValue(param);
    }

    private static final Object getDispositionParamValue_aroundBody407$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = getDispositionParamValue_aroundBody406(session, thisJoinPoint);
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final DispositionParamValue getDispositionParamValue_aroundBody406(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getConfigManager().getDispositionParamValue();
    }

    private static final Object getMasterBackupDNISs_aroundBody409$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = getMasterBackupDNISs_aroundBody408(session, thisJoinPoint);
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getMasterBackupDNISs_aroundBody408(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        Collection ret;
        session.checkAccessSession();
        ret = session.ccs.getConfigManager().getMasterDNISs(session.sessionID);
        return ret;
    }

    private static final Object getExtentsFlags_aroundBody411$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = Conversions.longObject(getExtentsFlags_aroundBody410(session, thisJoinPoint));
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long getExtentsFlags_aroundBody410(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getExtentsFlags();
    }

    private static final Object getDomainFlags_aroundBody413$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = Conversions.longObject(getDomainFlags_aroundBody412(session, thisJoinPoint));
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long getDomainFlags_aroundBody412(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getDomainLocal().getFlags();
    }

    private static final Object getTenantFeatures_aroundBody415$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = getTenantFeatures_aroundBody414(session, thisJoinPoint);
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Set getTenantFeatures_aroundBody414(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        Set ret;
        session.checkAccessSession();
        ret = session.ccs.getConfigManager().getTenantFeatures();
        return ret;
    }

    private static final Object getWebAnalyticsAgents_aroundBody417$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = Conversions.booleanObject(getWebAnalyticsAgents_aroundBody416(session, thisJoinPoint));
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean getWebAnalyticsAgents_aroundBody416(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getPartitionLocal().getAccount().getExtents().getNumWebAnalyticsAgents() > 0;
    }

    private static final Object canProcessVideo_aroundBody419$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = Conversions.booleanObject(canProcessVideo_aroundBody418(session, thisJoinPoint));
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean canProcessVideo_aroundBody418(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getPartitionLocal().getAccount().getExtents().getNumVideoAgents() > 0;
    }

    private static final Object getMaxInboundLines_aroundBody421$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = Conversions.intObject(getMaxInboundLines_aroundBody420(session, thisJoinPoint));
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final int getMaxInboundLines_aroundBody420(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getMaxInboundLines();
    }

    private static final Object getMaxOutboundLines_aroundBody423$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = Conversions.intObject(getMaxOutboundLines_aroundBody422(session, thisJoinPoint));
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final int getMaxOutboundLines_aroundBody422(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getMaxOutboundLines();
    }

    private static final Object getMaxPlayFilesPerSkill_aroundBody425$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = Conversions.intObject(getMaxPlayFilesPerSkill_aroundBody424(session, thisJoinPoint));
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final int getMaxPlayFilesPerSkill_aroundBody424(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getMaxPlayFilesPerSkill();
    }

    private static final Object setDomainSettings_aroundBody427$advice(CCAdminSessionImpl session, String settings, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            setDomainSettings_aroundBody426(session, settings, thisJoinPoint);
            ret = null;
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setDomainSettings_aroundBody426(CCAdminSessionImpl session, String settings, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            session.checkAccessSession();
            session.ccs.getConfigManager().setDomainSettings(settings, session.getUserId());
        } catch (Throwable undeclared) {
            // checked exceptions pass through unchanged
            throw rethrow$(undeclared);
        }
    }

    private static final Object getDomainSettings_aroundBody429$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = getDomainSettings_aroundBody428(session, thisJoinPoint);
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String getDomainSettings_aroundBody428(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getConfigManager().getDomainSettings();
    }

    private static final void setDomainPasswordPolicy_aroundBody430(CCAdminSessionImpl session, PwdPolicy policy, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            session.checkAccessSession();
            Source source = Source.create(session.getUserId(), session.getUsername_NR(), session.getAuditApplicationType(), session.getCustomerIp());
            session.ccs.getConfigManager().setPasswordPolicy(policy, session.isSystemUser(), source);
        } catch (Throwable undeclared) {
            // checked exceptions pass through unchanged
            throw rethrow$(undeclared);
        }
    }

}
