/*
 * Manages the call dispositions of one partition. It creates, validates, saves and removes them
 * through the disposition home, and keeps an in-memory cache of DispositionInfoImpl entries. The
 * cache is seeded with the system dispositions at construction and filled on demand by lookups.
 * Ids pass through a SystemIdConvertor: values are switched to database ids before they are
 * written or looked up, and back before they are returned. A second, lazily filled map records
 * whether each disposition id belongs to a campaign, and conversion uses it to strip campaign
 * disposition links from CAV values. The cache is guarded by the instance monitor and the campaign
 * map by its own monitor.
 */
package com.syratec.cc.conf;

import com.syratec.cc.interfaces.AnsMachineTimeoutIsInvalidException;
import com.syratec.cc.interfaces.BothIVRAndPromptAreSpecifiedInDispoException;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVLocalHome;
import com.syratec.cc.interfaces.CAVUtil;
import com.syratec.cc.interfaces.DispositionAlreadyExistsException;
import com.syratec.cc.interfaces.DispositionCCFFullValue;
import com.syratec.cc.interfaces.DispositionInfo;
import com.syratec.cc.interfaces.DispositionInfoImpl;
import com.syratec.cc.interfaces.DispositionManager;
import com.syratec.cc.interfaces.IVRScriptNotFoundException;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.IvrScriptLocalHome;
import com.syratec.cc.interfaces.IvrScriptUtil;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDDispositionLocal;
import com.syratec.cc.interfaces.PDDispositionLocalHome;
import com.syratec.cc.interfaces.PDDispositionUtil;
import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.cc.interfaces.PDEmailValue;
import com.syratec.cc.interfaces.PromptLightValue;
import com.syratec.cc.interfaces.PromptLocalHome;
import com.syratec.cc.interfaces.PromptNotFoundException;
import com.syratec.cc.interfaces.PromptUtil;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.ScriptException;
import com.syratec.util.DiffCollection;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

public class DispositionManagerImpl implements DispositionManager {

	private CallCenterService ccs = null;
	private final Logger log;

	/**
	 * Keyed by DispositionInfoImpl.getId() as stored by updateCacheAsync; every read and write
	 * happens while holding this instance's monitor.
	 */
	private final HashMap<Long, DispositionInfoImpl> cache =
		new HashMap<Long, DispositionInfoImpl>();
	/**
	 * Besides converting ids, it learns the system disposition names registered during the
	 * constructor's fill, which isSystemDispositionName checks.
	 */
	private final SystemIdConvertor systemIdConvertor = new SystemIdConvertor();
	private final Long partitionId;
	private final PDDispositionLocalHome dispLH;
	private final CAVLocalHome cavLH;
	private final PromptLocalHome promptLH;
	private final IvrScriptLocalHome ivrScriptLH;

	/**
	 * Loads disposition info from database and puts it into the cache. If the
	 * disposition is not defined in the database info = null will be returned.
	 * 
	 * @param id
	 *            disposition id to get info
	 * @return disposition info if disposition found
	 */
	private DispositionInfoImpl getDispositionByIdAsync(Long id) {
		PDDispositionLocal pddl = null;
		// The finder receives the converted database id, and that converted value is what the
		// debug message shows.
		id = systemToDBId(id);
		try {
			pddl = dispLH.findById(partitionId, id);
		} catch (Exception e) {
			// Any lookup failure, not only a missing row, yields null, which
			// getDispositionInfoImpl passes straight to its caller.
			log.debug("Disposition info could not be found: dispoId=" + id, e);
			return null;
		}

		// A found disposition is also stored in the cache unless canUse rejects its id.
		return updateCacheAsync(pddl.getPDDispositionFullValue());
	}

	DispositionManagerImpl(CallCenterService ccs) {
		this(ccs, PDDispositionUtil.getLocalHome(ccs.getPartitionId()),	CAVUtil.getLocalHome(ccs.getPartitionId()),
				PromptUtil.getLocalHome(ccs.getPartitionId()),
				IvrScriptUtil.getLocalHome(ccs.getPartitionId()));
	}

	DispositionManagerImpl(CallCenterService ccs, PDDispositionLocalHome dispLH,
		CAVLocalHome cavLH, PromptLocalHome promptLH, IvrScriptLocalHome ivrScriptLH) {
		this.ccs = ccs;
		this.partitionId = ccs.getPartitionId();
		this.dispLH = dispLH;
		this.cavLH = cavLH;
		this.promptLH = promptLH;
		this.ivrScriptLH = ivrScriptLH;

		this.log = ccs.getLogger();
		// The logger is set first because a failing query here is logged rather than thrown, which
		// leaves the cache without system dispositions.
		fillCacheWithSystemDispositionsAsync();
	}

	@Override
	public DispositionInfo getDispositionInfo(Long dispositionId) {
		return getDispositionInfo(null, dispositionId);
	}

	public DispositionInfo getDispositionInfo(Long campaignId, Long dispositionId) {
		return getDispositionInfoImpl(campaignId, dispositionId);
	}

	// START ConvertFilterableSystemObject
	// ================= CONVERT SYSTEM OBJECT ======================
	public boolean systemToDBId(Object object) {
		return systemIdConvertor.systemToDBId(object);
	}
	
	public boolean dbIdToSystem(Object object) {
		boolean res = false;
		if (object instanceof CAVFullValue) {
			// CAV values lose their links to campaign dispositions before ids are converted.
			res = removeCampaignDispositionCCFs((CAVFullValue)object);
		} else if (object instanceof Collection<?>) {
			for (Object item : (Collection<?>)object)
				if (item instanceof CAVFullValue)
					res = removeCampaignDispositionCCFs((CAVFullValue)item) || res;
		}
		// The convertor is likewise evaluated first, so it always runs; the result is true if
		// either step changed something.
		return systemIdConvertor.dbIdToSystem(object) || res;
	}
	
	private final HashMap<Long, Boolean> dispositionIdTypeMap = new HashMap<Long, Boolean>();
	public boolean isCampaignDisposition(Long dispId) {
		// Zero and negative ids are reported as non-campaign without any lookup.
		if (dispId <= 0)
			return false;
		synchronized (dispositionIdTypeMap) {
			// The bulk fill runs only while the map is empty; failures are ignored, so an empty
			// map makes the next call try again.
			if (dispositionIdTypeMap.size() == 0)
				try {
					log.debug("isCampaignDisposition(" + dispId + ") goint to fill dispositionIdTypeMap");
					dispLH.dispositionIdTypeMap(partitionId, dispositionIdTypeMap);
					log.debug("isCampaignDisposition(" + dispId + ") dispositionIdTypeMap filled.");
				} catch (Exception e) { }
			Boolean res = dispositionIdTypeMap.get(dispId);
			if (res != null)
				return res;
		}
		// Ids missing from the map are looked up one at a time outside the lock; the answer is
		// remembered, but a failed lookup returns false without being stored.
		try {
			PDDispositionLocal pddl = dispLH.findByIdOnly(partitionId, dispId);
			boolean res;
			synchronized (dispositionIdTypeMap) {
				// A disposition attached to a campaign counts as a campaign disposition.
				res = pddl.getPDCampaign() != null;
				dispositionIdTypeMap.put(dispId, res);
			}
			return res;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean removeCampaignDispositionCCFs(CAVFullValue v) {
		final List<DispositionCCFFullValue> removed = new ArrayList<DispositionCCFFullValue>();
		v.getDispositionCCFs().patchAllIncludingDeleted(new DiffCollection.Patch<DispositionCCFFullValue>() {
			public DispositionCCFFullValue patch(DispositionCCFFullValue item) {
				if (isCampaignDisposition(item.getDispositionId())) {
					removed.add(item);
					return null; // deletes element
				} else
					return item;
			}
		});
		// True when at least one link was removed from the CAV.
		return removed.size() > 0;
	}
	
	public Long systemToDBId(Long dispositionId) {
		return systemIdConvertor.systemToDBId(dispositionId);
	}

	public Long dbIdToSystem(Long dispositionId) {
		return systemIdConvertor.dbIdToSystem(dispositionId);
	}

	public SystemIdConvertor getSystemIdConvertor() {
		return systemIdConvertor;
	}
	// ============ END CONVERT SYSTEM OBJECT ======================
	// END ConvertFilterableSystemObject

	public DispositionInfoImpl getDispositionInfoImpl(Long campaignId, Long dispositionId) {

			// With a positive campaign id, that campaign's dispositions in the objects cache are
			// searched first by system result; a match returns a fresh info that is never put into
			// the cache.
			if (campaignId != null && campaignId > 0 && dispositionId != null) {
			PDCampaignValue campaign = ccs.getObjectsManager()
					.getCache().getCampaigns().findById(campaignId);
			if (campaign != null) {
				for (PDDispositionFullValue disposition : campaign.getPDDispositions()) {
					if (disposition.getSystemResult() == dispositionId) {
						return new DispositionInfoImpl(disposition);
					}
				}
			}
		}
		DispositionInfoImpl di;
		// Lookup and load share one lock, so callers never load in parallel; the cache is read
		// with the system form of the id, and a miss loads it after conversion to a database id.
		synchronized (this) {
			di = cache.get(dbIdToSystem(dispositionId));
			if (di == null) {
				di = getDispositionByIdAsync(dispositionId);
			}
		}
		return di;
	}

	public Collection<PDDispositionFullValue> getDispositionsFullValue() {
		Collection<PDDispositionFullValue> res = dispLH.findFullValuesByPartitionId(partitionId);
		dbIdToSystem(res);
		return res;
	}

	/**
	 * Built only from cached entries, so it reflects the system dispositions loaded at
	 * construction plus any later cache updates.
	 */
	public synchronized Collection<PDDispositionFullValue> getSystemDispositionsFullValue() {
		Collection<PDDispositionFullValue> fullValues = new ArrayList<PDDispositionFullValue>();
		for (DispositionInfoImpl di : cache.values()) {
			if (di.isSystem()) {
				fullValues.add(di.getPDDispositionFullValue());
			}
		}
		return fullValues;
	}

	private synchronized boolean isSystemDispositionName(String name) {
		return systemIdConvertor.isSystemDispositionName(name);
	}

	// dispositions -11 and -13 are never put into the cache
	private boolean canUse(long dispositionId) {
		return dispositionId != -11 && dispositionId != -13;
	}

	/**
	 * Method fills cache with disposition values found in database and returns
	 * lower system id
	 * 
	 * @return system id of the last system disposition
	 */
	private long fillCacheWithSystemDispositionsAsync() {
		// Keeps the smallest system result seen, starting from 1: results -1, -5 and -3 give -5,
		// and an empty or failed query gives 1.
		long lastSystemDispositonId = 1;
		try {
			Collection<PDDispositionFullValue> systemDispositions = dispLH
					.findSystemCallResultsValuesByPartitionId(partitionId);
			for (PDDispositionFullValue systemDispositionValue : systemDispositions) {
				updateCacheAsync(systemDispositionValue);
				if (lastSystemDispositonId > systemDispositionValue.getSystemResult()) {
					lastSystemDispositonId = systemDispositionValue
							.getSystemResult();
				}
				// Registering each system disposition lets the convertor map its ids and recognize
				// its name.
				systemIdConvertor.addSystemDisposition(systemDispositionValue);
			}
		} catch (Exception e) {
			log.error("System dispositions not found.", e);
		}
		return lastSystemDispositonId;
	}

	public PDDispositionFullValue createDisposition(String dispositionName)
			throws FinderException, CreateException {
		PDDispositionFullValue disposition = null;
		disposition = new PDDispositionFullValue();
		disposition.setName(dispositionName);
		try {
			// A successful find means the name is taken; only ObjectNotFoundException is
			// swallowed, so other finder errors propagate.
			dispLH.findByName(partitionId, dispositionName);
			log.warn("Cannot create " + dispositionName
					+ ", disposition already exists");
			throw new CreateException(dispositionName
					+ " already exists in domain " + ccs.getDomainName());
		} catch (ObjectNotFoundException e) {
		}
		PDDispositionLocal dispLocal = dispLH.createCustomDispostion(
			partitionId, disposition);
		// Id and system result come from the created entity, because the value object was built
		// without them.
		disposition.setId(dispLocal.getPrimaryKey());
		disposition.setSystemResult(dispLocal.getSystemResult());
		// Each CAV of the domain flagged to apply to all dispositions gets a link; only when there
		// is at least one is the value written back and reread, so the returned value carries the
		// stored links.
		Collection<Long> ccfs = cavLH.findIdByDomainIdAndApplyToAllDisp(ccs.getDomainId());
		if (ccfs.size() != 0) {
			for (Long cavId : ccfs) {
				disposition.addCCFFull(new DispositionCCFFullValue(null,
						disposition.getId(), null, cavId));
			}
			dispLocal.setPDDispositionFullValue(disposition);
			disposition = dispLocal.getPDDispositionFullValue();
		}
		dbIdToSystem(disposition);
		return disposition;
	}

	public void removeDisposition(PDDispositionFullValue dispositionToRemove)
		throws FinderException, RemoveException {
		// The caller's object is converted in place to database ids and back after removal, so it
		// ends in system form.
		systemToDBId(dispositionToRemove);
		PDDispositionLocal dl = dispLH.findById(partitionId, dispositionToRemove.getId());
		// A system result of zero or below marks a system disposition, which cannot be removed.
		if (dl.getSystemResult() <= 0)
			throw new RemoveException("Cannot remove system disposition");
		dl.remove();
		dbIdToSystem(dispositionToRemove);
		synchronized (this) {
			// The cache entry is dropped using the id after it has been converted back.
			cache.remove(dispositionToRemove.getId());
		}
	}

	public void validateDisposition(PDDispositionFullValue disposition)
			throws IllegalArgumentException,
			BothIVRAndPromptAreSpecifiedInDispoException,
			PromptNotFoundException, IVRScriptNotFoundException, ScriptException, 
			AnsMachineTimeoutIsInvalidException {
		final int ANS_MACHINE_MIN_TIMEOUT = 5;
		final int ANS_MACHINE_MAX_TIMEOUT = 60;

        int timeout = disposition.getMaxTimeForLeaveVoiceMessage();
        // The bounds are inclusive and apply only when a prompt or IVR for leaving a voice message
        // is set: with either set, 4 or 61 fails while 5 and 60 pass.
        if (disposition.getIvrForLeaveVoiceMessage() != null ||
                disposition.getPromptForLeaveVoiceMessage() != null)
            if (timeout < ANS_MACHINE_MIN_TIMEOUT || timeout > ANS_MACHINE_MAX_TIMEOUT)
                throw new AnsMachineTimeoutIsInvalidException(ANS_MACHINE_MIN_TIMEOUT, ANS_MACHINE_MAX_TIMEOUT, timeout);
		
		// check email size
		for (PDEmailValue email : disposition.getPDEmails()) {
			// Each email is checked on its own: template size plus all attachment sizes must not
			// exceed 10485760 (10 × 1024 × 1024). For example, a 10485000 template plus a 1000
			// attachment totals 10486000 and fails.
			int size = 0;
			if (email.getTemplate() != null)
				size += email.getTemplate().getSize();
			for (PDEmailUploadedFileValue attachment : email.getPDEmailAttachments()) {
				size += attachment.getSize();
			}
			if (size > 10485760)
				throw new IllegalArgumentException("Email size is " + size 
					+ " But must be no more then " + 10485760);
		}
		
		PromptLightValue plv = disposition.getPromptForLeaveVoiceMessage();
		IvrScriptLightValue islv = disposition.getIvrForLeaveVoiceMessage();
		if (plv != null && islv != null)
			throw new BothIVRAndPromptAreSpecifiedInDispoException();
		
		if (plv != null) {
			try {
				// The prompt may belong to the domain or be a system prompt.
				promptLH.findValueByDomainIdOrSystemPromptId(ccs.getDomainId(), plv.getId());
			} catch (FinderException e) {
				throw new PromptNotFoundException(plv.getId(), plv.getName());
			}
		}

		if (islv != null) {
			try {
				ivrScriptLH.findByName(ccs.getDomainId(), islv.getName());
			} catch (FinderException e) {
				throw new IVRScriptNotFoundException(islv.getName());
			}
			// Once the name is found, the script is test-loaded by id from the objects cache.
			// Errors from it or its child scripts are only logged at debug, and the thrown
			// exception carries a generic message.
			IvrExecutor exec = ccs.getConfigManager().getIvrExecutorMgr()
					.testLoadIvrScript(ccs.getObjectsManager().getCache().getIvrScripts().findById(islv.getId()));
			Collection<ScriptException> errors = exec.getErrorsIncludeChildren();
			if (!errors.isEmpty()) {
				ScriptException se = new ScriptException("Child scripts contain errors", islv.getName()); 
				for (ScriptException e : errors) {
					log.debug("Error in the IVR script " + islv.getName() +
							": " + e.getMessage());
				}
				throw se;
			}
		}
	}

	public PDDispositionFullValue saveDisposition(PDDispositionFullValue disposition)
		throws FinderException, IllegalArgumentException,
			BothIVRAndPromptAreSpecifiedInDispoException,
			PromptNotFoundException, IVRScriptNotFoundException, ScriptException,
			AnsMachineTimeoutIsInvalidException, DispositionAlreadyExistsException {
		// The conversion works in place, and checkedValue is this same object until it is copied,
		// so the caller's object keeps the database ids and the system result read from storage.
		systemToDBId(disposition);
		validateDisposition(disposition);

		boolean wasRenamed;

		// If disposition name that has been changed yet another disposition
		// with this name exists - an exception is thrown
		if (!disposition.isSystem()) {
			// A custom disposition may not take the name of a system disposition.
			if (isSystemDispositionName(disposition.getName())) {
				// there is a system disposition in domain with the same name
				throw new DispositionAlreadyExistsException(disposition.getName());
			}
			// A name found under another id is a clash, and under the same id the name is
			// unchanged; a name that is not found means it changed, so wasRenamed becomes true.
			try {
				long id = dispLH.findByName(partitionId, disposition.getName()).
					getPrimaryKey().longValue();
				if (id != disposition.getId().longValue()) {
					throw new DispositionAlreadyExistsException(disposition.getName());
				}
				wasRenamed = false;
			} catch (FinderException fe) {
				wasRenamed = true;
			}
		} else {
			wasRenamed = false;
		}

		// finding disposition to update
		PDDispositionLocal pddl = dispLH.findById(partitionId, disposition.getId());

		PDDispositionFullValue checkedValue = disposition;

		// Id and system result are overwritten from the stored entity, so an update cannot change
		// them.
		checkedValue.setId(pddl.getId());
		checkedValue.setSystemResult(pddl.getSystemResult());

		dispLH.update(partitionId, checkedValue);

		// Only a rename triggers copying the new name to campaign custom dispositions that share
		// the same system result.
		if (wasRenamed) {
			dispLH.syncNamesOfCampaignCustomDispositions(
				partitionId, checkedValue.getSystemResult(),
				checkedValue.getName());
		}
		// return a copy of the saved value instead of the original object
		checkedValue = new PDDispositionFullValue(checkedValue);

		// The cache entry is built before the copy is converted to system ids.
		updateCache(checkedValue);

		dbIdToSystem(checkedValue);

		return checkedValue;
	}

	public void checkIsObjectInUseByDisposition(NamedValue object)
		throws RemovingObjectIsInUseException,
		RemovingObjectIsInUseByCampaignDispositionException {

		// Each lookup returns a pair of campaign id and disposition system result. A non-null
		// campaign id means a campaign disposition uses the object; otherwise a domain disposition
		// does, reported together with the disposition cache. Objects of other types pass
		// unchecked.
		if (object instanceof UserValue) {
			UserValue uo = (UserValue) object;
			Pair<Long, Long> pair = dispLH.findCampaignIdDispositionSystemResultByUserId(uo.getId());
			if (pair != null) {
				if (pair.first != null) {
					throw new RemovingObjectIsInUseByCampaignDispositionException(pair.first, pair.second);
				} else {
					throw new RemovingObjectIsInUseException(ObjectType.DISPOSITION, Arrays.asList(pair.second), ccs.getObjectsManager().getCache()
							.getDispositions());
				}
			}
		}

		if (object instanceof PromptValue) {
			PromptValue prompt = (PromptValue) object;
			Pair<Long, Long> pair = dispLH.findCampaignIdDispositionSystemResultByPromptForLeaveVoiceMessageId(prompt.getId());
			if (pair != null) {
				if (pair.first != null) {
					throw new RemovingObjectIsInUseByCampaignDispositionException(pair.first, pair.second);
				} else {
					throw new RemovingObjectIsInUseException(ObjectType.DISPOSITION, Arrays.asList(pair.second), ccs.getObjectsManager().getCache()
							.getDispositions());
				}
			}
		}
		
		if (object instanceof IvrScriptValue) {
			IvrScriptValue script = (IvrScriptValue) object;
			Pair<Long, Long> pair = dispLH.findCampaignIdDispositionSystemResultByScriptForLeaveVoiceMessageId(script.getId());
			if (pair != null) {
				if (pair.first != null) {
					throw new RemovingObjectIsInUseByCampaignDispositionException(pair.first, pair.second);
				} else {
					throw new RemovingObjectIsInUseException(ObjectType.DISPOSITION, Arrays.asList(pair.second), ccs.getObjectsManager().getCache()
							.getDispositions());
				}
			}
		}
	}
	
	/**
	 * Both cache writers are synchronized; the monitor is reentrant, so a call made while
	 * getDispositionInfoImpl already holds it does not block.
	 */
	public synchronized DispositionInfoImpl updateCache(PDDispositionFullValue value) {
		return updateCacheAsync(value);
	}
	
	private synchronized DispositionInfoImpl updateCacheAsync(PDDispositionFullValue value) {
		// The info is returned even when canUse keeps it out of the cache, so callers still
		// receive one for rejected ids.
		DispositionInfoImpl dispositionInfo = new DispositionInfoImpl(value);
		if (canUse(dispositionInfo.getId())) {
			cache.put(dispositionInfo.getId(), dispositionInfo);
		}
		return dispositionInfo;
	}

}
