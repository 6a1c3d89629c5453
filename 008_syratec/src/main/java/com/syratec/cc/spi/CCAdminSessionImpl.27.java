package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.FileExportException;
import com.syratec.cc.interfaces.IvrResourceFullValue;
import com.syratec.cc.interfaces.UserLockoutStateValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.interfaces.FilesExchange;
import com.syratec.inf.interfaces.BlacklistedPasswordLocal;
import com.syratec.inf.interfaces.PasswordBlacklistException;
import com.syratec.util.DiffCollection;
import com.syratec.util.FlagsUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import javax.ejb.FinderException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession
{
    private static final Object setWebCustomizationSettings_aroundBody605$advice(CCAdminSessionImpl self, Set values, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            setWebCustomizationSettings_aroundBody604(self, values, joinPoint);
            obj = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final Collection getIvrResources_aroundBody606(CCAdminSessionImpl self, JoinPoint joinPoint)
    {
        self.checkAccessSession();
        Collection collection = new ArrayList();
        collection.addAll(self.ccs.getObjectsManager().getCache().getIvrResources().getValues());
        return collection;
    }

    private static final Object getIvrResources_aroundBody607$advice(CCAdminSessionImpl self, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = getIvrResources_aroundBody606(self, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final long createIvrResource_aroundBody608(CCAdminSessionImpl self, IvrResourceFullValue pIvrResource, JoinPoint joinPoint)
    {
        try
        {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
            self.checkAccessSession();

            return self.ccs.getIvrResourceManager().createIvrResource(pIvrResource);
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object createIvrResource_aroundBody609$advice(CCAdminSessionImpl self, IvrResourceFullValue pIvrResource, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = Conversions.longObject(createIvrResource_aroundBody608(self, pIvrResource, joinPoint));
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final void updateIvrResource_aroundBody610(CCAdminSessionImpl self, IvrResourceFullValue pIvrResource, Set pUpdatedFields, JoinPoint joinPoint)
    {
        try
        {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
            self.checkAccessSession();

            self.ccs.getIvrResourceManager().updateIvrResource(pIvrResource, pUpdatedFields);
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object updateIvrResource_aroundBody611$advice(CCAdminSessionImpl self, IvrResourceFullValue pIvrResource, Set pUpdatedFields, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            updateIvrResource_aroundBody610(self, pIvrResource, pUpdatedFields, joinPoint);
            obj = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final IvrResourceFullValue getIvrResource_aroundBody612(CCAdminSessionImpl self, long pIvrResourceId, JoinPoint joinPoint)
    {
        try
        {
            self.checkAccessSession();

            return self.ccs.getIvrResourceManager().getIvrResource(pIvrResourceId);
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getIvrResource_aroundBody613$advice(CCAdminSessionImpl self, long pIvrResourceId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = getIvrResource_aroundBody612(self, pIvrResourceId, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final void removeIvrResource_aroundBody614(CCAdminSessionImpl self, long pIvrResourceId, JoinPoint joinPoint)
    {
        try
        {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
            self.checkAccessSession();

            self.ccs.getIvrResourceManager().removeIvrResource(pIvrResourceId, self.getRoledUserId());
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object removeIvrResource_aroundBody615$advice(CCAdminSessionImpl self, long pIvrResourceId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            removeIvrResource_aroundBody614(self, pIvrResourceId, joinPoint);
            obj = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final long startFileExportRuleRun_aroundBody616(CCAdminSessionImpl self, long pRuleKey, long pStartDate, long pEndDate, JoinPoint joinPoint)
    {
        try
        {
            FilesExchange filesExch = self.getFilesExchange(self.domainId, "com.syratec.cc.spi.CCAdminSessionImpl::startFileExportRuleRun");

            if (filesExch != null) {
                return filesExch.startFileExportRuleRun(self.domainId, self.getPartitionId(), pRuleKey, pStartDate, pEndDate);
            } else {
                throw new FileExportException("Couldn't find Server Instance with FTP role", FileExportException.FileExportExceptionCause.FTP_ROLE_SERVER_NOT_FOUND);
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object startFileExportRuleRun_aroundBody617$advice(CCAdminSessionImpl self, long pRuleKey, long pStartDate, long pEndDate, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = Conversions.longObject(startFileExportRuleRun_aroundBody616(self, pRuleKey, pStartDate, pEndDate, joinPoint));
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final void cancelFileExportRuleRun_aroundBody618(CCAdminSessionImpl self, long pRuleKey, long pRuleRunId, JoinPoint joinPoint)
    {
        try
        {
            FilesExchange filesExch = self.getFilesExchange(self.domainId, "com.syratec.cc.spi.CCAdminSessionImpl::cancelFileExportRuleRun");
            if (filesExch != null) {
                filesExch.cancelFileExportRuleRun(self.domainId, self.getPartitionId(), pRuleKey, pRuleRunId);
            } else {
                throw new FileExportException("Couldn't find Server Instance with FTP role", FileExportException.FileExportExceptionCause.FTP_ROLE_SERVER_NOT_FOUND);
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object cancelFileExportRuleRun_aroundBody619$advice(CCAdminSessionImpl self, long pRuleKey, long pRuleRunId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            cancelFileExportRuleRun_aroundBody618(self, pRuleKey, pRuleRunId, joinPoint);
            obj = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final boolean isSmsRoutingEnabled_aroundBody620(CCAdminSessionImpl self, JoinPoint joinPoint)
    {
        self.checkAccessSession();

        // SMS routing needs licensed SMS agents and extents flag 41
        ExtentsLocal extents = self.ccs.getExtentsLocal();
        return extents.getNumSMSAgents() > 0 && FlagsUtil.isSet(extents.getFlags(), 41);
    }

    private static final Object isSmsRoutingEnabled_aroundBody621$advice(CCAdminSessionImpl self, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = Conversions.booleanObject(isSmsRoutingEnabled_aroundBody620(self, joinPoint));
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final List updatePasswordBlacklist_aroundBody622(CCAdminSessionImpl self, DiffCollection pDiff, JoinPoint joinPoint)
    {
        try
        {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
            self.checkAccessSession();

            if (self.ccs.getPhoenixDomainInfo().isMigrated() && !self.isSystemUser()) {
                throw new PhoenixDomainConfigException("Domain has finished authentication migration");
            } else {
                try {
                    return new ArrayList(self.ccs.getPasswordBlacklist().update(pDiff));
                } catch (PasswordBlacklistException pbe) {
                    self.log.error("Failed to update domain password blacklist", pbe);
                    throw pbe;
                }
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object updatePasswordBlacklist_aroundBody623$advice(CCAdminSessionImpl self, DiffCollection pDiff, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = updatePasswordBlacklist_aroundBody622(self, pDiff, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final List getPasswordBlacklist_aroundBody624(CCAdminSessionImpl self, JoinPoint joinPoint)
    {
        self.checkAccessSession();

        return new ArrayList(self.ccs.getPasswordBlacklist().list());
    }

    private static final Object getPasswordBlacklist_aroundBody625$advice(CCAdminSessionImpl self, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = getPasswordBlacklist_aroundBody624(self, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final List getGlobalPasswordBlacklist_aroundBody626(CCAdminSessionImpl self, JoinPoint joinPoint)
    {
        try
        {
            self.checkAccessSession();
            try {
                return (List) LocalHomes.getBlacklistedPasswordHome(false).findAll().stream()
                        .map(BlacklistedPasswordLocal::getValue)
                        .collect(Collectors.toCollection(ArrayList::new));
            } catch (FinderException e) {
                self.log.error("", e);
            }
            throw new PasswordBlacklistException("Failed to retrieve global password blacklist");
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getGlobalPasswordBlacklist_aroundBody627$advice(CCAdminSessionImpl self, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = getGlobalPasswordBlacklist_aroundBody626(self, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final UserLockoutStateValue getUserLockoutState_aroundBody628(CCAdminSessionImpl self, long pUserId, JoinPoint joinPoint)
    {
        self.checkAccessSession();

        return self.ccs.getUserManager().getUserLockoutState(pUserId, self.ccs.getConfigManager().getPasswordPolicy());
    }

}
