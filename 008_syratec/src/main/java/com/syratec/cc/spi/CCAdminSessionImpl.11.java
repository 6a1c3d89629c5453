package com.syratec.cc.spi;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.campaign.lf.ListFilteringConfig;
import com.syratec.cc.campaign.lf.RequestOperationException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.FileExportException;
import com.syratec.cc.interfaces.Five9AccessIncorrectSettingsException;
import com.syratec.cc.interfaces.Five9AccessSettings;
import com.syratec.cc.interfaces.InvalidSalesforceGatewaySettings;
import com.syratec.cc.interfaces.IvrResourceException;
import com.syratec.cc.interfaces.IvrResourceFullValue;
import com.syratec.cc.interfaces.IvrResourceLightValue;
import com.syratec.cc.interfaces.SalesforceGatewaySettings;
import com.syratec.cc.interfaces.UserLockoutStateValue;
import com.syratec.cc.interfaces.WebCustomizationValue;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.inf.fileTransfer.common.FTNotification;
import com.syratec.inf.fileTransfer.interfaces.FilesExchange;
import com.syratec.inf.interfaces.BlacklistedPasswordValue;
import com.syratec.inf.interfaces.FileExportConfigurationValue;
import com.syratec.inf.interfaces.FileExportPatternValue;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.PasswordBlacklistException;
import com.syratec.ivr.scheduler.domain.DomainScheduleException;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.scheduler.sum.SumUiProperties;
import com.syratec.util.DiffCollection;
import com.google.common.annotations.VisibleForTesting;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.NoPermissionException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {
    private static JoinPoint.StaticPart ajc$tjp_291;
    private static JoinPoint.StaticPart ajc$tjp_292;
    private static JoinPoint.StaticPart ajc$tjp_293;
    private static JoinPoint.StaticPart ajc$tjp_294;
    private static JoinPoint.StaticPart ajc$tjp_295;
    private static JoinPoint.StaticPart ajc$tjp_296;
    private static JoinPoint.StaticPart ajc$tjp_297;
    private static JoinPoint.StaticPart ajc$tjp_298;
    private static JoinPoint.StaticPart ajc$tjp_299;
    private static JoinPoint.StaticPart ajc$tjp_300;
    private static JoinPoint.StaticPart ajc$tjp_301;
    private static JoinPoint.StaticPart ajc$tjp_302;
    private static JoinPoint.StaticPart ajc$tjp_303;
    private static JoinPoint.StaticPart ajc$tjp_304;
    private static JoinPoint.StaticPart ajc$tjp_305;
    private static JoinPoint.StaticPart ajc$tjp_306;
    private static JoinPoint.StaticPart ajc$tjp_307;
    private static JoinPoint.StaticPart ajc$tjp_308;
    private static JoinPoint.StaticPart ajc$tjp_309;
    private static JoinPoint.StaticPart ajc$tjp_310;
    private static JoinPoint.StaticPart ajc$tjp_311;
    private static JoinPoint.StaticPart ajc$tjp_312;
    private static JoinPoint.StaticPart ajc$tjp_313;
    private static JoinPoint.StaticPart ajc$tjp_314;
    private static JoinPoint.StaticPart ajc$tjp_315;
    private static JoinPoint.StaticPart ajc$tjp_316;
    private static JoinPoint.StaticPart ajc$tjp_317;
    private static JoinPoint.StaticPart ajc$tjp_318;
    private static JoinPoint.StaticPart ajc$tjp_319;
    private static JoinPoint.StaticPart ajc$tjp_320;

    // Each public operation runs its body through the UIClientLogger around advice,
    // which is also notified of any thrown exception.

    @Override
    public void setVisualizationUrl(String visualizationUrl) throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_291, this, this, visualizationUrl);
        try {
            setVisualizationUrl_aroundBody583$advice(this, visualizationUrl, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public SalesforceGatewaySettings getSalesforceGatewaySettings()
            throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_292, this, this);
        try {
            return (SalesforceGatewaySettings) getSalesforceGatewaySettings_aroundBody585$advice(this, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setSalesforceGatewaySettings(SalesforceGatewaySettings settings)
            throws RemoteException, InvalidSalesforceGatewaySettings {
        JoinPoint point = Factory.makeJP(ajc$tjp_293, this, this, settings);
        try {
            setSalesforceGatewaySettings_aroundBody587$advice(this, settings, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public FileExportConfigurationValue getFileExportConfiguration()
            throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_294, this, this);
        try {
            return (FileExportConfigurationValue) getFileExportConfiguration_aroundBody589$advice(this, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setFileExportConfiguration(FileExportConfigurationValue cfg)
            throws RemoteException, RemoveException, CreateException, FinderException, NoPermissionException {
        JoinPoint point = Factory.makeJP(ajc$tjp_295, this, this, cfg);
        try {
            setFileExportConfiguration_aroundBody591$advice(this, cfg, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    // Replaces temporary (negative) FTP destination ids in the patterns with the ids of the newly created destinations.
    private void updateFileExportPatterns(Collection<FileExportPatternValue> patterns,
            Map<Long, NamedIdObject<Long>> newFtpDestinationsByAuxId) {
        if (patterns == null) {
            return;
        }
        for (FileExportPatternValue pattern : patterns) {
            Long auxId = pattern.getFtpDestinationId();
            if (auxId != null && auxId < 0) {
                NamedIdObject<Long> dst = newFtpDestinationsByAuxId.get(auxId);
                if (dst != null) {
                    pattern.setFtpDestinationId(dst.getId());
                } else {
                    log.warn("unknown new FTP destination id is referenced in upload rule: id=" + auxId);
                }
            }
        }
    }

    @Override
    public boolean isFtpUploadPaused() throws RemoteException, FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_296, this, this);
        try {
            return Conversions.booleanValue(isFtpUploadPaused_aroundBody593$advice(this, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setFtpUploadPaused(boolean ftpUploadPaused)
            throws RemoteException, FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_297, (Object) this, (Object) this,
                (Object) Conversions.booleanObject(ftpUploadPaused));
        try {
            setFtpUploadPaused_aroundBody595$advice(this, ftpUploadPaused, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Five9AccessSettings getFive9AccessSettings() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_298, this, this);
        try {
            return (Five9AccessSettings) getFive9AccessSettings_aroundBody597$advice(this, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setFive9AccessSettings(Five9AccessSettings settings)
            throws RemoteException, Five9AccessIncorrectSettingsException {
        JoinPoint point = Factory.makeJP(ajc$tjp_299, this, this, settings);
        try {
            setFive9AccessSettings_aroundBody599$advice(this, settings, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public SumUiProperties getSumUiProperties() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_300, this, this);
        try {
            return (SumUiProperties) getSumUiProperties_aroundBody601$advice(this, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Set<WebCustomizationValue> getWebCustomizationSettings() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_301, this, this);
        try {
            return (Set) getWebCustomizationSettings_aroundBody603$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setWebCustomizationSettings(Set<WebCustomizationValue> values)
            throws RemoteException, ValidateException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_302, this, this, values);
        try {
            setWebCustomizationSettings_aroundBody605$advice(this, values, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<IvrResourceLightValue> getIvrResources() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_303, this, this);
        try {
            return (Collection) getIvrResources_aroundBody607$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long createIvrResource(IvrResourceFullValue value)
            throws RemoteException, IvrResourceException {
        JoinPoint point = Factory.makeJP(ajc$tjp_304, this, this, value);
        try {
            return Conversions.longValue(createIvrResource_aroundBody609$advice(this, value, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateIvrResource(IvrResourceFullValue value, Set<IvrResourceFullValue.Field> updatedFields)
            throws RemoteException, IvrResourceException{
        JoinPoint point = Factory.makeJP(ajc$tjp_305, this, this, value, updatedFields);
        try {
            updateIvrResource_aroundBody611$advice(this, value, updatedFields, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public IvrResourceFullValue getIvrResource(long id)
            throws RemoteException, IvrResourceException {
        JoinPoint point = Factory.makeJP(ajc$tjp_306, (Object) this, (Object) this,
                (Object) Conversions.longObject(id));
        try {
            return (IvrResourceFullValue) getIvrResource_aroundBody613$advice(this, id, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeIvrResource(long id) throws RemoteException, IvrResourceException {
        JoinPoint point = Factory.makeJP(ajc$tjp_307, (Object) this, (Object) this,
                (Object) Conversions.longObject(id));
        try {
            removeIvrResource_aroundBody615$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long startFileExportRuleRun(long ruleId, long fromTimestamp, long toTimestamp)
            throws FileExportException, RemoteException {
        Object[] args = new Object[3];
        args[0] = Conversions.longObject(ruleId);
        args[1] = Conversions.longObject(fromTimestamp);
        args[2] = Conversions.longObject(toTimestamp);
        JoinPoint point = Factory.makeJP(ajc$tjp_308, this, this, args);
        try {
            return Conversions.longValue(startFileExportRuleRun_aroundBody617$advice(this, ruleId, fromTimestamp,
                    toTimestamp, point, UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void cancelFileExportRuleRun(long ruleId, long runId)
            throws FileExportException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_309, this, this, Conversions.longObject(ruleId),
                Conversions.longObject(runId));
        try {
            cancelFileExportRuleRun_aroundBody619$advice(this, ruleId, runId, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean isSmsRoutingEnabled() {
        JoinPoint point = Factory.makeJP(ajc$tjp_310, this, this);
        try {
            return Conversions.booleanValue(isSmsRoutingEnabled_aroundBody621$advice(this, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public List<BlacklistedPasswordValue> updatePasswordBlacklist(DiffCollection<BlacklistedPasswordValue> diff)
            throws RemoteException,PasswordBlacklistException, PhoenixDomainConfigException {
        JoinPoint point = Factory.makeJP(ajc$tjp_311, this, this, diff);
        try {
            return (List) updatePasswordBlacklist_aroundBody623$advice(this, diff, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public List<BlacklistedPasswordValue> getPasswordBlacklist() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_312, this, this);
        try {
            return (List) getPasswordBlacklist_aroundBody625$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public List<BlacklistedPasswordValue> getGlobalPasswordBlacklist() throws RemoteException,PasswordBlacklistException {
        JoinPoint point = Factory.makeJP(ajc$tjp_313, this, this);
        try {
            return (List) getGlobalPasswordBlacklist_aroundBody627$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
    
    @VisibleForTesting
    FilesExchange getFilesExchange(long domainId, String callingFunction) {
        return FTNotification.getFilesExchange(domainId, callingFunction);        
    }
    
    @Override
    public UserLockoutStateValue getUserLockoutState(long userId) throws RemoteException, FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_314, (Object) this, (Object) this,
                (Object) Conversions.longObject(userId));
        try {
            return (UserLockoutStateValue) getUserLockoutState_aroundBody629$advice(this, userId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<String, String> getOverridenTranslations(String resourceType, Locale locale) throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_315, this, this, resourceType, locale);
        try {
            return (Map) getOverridenTranslations_aroundBody631$advice(this, resourceType, locale, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<DomainScheduleValue> getDomainSchedules() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_316, this, this);
        try {
            return (Collection) getDomainSchedules_aroundBody633$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public List<DomainScheduleException> updateDomainSchedules(DiffCollection<DomainScheduleValue> values) throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_317, this, this, values);
        try {
            return (List) updateDomainSchedules_aroundBody635$advice(this, values, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String requestListFilteringStatisticAsync(ListFilteringConfig config) throws RequestOperationException {
        JoinPoint point = Factory.makeJP(ajc$tjp_318, this, this, config);
        try {
            return (String) requestListFilteringStatisticAsync_aroundBody637$advice(this, config, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void cancelListFilteringStatistic(String requestId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_319, this, this, requestId);
        try {
            cancelListFilteringStatistic_aroundBody639$advice(this, requestId, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String requestListFilteringRecordsExportAsync(ListFilteringConfig config) throws RequestOperationException {
        JoinPoint point = Factory.makeJP(ajc$tjp_320, this, this, config);
        try {
            return (String) requestListFilteringRecordsExportAsync_aroundBody641$advice(this, config, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
}
