/*
 * Maps one app_task row, a named task that belongs to an AppSchedule through app_schedule_fk, and
 * converts it to and from AppTaskValue. AppSchedule's add, update and remove helpers create these
 * entities and call setAppTaskValue and setAppSchedule on them. This side owns the foreign key of
 * the relation.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.NamedIdEntity;
import com.syratec.inf.interfaces.AppTaskValue;

import javax.ejb.EJBException;
import javax.persistence.AttributeOverride;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

@Entity
@Table(name = "app_task")
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@org.hibernate.annotations.Table(appliesTo = "app_task", indexes = {
        @Index(name = "app_schedule_index", columnNames = {"app_schedule_fk"})})
@AttributeOverride(name = "name", column = @Column(name = "name"))
public class AppTask extends NamedIdEntity {

    public static final String IDENTITY_NAME = "AppTask";
    // Attributes
    private long appScheduleStatusId;
    private String data;
    private AppAuxEntity auxEntity;
    private AppSchedule appSchedule;

    public AppTask() {

    }

    public AppTask(long id) {
        super(id);
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    // Attributes getters/setters
    @Column(name = "app_schedule_status_fk", columnDefinition = "BIGINT(20) NOT NULL")
    public long getAppScheduleStatusId() {
        return appScheduleStatusId;
    }

    public void setAppScheduleStatusId(long appScheduleStatusId) {
        this.appScheduleStatusId = appScheduleStatusId;
    }

    @Column(name = "data", nullable = true, columnDefinition = "MEDIUMTEXT")
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    // The aux entity is fetched together with the task and deleted when the task is deleted.
    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.REMOVE)
    @JoinColumn(name = "app_aux_entity_fk") // nullable
    @ForeignKey(name = "fk_app_task_app_aux_entity")
    public AppAuxEntity getAppAuxEntity() {
        return this.auxEntity;
    }

    public void setAppAuxEntity(AppAuxEntity auxEntity) {
        this.auxEntity = auxEntity;
    }

    @Transient
    public void setAppAuxEntityId(Long auxEntityId) {
        // Builds a reference holding only the id, so Hibernate can write app_aux_entity_fk without
        // loading the row.
        this.auxEntity = (
                auxEntityId == null ?
                        null :
                        new AppAuxEntity(auxEntityId.longValue())
        );
    }

    // Relation getters/setters
    // Relation - AppSchedule
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "app_schedule_fk")
    @ForeignKey(name = "fk_app_task_app_schedule")
    public AppSchedule getAppSchedule() {
        return appSchedule;
    }

    // This reference decides which schedule row the task belongs to on flush;
    // AppSchedule.getAppTasks is only the inverse view of it.
    public void setAppSchedule(AppSchedule appSchedule) {
        this.appSchedule = appSchedule;
    }

    // Special getter/setter for relation ID
    @Transient
    public void setAppScheduleId(Long appScheduleId) {
        // Builds a placeholder AppSchedule holding only the id; null detaches the task.
        appSchedule = appScheduleId == null ? null : new AppSchedule(appScheduleId);
    }

    // Value setter/getter
    @Transient
    public void setAppTaskValue(AppTaskValue valueHolder) {
        // Copies name, status id, data and aux link; the id and the owning schedule are left
        // unchanged.
        setName(valueHolder.getName());
        setAppScheduleStatusId(valueHolder.getAppScheduleStatusId());
        setData(valueHolder.getData());

        // The aux link is rebuilt from the value's id alone. Aux id 9 becomes new AppAuxEntity(9),
        // and an aux value whose id is null clears the link just like a missing aux value does.
        if (valueHolder.getAppAuxEntity() != null) {
            //some aux entity
            Long pk = valueHolder.getAppAuxEntity().getId();
            setAppAuxEntityId(pk);
        } else {
            //null aux entity
            setAppAuxEntity(null);
        }
    }

    @Transient
    public AppTaskValue getAppTaskValue() {
        AppTaskValue value = new AppTaskValue();
        // The aux value is left null when the task has none; any exception during the copy is
        // wrapped in EJBException.
        try {
            value.setId(getId());
            value.setName(getName());
            value.setAppScheduleStatusId(getAppScheduleStatusId());
            value.setData(getData());
            if (getAppAuxEntity() != null)
                value.setAppAuxEntity(getAppAuxEntity().getAppAuxEntityValue());
            return value;
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }
}
