/*
 * Creates, updates and removes CAVs in one domain while holding a dependency lock on the CAV type,
 * and keeps related state in step: after each write it posts a created, updated or removed event,
 * reloads the dispositions linked through the CAV's disposition CCFs and notifies the IVR executor
 * manager. Disposition ids inside a value are switched by the disposition manager between database
 * form, used when writing the entity, and system form, used for events and cached values. Creating
 * a CCF CAV, or turning an existing one into a CCF, is capped by the account's CCF limit counted
 * from cached CAVs. Removal is refused for system CAVs unless explicitly allowed, and while dial
 * profiles, other configuration objects or other CAVs still use the CAV.
 */
package com.syratec.cc.conf;

import com.syratec.cc.conf.interfaces.events.cav.CAVCreatedEvent;
import com.syratec.cc.conf.interfaces.events.cav.CAVRemovedEvent;
import com.syratec.cc.conf.interfaces.events.cav.CAVUpdatedEvent;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupFullValue;
import com.syratec.cc.interfaces.CAVGroupValue;
import com.syratec.cc.interfaces.CAVLocal;
import com.syratec.cc.interfaces.CAVLocalHome;
import com.syratec.cc.interfaces.CAVUtil;
import com.syratec.cc.interfaces.DispositionCCFFullValue;
import com.syratec.cc.interfaces.MaxCCFCountException;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDDispositionLocalHome;
import com.syratec.cc.interfaces.PDDispositionUtil;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.PartitionLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

public class CAVManager {

    private static final Logger LOG = Logger.getLogger(CAVManager.class);

    private final CallCenterService ccs;
    private final CAVLocalHome cavLH;
    /**
     * Used only to reload dispositions by id after a CAV change alters their CCF links.
     */
    private final PDDispositionLocalHome dispLH;
    
    /**
     * Resolves both local homes from the service's partition id and hands them to the
     * package-level constructor at the end of the class.
     */
    public CAVManager(CallCenterService ccs) {
        this(ccs,
                CAVUtil.getLocalHome(ccs.getPartitionId()),
                PDDispositionUtil.getLocalHome(ccs.getPartitionId()));
    }

    /**
     * Counts cached CAVs with the CCF flag and rejects one more when it would pass the account
     * limit: with a limit of 10, ten existing CCF CAVs give 11 > 10 and throw, while nine give
     * exactly 10 and pass.
     */
    void validateCCFCount() throws MaxCCFCountException {
        PartitionLocal partLocal = ccs.getPartitionLocal();
        int maxCCFs = partLocal.getAccount().getExtents().getMaxCCFFields();
        int count = 0;
        for (CAVFullValue cav : ccs.getObjectsManager().getCache().getCavs().getValues()) {
            if (cav.isCCF()) ++count;
        }

        if (count + 1 > maxCCFs) {
            throw new MaxCCFCountException(
                    "Cannot add new reporting call variable: limit of "  + maxCCFs + " is reached", maxCCFs);
        }
    }
    
    public long create(CAVFullValue cav) throws NameUniquenessException, MaxCCFCountException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("going to create CAV: " + cav);
        }
        LOG.trace("acquire for lock");

        Releasable lock = ccs.getDependManager().lock(ObjectType.CAV, 8);
        try {
            LOG.trace("lock is obtained");

            validateNameUniqueness(cav);

            // Only CAVs flagged as CCF count against the limit, so other CAVs never hit it.
            if (cav.isCCF()) {
                validateCCFCount();
            }
            // The value is switched to database disposition ids for the entity write, and switched
            // back to system ids right after it is read back, before the event and the disposition
            // reload use it.
            ccs.getConfigManager().getDispositionManager().systemToDBId(cav);
            
            cav = cavLH.create(ccs.getDomainId(), cav).getCAVFullValue();

            ccs.getConfigManager().getDispositionManager().dbIdToSystem(cav);
            ccs.getEventBus().post(new CAVCreatedEvent(cav));
            // Each disposition named by one of the new CAV's CCFs is reloaded, so its cached copy
            // shows the new link.
            updateDispositions(cav.getDispositionCCFs());
            ccs.getConfigManager().getIvrExecutorMgr().onCavsChanged();
            
            if (LOG.isDebugEnabled()) {
                LOG.debug("created CAV: " + cav);
            }

            return cav.getId();
        } finally {
            lock.release();
        }
    }
    
    /**
     * Applies only when the CAV is set to apply to all dispositions: it drops CCFs whose
     * disposition is not in the list and adds a CCF for each listed disposition that lacks one,
     * returning whether anything changed. With dispositions {1, 2, 3} and CCFs on {2, 4}, the CCF
     * on 4 is removed, CCFs for 1 and 3 are added and the result is true.
     */
    private boolean updateDispositionList(CAVFullValue v, Collection<PDDispositionFullValue> dispList) {
        boolean res = false;
        if (!v.getApplyToAllDispositions()) return res;
        
        Set<Long> existingDispositions = new HashSet<>();
        Set<Long> existingCCFs = new HashSet<>();
        Set<Long> ccfToRemove = new HashSet<>();
        Set<Long> ccfToAdd = new HashSet<>();
        
        for (PDDispositionFullValue disp : dispList) {
            existingDispositions.add(disp.getId());
        }

        for (DispositionCCFFullValue ccf : v.getDispositionCCFs()) {
            existingCCFs.add(ccf.getDispositionId());
            if (!existingDispositions.contains(ccf.getDispositionId())) {
                ccfToRemove.add(ccf.getDispositionId());
            }
        }

        for (PDDispositionFullValue disp : dispList) {
            if (!existingCCFs.contains(disp.getId())) {
                ccfToAdd.add(disp.getId());
            }
        }
        
        // A fresh iterator is taken for each stale id, and the break stops after the first
        // matching CCF, so one CCF is removed per id.
        for (Long id : ccfToRemove) {
            Iterator<DispositionCCFFullValue> i = v.getDispositionCCFs().iterator();
            while (i.hasNext()) {
              DispositionCCFFullValue item = i.next();
              if (id.equals(item.getDispositionId())) {
                i.remove();
                res = true;
                break;
              }
            }
        }
        
        for (Long id : ccfToAdd) {
            // A new CCF carries only the disposition id and this CAV's id, with its other fields
            // null.
            DispositionCCFFullValue ccf = new DispositionCCFFullValue(null, id, null, v.getId());
            v.getDispositionCCFs().add(ccf);
            res = true;
        }
        
        return res;
    }

    
    /**
     * Reads the disposition list from the cache, but only after the flag check, so CAVs without
     * the flag return false without reading the cache.
     */
    private boolean updateDispositionList(CAVFullValue v) {
        boolean res = false;
        if (!v.getApplyToAllDispositions()) return res;
        Collection<PDDispositionFullValue> dispList =
                ccs.getObjectsManager().getCache().getDispositions().getValues();
        return updateDispositionList(v, dispList);
    }

    
    public void updateCAVOnNewDisposition() {
    }

    /**
     * Writes the new value, posts an update event carrying both new and old values, and returns
     * the value as read back from the entity with system disposition ids.
     */
    public CAVFullValue update(CAVFullValue cav) throws ObjectNotFoundException, 
                                                        NameUniquenessException, 
                                                        MaxCCFCountException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("going to update CAV: " + cav);
        }
        
        // we should use db IDs here
        ccs.getConfigManager().getDispositionManager().systemToDBId(cav);
        
        LOG.trace("acquire for lock");
        Releasable lock = ccs.getDependManager().lock(ObjectType.CAV, 14);
        try {
            LOG.trace("lock is obtained");
            
            // An unknown id fails with ObjectNotFoundException before the name check or the write.
            final CAVLocal local = cavLH.findByIdDomainId(cav.getId(), ccs.getDomainId());

            validateNameUniqueness(cav);

            // The stored value is read before the write, which is what makes the event's old value
            // the previous state.
            CAVFullValue oldValue = local.getCAVFullValue();
            //we need system ids here
            ccs.getConfigManager().getDispositionManager().dbIdToSystem(oldValue);  
            // The CCF limit is checked only when the flag turns on; a CAV that was already a CCF
            // is already in the count, so re-saving it never fails the limit.
            if (cav.isCCF()) {
                if (!oldValue.isCCF()) {
                    validateCCFCount();
                }
            }
            // Switched to system ids because updateDispositionList compares the CCFs against
            // cached dispositions, and those are cached in system form by updateDispositionsById.
            ccs.getConfigManager().getDispositionManager().dbIdToSystem(cav);

            //we need to validate disposition list before setting db-ids
            updateDispositionList(cav);

            // Added, removed and updated CCFs are gathered before the write, so dispositions that
            // lost a CCF are reloaded too, not only those still linked.
            Collection<DispositionCCFFullValue> disp = new ArrayList<>();
            disp.addAll(cav.getDispositionCCFs().getAdded());
            disp.addAll(cav.getDispositionCCFs().getRemoved());
            disp.addAll(cav.getDispositionCCFs().getUpdated());
            
            ccs.getConfigManager().getDispositionManager().systemToDBId(cav);
            local.setCAVFullValue(cav);
            // Read back from the entity so the event and the return value reflect what was stored,
            // not the caller's input.
            cav = local.getCAVFullValue();
            //we need system ids here
            ccs.getConfigManager().getDispositionManager().dbIdToSystem(cav);

            ccs.getEventBus().post(new CAVUpdatedEvent(cav, oldValue));
            
            updateDispositions(disp);
            ccs.getConfigManager().getIvrExecutorMgr().onCavsChanged();

        } finally {
            lock.release();
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("updated CAV: " + cav);
        }
        
        return cav;
    }
    
    /**
     * Returns the ids of the domain's CAVs that refer to the given CAV; an empty result means no
     * CAV uses it.
     */
    public Collection<Long> isCAVUsedInCAVs(Long cavId) {
        return cavLH.findIdByDomainIdAndUsedCAV(ccs.getDomainId(), cavId);
    }
    
    /**
     * Delegates with system CAVs protected from removal.
     */
    public void remove(Long cavId, RoledId roledId) throws ObjectNotFoundException, 
                                                            RemoveException, 
                                                            RemovingObjectIsInUseException {
        remove(cavId, roledId, false);
    }

    /**
     * Throws on the first use found, checking dial profiles, then other configuration objects,
     * then other CAVs; it returns normally only when all three find nothing.
     */
    public void checkCAVIsInUse(CAVFullValue fv) throws RemoveException,
            RemovingObjectIsInUseException {
        // The id is taken before any id conversion, so the profile and CAV lookups use the CAV's
        // own id.
        Long cavId = fv.getId();
        ccs.getConfigManager().getDispositionManager().systemToDBId(fv);
        
        final Collection<Long> dpIds = ccs.getConfigManager().isCAVUsedInDialProfiles(cavId);
        if (!dpIds.isEmpty()) {
            throw new RemovingObjectIsInUseException(com.syratec.cc.objects.ObjectType.PROFILE, dpIds,
                    ccs.getObjectsManager().getCache().getProfiles());
        }
        
        try {
            // The object check is given the value in database-id form; it is switched back to
            // system ids right after.
            ccs.getConfigManager().checkIsObjectInUse(fv);
        } catch (RemovingObjectIsInUseByCampaignDispositionException ex) {
            //There is no link to Disposition
            LOG.error("Unexpected exception: " + ex.getMessage(), ex);
            throw new IllegalStateException("Unexpected exception: " + ex.getMessage(), ex);
        }

        ccs.getConfigManager().getDispositionManager().dbIdToSystem(fv);
        
        Collection<Long> cavIds = isCAVUsedInCAVs(cavId);
        if (cavIds.isEmpty()) return;

        throw new RemovingObjectIsInUseException(
                com.syratec.cc.objects.ObjectType.CAV, 
                cavIds, 
                ccs.getObjectsManager().getCache().getCavs());

    }
    
    public void remove(Long cavId, RoledId roledId, boolean allowRemoveSystemCav) throws ObjectNotFoundException, 
                                                                        RemoveException, 
                                                                        RemovingObjectIsInUseException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("going to remove CAV: id = " + cavId + 
                              "; roledId = " + roledId);
        }
        LOG.trace("acquire for lock");
        Releasable lock = ccs.getDependManager().lock(ObjectType.CAV, 10);
        try {
            LOG.trace("lock is obtained");

            final CAVLocal cl = cavLH.findByIdDomainId(cavId, ccs.getDomainId());
            final CAVFullValue fv = cl.getCAVFullValue();
            ccs.getConfigManager().getDispositionManager().dbIdToSystem(fv);

            // A system CAV is refused with RemoveException unless the caller passes
            // allowRemoveSystemCav.
            if (fv.isSystem() && !allowRemoveSystemCav) {
                throw new RemoveException("Cannot remove System CAV");
            }

            checkCAVIsInUse(fv);

            final Collection<DispositionCCFFullValue> disp;
            // The CCFs are kept from the value read before removal, so the dispositions they named
            // can still be reloaded once the entity is gone.
            disp = fv.getDispositionCCFs();

            // The entity is removed before the event is posted, so the event is sent only for a
            // removal that went through.
            cl.remove();

            ccs.getEventBus().post(new CAVRemovedEvent(fv, roledId));

            updateDispositions(disp);
            ccs.getConfigManager().getIvrExecutorMgr().onCavsChanged();
        } finally {
            lock.release();
        }
        LOG.debug("removed CAV: id=" + cavId);
    }
    
    /**
     * Each system id is converted to a database id, loaded, stored in the disposition manager's
     * cache in that form, switched back to system ids and collected; ids that cannot be found are
     * logged and skipped, and all found dispositions go to the objects manager in one update, even
     * when none were found.
     */
    public void updateDispositionsById(Collection<Long> dispIds) {
        Collection<PDDispositionFullValue> updList = new ArrayList<>(dispIds.size()); 
        for (Long dispId : dispIds) {
            try {
                PDDispositionFullValue dv = dispLH.findById(ccs.getPartitionId(), 
                        ccs.getConfigManager().getDispositionManager().systemToDBId(dispId)
                ).getPDDispositionFullValue();
                ccs.getConfigManager().getDispositionManager().updateCache(dv);
                ccs.getConfigManager().getDispositionManager().dbIdToSystem(dv);
                updList.add(dv);
            } catch(FinderException ex) {
                LOG.error("Cannot find disposition " + dispId, ex);
            }
        }
        ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.DISPOSITION, updList);
    }
 
    /**
     * Reloads the given CAVs into the objects manager with system disposition ids; a failed lookup
     * only skips that id, and a failed bulk update is only logged, so errors from these calls are
     * logged rather than passed to the caller.
     */
    public void updateCAVsById(Collection<Long> cavIds) {
        LOG.info("updateCAVsById( " + cavIds + " )");
        Collection<CAVFullValue> affectedCavs = new ArrayList<CAVFullValue>();
        for (Long id : cavIds) {
            try {
                CAVLocal cl = cavLH.findByIdDomainId(id, ccs.getDomainId());
                CAVFullValue v = cl.getCAVFullValue();
                ccs.getConfigManager().getDispositionManager().dbIdToSystem(v);
                affectedCavs.add(v);
            } catch(Exception ex) {
                LOG.error("Cannot update CAV by id " + id, ex);
            }
        }
        try {
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.CAV,affectedCavs);
        } catch (Exception ex) {
            LOG.error("Cannot update CAVs", ex);
        }
    }

    /**
     * Collects one disposition id per CCF, duplicates included, and reloads them in a single pass.
     */
    private void updateDispositions(Collection<DispositionCCFFullValue> disp) {
        Collection<Long> dispIds = new ArrayList<Long>();
        for (DispositionCCFFullValue v : disp) {
            Long dispId = v.getDispositionId();
            dispIds.add(dispId);
        }
        updateDispositionsById(dispIds);
    }

    /**
     * CAV names are unique within a CAV group of the domain, so a name used in group 2 does not
     * conflict with the same name in group 4; a match whose primary key equals the CAV's own id is
     * the CAV being updated and passes.
     */
    private void validateNameUniqueness(CAVFullValue cav) throws NameUniquenessException {
        LOG.trace("validateNameUniqueness()");
        try {
            CAVLocal local = cavLH.findByNameGroupIdDomainId(cav.getName(), 
                    cav.getCavGroup().getId(), ccs.getDomainId());
            if(!local.getPrimaryKey().equals(cav.getId())) {
                throw new NameUniquenessException(
                        NamedIdObject.Factory.create(local.getPrimaryKey(), cav.getName()), "CAV");
            }
        } catch(ObjectNotFoundException ignored) {
        }
    }
    
    /**
     * Returns the first cached group named exactly "Customer", or null when there is none.
     */
    public NamedIdObject<Long> findCRMCAVGroup() {
        Collection<CAVGroupFullValue> groups = ccs.getObjectsManager().getCache().getCavGroups().getValues();
        for (CAVGroupValue group : groups) {
            if (group.getName().equals("Customer")) {
                return group;
            }
        }
        return null;
    }
    
    /**
     * Returns the cached CAV in a group named "Customer" whose name equals the CRM field's name,
     * or null when no such CAV exists.
     */
    public CAVFullValue findCRMCAV(CRMFieldInfoLight crm) {
        Collection<CAVFullValue> cavs = ccs.getObjectsManager().getCache().getCavs().getValues();
        for (CAVFullValue cav : cavs) {
            if (cav.getCavGroup().getName().equals("Customer") && cav.getName().equals(crm.getName())) {
                return cav;
            }
        }
        return null;
    }

    /*package*/CAVManager(CallCenterService ccs, CAVLocalHome cavLH, PDDispositionLocalHome dispLH) {
        this.ccs = ccs;
        this.cavLH = cavLH;
        this.dispLH = dispLH;
    }
}
