/*
 * Manages domain schedules by storing each one through the DAO as a name, a description, a script
 * id and XML data produced by DomainScheduleSerializer. Each successful write is then pushed to
 * the shared objects cache through a DomainSchedulesListenerImpl. Every write entry point takes a
 * lock from the call center's depend manager and releases it in finally. The batch path deletes,
 * then updates, then adds, and collects per-item errors instead of stopping. Lookups by id read
 * the cache, while listing all schedules and the in-use checks query the DAO; removal is refused
 * while any campaign still references the schedule.
 */
package com.syratec.ivr.scheduler.domain.impl;

import static com.syratec.ivr.scheduler.domain.DomainScheduleException.Reason.INVALID;
import static com.syratec.ivr.scheduler.domain.DomainScheduleException.Reason.NAME_NOT_UNIQUE;
import static com.syratec.ivr.scheduler.domain.DomainScheduleException.Reason.NOT_FOUND;
import static com.syratec.ivr.scheduler.domain.DomainScheduleException.Reason.SCRIPT_NOT_FOUND;
import static com.syratec.ivr.scheduler.domain.DomainScheduleException.Reason.USED_BY_CAMPAIGN;

import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.datamodel.dao.impl.customer.DomainScheduleDaoImpl;
import com.syratec.datamodel.dao.interfaces.AbstractDao;
import com.syratec.datamodel.dao.interfaces.customer.DomainScheduleDao;
import com.syratec.datamodel.entities.customer.DomainScheduleCampaignEntity;
import com.syratec.datamodel.entities.customer.PDCampaign;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.ivr.scheduler.domain.DomainScheduleException;
import com.syratec.ivr.scheduler.domain.DomainScheduleException.Reason;
import com.syratec.ivr.scheduler.domain.DomainScheduleManager;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.ivr.scheduler.domain.DomainSchedulesListener;
import com.syratec.util.DiffCollection;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.jboss.logging.Logger;

public class DomainScheduleManagerImpl implements DomainScheduleManager {

    /**
     * The logger is registered under the interface class, so messages from this implementation
     * appear under that category.
     */
    private static final Logger LOG = Logger.getLogger(DomainScheduleManager.class);

    private final CallCenterService ccs;
    private final DomainScheduleDao domainScheduleDao;
    private final DomainSchedulesListener listener;

    public DomainScheduleManagerImpl(CallCenterService ccs, DomainScheduleDao domainScheduleDao) {
        this.ccs = ccs;
        this.domainScheduleDao = domainScheduleDao;
        // The listener is built here rather than passed in, and it targets the objects manager of
        // ccs, which getScheduleById and ivrScriptNotExist also query.
        this.listener = new DomainSchedulesListenerImpl(ccs.getObjectsManager());
    }

    @Override
    public Collection<DomainScheduleValue> getSchedules() {
        // Reads every entity from the DAO and rebuilds each value by unmarshalling its stored XML.
        // The id, name, description and script id are then overwritten from the entity columns.
        return domainScheduleDao.findAll().stream()
                .map(e -> {
                    try {
                        DomainScheduleValue value = DomainScheduleSerializer.getInstance().unmarshall(e.getSchedule());
                        value.setId(e.getId());
                        value.setName(e.getName());
                        value.setDescription(e.getDescription());
                        value.setScriptId(e.getScriptId());
                        return value;
                    } catch (JAXBException jaxbException) {
                        LOG.error("Failed to unmarshall domain schedule: [" + e.getId() + ", " + e.getName() + "]");
                        DomainScheduleValue value = new DomainScheduleValue();
                        value.setId(e.getId());
                        value.setName(e.getName());
                        value.setDescription(e.getDescription());
                        value.setScriptId(e.getScriptId());
                        return value;
                    }
                }).collect(Collectors.toList());
    }

    @Override
    public List<DomainScheduleException> updateSchedules(DiffCollection<DomainScheduleValue> values) {
        LOG.debug("Update schedules");
        // The lock is held across all three phases and released in finally, even when a phase
        // throws.
        Releasable dependLock = ccs.getDependManager().lock(ObjectType.IVR_DOMAIN_SCHEDULE, 14);
        try {
            ArrayList<DomainScheduleException> errors = new ArrayList<>();
            try {
                // The phases run in this fixed order. Each one records per-item
                // DomainScheduleException failures in errors and carries on, so only some other
                // exception ends the batch early.
                delete(values.getRemoved(), errors);
                update(values.getUpdated(), errors);
                add(values.getAdded(), errors);
            } catch (Exception e) {
                LOG.warn("Failed to update schedules", e);
                errors.add(DomainScheduleException.builder()
                        .reason(Reason.ERROR)
                        .build());
            }
            return errors;
        } finally {
            dependLock.release();
        }
    }

    @Override
    public DomainScheduleValue createSchedule(DomainScheduleValue value) throws DomainScheduleException {
        LOG.debug("Create schedule: " + value);
        Releasable dependLock = ccs.getDependManager().lock(ObjectType.IVR_DOMAIN_SCHEDULE, 8);
        try {
            // Unlike the batch path, a failure here reaches the caller as a thrown
            // DomainScheduleException rather than an entry in a list.
            return addImpl(value);
        } finally {
            dependLock.release();
        }
    }

    @Override
    public DomainScheduleValue updateSchedule(DomainScheduleValue value) throws DomainScheduleException {
        LOG.debug("Update schedule: " + value);
        Releasable dependLock = ccs.getDependManager().lock(ObjectType.IVR_DOMAIN_SCHEDULE, 14);
        try {
            updateImpl(value);
        } finally {
            dependLock.release();
        }
        // Returns the same object that was passed in; the update does not change its id.
        return value;
    }

    @Override
    public DomainScheduleValue removeSchedule(long scheduled) throws DomainScheduleException {
        LOG.debug("Remove schedule: " + scheduled);
        Releasable dependLock = ccs.getDependManager().lock(ObjectType.IVR_DOMAIN_SCHEDULE, 10);
        try {
            return removeImpl(scheduled);
        } finally {
            dependLock.release();
        }
    }

    @Override
    public DomainScheduleValue getScheduleById(long domainScheduleId) throws DomainScheduleException {
        LOG.debug("Get schedule by id=" + domainScheduleId);
        // Reads the cache rather than the DAO, so a schedule is found here only after the listener
        // has pushed it. removeImpl relies on this lookup to return the removed value.
        DomainScheduleValue value = ccs.getObjectsManager().getCache().getSchedules().findById(domainScheduleId);
        if (value == null) {
            throw notFound(domainScheduleId);
        }
        return value;
    }

    @Override
    public void checkIsObjectInUse(NamedValue object) throws RemovingObjectIsInUseException {
        // Only IVR scripts are checked; any other object type passes without a query.
        if (object instanceof IvrScriptValue) {
            IvrScriptValue script = (IvrScriptValue) object;

            // When the script is referenced, the exception carries the ids of every schedule that
            // uses it, together with the schedules cache.
            Set<Long> scheduleIds = domainScheduleDao.findIdByScriptId(script.getId());
            if (!scheduleIds.isEmpty()) {
                throw new RemovingObjectIsInUseException(com.syratec.cc.objects.ObjectType.IVR_DOMAIN_SCHEDULE, scheduleIds,
                        ccs.getObjectsManager().getCache().getSchedules());
            }
        }
    }

    private void add(Collection<DomainScheduleValue> values, ArrayList<DomainScheduleException> errors) {
        for (DomainScheduleValue value : values) {
            try {
                addImpl(value);
            } catch (DomainScheduleException e) {
                LOG.debug("Can't add domain schedule '" + value.getName() + "':" + e);
                errors.add(e);
            }
        }
    }

    private DomainScheduleValue addImpl(DomainScheduleValue value) throws DomainScheduleException {
        // The script is checked against the cache before marshalling. A null or unknown script id
        // fails with SCRIPT_NOT_FOUND, and nothing is written.
        if (value.getScriptId() == null || ivrScriptNotExist(value.getScriptId())) {
            throw DomainScheduleException.builder()
                    .reason(SCRIPT_NOT_FOUND)
                    .id(value.getId())
                    .name(value.getName())
                    .build();
        }
        try {
            // The DAO assigns the id, which is written into the caller's value before the listener
            // publishes it, so the cache entry carries the stored id. If marshalling throws, the
            // DAO is never called.
            Long id = add(value.getName(), value.getDescription(), DomainScheduleSerializer.getInstance().marshall(value),
                    value.getScriptId());
            value.setId(id);
            listener.onUpdate(value);
            return value;
        } catch (JAXBException e) {
            LOG.debug("Can't add domain schedule, data is invalid: " + value.getName(), e);
            throw DomainScheduleException.builder()
                    .reason(INVALID)
                    .id(value.getId())
                    .name(value.getName())
                    .build();
        }
    }

    private void update(Collection<DomainScheduleValue> values, ArrayList<DomainScheduleException> errors) {
        for (DomainScheduleValue value : values) {
            try {
                updateImpl(value);
            } catch (DomainScheduleException e) {
                LOG.debug("Can't update domain schedule '" + value.getName() + "':" + e);
                errors.add(e);
            }
        }
    }

    private void updateImpl(DomainScheduleValue value) throws DomainScheduleException {
        // Applies the same script check as addImpl, so an update also needs an existing script.
        if (value.getScriptId() == null || ivrScriptNotExist(value.getScriptId())) {
            throw DomainScheduleException.builder()
                    .reason(SCRIPT_NOT_FOUND)
                    .id(value.getId())
                    .name(value.getName())
                    .build();
        }
        try {
            // getId() is unboxed to long here, so a value with a null id throws
            // NullPointerException. In the batch path that exception is caught by updateSchedules
            // and reported as ERROR.
            updateById(value.getId(), value.getName(), value.getDescription(), DomainScheduleSerializer.getInstance().marshall(value),
                    value.getScriptId());
            // The cache is updated only after the DAO write succeeds. A NOT_FOUND or
            // NAME_NOT_UNIQUE from updateById skips this step and leaves the cache unchanged.
            listener.onUpdate(value);
        } catch (JAXBException e) {
            LOG.debug("Can't update domain schedule, data is invalid: " + value.getName(), e);
            throw DomainScheduleException.builder()
                    .reason(INVALID)
                    .id(value.getId())
                    .name(value.getName())
                    .build();
        }
    }

    private void delete(Collection<DomainScheduleValue> values, ArrayList<DomainScheduleException> errors) {
        // An empty removal list skips the campaign checks and the DAO entirely.
        if (!values.isEmpty()) {
            // Values without an id are dropped silently and duplicates collapse; for example, ids
            // [5, 5, null] become {5}.
            Set<Long> ids = values.stream()
                    .map(DomainScheduleValue::getId)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());
            Set<Long> safeToRemove = getSafeToRemoveSchedules(ids, errors);
            if (!safeToRemove.isEmpty()) {
                LOG.debug("Going to delete schedules: " + Joiner.on(",").join(safeToRemove));
                // One bulk delete and one cache removal cover all ids that passed the check.
                // Schedules used by campaigns are left in place and reported in errors.
                domainScheduleDao.deleteByIds(safeToRemove);
                listener.onRemove(safeToRemove);
            }
        }
    }

    /**
     * Loads the entity and collects the ids of its linked campaigns, skipping links whose campaign
     * or campaign id is null. An unknown schedule id becomes NOT_FOUND.
     */
    private List<Long> getCampaignsForDomainSchedule(long schedule) throws DomainScheduleException {
        try {
            return domainScheduleDao.findById(schedule)
                    .getCampaigns()
                    .stream()
                    .map(DomainScheduleCampaignEntity::getCampaign)
                    .filter(Objects::nonNull)
                    .filter(c -> c.getId() != null)
                    .map(PDCampaign::getId)
                    .collect(Collectors.toList());
        } catch (AbstractDao.ObjectNotFoundException e) {
            throw notFound(schedule);
        }
    }

    /**
     * Splits the requested ids. Ids with no linked campaigns are returned for deletion, and each
     * id that has campaigns adds a USED_BY_CAMPAIGN error listing them.
     */
    private Set<Long> getSafeToRemoveSchedules(Set<Long> ids, ArrayList<DomainScheduleException> errors) {
        LOG.debug("Check schedules before delete: " + Joiner.on(",").join(ids));
        Set<Long> scheduleIds = new HashSet<>();
        ids.forEach(id -> {
            try {
                List<Long> campaigns = getCampaignsForDomainSchedule(id);
                if (campaigns.isEmpty()) {
                    scheduleIds.add(id);
                } else {
                    errors.add(DomainScheduleException.builder()
                            .reason(USED_BY_CAMPAIGN)
                            .id(id)
                            .campaigns(campaigns)
                            .build());
                }
            } catch (DomainScheduleException e) {
                // A schedule that no longer exists is only logged and is not added to errors, so
                // an already-deleted id counts as neither removed nor failed.
                LOG.debug("Failed to get campaigns for schedule: " + id, e);
            }
        });
        return scheduleIds;
    }

    private Long add(String name, String description, String data, Long scriptId) throws DomainScheduleException {
        LOG.debug(String.format("Add schedule with name '%s'", name));
        try {
            return domainScheduleDao.create(name, description, data, scriptId);
        } catch (DomainScheduleDaoImpl.DomainScheduleNameNotUniqueException e) {
            LOG.debug("Can't add domain schedule, name is not unique");
            throw DomainScheduleException.builder()
                    .reason(NAME_NOT_UNIQUE)
                    .name(name)
                    .build();
        }
    }

    private void updateById(long scheduleId, String name, String description, String data, Long scriptId) throws DomainScheduleException {
        LOG.debug(String.format("Update scheduleId=%s", scheduleId));
        try {
            domainScheduleDao.updateById(scheduleId, name, description, data, scriptId);
        } catch (AbstractDao.ObjectNotFoundException e) {
            throw notFound(scheduleId);
        } catch (DomainScheduleDaoImpl.DomainScheduleNameNotUniqueException e) {
            throw DomainScheduleException.builder()
                    .reason(NAME_NOT_UNIQUE)
                    .name(name)
                    .build();
        }
    }

    private DomainScheduleValue removeImpl(long id) throws DomainScheduleException {
        // The campaign check runs first, so an unknown id fails with NOT_FOUND from this lookup
        // before the cache is read.
        List<Long> campaigns = getCampaignsForDomainSchedule(id);
        if (!campaigns.isEmpty()) {
            throw DomainScheduleException.builder()
                    .reason(USED_BY_CAMPAIGN)
                    .id(id)
                    .campaigns(campaigns)
                    .build();
        }
        try {
            // The value is read from the cache before deletion so that it can be returned. If the
            // cache lacks the id, getScheduleById throws NOT_FOUND even though the database row
            // exists, and nothing is deleted.
            DomainScheduleValue value = getScheduleById(id);
            domainScheduleDao.deleteById(id);
            listener.onRemove(Arrays.asList(id));
            return value;
        } catch (AbstractDao.ObjectNotFoundException e) {
            throw notFound(id);
        }
    }

    /**
     * Checks the cache of IVR scripts, not the database.
     */
    private boolean ivrScriptNotExist(Long id) {
      return ccs.getObjectsManager().getCache().getIvrScripts().findById(id) == null;
    }

    private DomainScheduleException notFound(Long id) {
        return DomainScheduleException.builder()
                .reason(NOT_FOUND)
                .id(id)
                .build();
    }
}
