package com.syratec.cc.spi;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.conf.interfaces.OutboundCallsConfig;
import com.syratec.cc.interfaces.ANIGroupDoesntExistException;
import com.syratec.cc.interfaces.ANIGroupExistException;
import com.syratec.cc.interfaces.ANIGroupValue;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CantCreateANIGroupException;
import com.syratec.cc.interfaces.CustomResourceValue;
import com.syratec.cc.interfaces.DomainAniGroupSettings;
import com.syratec.cc.interfaces.FederationIdAlreadyExistsException;
import com.syratec.cc.interfaces.GracefulAgentStateTransitionSettings;
import com.syratec.cc.interfaces.GracefulAgentStateTransitionTimeoutOutOfRangeException;
import com.syratec.cc.interfaces.InvalidANIException;
import com.syratec.cc.interfaces.InvalidANIGroupException;
import com.syratec.cc.interfaces.InvalidAreaCodeException;
import com.syratec.cc.interfaces.LocalANIValue;
import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.TooManyAniGroupsException;
import com.syratec.cc.interfaces.TooManyAnisInAGroupException;
import com.syratec.cc.interfaces.UnifiedCommunicationSettings;
import com.syratec.cc.interfaces.UnknownResourceTypeException;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.RemovingAniGroupIsInCustomerSettingsException;
import com.syratec.inf.interfaces.SAMLConfig;
import com.syratec.inf.interfaces.SAMLConfigIncorrectException;
import com.syratec.inf.interfaces.UploadFile;
import java.io.FileNotFoundException;
import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {

	// Join point descriptors for the logged methods below
	private static JoinPoint.StaticPart ajc$tjp_231;
	private static JoinPoint.StaticPart ajc$tjp_232;
	private static JoinPoint.StaticPart ajc$tjp_233;
	private static JoinPoint.StaticPart ajc$tjp_234;
	private static JoinPoint.StaticPart ajc$tjp_235;
	private static JoinPoint.StaticPart ajc$tjp_236;
	private static JoinPoint.StaticPart ajc$tjp_237;
	private static JoinPoint.StaticPart ajc$tjp_238;
	private static JoinPoint.StaticPart ajc$tjp_239;
	private static JoinPoint.StaticPart ajc$tjp_240;
	private static JoinPoint.StaticPart ajc$tjp_241;
	private static JoinPoint.StaticPart ajc$tjp_242;
	private static JoinPoint.StaticPart ajc$tjp_243;
	private static JoinPoint.StaticPart ajc$tjp_244;
	private static JoinPoint.StaticPart ajc$tjp_245;
	private static JoinPoint.StaticPart ajc$tjp_246;
	private static JoinPoint.StaticPart ajc$tjp_247;
	private static JoinPoint.StaticPart ajc$tjp_248;
	private static JoinPoint.StaticPart ajc$tjp_249;
	private static JoinPoint.StaticPart ajc$tjp_250;
	private static JoinPoint.StaticPart ajc$tjp_251;
	private static JoinPoint.StaticPart ajc$tjp_252;
	private static JoinPoint.StaticPart ajc$tjp_253;
	private static JoinPoint.StaticPart ajc$tjp_254;
	private static JoinPoint.StaticPart ajc$tjp_255;
	private static JoinPoint.StaticPart ajc$tjp_256;
	private static JoinPoint.StaticPart ajc$tjp_257;
	private static JoinPoint.StaticPart ajc$tjp_258;
	private static JoinPoint.StaticPart ajc$tjp_259;
	private static JoinPoint.StaticPart ajc$tjp_260;
	private static JoinPoint.StaticPart ajc$tjp_261;

	/** Get all ANI groups for domain.
	 * @return Collection<ANIGroupValue>
	 * @throws RemoteException
	 */
	@Override
	public Collection<ANIGroupValue> getANIGroups() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_231, this, this);
		try {
			return (Collection) getANIGroups_aroundBody463$advice(this, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getANIGroups

	/** Get associations for given group.
	 * @param aniGroupId identifier of group
	 * @return Collection<LocalANIValue>
	 * @throws RemoteException
	 */
	@Override
	public Collection<LocalANIValue> getANIAssociations(Long aniGroupId) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_232, this, this, aniGroupId);
		try {
			return (Collection) getANIAssociations_aroundBody465$advice(this, aniGroupId, point, UIClientLogger.aspectOf(), null,
					point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getANIAssociations

	/** Create new ANI group.
	 * @param aniGroupIn group parameters
	 * @return ANIGroupValue for newly created group
	 * @throws RemoteException
	 * @throws ANIGroupExistException
	 * @throws CantCreateANIGroupException
	 * @throws InvalidANIException
	 * @throws InvalidANIGroupException
	 * @throws TooManyAniGroupsException
	 * @throws TooManyAnisInAGroupException
	 * @throws InvalidAreaCodeException
	 */
	@Override
	public ANIGroupValue createANIGroup(ANIGroupValue aniGroupIn) throws
			RemoteException,
			ANIGroupExistException,
			CantCreateANIGroupException,
			InvalidANIException,
			InvalidANIGroupException,
			TooManyAniGroupsException,
			TooManyAnisInAGroupException,
			InvalidAreaCodeException {
		JoinPoint point = Factory.makeJP(ajc$tjp_233, this, this, aniGroupIn);
		try {
			return (ANIGroupValue) createANIGroup_aroundBody467$advice(this, aniGroupIn, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // createANIGroup

	/** Set ANI group parameters.
	 * @param aniGroupIn group parameters to be set
	 * @throws RemoteException
	 * @throws ANIGroupDoesntExistException
	 * @throws InvalidANIException
	 * @throws InvalidANIGroupException
	 * @throws TooManyAnisInAGroupException
	 * @throws InvalidAreaCodeException
	 */
	@Override
	public void setANIGroup(ANIGroupValue aniGroupIn) throws
			RemoteException,
			ANIGroupDoesntExistException,
			InvalidANIException,
			InvalidANIGroupException,
			TooManyAnisInAGroupException,
			InvalidAreaCodeException {
		JoinPoint point = Factory.makeJP(ajc$tjp_234, this, this, aniGroupIn);
		try {
			setANIGroup_aroundBody469$advice(this, aniGroupIn, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // setANIGroup

	/** Remove ANI group data.
	 * @param aniGroupId to be removed
	 * @throws RemoteException
	 * @throws RemovingObjectIsInUseException
	 * @throws RemovingAniGroupIsInCustomerSettingsException
	 */
	@Override
	public void removeANIGroup(Long aniGroupId) throws RemoteException, RemovingObjectIsInUseException, RemovingAniGroupIsInCustomerSettingsException
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_235, this, this, aniGroupId);
		try {
			removeANIGroup_aroundBody471$advice(this, aniGroupId, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // removeANIGroup

	/** Get domain ANI group settings.
	 * @return current DomainAniGroupSettings
	 * @throws RemoteException
	 */
	@Override
	public DomainAniGroupSettings getDomainAniGroupSettings() throws RemoteException
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_236, this, this);
		try {
			return (DomainAniGroupSettings) getDomainAniGroupSettings_aroundBody473$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getDomainAniGroupSettings

	/** Set domain ANI group settings.
	 * @param domainAniGroupSettings to be set
	 * @throws RemoteException
	 */
	@Override
	public void setDomainAniGroupSettings( DomainAniGroupSettings domainAniGroupSettings ) throws RemoteException
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_237, this, this, domainAniGroupSettings);
		try {
			setDomainAniGroupSettings_aroundBody475$advice(this, domainAniGroupSettings, point, UIClientLogger.aspectOf(), null,
					point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // setDomainAniGroupSettings

	/** Get domain specific parameters related to outbound calls.
	 * @return OutboundCallsConfig
	 * @throws RemoteException
	 */
	@Override
	public OutboundCallsConfig getOutboundCallsConfig() throws RemoteException
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_238, this, this);
		try {
			return (OutboundCallsConfig) getOutboundCallsConfig_aroundBody477$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getOutboundCallsConfig

	/** Create a new resource
	 * @param streamInfo resource to be created
	 * @return CustomResourceValue of the created resource
	 * @throws RemoteException
	 * @throws CreateException
	 */
	@Override
	public CustomResourceValue createCustomResource(CustomResourceValue streamInfo) throws RemoteException, CreateException {
		JoinPoint point = Factory.makeJP(ajc$tjp_239, this, this, streamInfo);
		try {
			return (CustomResourceValue) createCustomResource_aroundBody479$advice(this, streamInfo, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // createCustomResource

	/**
	 * Upload resource file.
	 *
	 * @param  customResourceValue Custom Resource Value
	 * @param  create create flag
	 * @return UploadFile associated with the uploaded file
	 * @throws UnknownResourceTypeException
	 */
	@Override
	public UploadFile uploadCustomResource(CustomResourceValue customResourceValue, boolean create)
			throws UnknownResourceTypeException {
		JoinPoint point = Factory.makeJP(ajc$tjp_240, this, this, customResourceValue, Conversions.booleanObject(create));
		try {
			return (UploadFile) uploadCustomResource_aroundBody481$advice(this, customResourceValue, create, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // uploadCustomResource

	/** Remove resource
	 * @param resourceName name of the resource to be removed
	 * @throws RemoveException
	 */
	@Override
	public void removeCustomResource(String resourceName) throws RemoveException {
		JoinPoint point = Factory.makeJP(ajc$tjp_241, this, this, resourceName);
		try {
			removeCustomResource_aroundBody483$advice(this, resourceName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // removeCustomResource

	/** Remove resource
	 * @param resourceId id of the resource to be removed
	 * @throws RemoveException
	 * @throws FinderException
	 */
	@Override
	public void removeCustomResourceById(Long resourceId, boolean isIgnoreNotFoundException)
			throws FinderException, RemoveException {
		JoinPoint point = Factory.makeJP(ajc$tjp_242, this, this, resourceId, Conversions.booleanObject(isIgnoreNotFoundException));
		try {
			removeCustomResourceById_aroundBody485$advice(this, resourceId, isIgnoreNotFoundException, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // removeCustomResourceById

	/** Get resource.
	 * @param customResourceValue - information about resource
	 * @return RemoteBlockFile associated with requested resource
	 * @throws FinderException
	 * @throws RemoteException
	 * @throws java.io.FileNotFoundException
	 * @throws UnknownResourceTypeException
	 */
	@Override
	public RemoteBlockFile getCustomResource(CustomResourceValue customResourceValue)
			throws FinderException, FileNotFoundException, RemoteException, UnknownResourceTypeException {
		JoinPoint point = Factory.makeJP(ajc$tjp_243, this, this, customResourceValue);
		try {
			return (RemoteBlockFile) getCustomResource_aroundBody487$advice(this, customResourceValue, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getCustomResource

	/** Get information about resource
	 * @param resourceName - name of resource
	 * @return CustomResourceValue object associated with requested resource
	 * @throws FinderException
	 * @throws RemoteException
	 */
	@Override
	public CustomResourceValue getCustomResourceValue(String resourceName) throws FinderException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_244, this, this, resourceName);
		try {
			return (CustomResourceValue) getCustomResourceValue_aroundBody489$advice(this, resourceName, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getCustomResourceValue

	/** Get information about resource
	 * @param resourceId - id of the resource
	 * @return CustomResourceValue object associated with requested resource
	 * @throws FinderException
	 * @throws RemoteException
	 */
	@Override
	public CustomResourceValue getCustomResourceValueById(Long resourceId) throws FinderException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_245, this, this, resourceId);
		try {
			return (CustomResourceValue) getCustomResourceValueById_aroundBody491$advice(this, resourceId, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getCustomResourceValueById

	/** Rename resource
	 * @param resourceId - id of the resource
	 * @param name - new name of the resource
	 * @throws FinderException
	 * @throws RemoteException
	 */
	@Override
	public void updateCustomResourceName(Long resourceId, String name) throws FinderException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_246, this, this, resourceId, name);
		try {
			updateCustomResourceName_aroundBody493$advice(this, resourceId, name, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // updateCustomResourceName

	@Override
	public String getVivrURL(Long campaignId) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_247, this, this, campaignId);
		try {
			return (String) getVivrURL_aroundBody495$advice(this, campaignId, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getVivrURL

	/**
	 * Method to get SAML Configuration
	 * @return collection of SAMLConfig
	 * @throws RemoteException
	 * @throws FinderException
	 */
	@Override
	public Collection<SAMLConfig> getDomainSAMLConfiguration() throws FinderException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_248, this, this);
		try {
			return (Collection) getDomainSAMLConfiguration_aroundBody497$advice(this, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Method to set SAML configuration
	 * @param collection
	 * @throws FinderException
	 * @throws RemoteException
	 * @throws SAMLConfigIncorrectException
	 * @throws RemoveException
	 * @throws CreateException
	 */
	@Override
	public void setDomainSAMLConfiguration(Collection<SAMLConfig> collection)
			throws FinderException, RemoteException, SAMLConfigIncorrectException, RemoveException, CreateException {
		JoinPoint point = Factory.makeJP(ajc$tjp_249, this, this, collection);
		try {
			setDomainSAMLConfiguration_aroundBody499$advice(this, collection, point, UIClientLogger.aspectOf(), null,
					point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Method to get the SAML federation ID of a user
	 * @param userId
	 * @return Federation ID for SAML
	 * @throws RemoteException
	 * @throws FinderException
	 */
	@Override
	public String getUserSAMLFederationId(Long userId) throws RemoteException, FinderException {
		JoinPoint point = Factory.makeJP(ajc$tjp_250, this, this, userId);
		try {
			return (String) getUserSAMLFederationId_aroundBody501$advice(this, userId, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * @param userId
	 * @param strSAMLFederationId
	 * @return boolean
	 * @throws RemoteException
	 * @throws FinderException
	 * @throws PhoenixDomainConfigException
	 * @throws FederationIdAlreadyExistsException
	 */
	@Override
	public boolean setUserSAMLFederationId(Long userId, String strSAMLFederationId)
			throws RemoteException, FinderException, FederationIdAlreadyExistsException, PhoenixDomainConfigException {
		JoinPoint point = Factory.makeJP(ajc$tjp_251, this, this, userId, strSAMLFederationId);
		try {
			return Conversions.booleanValue(setUserSAMLFederationId_aroundBody503$advice(this, userId, strSAMLFederationId, point,
					UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public long getSoftphoneDefaultFlags() {
		JoinPoint point = Factory.makeJP(ajc$tjp_252, this, this);
		try {
			return Conversions.longValue(getSoftphoneDefaultFlags_aroundBody505$advice(this, point,
					UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setSoftphoneDefaultFlags(long flags) {
		JoinPoint point = Factory.makeJP(ajc$tjp_253, this, this, Conversions.longObject(flags));
		try {
			setSoftphoneDefaultFlags_aroundBody507$advice(this, flags, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // setSoftphoneDefaultFlags

	@Override
	public GracefulAgentStateTransitionSettings getGracefulAgentStateTransitionSettings() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_254, this, this);
		try {
			return (GracefulAgentStateTransitionSettings) getGracefulAgentStateTransitionSettings_aroundBody509$advice(this,
					point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setGracefulAgentStateTransitionSettings(GracefulAgentStateTransitionSettings config)
			throws GracefulAgentStateTransitionTimeoutOutOfRangeException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_255, this, this, config);
		try {
			setGracefulAgentStateTransitionSettings_aroundBody511$advice(this, config, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritizationSettings() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_256, this, this);
		try {
			return (OutboundCampaignPrioritizationSettings) getOutboundCampaignPrioritizationSettings_aroundBody513$advice(this,
					point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setOutboundCampaignPrioritizationSettings(OutboundCampaignPrioritizationSettings prioritizationSettings)
			throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_257, this, this, prioritizationSettings);
		try {
			setOutboundCampaignPrioritizationSettings_aroundBody515$advice(this, prioritizationSettings, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns the remote stub as the serialization replacement.
	 * @exception ObjectStreamException
	 * @return Object
	 */
	private Object writeReplace() throws ObjectStreamException {
		return getRemoteStub();
	} // writeReplace

	@Override
	public Long getLocaleId() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_258, this, this);
		try {
			return (Long) getLocaleId_aroundBody517$advice(this, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setLocaleId( final Long localeId ) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_259, this, this, localeId);
		try {
			setLocaleId_aroundBody519$advice(this, localeId, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Set<LocaleValue> getDomainLocales() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_260, this, this);
		try {
			return (Set) getDomainLocales_aroundBody521$advice(this, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public UnifiedCommunicationSettings getUnifiedCommunicationSettings() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_261, this, this);
		try {
			return (UnifiedCommunicationSettings) getUnifiedCommunicationSettings_aroundBody523$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}


}
