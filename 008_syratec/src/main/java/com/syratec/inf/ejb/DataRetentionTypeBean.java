/*
 * Entity bean base for a retention type holding a name and default, minimum and maximum day counts
 * as abstract container-managed fields.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

public abstract class DataRetentionTypeBean implements EntityBean
{
    public abstract Long getId();
    public abstract void setId(Long id);
    public abstract String getName();
    public abstract void setName(String name);
    public abstract int getDefaultValueDays();
    public abstract void setDefaultValueDays(int defaultValueDays);
    public abstract int getMinValueDays();
    public abstract void setMinValueDays(int minValueDays);
    public abstract int getMaxValueDays();
    public abstract void setMaxValueDays(int maxValueDays);

    public DataRetentionTypeBean()
    {
    }

    /**
     * Only the id is set here, drawn from IdFactory under the DataRetentionType key; name and day
     * counts stay unset until their setters are called, and the id is returned as the primary key.
     */
    public Long ejbCreate() throws CreateException
    {
        setId(IdFactory.getIdFor("DataRetentionType", 1L));
        return getId();
    }
}
