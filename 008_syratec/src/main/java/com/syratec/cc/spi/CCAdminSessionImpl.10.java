package com.syratec.cc.spi;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.conf.ownership.Permission;
import com.syratec.cc.interfaces.ACDTaskSelectionMode;
import com.syratec.cc.interfaces.AccessDeniedException;
import com.syratec.cc.interfaces.AdminConfigTranslationValue;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.DomainColdTransferSettings;
import com.syratec.cc.interfaces.DomainExtensionsSettings;
import com.syratec.cc.interfaces.DuplicateCampaignNameException;
import com.syratec.cc.interfaces.EmptyCampaignNameException;
import com.syratec.cc.interfaces.EntityId;
import com.syratec.cc.interfaces.ExtensionIncorrectFormatException;
import com.syratec.cc.interfaces.ExtensionIncorrectRangeException;
import com.syratec.cc.interfaces.ExtensionLengthTooLargeException;
import com.syratec.cc.interfaces.ExtensionLengthTooSmallException;
import com.syratec.cc.interfaces.ExtensionsOutOfRangeException;
import com.syratec.cc.interfaces.InvalidCampaignNameException;
import com.syratec.cc.interfaces.MaintenanceModeStartedException;
import com.syratec.cc.interfaces.OwnershipException;
import com.syratec.cc.interfaces.TransferTimeoutOutOfRangeException;
import com.syratec.cc.interfaces.TrustedOriginDuplicateException;
import com.syratec.cc.interfaces.TrustedOriginNotFoundException;
import com.syratec.cc.interfaces.UnifiedCommunication;
import com.syratec.cc.interfaces.UnifiedCommunicationFieldValue;
import com.syratec.cc.interfaces.UnifiedCommunicationSettings;
import com.syratec.cc.interfaces.VerintPackagesException;
import com.syratec.cc.interfaces.WebAnalyticsSettings;
import com.syratec.cc.interfaces.admin.TrustedOriginValue;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.util.NetUtils;
import com.syratec.verint.VerintDuplicateIdentifierException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import javax.ejb.ObjectNotFoundException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {
	@Override
	public void setUnifiedCommunicationSettings(UnifiedCommunicationSettings unifiedCommunicationsSettings) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_262, this, this, unifiedCommunicationsSettings);
		try {
			setUnifiedCommunicationSettings_aroundBody525$advice(this, unifiedCommunicationsSettings, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<UnifiedCommunication> getUnifiedCommunications() {
		JoinPoint point = Factory.makeJP(ajc$tjp_263, this, this);
		try {
			return (Collection<UnifiedCommunication>) getUnifiedCommunications_aroundBody527$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<UnifiedCommunicationFieldValue> getUnifiedCommunicationsFieldsValues() {
		JoinPoint point = Factory.makeJP(ajc$tjp_264, this, this);
		try {
			return (Collection<UnifiedCommunicationFieldValue>) getUnifiedCommunicationsFieldsValues_aroundBody529$advice(
					this, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void saveUnifiedCommunicationsFieldsValues(Collection<UnifiedCommunicationFieldValue> fields) {
		JoinPoint point = Factory.makeJP(ajc$tjp_265, this, this, fields);
		try {
			saveUnifiedCommunicationsFieldsValues_aroundBody531$advice(this, fields, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void enableUnifiedCommunications(Map<Long, Boolean> unifiedCommunications) {
		JoinPoint point = Factory.makeJP(ajc$tjp_266, this, this, unifiedCommunications);
		try {
			enableUnifiedCommunications_aroundBody533$advice(this, unifiedCommunications, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<AdminConfigTranslationValue> getConfigurationTranslations(long localeId)
			throws RemoteException, ObjectNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_267, (Object) this, (Object) this,
				(Object) Conversions.longObject(localeId));
		try {
			return (Collection<AdminConfigTranslationValue>) getConfigurationTranslations_aroundBody535$advice(this,
					localeId, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void updateConfigurationTranslations(long localeId, Collection<AdminConfigTranslationValue> diff) throws ObjectNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_268, this, this, Conversions.longObject(localeId), diff);
		try {
			updateConfigurationTranslations_aroundBody537$advice(this, localeId, diff, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public WebAnalyticsSettings getWebAnalyticsSettings() {
		JoinPoint point = Factory.makeJP(ajc$tjp_269, this, this);
		try {
			return (WebAnalyticsSettings) getWebAnalyticsSettings_aroundBody539$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setWebAnalyticsSettings(WebAnalyticsSettings webAnalyticsSettings) {
		JoinPoint point = Factory.makeJP(ajc$tjp_270, this, this, webAnalyticsSettings);
		try {
			setWebAnalyticsSettings_aroundBody541$advice(this, webAnalyticsSettings, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void renameCampaign(Long campaignId, String newCampaignName) throws EmptyCampaignNameException,
			InvalidCampaignNameException, DuplicateCampaignNameException, MaintenanceModeStartedException,
			CampaignDoesNotExistException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_271, this, this, campaignId, newCampaignName);
		try {
			renameCampaign_aroundBody543$advice(this, campaignId, newCampaignName, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public ACDTaskSelectionMode getACDTaskSelectionMode() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_272, this, this);
		try {
			return (ACDTaskSelectionMode) getACDTaskSelectionMode_aroundBody545$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setACDTaskSelectionMode(ACDTaskSelectionMode acdTaskSelectionMode) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_273, this, this, acdTaskSelectionMode);
		try {
			setACDTaskSelectionMode_aroundBody547$advice(this, acdTaskSelectionMode, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public DomainExtensionsSettings getExtensionRange() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_274, this, this);
		try {
			return (DomainExtensionsSettings) getExtensionRange_aroundBody549$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setExtensionRange(DomainExtensionsSettings des) throws RemoteException, ExtensionsOutOfRangeException, 
			ExtensionLengthTooSmallException, ExtensionLengthTooLargeException, ExtensionIncorrectFormatException,
			ExtensionIncorrectRangeException {
		JoinPoint point = Factory.makeJP(ajc$tjp_275, this, this, des);
		try {
			setExtensionRange_aroundBody551$advice(this, des, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public DomainColdTransferSettings getColdTransferSettings() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_276, this, this);
		try {
			return (DomainColdTransferSettings) getColdTransferSettings_aroundBody553$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setColdTransferSettings(DomainColdTransferSettings coldTransferSettings) throws RemoteException,
			TransferTimeoutOutOfRangeException {
		JoinPoint point = Factory.makeJP(ajc$tjp_277, this, this, coldTransferSettings);
		try {
			setColdTransferSettings_aroundBody555$advice(this, coldTransferSettings, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public boolean canUseSalesForceAgents() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_278, this, this);
		try {
			return Conversions.booleanValue(canUseSalesForceAgents_aroundBody557$advice(this, point,
					UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public boolean canUseOraclePlusAgents() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_279, this, this);
		try {
			return Conversions.booleanValue(canUseOraclePlusAgents_aroundBody559$advice(this, point,
					UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Map<AgentApplicationType, String> getServiceProviderLoginURL() {
		JoinPoint point = Factory.makeJP(ajc$tjp_280, this, this);
		try {
			return (Map<AgentApplicationType, String>) getServiceProviderLoginURL_aroundBody561$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public boolean canUsePlusSupervisors() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_281, this, this);
		try {
			return Conversions.booleanValue(canUsePlusSupervisors_aroundBody563$advice(this, point,
					UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<TrustedOriginValue> getTrustedOrigins() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_282, this, this);
		try {
			return (Collection<TrustedOriginValue>) getTrustedOrigins_aroundBody565$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void updateTrustedOrigins(Collection<TrustedOriginValue> updatedList, Set<String> added,
			Set<Long> removed) throws RemoteException, TrustedOriginNotFoundException,
				TrustedOriginDuplicateException, NetUtils.InvalidURLException {
		JoinPoint point = Factory.makeJP(ajc$tjp_283, this, this, new Object[] { updatedList, added, removed });
		try {
			updateTrustedOrigins_aroundBody567$advice(this, updatedList, added, removed, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public String getVerintScreenRecordingIdent(Long userId) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_284, this, this, userId);
		try {
			return (String) getVerintScreenRecordingIdent_aroundBody569$advice(this, userId, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setVerintScreenRecordingIdent(Long userId, String screenRecordingIdent) throws RemoteException, VerintDuplicateIdentifierException {
		JoinPoint point = Factory.makeJP(ajc$tjp_285, this, this, userId, screenRecordingIdent);
		try {
			setVerintScreenRecordingIdent_aroundBody571$advice(this, userId, screenRecordingIdent, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public boolean isVerintAgentLevelPackages() {
		JoinPoint point = Factory.makeJP(ajc$tjp_286, this, this);
		try {
			return Conversions.booleanValue(isVerintAgentLevelPackages_aroundBody573$advice(this, point,
					UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Map<Integer, Boolean> getVerintPackages(Long userId) throws RemoteException, VerintPackagesException {
		JoinPoint point = Factory.makeJP(ajc$tjp_287, this, this, userId);
		try {
			return (Map<Integer, Boolean>) getVerintPackages_aroundBody575$advice(this, userId, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Map<Integer, Boolean> getUserProfileVerintPackages(Long userProfileId) throws RemoteException, VerintPackagesException {
		JoinPoint point = Factory.makeJP(ajc$tjp_288, this, this, userProfileId);
		try {
			return (Map<Integer, Boolean>) getUserProfileVerintPackages_aroundBody577$advice(this, userProfileId,
					point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	protected void checkUserCanWriteIvrScript(Long scriptId) throws AccessDeniedException {
		checkUserCanWrite(EntityId.EntityType.IVR.withId(scriptId));
	}

	protected void checkUserCanReadFullIvrScript(Long scriptId) throws AccessDeniedException {
		checkUserCanRead(EntityId.EntityType.IVR.withId(scriptId));
	}

	protected void checkUserCanWrite(EntityId entityId) throws AccessDeniedException {
		checkUserHasPermission(Permission.WRITE, entityId);
	}

	protected void checkUserCanRead(EntityId entityId) throws AccessDeniedException {
		checkUserHasPermission(Permission.READ, entityId);
	}

	protected void checkUserHasPermission(Permission p, EntityId entityId) throws AccessDeniedException {
		ccs.getObjectOwnershipManager().checkPermission(p, userId, entityId);
	}

	protected void checkUserCanChangeOwnership(EntityId entityId) throws OwnershipException {
		try {
			checkUserCanWrite(entityId);
		} catch (AccessDeniedException ade) {
			log.debug("User '" + username + "'(" + userId + ") has not WRITE permission " +
					"to change ownership for " + entityId.getType().name() + " " + entityId.getId(), ade);
			throw OwnershipException.userDoesNotHavePermissionToChangeOwnership();
		}
	}

	protected boolean canUserReadFullIvrScript(Long scriptId) {
		return ccs.getObjectOwnershipManager().isPermissionGranted(Permission.READ, userId,
				EntityId.EntityType.IVR.withId(scriptId));
	}
	
	@Override
	public boolean canUseClearViewDashboard() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_289, this, this);
		try {
			return Conversions.booleanValue(canUseClearViewDashboard_aroundBody579$advice(this, point,
					UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}
	
	@Override
	public String getVisualizationUrl() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_290, this, this);
		try {
			return (String) getVisualizationUrl_aroundBody581$advice(this, point, UIClientLogger.aspectOf(), null,
					point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	// Join point descriptors used by the woven logging advice
	private static JoinPoint.StaticPart ajc$tjp_262;
	private static JoinPoint.StaticPart ajc$tjp_263;
	private static JoinPoint.StaticPart ajc$tjp_264;
	private static JoinPoint.StaticPart ajc$tjp_265;
	private static JoinPoint.StaticPart ajc$tjp_266;
	private static JoinPoint.StaticPart ajc$tjp_267;
	private static JoinPoint.StaticPart ajc$tjp_268;
	private static JoinPoint.StaticPart ajc$tjp_269;
	private static JoinPoint.StaticPart ajc$tjp_270;
	private static JoinPoint.StaticPart ajc$tjp_271;
	private static JoinPoint.StaticPart ajc$tjp_272;
	private static JoinPoint.StaticPart ajc$tjp_273;
	private static JoinPoint.StaticPart ajc$tjp_274;
	private static JoinPoint.StaticPart ajc$tjp_275;
	private static JoinPoint.StaticPart ajc$tjp_276;
	private static JoinPoint.StaticPart ajc$tjp_277;
	private static JoinPoint.StaticPart ajc$tjp_278;
	private static JoinPoint.StaticPart ajc$tjp_279;
	private static JoinPoint.StaticPart ajc$tjp_280;
	private static JoinPoint.StaticPart ajc$tjp_281;
	private static JoinPoint.StaticPart ajc$tjp_282;
	private static JoinPoint.StaticPart ajc$tjp_283;
	private static JoinPoint.StaticPart ajc$tjp_284;
	private static JoinPoint.StaticPart ajc$tjp_285;
	private static JoinPoint.StaticPart ajc$tjp_286;
	private static JoinPoint.StaticPart ajc$tjp_287;
	private static JoinPoint.StaticPart ajc$tjp_288;
	private static JoinPoint.StaticPart ajc$tjp_289;
	private static JoinPoint.StaticPart ajc$tjp_290;

}
