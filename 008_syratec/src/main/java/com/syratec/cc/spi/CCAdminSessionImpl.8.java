package com.syratec.cc.spi;
import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.TrustedIpList;
import com.syratec.cc.conf.dr.DialingRule;
import com.syratec.cc.eventLog.EventLogger;
import com.syratec.cc.eventLog.ResultHolder;
import com.syratec.cc.interfaces.AutoRuleValue;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.DispositionParamValue;
import com.syratec.cc.interfaces.DomainInternalCallValue;
import com.syratec.cc.interfaces.EventLoggerException;
import com.syratec.cc.interfaces.IllegalClientAddressException;
import com.syratec.cc.interfaces.IllegalIPRangeException;
import com.syratec.cc.interfaces.TrustedIPInfo;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.cc.users.TrustedIPManager;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.interfaces.AutomationRuleAlreadyExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.MasterBackupDNISValue;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.report.interfaces.ReportFolderValue;
import com.syratec.inf.report.interfaces.ReportValue;
import com.google.common.collect.Collections2;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.ejb.FinderException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {
    private static JoinPoint.StaticPart ajc$tjp_200;
    private static JoinPoint.StaticPart ajc$tjp_201;
    private static JoinPoint.StaticPart ajc$tjp_202;
    private static JoinPoint.StaticPart ajc$tjp_203;
    private static JoinPoint.StaticPart ajc$tjp_204;
    private static JoinPoint.StaticPart ajc$tjp_205;
    private static JoinPoint.StaticPart ajc$tjp_206;
    private static JoinPoint.StaticPart ajc$tjp_207;
    private static JoinPoint.StaticPart ajc$tjp_208;
    private static JoinPoint.StaticPart ajc$tjp_209;
    private static JoinPoint.StaticPart ajc$tjp_210;
    private static JoinPoint.StaticPart ajc$tjp_211;
    private static JoinPoint.StaticPart ajc$tjp_212;
    private static JoinPoint.StaticPart ajc$tjp_213;
    private static JoinPoint.StaticPart ajc$tjp_214;
    private static JoinPoint.StaticPart ajc$tjp_215;
    private static JoinPoint.StaticPart ajc$tjp_216;
    private static JoinPoint.StaticPart ajc$tjp_217;
    private static JoinPoint.StaticPart ajc$tjp_218;
    private static JoinPoint.StaticPart ajc$tjp_219;
    private static JoinPoint.StaticPart ajc$tjp_220;
    private static JoinPoint.StaticPart ajc$tjp_221;
    private static JoinPoint.StaticPart ajc$tjp_222;
    private static JoinPoint.StaticPart ajc$tjp_223;
    private static JoinPoint.StaticPart ajc$tjp_224;
    private static JoinPoint.StaticPart ajc$tjp_225;
    private static JoinPoint.StaticPart ajc$tjp_226;
    private static JoinPoint.StaticPart ajc$tjp_227;
    private static JoinPoint.StaticPart ajc$tjp_228;
    private static JoinPoint.StaticPart ajc$tjp_229;
    private static JoinPoint.StaticPart ajc$tjp_230;

    @Override
    public void setInternalCallValue(DomainInternalCallValue value) {
        JoinPoint point = Factory.makeJP(ajc$tjp_200, this, this, value);
        try {
            setInternalCallValue_aroundBody401$advice(this, value, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DomainInternalCallValue getInternalCallValue() {
        JoinPoint point = Factory.makeJP(ajc$tjp_201, this, this);
        try {
            return (DomainInternalCallValue) getInternalCallValue_aroundBody403$advice(this, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setDispositionParamValue(DispositionParamValue val) {
        JoinPoint point = Factory.makeJP(ajc$tjp_202, this, this, val);
        try {
            setDispositionParamValue_aroundBody405$advice(this, val, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DispositionParamValue getDispositionParamValue() {
        JoinPoint point = Factory.makeJP(ajc$tjp_203, this, this);
        try {
            return (DispositionParamValue) getDispositionParamValue_aroundBody407$advice(this, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<MasterBackupDNISValue> getMasterBackupDNISs() {
        JoinPoint point = Factory.makeJP(ajc$tjp_204, this, this);
        try {
            return (Collection) getMasterBackupDNISs_aroundBody409$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long getExtentsFlags() {
        JoinPoint point = Factory.makeJP(ajc$tjp_205, this, this);
        try {
            return Conversions.longValue(getExtentsFlags_aroundBody411$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long getDomainFlags() {
        JoinPoint point = Factory.makeJP(ajc$tjp_206, this, this);
        try {
            return Conversions.longValue(getDomainFlags_aroundBody413$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Set<TenantFeature> getTenantFeatures() {
        JoinPoint point = Factory.makeJP(ajc$tjp_207, this, this);
        try {
            return (Set) getTenantFeatures_aroundBody415$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean getWebAnalyticsAgents() {
        JoinPoint point = Factory.makeJP(ajc$tjp_208, this, this);
        try {
            return Conversions.booleanValue(getWebAnalyticsAgents_aroundBody417$advice(this, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean canProcessVideo() {
        JoinPoint point = Factory.makeJP(ajc$tjp_209, this, this);
        try {
            return Conversions.booleanValue(canProcessVideo_aroundBody419$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int getMaxInboundLines() {
        JoinPoint point = Factory.makeJP(ajc$tjp_210, this, this);
        try {
            return Conversions.intValue(getMaxInboundLines_aroundBody421$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int getMaxOutboundLines() {
        JoinPoint point = Factory.makeJP(ajc$tjp_211, this, this);
        try {
            return Conversions.intValue(getMaxOutboundLines_aroundBody423$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int getMaxPlayFilesPerSkill() {
        JoinPoint point = Factory.makeJP(ajc$tjp_212, this, this);
        try {
            return Conversions.intValue(getMaxPlayFilesPerSkill_aroundBody425$advice(this, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setDomainSettings(final String jsonAsString) throws PhoenixDomainConfigException {
        JoinPoint point = Factory.makeJP(ajc$tjp_213, this, this, jsonAsString);
        try {
            setDomainSettings_aroundBody427$advice(this, jsonAsString, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getDomainSettings() {
        JoinPoint point = Factory.makeJP(ajc$tjp_214, this, this);
        try {
            return (String) getDomainSettings_aroundBody429$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setDomainPasswordPolicy(PwdPolicy pwdPolicy) throws RemoteException, PhoenixDomainConfigException {
        JoinPoint point = Factory.makeJP(ajc$tjp_215, this, this, pwdPolicy);
        try {
            setDomainPasswordPolicy_aroundBody431$advice(this, pwdPolicy, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<DialingRule> getDialingRules() {
        JoinPoint point = Factory.makeJP(ajc$tjp_216, this, this);
        try {
            return (Collection) getDialingRules_aroundBody433$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DialingRule createDialingRule() throws Exception {
        JoinPoint point = Factory.makeJP(ajc$tjp_217, this, this);
        try {
            return (DialingRule) createDialingRule_aroundBody435$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveDialingRules(List<DialingRule> dialingRules) throws RemoteException, Exception {
        JoinPoint point = Factory.makeJP(ajc$tjp_218, this, this, dialingRules);
        try {
            saveDialingRules_aroundBody437$advice(this, dialingRules, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    protected String getRoleName() {
        checkAccessSession();
        return "DomainAdmin";
    }

    @Override
    public AutoRuleValue createAutoRule(AutoRuleValue autoRuleValue) throws AutomationRuleAlreadyExistException, InfException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_219, this, this, autoRuleValue);
        try {
            return (AutoRuleValue) createAutoRule_aroundBody439$advice(this, autoRuleValue, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<AutoRuleValue> getAutoRules() {
        JoinPoint point = Factory.makeJP(ajc$tjp_220, this, this);
        try {
            return (Collection) getAutoRules_aroundBody441$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeAutoRule(Long id) throws FinderException, InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_221, this, this, id);
        try {
            removeAutoRule_aroundBody443$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveAutoRule(AutoRuleValue autoRuleValue) throws AutomationRuleAlreadyExistException, InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_222, this, this, autoRuleValue);
        try {
            saveAutoRule_aroundBody445$advice(this, autoRuleValue, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public ResultHolder getLogMessages(EventLogger.Source source, int sourceId, long specifiedId, long specifiedTimestamp, UUID specifiedUuid, int countEntries) throws EventLoggerException {
        Object[] args = new Object[6];
        args[0] = source;
        args[1] = Conversions.intObject(sourceId);
        args[2] = Conversions.longObject(specifiedId);
        args[3] = Conversions.longObject(specifiedTimestamp);
        args[4] = specifiedUuid;
        args[5] = Conversions.intObject(countEntries);
        JoinPoint point = Factory.makeJP(ajc$tjp_223, this, this, args);
        try {
            return (ResultHolder) getLogMessages_aroundBody447$advice(this, source, sourceId, specifiedId,
                    specifiedTimestamp, specifiedUuid, countEntries, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int getLogMessagesCount(EventLogger.Source source, int sourceId) throws EventLoggerException {
        JoinPoint point = Factory.makeJP(ajc$tjp_224, this, this, source, Conversions.intObject(sourceId));
        try {
            return Conversions.intValue(getLogMessagesCount_aroundBody449$advice(this, source, sourceId, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    void setTrustedIPsImpl(TrustedIPInfo info, Source source) throws IllegalClientAddressException {
        if (source != null && source.getInetAddresses() != null) {
            try {
                String addr = source.getInetAddresses().trim();
                if (addr.contains(",")) {
                    // At the moment, we are interested in the first address only
                    addr = addr.split("\\s*,\\s*")[0];
                }
                final InetAddress clientAddr = InetAddress.getByName(addr);
                //check if access control is on and
                //the user is excluded from the list
                if (info.isAccessControlEnabled() && !TrustedIPManager.includes(info, clientAddr)) {
                    throw new IllegalClientAddressException("Can't prohibit your current address.", clientAddr);
                }
            } catch (UnknownHostException e) {
                log.error("Unexpected exception while updating trusted IP list", e);
            }
        }
        TrustedIPInfo oldInfo = ccs.getUserSessionManager().getTrustedIPs();
        ccs.getUserSessionManager().setTrustedIPs(info);

        EventLoggerHolder.log(logger -> {
            if (oldInfo.isAccessControlEnabled() != info.isAccessControlEnabled() ||
                    oldInfo.getItems().size() != info.getItems().size() ||
                    !oldInfo.getItems().containsAll(info.getItems())) {
                TrustedIpList oldList = new TrustedIpList(oldInfo.isAccessControlEnabled(), Collections2.transform(oldInfo.getItems(), range -> _lambda$null$33(range)));
                TrustedIpList newList = new TrustedIpList(info.isAccessControlEnabled(), Collections2.transform(info.getItems(), range -> _lambda$null$34(range)));

                logger.onTrustedIpListChanged(domainId, source, oldList, newList);
            }
        });
    }

    @Override
    public void setTrustedIPs(TrustedIPInfo info) throws IllegalClientAddressException, IllegalIPRangeException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_225, this, this, info);
        try {
            setTrustedIPs_aroundBody451$advice(this, info, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public TrustedIPInfo getTrustedIPs() {
        JoinPoint point = Factory.makeJP(ajc$tjp_226, this, this);
        try {
            return (TrustedIPInfo) getTrustedIPs_aroundBody453$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<ReportFolderValue, Collection<ReportValue>> getAvailableCannedReports() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_227, this, this);
        try {
            return (Map) getAvailableCannedReports_aroundBody455$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<ReportValue> getCannedReportsByUserId(Long userId) throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_228, this, this, userId);
        try {
            return (Collection) getCannedReportsByUserId_aroundBody457$advice(this, userId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setCannedReportsForUser(long userId, Collection<ReportValue> newReports) throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_229, this, this, Conversions.longObject(userId), newReports);
        try {
            setCannedReportsForUser_aroundBody459$advice(this, userId, newReports, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getLogId() {
        return "Administrator: " + super.getLogId();
    }

    @Override
    public boolean ready() {
        JoinPoint point = Factory.makeJP(ajc$tjp_230, this, this);
        try {
            return Conversions.booleanValue(ready_aroundBody461$advice(this, point, UIClientLogger.aspectOf(), null,
                    point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
}
