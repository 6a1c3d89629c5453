/*
 * Maps one app_schedule row, a schedule record keyed by schedule type and partition, and converts
 * it to and from the AppScheduleValue transfer object. The named queries select schedules by type,
 * partition, status, owner, name or next run time, and most of them return only ids.
 * setAppScheduleValue copies the scalar fields, then applies the value's updated, added and
 * removed AppTask lists through updateAppTask, addAppTask and removeAppTask. Those three methods
 * run in two modes: with a Hibernate Session they load, persist or delete AppTask rows, and with a
 * null session they only edit the in-memory task set.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.NamedIdEntity;
import com.syratec.inf.interfaces.AppScheduleValue;
import com.syratec.inf.interfaces.AppTaskValue;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.ObjectNotFoundException;
import javax.persistence.AttributeOverride;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

/**
 * dynamicUpdate makes Hibernate write only the changed columns in each UPDATE. The composite index
 * on type and partition serves the queries that filter on both columns. The inherited name
 * property is mapped to the column name.
 */
@Entity
@Table(name = "app_schedule")
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@org.hibernate.annotations.Table(appliesTo = "app_schedule", indexes = {
        @Index(name = "app_schedule_type_partition_index", columnNames = {"app_schedule_type_fk", "partition_fk"})})
@NamedQueries({
        // FIND_FOR_TYPE_PARTITION_TIME returns due schedules. With a cutoff of 1000, a row with
        // nextRunTime 500 matches, while 0 or null never match, so either value keeps a schedule
        // out of that result. FIND_VALUE_FOR_PARTITION_USER_TYPE returns whole entities that are
        // either shared or owned by the given user. Both FIND_VALUE queries exclude status 7,
        // FIND_RUNNING matches any status other than 0, and FIND_PROCESSED matches only negative
        // processor ids, so a null processorId is never counted.
        @NamedQuery(name = AppSchedule.FIND_FOR_TYPE,
                query = "SELECT o.id FROM AppSchedule o WHERE o.appScheduleTypeId = :appScheduleTypeId"),
        @NamedQuery(name = AppSchedule.FIND_FOR_TYPE_PARTITION_TIME,
                query = "SELECT o.id FROM AppSchedule o WHERE o.appScheduleTypeId = :appScheduleTypeId " +
                        "AND o.partitionId = :partitionId " +
                        "AND o.nextRunTime <= :nextRunTime AND o.nextRunTime > 0"),
        @NamedQuery(name = AppSchedule.FIND_FOR_PARTITION_TYPE,
                query = "SELECT o.id FROM AppSchedule o WHERE o.partitionId=:partitionId AND o.appScheduleTypeId = :appScheduleTypeId"),
        @NamedQuery(name = AppSchedule.FIND_VALUE_FOR_PARTITION_TYPE,
                query = "SELECT o FROM AppSchedule o WHERE o.partitionId=:partitionId AND o.appScheduleTypeId = :appScheduleTypeId AND o.status <> 7"),
        @NamedQuery(name = AppSchedule.FIND_VALUE_FOR_PARTITION_USER_TYPE,
                query = "SELECT o FROM AppSchedule o WHERE o.partitionId=:partitionId AND (o.shared=true OR o.user.id=:userId) AND o.appScheduleTypeId = :appScheduleTypeId AND o.status <> 7"),
        @NamedQuery(name = AppSchedule.FIND_USER_SCHEDULE_BY_PARTITION_NAME,
                query = "SELECT o.id FROM AppSchedule o WHERE o.name=:scheduleName AND o.partitionId=:partitionId AND o.shared=false AND o.user.id=:userId"),
        @NamedQuery(name = AppSchedule.FIND_DOMAIN_SCHEDULE_BY_PARTITION_NAME,
                query = "SELECT o.id FROM AppSchedule o WHERE o.name=:scheduleName AND o.partitionId=:partitionId AND o.shared=true"),
        @NamedQuery(name = AppSchedule.FIND_FOR_STATUS,
                query = "SELECT o.id FROM AppSchedule o WHERE o.appScheduleTypeId = :appScheduleTypeId AND o.status = :status"),
        @NamedQuery(name = AppSchedule.FIND_RUNNING,
                query = "SELECT o.id FROM AppSchedule o WHERE o.appScheduleTypeId = :appScheduleTypeId AND o.status <> 0"),
        @NamedQuery(name = AppSchedule.FIND_PROCESSED,
                query = "SELECT o.id FROM AppSchedule o WHERE o.appScheduleTypeId = :appScheduleTypeId AND o.processorId < 0"),
        @NamedQuery(name = AppSchedule.FIND_FOR_TIME,
                query = "SELECT o.id FROM AppSchedule o WHERE o.appScheduleTypeId = :appScheduleTypeId AND o.nextRunTime <= :nextRunTime"),
        @NamedQuery(name = AppSchedule.FIND_FOR_TIME_STATUS,
                query = "SELECT o.id FROM AppSchedule o WHERE o.appScheduleTypeId = :appScheduleTypeId AND o.nextRunTime <= :nextRunTime AND o.status = :status")
})
@AttributeOverride(name = "name", column = @Column(name = "name"))
public class AppSchedule extends NamedIdEntity {

    public static final String IDENTITY_NAME = "AppSchedule";
    // These strings are the names the @NamedQuery annotations above register, so callers pass the
    // constants to the session instead of repeating the literals.
    public static final String FIND_FOR_TYPE = "AppSchedule.FindForType";
    public static final String FIND_FOR_TYPE_PARTITION_TIME = "AppSchedule.FindForTypePartitionTime";
    public static final String FIND_FOR_PARTITION_TYPE = "AppSchedule.FindForPartitionType";
    public static final String FIND_VALUE_FOR_PARTITION_TYPE = "AppSchedule.FindValueForPartitionType";
    public static final String FIND_VALUE_FOR_PARTITION_USER_TYPE = "AppSchedule.FindForPartitionUserType";
    public static final String FIND_USER_SCHEDULE_BY_PARTITION_NAME = "AppSchedule.FindUserScheduleByPartitionAndName";
    public static final String FIND_DOMAIN_SCHEDULE_BY_PARTITION_NAME = "AppSchedule.FindDomainSharedScheduleByNameAndPartition";
    public static final String FIND_FOR_STATUS = "AppSchedule.FindForStatus";
    public static final String FIND_RUNNING = "AppSchedule.FindRunning";
    public static final String FIND_PROCESSED = "AppSchedule.FindProcessed";
    public static final String FIND_FOR_TIME = "AppSchedule.FindForTime";
    public static final String FIND_FOR_TIME_STATUS = "AppSchedule.FindForTimeAndStatus";

    // Primitive field, so an unset type id is 0; the column is declared NOT NULL.
    private long appScheduleTypeId;
    // A new instance starts at 0, the same value as the column default, which FIND_RUNNING treats
    // as not matching.
    private long status;
    private Integer scheduleType;
    private String params;
    private String data;
    // Nullable; a null or 0 value keeps the schedule out of the partition and time query, while
    // FIND_FOR_TIME still matches 0.
    private Long nextRunTime;
    private AppAuxEntity auxEntity;
    private User user;
    private Long partitionId; // NON hibernate managed relation!
    private boolean isShared;
    private Long processorId;
    private Long heartBeat;

    public AppSchedule() {
    }

    public AppSchedule(long id) {
        super(id);
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    // Attributes
    @Column(name = "partition_fk")
    public Long getPartitionId() {
        return partitionId;
    }

    public void setPartitionId(Long partitionId) {
        this.partitionId = partitionId;
    }

    // The user is loaded lazily and may be absent; in that case the schedule can only match the
    // shared branch of the user-scoped query.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_fk") // nullable
    @ForeignKey(name = "fk_app_schedule_user")
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Column(name = "app_schedule_type_fk", columnDefinition = "BIGINT(20) NOT NULL")
    public long getAppScheduleTypeId() {
        return appScheduleTypeId;
    }

    public void setAppScheduleTypeId(long appScheduleTypeId) {
        this.appScheduleTypeId = appScheduleTypeId;
    }

    @Column(name = "status", columnDefinition = "BIGINT(20) NOT NULL DEFAULT 0")
    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    // The persistent property is named type, after getType, so queries must use o.type and not
    // scheduleType.
    @Column(name = "schedule_type", nullable = true)
    public Integer getType() {
        return scheduleType;
    }

    public void setType(Integer scheduleType) {
        this.scheduleType = scheduleType;
    }

    @Column(name = "params", nullable = true, columnDefinition = "MEDIUMTEXT")
    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    // The property name derived from getShared is shared, which is the name the queries use as
    // o.shared.
    @Column(name = "is_shared", columnDefinition = "TINYINT(4) NOT NULL DEFAULT 0")
    public boolean getShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    @Column(name = "data", nullable = true, columnDefinition = "MEDIUMTEXT")
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Column(name = "next_run_time", nullable = true)
    public Long getNextRunTime() {
        return nextRunTime;
    }

    public void setNextRunTime(Long nextRunTime) {
        this.nextRunTime = nextRunTime;
    }

    @Column(name = "processor_id", nullable = true)
    public Long getProcessorId() {
        return processorId;
    }

    public void setProcessorId(Long processorId) {
        this.processorId = processorId;
    }

    @Column(name = "heartbeat", nullable = true)
    public Long getHeartBeat() {
        return heartBeat;
    }

    public void setHeartBeat(Long heartBeat) {
        this.heartBeat = heartBeat;
    }

    // The aux entity is fetched together with the schedule and deleted when the schedule is
    // deleted; saving it is not cascaded, so a new AppAuxEntity must already be persistent before
    // it is linked.
    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.REMOVE)
    @JoinColumn(name = "app_aux_entity_fk") // nullable
    @ForeignKey(name = "fk_app_schedule_app_aux_entity")
    public AppAuxEntity getAppAuxEntity() {
        return this.auxEntity;
    }

    public void setAppAuxEntity(AppAuxEntity appAuxEntity) {
        this.auxEntity = appAuxEntity;
    }

    // AppTask.appSchedule owns this relation. Persisting the schedule persists the tasks in the
    // set, and deleting it deletes them. Reading the set on a detached, uninitialised instance
    // needs an open session.
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "appSchedule", cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    public Set<AppTask> getAppTasks() {
        return this.appTasks;
    }

    // Relations
    private Set<AppTask> appTasks = new HashSet<>();

    // Replaces the whole set; passing null makes getAppTasks return null and the add, update and
    // remove helpers then fail with NullPointerException.
    public void setAppTasks(Set<AppTask> appTasks) {
        this.appTasks = appTasks;
    }


    // Relation update methods

    @Transient
    public void addAppTask(Session session, AppTaskValue value) {
        // In session mode a value without an id becomes a new persisted task. A value with an id
        // is bound to the existing row by reference, and its other fields are not copied onto that
        // row.
        AppTask relation = null;
        if (session != null) {
            // persistent-related mode
            // create entity if necessary and save it's ID
            if (value.getId() == null) {
                relation = new AppTask();
                relation.setAppTaskValue(value);
                session.persist(relation);
                // The generated id is written back so the caller's value now refers to the
                // persisted row.
                value.setId(relation.getId()); // save ID back in value object
            } else {
                relation = (AppTask) session.load(AppTask.class, value.getId());
                value.setId(relation.getId());
            }
        } else {
            // non-persistent related mode
            relation = new AppTask(value.getId());
            relation.setAppTaskValue(value);
        }
        // for both modes
        getAppTasks().add(relation);
        // Because the task side owns the foreign key, setting this back-reference is what links
        // the row to this schedule when the session flushes.
        relation.setAppSchedule(this);
    }

    @Transient
    public void removeAppTask(Session session, AppTaskValue value) {
        removeAppTask(session, value.getId());
    }

    @Transient
    public void removeAppTask(Session session, Long taskId) {
        // With a session the task row is deleted by id through the session. Without one it is
        // taken out of the in-memory set, and its back-reference is cleared only when a matching
        // task was found.
        if (session != null) {
            session.delete(session.load(AppTask.class, taskId));
        } else {
            AppTask e = removeFromCollection(getAppTasks(), taskId);
            if (e != null)
                e.setAppSchedule(null);
        }
    }

    @Transient
    public void updateAppTask(Session session, AppTaskValue value) throws ObjectNotFoundException {
        if (session != null) {
            // session.get returns null for an unknown id, which is turned into
            // ObjectNotFoundException here.
            AppTask relation = (AppTask) session.get(AppTask.class, value.getId());
            if (relation == null)
                throw new ObjectNotFoundException("Unable to find AppTask by ID " + value.getId());
            relation.setAppTaskValue(value);
        } else {
            // Without a session every task in the set whose id matches is overwritten; if none
            // matches, the call does nothing and raises no error.
            for (AppTask e : getAppTasks()) {
                if (e.isIdentity(value.getId())) {
                    e.setAppTaskValue(value);
                }
            }
        }
    }

    // PK getters/setters
    @Transient
    public Long getUserId() {
        User relation = getUser();
        return relation != null ? relation.getId() : null;
    }

    @Transient
    public void setUserId(Long userId) {
        // Builds a User holding only the id, enough for Hibernate to write user_fk; for example 42
        // becomes new User(42), and null clears the owner.
        setUser(userId != null ? new User(userId) : null);
    }

    @Transient
    public Long getAppAuxEntityId() {
        AppAuxEntity relation = getAppAuxEntity();
        return relation != null ? relation.getId() : null;
    }

    @Transient
    public void setAppAuxEntityId(Long appAuxEntityId) {
        setAppAuxEntity(appAuxEntityId != null ? new AppAuxEntity(appAuxEntityId) : null);
    }

    // Value getters/setters
    @Transient
    public AppScheduleValue getAppScheduleValue() {
        // Copies the mapped columns into a new value object. processorId and heartBeat are not
        // copied, and the user and aux entity are converted through their own value getters.
        AppScheduleValue v = new AppScheduleValue();
        v.setId(getId());
        v.setName(getName());
        v.setAppScheduleTypeId(getAppScheduleTypeId());
        v.setStatus(getStatus());
        v.setParams(getParams());
        v.setShared(getShared());
        v.setData(getData());
        v.setNextRunTime(getNextRunTime());
        v.setType(getType());
        v.setPartitionId(getPartitionId());
        // Set the UserKey for the value, null-safe
        v.setUser(getUser() != null ? getUser().getUserKeyValue() : null);

        v.setAppAuxEntity(getAppAuxEntity() != null ? getAppAuxEntity().getAppAuxEntityValue() : null);

        // Task values follow HashSet iteration order, so the array order is not stable between
        // calls.
        Collection<AppTask> entities = getAppTasks();
        AppTaskValue[] values = new AppTaskValue[entities.size()];
        int i = 0;
        for (AppTask x : entities) {
            values[i++] = x.getAppTaskValue();
        }
        v.setAppTasks(values);

        return v;
    }

    @Transient
    public void setAppScheduleValue(Session session, AppScheduleValue value) {
        try {
            setName(value.getName());
            setAppScheduleTypeId(value.getAppScheduleTypeId());
            setStatus(value.getStatus());
            setParams(value.getParams());
            setShared(value.getShared());
            setData(value.getData());
            setNextRunTime(value.getNextRunTime());
            setType(value.getType());

            // Only the user id is taken from the value. partitionId, processorId, heartBeat and
            // the entity id are not changed by this method.
            setUserId(value.getUserId());

            setAppAuxEntityId(value.getAppAuxEntity() != null ? value.getAppAuxEntity().getId() : null);

            // Process embedded/related Entities
            for (AppTaskValue x : value.getUpdatedAppTasks()) {
                // Task lists are applied in the order updates, additions, removals, all in the
                // same session mode; an unknown task id in an update raises
                // ObjectNotFoundException, which the catch below wraps.
                updateAppTask(session, x);
            }
            for (AppTaskValue x : value.getAddedAppTasks()) {
                addAppTask(session, x);
            }
            for (AppTaskValue x : value.getRemovedAppTasks()) {
                removeAppTask(session, x);
            }
        } catch (Exception e) {
            // Any exception, checked or unchecked, is rethrown as EJBException carrying the
            // original as its cause.
            throw new EJBException(e);
        }
    }
}
