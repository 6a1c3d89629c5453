package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.Source;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CustomResourceValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.inf.UserSessionContext;
import com.syratec.inf.interfaces.RemoteBlockFile;
import java.io.FileNotFoundException;
import java.util.Collection;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {

    // Logging advice: logs the call and its return, and wraps runtime failures for the UI client.
    private static final Object uploadCustomResource_aroundBody481$advice(CCAdminSessionImpl ajc$this, CustomResourceValue resource, boolean create, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = uploadCustomResource_aroundBody480(ajc$this, resource, create, ajc$thisJoinPoint);
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeCustomResource_aroundBody482(CCAdminSessionImpl ajc$this, String resourceName, JoinPoint ajc$thisJoinPoint) {

        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
        ajc$this.checkAccessSession();
        ajc$this.ccs.getCustomResourcesManager().removeCustomResource(resourceName, false);
    }

    private static final Object removeCustomResource_aroundBody483$advice(CCAdminSessionImpl ajc$this, String resourceName, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            removeCustomResource_aroundBody482(ajc$this, resourceName, ajc$thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeCustomResourceById_aroundBody484(CCAdminSessionImpl ajc$this, Long resourceId, boolean ignoreAbsence, JoinPoint ajc$thisJoinPoint) {

        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
        ajc$this.checkAccessSession();
        ajc$this.ccs.getCustomResourcesManager().removeCustomResource(resourceId, ignoreAbsence);
    }

    private static final Object removeCustomResourceById_aroundBody485$advice(CCAdminSessionImpl ajc$this, Long resourceId, boolean ignoreAbsence, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            removeCustomResourceById_aroundBody484(ajc$this, resourceId, ignoreAbsence, ajc$thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final RemoteBlockFile getCustomResource_aroundBody486(CCAdminSessionImpl ajc$this, CustomResourceValue resourceValue, JoinPoint ajc$thisJoinPoint) {

        try {
            ajc$this.checkAccessSession();
            if(ajc$this.log.isDebugEnabled()) {
                ajc$this.log.debug("Attemping to getCustomResource " + resourceValue);
            }
            try {
                return ajc$this.ccs.getCustomResourcesManager().getCustomResource(ajc$this.sessionID, resourceValue);
            } catch(FileNotFoundException e) {
                ajc$this.log.error("not found file for resource " + resourceValue, e);
                throw e;
            }
        } catch(Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getCustomResource_aroundBody487$advice(CCAdminSessionImpl ajc$this, CustomResourceValue resourceValue, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = getCustomResource_aroundBody486(ajc$this, resourceValue, ajc$thisJoinPoint);
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CustomResourceValue getCustomResourceValue_aroundBody488(CCAdminSessionImpl ajc$this, String resourceName, JoinPoint ajc$thisJoinPoint) {

        return ajc$this.ccs.getCustomResourcesManager().getCustomResourceValue(resourceName);
    }

    private static final Object getCustomResourceValue_aroundBody489$advice(CCAdminSessionImpl ajc$this, String resourceName, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = getCustomResourceValue_aroundBody488(ajc$this, resourceName, ajc$thisJoinPoint);
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CustomResourceValue getCustomResourceValueById_aroundBody490(CCAdminSessionImpl ajc$this, Long resourceId, JoinPoint ajc$thisJoinPoint) {

        return ajc$this.ccs.getCustomResourcesManager().getCustomResourceValue(resourceId);
    }

    private static final Object getCustomResourceValueById_aroundBody491$advice(CCAdminSessionImpl ajc$this, Long resourceId, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = getCustomResourceValueById_aroundBody490(ajc$this, resourceId, ajc$thisJoinPoint);
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void updateCustomResourceName_aroundBody492(CCAdminSessionImpl ajc$this, Long resourceId, String newName, JoinPoint ajc$thisJoinPoint) {

        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
        ajc$this.ccs.getCustomResourcesManager().updateCustomResourceName(resourceId, newName);
    }

    private static final Object updateCustomResourceName_aroundBody493$advice(CCAdminSessionImpl ajc$this, Long resourceId, String newName, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            updateCustomResourceName_aroundBody492(ajc$this, resourceId, newName, ajc$thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String getVivrURL_aroundBody494(CCAdminSessionImpl ajc$this, Long campaignId, JoinPoint ajc$thisJoinPoint) {

        ajc$this.checkAccessSession();
        return ajc$this.ccs.getVivrURL(campaignId);
    }

    private static final Object getVivrURL_aroundBody495$advice(CCAdminSessionImpl ajc$this, Long campaignId, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = getVivrURL_aroundBody494(ajc$this, campaignId, ajc$thisJoinPoint);
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getDomainSAMLConfiguration_aroundBody496(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint) {

        ajc$this.checkAccessSession();
        return ajc$this.ccs.getConfigManager().getDomainSAMLConfiguration();
    }

    private static final Object getDomainSAMLConfiguration_aroundBody497$advice(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = getDomainSAMLConfiguration_aroundBody496(ajc$this, ajc$thisJoinPoint);
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setDomainSAMLConfiguration_aroundBody498(CCAdminSessionImpl ajc$this, Collection config, JoinPoint ajc$thisJoinPoint) {

        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();
            Source source = Source.create(ajc$this.getUserId(), ajc$this.getUsername_NR(), ajc$this.getAuditApplicationType(), ajc$this.getCustomerIp());
            ajc$this.ccs.getConfigManager().setDomainSAMLConfiguration(config, source);
        } catch(Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object setDomainSAMLConfiguration_aroundBody499$advice(CCAdminSessionImpl ajc$this, Collection config, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            setDomainSAMLConfiguration_aroundBody498(ajc$this, config, ajc$thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String getUserSAMLFederationId_aroundBody500(CCAdminSessionImpl ajc$this, Long userId, JoinPoint ajc$thisJoinPoint) {

        ajc$this.checkAccessSession();
        return ajc$this.ccs.getUserManager().getUserFederationId(userId);
    }

    private static final Object getUserSAMLFederationId_aroundBody501$advice(CCAdminSessionImpl ajc$this, Long userId, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = getUserSAMLFederationId_aroundBody500(ajc$this, userId, ajc$thisJoinPoint);
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean setUserSAMLFederationId_aroundBody502(CCAdminSessionImpl ajc$this, Long userId, String strSAMLFederationId, JoinPoint ajc$thisJoinPoint) {

        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();
            if(ajc$this.log.isInfoEnabled()) {
                ajc$this.log.info("Attempting to store Federation ID- userId: " + userId + " to " + (null == strSAMLFederationId ? "null" : strSAMLFederationId));
            }
            UserSessionContext.Guard ignore = ajc$this.setUpSessionContext();
            Throwable err = null;
            try {
                Source source = Source.create(ajc$this.getUserId(), ajc$this.getUsername_NR(), ajc$this.getAuditApplicationType(), ajc$this.getCustomerIp());
                ajc$this.ccs.getUserManager().setUserFederationId(userId, strSAMLFederationId, ajc$this.isSystemUser(), source);
            } catch(Throwable throwable) {
                err = throwable;
                throw throwable;
            } finally {
                if(ignore != null) {
                    if(err != null) {
                        try {
                            ignore.close();
                        } catch(Throwable throwable) {
                            err.addSuppressed(throwable);
                        }
                    } else {
                        ignore.close();
                    }
                }
            }
            return true;
        } catch(Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object setUserSAMLFederationId_aroundBody503$advice(CCAdminSessionImpl ajc$this, Long userId, String strSAMLFederationId, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = Conversions.booleanObject(setUserSAMLFederationId_aroundBody502(ajc$this, userId, strSAMLFederationId, ajc$thisJoinPoint));
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long getSoftphoneDefaultFlags_aroundBody504(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint) {

        ajc$this.checkAccessSession();
        return ajc$this.ccs.getConfigManager().getSoftphoneDefaultFlags();
    }

    private static final Object getSoftphoneDefaultFlags_aroundBody505$advice(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = Conversions.longObject(getSoftphoneDefaultFlags_aroundBody504(ajc$this, ajc$thisJoinPoint));
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setSoftphoneDefaultFlags_aroundBody506(CCAdminSessionImpl ajc$this, long defaultFlags, JoinPoint ajc$thisJoinPoint) {

        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
        ajc$this.checkAccessSession();
        ajc$this.ccs.getConfigManager().setSoftphoneDefaultFlags(defaultFlags);
    }
}
