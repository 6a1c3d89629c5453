package com.syratec.cc.spi;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.interfaces.ANIGroupDoesntExistException;
import com.syratec.cc.interfaces.ANIMappingDoesntExistException;
import com.syratec.cc.interfaces.AdvancedConnectorValue;
import com.syratec.cc.interfaces.AnsMachineTimeoutIsInvalidException;
import com.syratec.cc.interfaces.AutodialCampaignSuppressedException;
import com.syratec.cc.interfaces.BothIVRAndPromptAreSpecifiedInDispoException;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.CampaignDropCallStatsValue;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CampaignExtensionAlreadyInUseByCampaignException;
import com.syratec.cc.interfaces.CampaignExtensionAlreadyInUseByUserException;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException;
import com.syratec.cc.interfaces.ConnectorConfigurationException;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.ExtensionIncorrectFormatException;
import com.syratec.cc.interfaces.ExtensionLengthTooLargeException;
import com.syratec.cc.interfaces.ExtensionLengthTooSmallException;
import com.syratec.cc.interfaces.IVRScriptNotFoundException;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.InvalidANIException;
import com.syratec.cc.interfaces.MaintenanceModeStartedException;
import com.syratec.cc.interfaces.MaxRunningCampaignsException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.ProhibitedDialingModeException;
import com.syratec.cc.interfaces.PromptNotFoundException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.SpeedDialCodeAlreadyExistException;
import com.syratec.cc.interfaces.SpeedDialNumberAlreadyExistException;
import com.syratec.cc.interfaces.WrapupDispositionIsNotRelatedWithCampaignException;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DNISLocal;
import com.syratec.inf.interfaces.DisabledCRMFieldValueUsedException;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.util.FlagsUtil;
import com.google.common.annotations.VisibleForTesting;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {
    private static JoinPoint.StaticPart ajc$tjp_114;
    private static JoinPoint.StaticPart ajc$tjp_115;
    private static JoinPoint.StaticPart ajc$tjp_116;
    private static JoinPoint.StaticPart ajc$tjp_117;
    private static JoinPoint.StaticPart ajc$tjp_118;
    private static JoinPoint.StaticPart ajc$tjp_119;
    private static JoinPoint.StaticPart ajc$tjp_120;
    private static JoinPoint.StaticPart ajc$tjp_121;
    private static JoinPoint.StaticPart ajc$tjp_122;
    private static JoinPoint.StaticPart ajc$tjp_123;
    private static JoinPoint.StaticPart ajc$tjp_124;
    private static JoinPoint.StaticPart ajc$tjp_125;
    private static JoinPoint.StaticPart ajc$tjp_126;
    private static JoinPoint.StaticPart ajc$tjp_127;
    private static JoinPoint.StaticPart ajc$tjp_128;
    private static JoinPoint.StaticPart ajc$tjp_129;
    private static JoinPoint.StaticPart ajc$tjp_130;
    private static JoinPoint.StaticPart ajc$tjp_131;
    private static JoinPoint.StaticPart ajc$tjp_132;
    private static JoinPoint.StaticPart ajc$tjp_133;
    private static JoinPoint.StaticPart ajc$tjp_134;
    private static JoinPoint.StaticPart ajc$tjp_135;
    private static JoinPoint.StaticPart ajc$tjp_136;
    private static JoinPoint.StaticPart ajc$tjp_137;
    private static JoinPoint.StaticPart ajc$tjp_138;

    @VisibleForTesting
    void validateFtpSettings(PDCampaignValue campaign, PDCampaignValue oldValue, boolean[] flags) throws CampaignException {
        //check if campaignFtpSettings was changed by user
        if (FlagsUtil.isSet(oldValue.getFlags(), 23) != FlagsUtil.isSet(campaign.getFlags(), 23) ||
                !Objects.equals(campaign.getFtCredentials(), oldValue.getFtCredentials()) ||
                !Objects.equals(campaign.getTranscriptsCredentials(), oldValue.getTranscriptsCredentials())) {
            checkPermission(196, flags, () -> new CampaignException("The user cannot change campaign's FTP settings"));
        }
    }

    // Each public operation below hands its arguments to the woven logging advice and reports failures to it.
    @Override
    public void saveCampaign(PDCampaignValue campaign) throws FinderException, CampaignException, CanNotCreateCampaignMgrInstanceException, ExtensionLengthTooLargeException,
            ExtensionIncorrectFormatException, WrapupDispositionIsNotRelatedWithCampaignException, ExtensionLengthTooSmallException,
            CampaignExtensionAlreadyInUseByCampaignException, CampaignExtensionAlreadyInUseByUserException, BothIVRAndPromptAreSpecifiedInDispoException,
            PromptNotFoundException, MaintenanceModeStartedException, CampaignDoesNotExistException, IVRScriptNotFoundException,
            AnsMachineTimeoutIsInvalidException, ProhibitedDialingModeException, RemoteException {
        PDCampaignValue value = campaign;
        JoinPoint point = Factory.makeJP(ajc$tjp_114, this, this, value);
        try {
            saveCampaign_aroundBody229$advice(this, value, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private static void validateOutboundSmsDNISasANI(PDCampaignValue campaign) throws CampaignException, FinderException {
        if (campaign.getSmsDnisId() != null) {
            if (!(CampaignUtils.isOutbound(campaign))) {
                throw new CampaignException("DNIS as ANI for outbound SMS is valid only for outbound campaigns");
            }
            DNISLocal dnis = LocalHomes.getDNISHome(false).findById(campaign.getSmsDnisId());
            if (!Boolean.TRUE.equals(dnis.getSMSEnabled())) {
                throw new CampaignException("DNIS should be SMS-enabled to be used as ANI for outbound SMS");
            }
        }
    }

    @Override
    public PDCampaignValue getCampaignAttributes(Long id) throws FinderException {
        Long campaignIdValue = id;
        JoinPoint point = Factory.makeJP(ajc$tjp_115, this, this, campaignIdValue);
        try {
            return (PDCampaignValue) getCampaignAttributes_aroundBody231$advice(this, campaignIdValue, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<CampaignListStatsValue> getCampaignListStats(Collection<Long> campaignIds) {
        Collection collection = campaignIds;
        JoinPoint point = Factory.makeJP(ajc$tjp_116, this, this, collection);
        try {
            return (Collection) getCampaignListStats_aroundBody233$advice(this, collection, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void startCampaign(Long campaignId) throws CampaignException, IllegalCampaignStateException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, MaintenanceModeStartedException, MaxRunningCampaignsException, ProhibitedDialingModeException,
            AutodialCampaignSuppressedException, RemoteException {
        Long campaignIdValue = campaignId;
        JoinPoint point = Factory.makeJP(ajc$tjp_117, this, this, campaignIdValue);
        try {
            startCampaign_aroundBody235$advice(this, campaignIdValue, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void stopCampaign(Long campaignId) throws CampaignException, CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException, MaintenanceModeStartedException, RemoteException {
        Long campaignIdValue = campaignId;
        JoinPoint point = Factory.makeJP(ajc$tjp_118, this, this, campaignIdValue);
        try {
            stopCampaign_aroundBody237$advice(this, campaignIdValue, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void forceStopCampaign(Long campaignId) throws CampaignException, CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException, RemoteException {
        Long campaignIdValue = campaignId;
        JoinPoint point = Factory.makeJP(ajc$tjp_119, this, this, campaignIdValue);
        try {
            forceStopCampaign_aroundBody239$advice(this, campaignIdValue, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void resetCampaign(Long campaignId) throws CampaignException, CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException, RemoteException {
        Long campaignIdValue = campaignId;
        JoinPoint point = Factory.makeJP(ajc$tjp_120, this, this, campaignIdValue);
        try {
            resetCampaign_aroundBody241$advice(this, campaignIdValue, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void resetCampaignDispositions(Long campaignId, Collection<Long> dispositions, Long after, Long before, String userName, String role)
            throws CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, IllegalCampaignStateException {
        Long campaignIdValue = campaignId;
        Collection collection = dispositions;
        Long afterValue = after;
        Long beforeValue = before;
        String userNameValue = userName;
        String roleValue = role;
        JoinPoint.StaticPart staticPart = ajc$tjp_121;
        Object[] args = new Object[6];
        args[0] = campaignIdValue;
        args[1] = collection;
        args[2] = afterValue;
        args[3] = beforeValue;
        args[4] = userNameValue;
        args[5] = roleValue;
        JoinPoint point = Factory.makeJP(staticPart, this, this, args);
        try {
            resetCampaignDispositions_aroundBody243$advice(this, campaignIdValue, collection, afterValue, beforeValue,
                    userNameValue, roleValue, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void resetDialingListsPosition(Long campaignId) throws CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException {
        Long campaignIdValue = campaignId;
        JoinPoint point = Factory.makeJP(ajc$tjp_122, this, this, campaignIdValue);
        try {
            resetDialingListsPosition_aroundBody245$advice(this, campaignIdValue, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UploadFile uploadGreeting(String extension, String userName) throws RemoteException, FinderException {
        String extensionValue = extension;
        String userNameValue = userName;
        JoinPoint point = Factory.makeJP(ajc$tjp_123, this, this, extensionValue, userNameValue);
        try {
            return (UploadFile) uploadGreeting_aroundBody247$advice(this, extensionValue, userNameValue, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<String, Collection<String>> checkCampaignQueueTime(Long campaignId, int lessThanTimeMs) throws CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException {
        Long campaignIdValue = campaignId;
        int lessThanTime = lessThanTimeMs;
        JoinPoint point = Factory.makeJP(ajc$tjp_124, this, this, campaignIdValue, Conversions.intObject(lessThanTime));
        try {
            return (Map) checkCampaignQueueTime_aroundBody249$advice(this, campaignIdValue, lessThanTime, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void resetCampaignDropCallStats(Long campaignId) throws RemoteException, CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException {
        Long campaignIdValue = campaignId;
        JoinPoint point = Factory.makeJP(ajc$tjp_125, this, this, campaignIdValue);
        try {
            resetCampaignDropCallStats_aroundBody251$advice(this, campaignIdValue, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<Long, CampaignDropCallStatsValue> getCampaignDropCallStats(Collection<Long> campaignIds) throws RemoteException, CampaignException {
        Collection collection = campaignIds;
        JoinPoint point = Factory.makeJP(ajc$tjp_126, this, this, collection);
        try {
            return (Map) getCampaignDropCallStats_aroundBody253$advice(this, collection, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    //dialProfile
    @Override
    public DialProfileValue createProfile(String name) throws CreateException, RemoteException {
        String profileName = name;
        JoinPoint point = Factory.makeJP(ajc$tjp_127, this, this, profileName);
        try {
            return (DialProfileValue) createProfile_aroundBody255$advice(this, profileName, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<DialProfileValue> getProfiles() {
        JoinPoint point = Factory.makeJP(ajc$tjp_128, this, this);
        try {
            return (Collection) getProfiles_aroundBody257$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeProfile(String profileName) throws FinderException, RemovingObjectIsInUseException, RemoveException, RemoteException {
        String name = profileName;
        JoinPoint point = Factory.makeJP(ajc$tjp_129, this, this, name);
        try {
            removeProfile_aroundBody259$advice(this, name, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveProfile(DialProfileFullValue fullValue) throws ObjectNotFoundException, InvalidANIException, DisabledCRMFieldValueUsedException, ANIGroupDoesntExistException, ANIMappingDoesntExistException, RemoteException {
        DialProfileFullValue value = fullValue;
        JoinPoint point = Factory.makeJP(ajc$tjp_130, this, this, value);
        try {
            saveProfile_aroundBody261$advice(this, value, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DialProfileFullValue getDialProfileFullValue(Long profileId) throws ObjectNotFoundException {
        Long profileIdValue = profileId;
        JoinPoint point = Factory.makeJP(ajc$tjp_131, this, this, profileIdValue);
        try {
            return (DialProfileFullValue) getDialProfileFullValue_aroundBody263$advice(this, profileIdValue, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    //SpeedDial
    @Override
    public SpeedDialAdapter createSpeedDial(String code, String number, String description) throws SpeedDialCodeAlreadyExistException, SpeedDialNumberAlreadyExistException, CreateException {
        String codeValue = code;
        String numberValue = number;
        String descriptionValue = description;
        JoinPoint.StaticPart staticPart = ajc$tjp_132;
        Object[] args = new Object[3];
        args[0] = codeValue;
        args[1] = numberValue;
        args[2] = descriptionValue;
        JoinPoint point = Factory.makeJP(staticPart, this, this, args);
        try {
            return (SpeedDialAdapter) createSpeedDial_aroundBody265$advice(this, codeValue, numberValue,
                    descriptionValue, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<SpeedDialAdapter> getSpeedDials() {
        JoinPoint point = Factory.makeJP(ajc$tjp_133, this, this);
        try {
            return (Collection) getSpeedDials_aroundBody267$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeSpeedDial(String code) throws FinderException, RemoveException {
        String codeValue = code;
        JoinPoint point = Factory.makeJP(ajc$tjp_134, this, this, codeValue);
        try {
            removeSpeedDial_aroundBody269$advice(this, codeValue, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateSpeedDial(SpeedDialAdapter speedDialAdapter) throws FinderException, SpeedDialNumberAlreadyExistException {
        SpeedDialAdapter speedDial = speedDialAdapter;
        JoinPoint point = Factory.makeJP(ajc$tjp_135, this, this, speedDial);
        try {
            updateSpeedDial_aroundBody271$advice(this, speedDial, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    //Connector
    @Override
    public long createConnector(ConnectorValue connector) throws FinderException, CreateException, ConnectorConfigurationException {
        ConnectorValue value = connector;
        JoinPoint point = Factory.makeJP(ajc$tjp_136, this, this, value);
        try {
            return Conversions.longValue(createConnector_aroundBody273$advice(this, value, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long createAdvancedConnector(AdvancedConnectorValue connector) throws FinderException, CreateException, ConnectorConfigurationException {
        AdvancedConnectorValue value = connector;
        JoinPoint point = Factory.makeJP(ajc$tjp_137, this, this, value);
        try {
            return Conversions.longValue(createAdvancedConnector_aroundBody275$advice(this, value, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<ConnectorValue> getClassicConnectors() {
        JoinPoint point = Factory.makeJP(ajc$tjp_138, this, this);
        try {
            return (Collection) getClassicConnectors_aroundBody277$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

}
