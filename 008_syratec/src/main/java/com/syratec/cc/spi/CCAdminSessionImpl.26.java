package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.SalesforceGatewaySettings;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.VerintPackagesException;
import com.syratec.cc.interfaces.admin.TrustedOriginValue;
import com.syratec.db.DatabaseException;
import com.syratec.inf.NamedIdObjectFactory;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.WebApplication;
import com.syratec.util.FlagsUtil;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {

    private static final Object canUseOraclePlusAgents_aroundBody559$advice(CCAdminSessionImpl _this, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = Conversions.booleanObject(canUseOraclePlusAgents_aroundBody558(_this, joinPoint));
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Map getServiceProviderLoginURL_aroundBody560(CCAdminSessionImpl _this, JoinPoint joinPoint) {
        Map loginURLs = new EnumMap(AgentApplicationType.class);
        String urlTemplate = _this.ccs.getServiceProviderLoginURLTemplate();
        loginURLs.put(AgentApplicationType.SALESFORCE_PLUS, MessageFormat.format(urlTemplate, new Object[]{"{0}", "sf"}));
        loginURLs.put(AgentApplicationType.ORACLESC_PLUS, MessageFormat.format(urlTemplate, new Object[]{"{0}", "ora"}));
        loginURLs.put(AgentApplicationType.AGENT_3PARTY_PLUS, MessageFormat.format(urlTemplate, new Object[]{"{0}", "3party"}));
        return loginURLs;
    }

    private static final Object getServiceProviderLoginURL_aroundBody561$advice(CCAdminSessionImpl _this, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = getServiceProviderLoginURL_aroundBody560(_this, joinPoint);
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean canUsePlusSupervisors_aroundBody562(CCAdminSessionImpl _this, JoinPoint joinPoint) {
        _this.checkAccessSession();
        return _this.ccs.getWebCustomizationManager().isApplicationAllowed(WebApplication.PLUS_SUPERVISOR);
    }

    private static final Object canUsePlusSupervisors_aroundBody563$advice(CCAdminSessionImpl _this, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = Conversions.booleanObject(canUsePlusSupervisors_aroundBody562(_this, joinPoint));
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getTrustedOrigins_aroundBody564(CCAdminSessionImpl _this, JoinPoint joinPoint) {
        _this.checkAccessSession();
        return _this.ccs.getConfigManager().getTrustedOrigins().stream().map(origin -> new TrustedOriginValue((Long) origin.getId(), origin.getName())).collect(Collectors.toList());
    }

    private static final Object getTrustedOrigins_aroundBody565$advice(CCAdminSessionImpl _this, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = getTrustedOrigins_aroundBody564(_this, joinPoint);
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void updateTrustedOrigins_aroundBody566(CCAdminSessionImpl _this, Collection<TrustedOriginValue> origins, Set<String> toCreate, Set<Long> toDelete, JoinPoint joinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
            _this.checkAccessSession();
            Collection namedOrigins = NamedIdObjectFactory.create(origins, o -> o.getId(), o -> o.getOrigin());
            _this.ccs.getConfigManager().updateTrustedOrigins(_this.getUserMain(), toDelete, toCreate, namedOrigins);
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object updateTrustedOrigins_aroundBody567$advice(CCAdminSessionImpl _this, Collection<TrustedOriginValue> origins, Set<String> toCreate, Set<Long> toDelete, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            updateTrustedOrigins_aroundBody566(_this, origins, toCreate, toDelete, joinPoint);
            obj = null;
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String getVerintScreenRecordingIdent_aroundBody568(CCAdminSessionImpl _this, Long userId, JoinPoint joinPoint) {
        try {
            _this.checkAccessSession();
            return _this.ccs.getUserManager().getVerintScreenRecordingIdent(userId);
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object getVerintScreenRecordingIdent_aroundBody569$advice(CCAdminSessionImpl _this, Long userId, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = getVerintScreenRecordingIdent_aroundBody568(_this, userId, joinPoint);
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setVerintScreenRecordingIdent_aroundBody570(CCAdminSessionImpl _this, Long userId, String screenRecordingIdent, JoinPoint joinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
            _this.checkAccessSession();
            _this.ccs.getUserManager().setVerintScreenRecordingIdent(userId, screenRecordingIdent);
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object setVerintScreenRecordingIdent_aroundBody571$advice(CCAdminSessionImpl _this, Long userId, String screenRecordingIdent, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            setVerintScreenRecordingIdent_aroundBody570(_this, userId, screenRecordingIdent, joinPoint);
            obj = null;
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean isVerintAgentLevelPackages_aroundBody572(CCAdminSessionImpl _this, JoinPoint joinPoint) {
        _this.checkAccessSession();
        return FlagsUtil.isSet(_this.ccs.getDomainLocal().getWfmVerintFlags(), 5);
    }

    private static final Object isVerintAgentLevelPackages_aroundBody573$advice(CCAdminSessionImpl _this, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = Conversions.booleanObject(isVerintAgentLevelPackages_aroundBody572(_this, joinPoint));
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Map getVerintPackages_aroundBody574(CCAdminSessionImpl _this, Long userId, JoinPoint joinPoint) {
        try {
            _this.checkAccessSession();
            try {
                return _this.ccs.getUserManager().getVerintPackages(userId);
            } catch (DatabaseException e) {
                _this.log.error("DatabaseException in getVerintPackages(" + userId + ")", e);
                throw new VerintPackagesException(e.getMessage());
            }
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object getVerintPackages_aroundBody575$advice(CCAdminSessionImpl _this, Long userId, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = getVerintPackages_aroundBody574(_this, userId, joinPoint);
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Map getUserProfileVerintPackages_aroundBody576(CCAdminSessionImpl _this, Long userProfileId, JoinPoint joinPoint) {
        try {
            _this.checkAccessSession();
            try {
                return _this.ccs.getUserProfileManager().getVerintPackages(userProfileId);
            } catch (DatabaseException e) {
                _this.log.error("DatabaseException in getUserProfileVerintPackages(" + userProfileId + ")", e);
                throw new VerintPackagesException(e.getMessage());
            }
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object getUserProfileVerintPackages_aroundBody577$advice(CCAdminSessionImpl _this, Long userProfileId, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = getUserProfileVerintPackages_aroundBody576(_this, userProfileId, joinPoint);
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean canUseClearViewDashboard_aroundBody578(CCAdminSessionImpl _this, JoinPoint joinPoint) {
        _this.checkAccessSession();
        return _this.ccs.getConfigManager().isClearViewDashboardAllowed();
    }

    private static final Object canUseClearViewDashboard_aroundBody579$advice(CCAdminSessionImpl _this, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = Conversions.booleanObject(canUseClearViewDashboard_aroundBody578(_this, joinPoint));
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String getVisualizationUrl_aroundBody580(CCAdminSessionImpl _this, JoinPoint joinPoint) {
        _this.checkAccessSession();
        return _this.ccs.getConfigManager().getVisualizationUrl();
    }

    private static final Object getVisualizationUrl_aroundBody581$advice(CCAdminSessionImpl _this, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = getVisualizationUrl_aroundBody580(_this, joinPoint);
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setVisualizationUrl_aroundBody582(CCAdminSessionImpl _this, String visualizationUrl, JoinPoint joinPoint) {
        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
        _this.checkAccessSession();
        _this.ccs.getConfigManager().setVisualizationUrl(visualizationUrl);
    }

    private static final Object setVisualizationUrl_aroundBody583$advice(CCAdminSessionImpl _this, String visualizationUrl, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            setVisualizationUrl_aroundBody582(_this, visualizationUrl, joinPoint);
            obj = null;
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final SalesforceGatewaySettings getSalesforceGatewaySettings_aroundBody584(CCAdminSessionImpl _this, JoinPoint joinPoint) {
        _this.checkAccessSession();
        return _this.ccs.getConfigManager().getSalesforceGatewaySettings();
    }
}
