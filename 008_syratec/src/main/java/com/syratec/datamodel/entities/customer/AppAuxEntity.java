/*
 * Maps app_aux_entity rows holding a type id, a text payload and an optional partition id. It
 * converts them to and from AppAuxEntityKeyValue and AppAuxEntityValue. Each conversion wraps any
 * exception in EJBException, which is unchecked. The partition id is not copied in either
 * direction, so it can only change through its own setter.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.NamedIdEntity;
import com.syratec.inf.interfaces.AppAuxEntityKeyValue;
import com.syratec.inf.interfaces.AppAuxEntityValue;

import javax.ejb.EJBException;
import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "app_aux_entity")
@AttributeOverride(name = "name", column = @Column(name = "name"))
public class AppAuxEntity extends NamedIdEntity
{
    public static final String IDENTITY_NAME = "AppAuxEntity";

    /**
     * Stored in the not-null app_schedule_type_fk column. As a primitive long it is 0 on a new
     * instance until set.
     */
    private long appAppAuxEntityTypeId;
    private String data;
    private Long partitionId;

    public AppAuxEntity()
    {
    }

    public AppAuxEntity(long id)
    {
        super(id);
    }

    @Override
    @Transient
    public String getIdentityName()
    {
        return IDENTITY_NAME;
    }

    @Column(name = "app_schedule_type_fk", columnDefinition = "BIGINT(20) NOT NULL")
    public long getAppAuxEntityTypeId()
    {
        return appAppAuxEntityTypeId;
    }

    public void setAppAuxEntityTypeId(long appScheduleTypeId)
    {
        this.appAppAuxEntityTypeId = appScheduleTypeId;
    }

    /**
     * The payload is kept in the nullable MEDIUMTEXT column params.
     */
    @Column(name = "params", nullable = true, columnDefinition = "MEDIUMTEXT")
    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    @Column(name = "partition_fk", nullable = true)
    public Long getPartitionId()
    {
        return partitionId;
    }

    public void setPartitionId(Long partitionId)
    {
        this.partitionId = partitionId;
    }

    @Transient
    public AppAuxEntityKeyValue getAppAuxEntityKeyValue()
    {
        // Both value types are filled with the same four fields: id, name, type id and data.
        AppAuxEntityKeyValue v = new AppAuxEntityKeyValue();
        try
        {
            v.setId(getId());
            v.setName(getName());
            v.setAppAuxEntityTypeId(getAppAuxEntityTypeId());
            v.setData(getData());
            return v;
        }
        catch (Exception e)
        {
            // Rethrowing as EJBException lets callers receive the failure without a checked
            // exception in the signature.
            throw new EJBException(e);
        }
    }

    @Transient
    public AppAuxEntityValue getAppAuxEntityValue()
    {
        AppAuxEntityValue v = new AppAuxEntityValue();
        try
        {
            v.setId(getId());
            v.setName(getName());
            v.setAppAuxEntityTypeId(getAppAuxEntityTypeId());
            v.setData(getData());
            return v;
        }
        catch (Exception e)
        {
            throw new EJBException(e);
        }
    }

    @Transient
    public void setAppAuxEntityValue(AppAuxEntityValue valueHolder)
    {
        try
        {
            // The id is not taken from the value holder, so an update keeps the entity's own id
            // whatever the holder carries.
            setName(valueHolder.getName());
            setAppAuxEntityTypeId(valueHolder.getAppAuxEntityTypeId());
            setData(valueHolder.getData());
        }
        catch (Exception e)
        {
            throw new EJBException(e);
        }
    }
}
