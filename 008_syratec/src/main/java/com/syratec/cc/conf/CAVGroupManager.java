/*
 * Manages CAV groups for one domain of a call center service: each create, update and remove works
 * on the group entity through its local home and then pushes the stored result into the objects
 * manager, so the cached copy matches the store. Every public method takes a dependency lock on
 * the CAV_GROUP type before touching the entity and releases it in a finally block, so the lock is
 * freed even when a check throws. Name uniqueness within the domain is checked while the lock is
 * held, just before the write. The full-value variants also carry the group's CAVs into the cache
 * as added, updated or removed entries, and removal is refused while the group still holds any
 * CAV.
 */
package com.syratec.cc.conf;

import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupFullValue;
import com.syratec.cc.interfaces.CAVGroupLocal;
import com.syratec.cc.interfaces.CAVGroupLocalHome;
import com.syratec.cc.interfaces.CAVGroupUtil;
import com.syratec.cc.interfaces.CAVGroupValue;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.IdGetter;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.DiffCollection;
import com.syratec.util.Getter;

import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.EJBException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

public class CAVGroupManager {

    private static final Logger LOG = Logger.getLogger(CAVGroupManager.class);

    private final CallCenterService ccs;
    /**
     * Resolved once from the service's partition id, so every lookup and create made by this
     * manager goes to that partition's entities.
     */
    private final CAVGroupLocalHome cavGroupLH;

    public CAVGroupManager(CallCenterService ccs) {
        this.ccs = ccs;
        this.cavGroupLH = CAVGroupUtil.getLocalHome(ccs.getPartitionId());
    }
    
    /**
     * Creates a group from the light value and returns the id the entity assigned; only the group
     * itself, not its CAVs, is pushed to the cache.
     */
    public long create(CAVGroupValue cavGroup) throws NameUniquenessException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("going to create CAV Group: " + cavGroup);
        }
        LOG.trace("acquire for lock");
        // The uniqueness check and the insert both run while this lock is held; the finally block
        // releases it whether they succeed or throw.
        Releasable lock = ccs.getDependManager().lock(ObjectType.CAV_GROUP, 14);
        try {
            LOG.trace("lock is obtained");
            // Sanity check
            validateNameUniqueness(cavGroup);
            final CAVGroupLocal cavGroupLocal = cavGroupLH.create(ccs.getDomainId(), cavGroup);
            // The caller's value is replaced with what the entity now holds, so the returned id
            // and the debug log come from the stored group rather than the input.
            cavGroup = cavGroupLocal.getCAVGroupValue();
            // The cache receives the full value read back from the entity, even though the caller
            // passed only the light value.
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.CAV_GROUP, cavGroupLocal.getCAVGroupFullValue());
            if (LOG.isDebugEnabled()) {
                LOG.debug("created CAV Group: " + cavGroup);
            }
            return cavGroup.getId();
        } finally {
            lock.release();
        }
    }
    
    public void update(CAVGroupValue cavGroup, RoledId roledId) throws ObjectNotFoundException, 
                                                                       NameUniquenessException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("going to update CAV Group: " + cavGroup);
        }
        LOG.trace("acquire for lock");
        Releasable lock = ccs.getDependManager().lock(ObjectType.CAV_GROUP, 14);
        try {
            LOG.trace("lock is obtained");
            // Looking the entity up first means an unknown id fails with ObjectNotFoundException
            // before the name check or any write.
            final CAVGroupLocal local = cavGroupLH.findByIdDomainId(cavGroup.getId(), ccs.getDomainId());
            // Sanity check
            validateNameUniqueness(cavGroup);
            local.setCAVGroupValue(cavGroup);
            cavGroup = local.getCAVGroupValue();
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.CAV_GROUP, local.getCAVGroupFullValue());
        } finally {
            lock.release();
        }
        // Runs after the finally block, so it is reached only when the update went through.
        if (LOG.isDebugEnabled()) {
            LOG.debug("updated CAV Group: " + cavGroup);
        }
    }
    
    @Deprecated
    public long create(CAVGroupFullValue cavGroup) throws NameUniquenessException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("going to create CAV Group: " + cavGroup);
        }
        LOG.trace("acquire for lock");
        Releasable lock = ccs.getDependManager().lock(ObjectType.CAV_GROUP, 14);
        try {
            LOG.trace("lock is obtained");
            // Sanity check
            validateNameUniqueness(cavGroup);
            // The create result is read back as a full value, which is what both cache updates
            // below use.
            cavGroup = cavGroupLH.create(ccs.getDomainId(), cavGroup).getCAVGroupFullValue();
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.CAV_GROUP, cavGroup);
            // The group's CAVs are pushed under the CAV type as well, so a group created with CAVs
            // shows them in the cache at once.
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.CAV, cavGroup.getCavs());
            if (LOG.isDebugEnabled()) {
                LOG.debug("created CAV Group: " + cavGroup);
            }
            return cavGroup.getId();
        } finally {
            lock.release();
        }
    }

    @Deprecated
    public void update(CAVGroupFullValue cavGroup, RoledId roledId) throws ObjectNotFoundException, 
                                                                            NameUniquenessException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("going to update CAV Group: " + cavGroup);
        }
        LOG.trace("acquire for lock");
        Releasable lock = ccs.getDependManager().lock(ObjectType.CAV_GROUP, 14);
        try {
            LOG.trace("lock is obtained");
            final CAVGroupLocal local = cavGroupLH.findByIdDomainId(cavGroup.getId(), ccs.getDomainId());
            // Sanity check
            validateNameUniqueness(cavGroup);
            local.setCAVGroupFullValue(cavGroup);
            // The diff is taken from the caller's value before cavGroup is overwritten with what
            // the entity returns, so the caller's added, updated and removed split is what drives
            // the CAV cache updates below.
            final DiffCollection<CAVFullValue> cavs = cavGroup.getCavs();
            cavGroup = local.getCAVGroupFullValue();
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.CAV_GROUP, cavGroup);
            // Removed CAVs are evicted from the cache by id, then added and updated ones are
            // written, so a CAV is never left in the cache after it leaves the group.
            ccs.getObjectsManager().remove(com.syratec.cc.objects.ObjectType.CAV, getIds(cavs.getRemoved()), roledId);
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.CAV, cavs.getAdded());
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.CAV, cavs.getUpdated());
        } finally {
            lock.release();
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("updated CAV Group: " + cavGroup);
        }
    }
    
    public void remove(Long cavGroupId, RoledId roledId) throws ObjectNotFoundException, 
                                                                RemovingObjectIsInUseException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("going to remove CAV Group: id = " + cavGroupId + 
                              "; roledId = " + roledId);
        }
        LOG.trace("acquire for lock");
        Releasable lock = ccs.getDependManager().lock(ObjectType.CAV_GROUP, 10);
        try {
            LOG.trace("lock is obtained");
            CAVGroupLocal cavGroupLocal = cavGroupLH.findByIdDomainId(cavGroupId, ccs.getDomainId());
            final DiffCollection<CAVFullValue> cavs = 
                    cavGroupLocal.getCAVGroupFullValue().getCavs();
            // The ids are gathered only to name the blocking CAVs in the exception.
            Collection<Long> cavIds = new ArrayList<Long>();
            for (CAVFullValue v : cavs) {
                cavIds.add(v.getId());
            }
            // Any CAV still in the group blocks removal: a group holding CAVs 5 and 7 throws with
            // ids [5, 7], and neither the entity nor the cache is touched.
            if (cavs.size() > 0) {
                throw new RemovingObjectIsInUseException(com.syratec.cc.objects.ObjectType.CAV, cavIds,
                        ccs.getObjectsManager().getCache().getCavs());
            }
            // The entity goes first; if it throws RemoveException, the exception is wrapped as an
            // unchecked EJBException and the cache entry is left in place.
            cavGroupLocal.remove();
            ccs.getObjectsManager().remove(com.syratec.cc.objects.ObjectType.CAV_GROUP, cavGroupId, roledId);
        } catch(RemoveException e) {
            throw new EJBException(e);
        } finally {
            lock.release();
        }
        LOG.debug("removed CAV Group: id=" + cavGroupId);
    }
    
    /**
     * Looks up a group with the same name in the domain: if none is found the
     * ObjectNotFoundException is swallowed and the name is free; if the match has the same id it
     * is the group being updated and passes. Otherwise it throws with the holder's id, e.g.
     * updating group 3 to a name held by group 8 reports 8, and a create whose value has no id yet
     * conflicts with any existing group of that name.
     */
    private void validateNameUniqueness(NamedIdObject<Long> cavGroup) throws NameUniquenessException {
        LOG.trace("validateNameUniqueness()");
        try {
            CAVGroupLocal local = cavGroupLH.findByNameDomainId(cavGroup.getName(), ccs.getDomainId());
            if(!local.getId().equals(cavGroup.getId())) {
                throw new NameUniquenessException(
                        NamedIdObject.Factory.create(local.getId(), cavGroup.getName()), 
                        "CAV Group");
            }
        } catch(ObjectNotFoundException ignored) {
        }
    }
    
    /**
     * Maps each value to its id through IdGetter, giving the id collection the objects manager's
     * remove call takes.
     */
    private static <TKey> Collection<TKey> getIds(Collection<? extends IdObject<TKey>> values) {
        return CollectionDecorator.create(values, new IdGetter<TKey>());
    }
}
