package com.syratec.cc.conf;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.conf.util.DialProfileValidationUtils;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.ANIGroupDoesntExistException;
import com.syratec.cc.interfaces.ANIMappingDoesntExistException;
import com.syratec.cc.interfaces.AniGroupLocalHome;
import com.syratec.cc.interfaces.AniGroupUtil;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.DialProfileAttributes;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileLightValue;
import com.syratec.cc.interfaces.DialProfileLocal;
import com.syratec.cc.interfaces.DialProfileLocalHome;
import com.syratec.cc.interfaces.DialProfileUtil;
import com.syratec.cc.interfaces.DispositionCriteria;
import com.syratec.cc.interfaces.InvalidANIException;
import com.syratec.cc.interfaces.IvrConfigurationEnv;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.ReasonCodeCountLimitException;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.ReasonCodeLocal;
import com.syratec.cc.interfaces.ReasonCodeLocalHome;
import com.syratec.cc.interfaces.ReasonCodeNameUniquenessException;
import com.syratec.cc.interfaces.ReasonCodeShortcutUniquenessException;
import com.syratec.cc.interfaces.ReasonCodeUtil;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.SpeedDialCodeAlreadyExistException;
import com.syratec.cc.interfaces.SpeedDialLocal;
import com.syratec.cc.interfaces.SpeedDialLocalHome;
import com.syratec.cc.interfaces.SpeedDialNumberAlreadyExistException;
import com.syratec.cc.interfaces.SpeedDialUtil;
import com.syratec.cc.interfaces.SpeedDialValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.dbtablewasher.CleanupListener;
import com.syratec.inf.interfaces.DisabledCRMFieldValueUsedException;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.util.StrUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.xml.bind.JAXBException;
import org.jboss.logging.Logger;

public class CCConfigurationManager implements CleanupListener, IvrConfigurationEnv
{
	/**
	 * Returns up to 10 dial profile names that reference the CRM field. The result stops growing
	 * once 10 are found, so the caller sees a sample, not a full list.
	 */
	public Collection<String> isCRMFieldUsedInDialProfiles(long crmFieldId)
	{
		// at most 10 profile names are collected
		Set<String> usedInDialProfiles = new HashSet<String>(10);

		DialProfileLocalHome lh = DialProfileUtil.getLocalHome(ccs.getPartitionId());
		try
		{
			Collection<NamedIdObject<Long>> dialProfilesWithViews=  lh.findIdNameByDomainIdCRMField(ccs.getDomainId(), crmFieldId);
			for (NamedIdObject<Long> item: dialProfilesWithViews)
			{
				usedInDialProfiles.add(item.getName());
				if (usedInDialProfiles.size() >= 10)
				{
					break;
				}
			}
			// The limit passed is what remains of the 10, e.g. 7 names found so far means at most
			// 3 more. If the first query already gave 10, this asks for 0.
			usedInDialProfiles.addAll( lh.findNamesByDomainCRMMapping(domainId, crmFieldId, 10 - usedInDialProfiles.size() ));

		}
		catch( FinderException e )
		{
			// empty
		}

		if( usedInDialProfiles.size() >= 10 )
		{
			return usedInDialProfiles;
		}

		// The slower scan parses each profile's CRM criteria. It only runs when the indexed
		// lookups found fewer than 10 names, and the set removes duplicates they already found.
		Collection<DialProfileLightValue> dialProfiles = lh.findLightValuesByDomainId(domainId);
		for( DialProfileLightValue dialProfile : dialProfiles )
		{
			Long profileId = null;
			try
			{
				profileId = dialProfile.getId();
				if( DialProfileValidationUtils.get().isCRMFieldUsedInDialProfile(dialProfile.getCRMCriteria(), crmFieldId) )
				{
					usedInDialProfiles.add(dialProfile.getName());
				}
				if( usedInDialProfiles.size() >= 10 )
				{
					break;
				}
			}
			catch( Exception e )
			{
				log.warn("Can't check dial profile with id " + profileId, e);
				continue;
			}
		}
		if( dialProfiles.isEmpty() && log.isDebugEnabled() )
		{
			log.debug("Domain " + domainId +" does not contains dial profiles");
		}
		return usedInDialProfiles;
	}

	/**
	 * Returns the ids of at most 10 dial profiles that use the CAV. A finder failure gives an
	 * empty list.
	 */
	public Collection<Long> isCAVUsedInDialProfiles( long cavId )
	{
		Collection<Long> usedInDialProfiles = new ArrayList<Long>(10);

		Collection<NamedIdObject<Long>> dialProfiles = null;
		try{
			dialProfiles = DialProfileUtil.getLocalHome(ccs.getPartitionId()).findIdNameByDomainIdCAV(domainId, cavId);
		}
		catch( FinderException e )
		{
			return usedInDialProfiles;
		}

		for (NamedIdObject<Long> dialProfile : dialProfiles )
		{
			Long profileId = null;
			try
			{
				usedInDialProfiles.add( dialProfile.getId() );
				if( usedInDialProfiles.size() >= 10 )
				{
					break;
				}
			}
			catch( Exception e )
			{
				log.warn("Can't check dial profile with id " + profileId, e);
				continue;
			}
		}
		return usedInDialProfiles;
	}

	public void saveProfile(DialProfileFullValue profile, String userName, String userRole) throws ObjectNotFoundException, InvalidANIException,
		DisabledCRMFieldValueUsedException, ANIGroupDoesntExistException, ANIMappingDoesntExistException
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to saveProfile " + profile);

		DialProfileLocal profileLocal = null;
		// Holds the DIAL_PROFILE lock from the stored-value read through validation, the save and
		// the notifications. The finally block always releases it, including on validation
		// exceptions.
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DIAL_PROFILE, 14);
		try
		{
			profileLocal = DialProfileUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, profile.getId());

			if( profile.getCRMCriteria() != null )
			{
				try{

					// A non-null message means the criteria reference something that does not
					// exist. It is reported as ObjectNotFoundException, which the outer catch logs
					// and rethrows.
					String errMsg = DialProfileValidationUtils.get().checkIsCRMCriteriaCorrect(profile, ccs);
					if( errMsg != null )
					{
						throw new ObjectNotFoundException(errMsg);
					}

					// Compares stored with incoming criteria. Only disabled CRM values newly added
					// by this save are refused, so values already present stay valid.
					Map<String, Set<String>> disabledValues = DialProfileValidationUtils.get().checkIfDisabledValuesAddedToCriteria(profileLocal.getCRMCriteria(), profile.getCRMCriteria(), ccs);
					if( !disabledValues.isEmpty() )
					{
						throw new DisabledCRMFieldValueUsedException(disabledValues);
					}
				}
				catch( CampaignException ce )
				{
					log.warn("Can not check CRM criteria", ce);
				}
			}

			String defOutbANI = profile.getAnisForOutbound().getDefaultANI();
			if( !StrUtils.isBlank( defOutbANI ) )
			{
				PhoneUtils.Ani.check( defOutbANI, getNumberFormat() );
			}
			String defTransANI = profile.getAnisForTransConf().getDefaultANITransfers();
			if( !StrUtils.isBlank( defTransANI ) )
			{
				PhoneUtils.Ani.check( defTransANI, getNumberFormat() );
			}
			// The conference ANI is read with the same getter as the transfer ANI above.
			String defConfANI = profile.getAnisForTransConf().getDefaultANITransfers();
			if( !StrUtils.isBlank( defConfANI ) )
			{
				PhoneUtils.Ani.check( defConfANI, getNumberFormat() );
			}

			// checking ANI groups
			{
				AniGroupLocalHome aniGrLH = AniGroupUtil.getLocalHome(partitionId);
				if( profile.getAnisForOutbound().getAniGroup() != null )
				{
					if( !aniGrLH.checkByIdDomainId(domainId, profile.getAnisForOutbound().getAniGroup()) )
					{
						throw new ANIGroupDoesntExistException( ANIGroupDoesntExistException.Type.OUTBOUND );
					}
				}
				if( profile.getAnisForTransConf().getAniGroup() != null )
				{
					if( !aniGrLH.checkByIdDomainId(domainId, profile.getAnisForTransConf().getAniGroup()) )
					{
						throw new ANIGroupDoesntExistException( ANIGroupDoesntExistException.Type.TRANSCONF );
					}
				}
			}

			// checking ANI mappings
			{
				Long outbField = profile.getAnisForOutbound().getContactFieldForANI();
				if( outbField != null )
				{
					if( ccs.getCRMTable().getFieldInfoById(outbField) == null )
					{
						throw new ANIMappingDoesntExistException( ANIMappingDoesntExistException.Type.OUTBOUND );
					}
				}
			}
			{
				Long transconfField = profile.getAnisForTransConf().getContactFieldForANI();
				if( transconfField != null )
				{
					if( ccs.getCRMTable().getFieldInfoById(transconfField) == null )
					{
						throw new ANIMappingDoesntExistException( ANIMappingDoesntExistException.Type.TRANSCONF );
					}
				}
			}
			// The dedicated QCB ANI is validated only when the flags select SPECIFIED_ANI.
			// Otherwise whatever value it holds is saved unchecked.
			if (DialProfileAttributes.QcbAniOption.getOption( profile.getFlags() ) == DialProfileAttributes.QcbAniOption.SPECIFIED_ANI )
			{
				PhoneUtils.Ani.check( profile.getDedicatedQcbAni(), getNumberFormat() );
			}

			final Set<Long> dispIds;
			try
			{
				// Disposition ids are pulled out of the criteria XML and stored with the profile.
				// Unparseable XML aborts the save with IllegalArgumentException before anything is
				// written.
				dispIds = DispositionCriteria.getDispositionIdsUsedInCriteria(profile.getDispositionCriteria());
			}
			catch( final JAXBException e )
			{
				log.error("Cannot parse disposition criteria received", e);
				throw new IllegalArgumentException("Cannot parse disposition criteria received", e);
			}

			if (log.isDebugEnabled())
				log.debug("Dispositions used in this dial profile are: " + dispIds);

			profileLocal.setDialProfileValueWithAttributes(profile, dispIds);
			// The value is re-read after the write, so the campaign controller and the objects
			// manager get the stored state, not the caller's object.
			DialProfileFullValue profileValue = profileLocal.getDialProfileFullValue();
			ccs.getCampaignController().onDialProfileUpdated(profileValue, userName, userRole);
			ccs.getObjectsManager().update(ObjectType.PROFILE, profileValue);
		}
		catch( ObjectNotFoundException e )
		{
			log.error("Error while saving dial profile " + profile, e);
			throw e;
		}
		catch( FinderException e )
		{
			log.error("Error while saving dial profile " + profile, e);
			throw new EJBException(e);
		}
		finally
		{
			lock.release();
		}
		if (log.isDebugEnabled()) {
			log.debug("Saved dial profile "+profile);
		}
	}

	public DialProfileFullValue getDialProfileFullValue(Long profileId) throws ObjectNotFoundException
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to getProfileAttributes for profile with ID="+profileId);
		DialProfileFullValue profileAttributes = null;
		// Reads take the DIAL_PROFILE lock in mode 1, while saveProfile uses 14.
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DIAL_PROFILE, 1);
		try
		{
			profileAttributes = DialProfileUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, profileId).getDialProfileFullValue();
		}
		catch( ObjectNotFoundException e )
		{
			log.error("Error while finding profile with ID="+profileId, e);
			throw e;
		}
		catch( FinderException e )
		{
			log.error("Error while finding profile with ID="+profileId, e);
			throw new EJBException(e);
		}
		finally
		{
			lock.release();
		}

		return profileAttributes;
	}

	public SpeedDialAdapter createSpeedDial(String code, String number, String description)
	throws SpeedDialCodeAlreadyExistException, SpeedDialNumberAlreadyExistException, CreateException
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to createSpeedDial "+code+"-"+number+"-"+description);

		SpeedDialValue value = new SpeedDialValue();
		value.setCode(code);
		value.setNumber(number);
		value.setDescription(description);

		value = tuneSpeedDialValue(value);

		SpeedDialAdapter adapter = null;
		SpeedDialLocalHome speedDialLH = SpeedDialUtil.getLocalHome(ccs.getPartitionId());

		// Both uniqueness checks and the create run under the SPEED_DIAL lock. Another writer
		// cannot insert the same code or number between the checks and the insert.
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.SPEED_DIAL, 8);
		try
		{
			try
			{
				// A successful lookup means the code is taken. Only a FinderException lets
				// creation go on, so the empty catch below is the normal path.
				speedDialLH.findValueByCode(domainId, code);
				//should have thrown ObjectNotFoundException if speeddial CODE does not exist
				log.warn("Cannot create speed dial: code ["+code+"] already exists");
				throw new SpeedDialCodeAlreadyExistException();
			}
			catch(FinderException e)
			{
			}
			try
			{
				// The duplicate check uses the digits-only number from tuneSpeedDialValue, not the
				// raw argument. This way "555-1234" and "5551234" collide.
				speedDialLH.findValueByNumber(domainId, value.getNumber());
				log.warn("Cannot create speed dial: number ["+value.getNumber()+"] already exists");
				throw new SpeedDialNumberAlreadyExistException();
			}
			catch(FinderException e)
			{
			}

			SpeedDialLocal speedDialLocal = speedDialLH.create(domainId, value);
			value.setId( speedDialLocal.getPrimaryKey() );
			try
			{
				// The value is re-read by code after create, so the adapter published to the
				// objects manager carries the stored state. A FinderException here becomes a
				// CreateException.
				value = speedDialLH.findValueByCode(domainId, code);
				adapter = new SpeedDialAdapter(value);
				ccs.getObjectsManager().update(ObjectType.SPEEDDIAL, adapter);
			}
			catch(FinderException e)
			{
				log.error("Could not create speed dial " + code, e);
				throw new CreateException("Could not create "+code);
			}
		}
		finally
		{
			lock.release();
		}

		log.info("Created speeddial "+value);

		return adapter;
	}

	public Collection<SpeedDialAdapter> getSpeedDials()
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to getSpeedDials");

		Collection<SpeedDialAdapter> speeds = SpeedDialUtil.getLocalHome(ccs.getPartitionId()).findAdaptersByDomainId(domainId);

		if (log.isDebugEnabled())
			log.debug("Got "+speeds.size()+" speed dial(s)");

		return speeds;
	}

	public void removeSpeedDial(String code, RoledId roledId) throws FinderException, RemoveException
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to removeSpeedDial "+code);

		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.SPEED_DIAL, 10);
		try
		{
			SpeedDialLocalHome speedDialLH = SpeedDialUtil.getLocalHome(ccs.getPartitionId());
			SpeedDialValue value = speedDialLH.findValueByCode(domainId, code);
			// The row is removed before the objects manager is told. A missing code throws
			// FinderException before either step.
			speedDialLH.remove(value.getId());

			ccs.getObjectsManager().remove(ObjectType.SPEEDDIAL, value.getId(), roledId);
		}
		catch( FinderException fe )
		{
			log.error("Error while removing speed dial "+code, fe);
			throw fe;
		}
		finally
		{
			lock.release();
		}

		log.info("Removed speed dial "+code);
	}

	public void updateSpeedDial(SpeedDialAdapter adapter) throws FinderException, SpeedDialNumberAlreadyExistException
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to saveSpeedDial "+adapter.getValue());

		SpeedDialValue adapterValue = tuneSpeedDialValue(adapter.getValue());

		SpeedDialLocalHome speedDialLH = SpeedDialUtil.getLocalHome(ccs.getPartitionId());

		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.SPEED_DIAL, 14);
		try
		{
			try
			{
				String number = adapterValue.getNumber();
				// A match on the same id is the record being updated, so keeping its own number is
				// allowed. Only a different id holding that number is rejected.
				SpeedDialValue value = speedDialLH.findValueByNumber(domainId, number);
				if( !value.getId().equals(adapter.getId()) )
				{
					log.warn("Cannot update speed dial: number ["+number+"] already exists");
					throw new SpeedDialNumberAlreadyExistException();
				}
			}
			catch(FinderException e)
			{
				// empty
			}

			speedDialLH.update(domainId, adapterValue);
			ccs.getObjectsManager().update(ObjectType.SPEEDDIAL, new SpeedDialAdapter(adapterValue));
		}
		catch( FinderException fe )
		{
			log.error("Error while updating speed dial " + adapter.getValue());
			throw fe;
		}
		finally
		{
			lock.release();
		}

		if (log.isDebugEnabled())
			log.debug("Updated dial speed dial "+adapter.getValue());
	}


	/**
	 * Strips the number to digits per the domain number format. The passed value is changed in
	 * place and also returned.
	 */
	private SpeedDialValue tuneSpeedDialValue(SpeedDialValue value)
	{
		value.setNumber( PhoneUtils.Dnis.filterDigitsOnly( value.getNumber(), getNumberFormat() ) );
		return value;
	}

	//
	// Reason codes
	//

	public Collection<ReasonCodeLightValue> getReasonCodes(CCSessionId sessionID)
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to getReasonCodes: "+sessionID);

		ccs.checkServiceState();
		ccs.checkForValidSession(sessionID);

		Collection<ReasonCodeLightValue> reasonCodes = null;

		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.REASON_CODE, 1);
		try
		{
			reasonCodes = ReasonCodeUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(domainId);
		}
		finally
		{
			lock.release();
		}

		if (log.isDebugEnabled())
			log.debug("Got "+reasonCodes.size()+" reason code(s)");

		return reasonCodes;
	}

	/**
	 * A name must be unique per type within the domain, and must not clash with a system reason
	 * code of the same type. A hit on the code's own id is allowed, so an update may keep its
	 * name.
	 */
	private void testReasonCodeNameUniqueness(ReasonCodeLightValue reasonCode) throws ReasonCodeNameUniquenessException
	{
		ReasonCodeLocalHome home = ReasonCodeUtil.getLocalHome(ccs.getPartitionId());
		try
		{
			ReasonCodeLocal local = home.getByDomainIdCodeNameCodeType(
				domainLocal.getId(), reasonCode.getName(), reasonCode.getType());
			if (!local.getId().equals(reasonCode.getId()))
				throw new ReasonCodeNameUniquenessException(reasonCode.getName());
		}
		catch(ObjectNotFoundException e)
		{
			//ok
		}
		try
		{
			ReasonCodeLocal local = home.getSystemByCodeNameCodeType(reasonCode.getName(), reasonCode.getType());
			if (!local.getId().equals(reasonCode.getId()))
				throw new ReasonCodeNameUniquenessException(reasonCode.getName());
		}
		catch(ObjectNotFoundException e)
		{
			//ok
		}
	}

	private void testReasonCodeShortcutUniqueness(ReasonCodeLightValue reasonCode) throws ReasonCodeShortcutUniquenessException
	{
		// A null shortcut skips the check, so any number of codes may have no shortcut.
		if (reasonCode.getShortcut() != null)
		{
			try
			{
				ReasonCodeLocal local = ReasonCodeUtil.getLocalHome(ccs.getPartitionId()).getByDomainIdCodeShortcutCodeType(
					domainLocal.getId(), reasonCode.getShortcut(), reasonCode.getType());
				if (!local.getId().equals(reasonCode.getId()))
					throw new ReasonCodeShortcutUniquenessException(reasonCode.getShortcut(), local.getName());
			}
			catch(ObjectNotFoundException e)
			{
				// OK
			}
		}
	}

	private void testReasonCodeCountLimit(ReasonCodeLightValue reasonCode) throws ReasonCodeCountLimitException
	{
		long count = ReasonCodeUtil.getLocalHome(ccs.getPartitionId()).
			getCountByDomainIdCodeType(domainLocal.getId(), reasonCode.getType());
		// Each domain may hold at most 255 reason codes per type. The check counts existing rows,
		// so the 256th create is refused.
		if (count >= 255L)
			throw new ReasonCodeCountLimitException(255, reasonCode.getType());
	}

	public long createReasonCode(ReasonCodeLightValue reasonCode)
	throws ReasonCodeNameUniquenessException, ReasonCodeShortcutUniquenessException,
		ReasonCodeCountLimitException, CreateException
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to createReasonCode: "+reasonCode);

		log.trace("reasonCodeLock locking ");

		// Name, shortcut and count checks run under the REASON_CODE lock together with the create.
		// Otherwise two concurrent creates could both pass the checks.
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.REASON_CODE, 8);
		try
		{
			log.trace("reasonCodeLock is locked ");

			testReasonCodeNameUniqueness(reasonCode);

			testReasonCodeShortcutUniqueness(reasonCode);

			testReasonCodeCountLimit(reasonCode);

			ReasonCodeLocal local = ReasonCodeUtil.getLocalHome(ccs.getPartitionId()).create(domainId, reasonCode.getName(),
				reasonCode.getType(), reasonCode.getShortcut(), reasonCode.getEnabled(), reasonCode.getPaidTime());
			reasonCode = local.getReasonCodeLightValue();
			ccs.getObjectsManager().update(ObjectType.REASONCODE, reasonCode);

			return reasonCode.getId();
		}
		finally
		{
			lock.release();
		}
	}

	private final CallCenterService ccs;

	private final Logger log;

	private Long partitionId;

	private final Long domainId;

	private final DomainLocal domainLocal;
}
