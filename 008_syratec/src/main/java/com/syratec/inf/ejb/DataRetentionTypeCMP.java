/*
 * CMP layer over DataRetentionTypeBean that redeclares the persistent accessors as abstract for
 * the container and leaves every lifecycle callback empty.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class DataRetentionTypeCMP extends DataRetentionTypeBean implements EntityBean
{
    @Override
    public abstract Long getId();
    @Override
    public abstract void setId(Long id);
    @Override
    public abstract String getName();
    @Override
    public abstract void setName(String name);
    @Override
    public abstract int getDefaultValueDays();
    @Override
    public abstract void setDefaultValueDays(int defaultValueDays);
    /**
     * The minimum, default and maximum day values are independent int fields; nothing in these
     * classes checks how the three relate to each other.
     */
    @Override
    public abstract int getMinValueDays();
    @Override
    public abstract void setMinValueDays(int minValueDays);
    @Override
    public abstract int getMaxValueDays();
    @Override
    public abstract void setMaxValueDays(int maxValueDays);

    public DataRetentionTypeCMP()
    {
    }

    /**
     * Pairs with the no-argument ejbCreate in DataRetentionTypeBean, as the EJB entity rules need
     * one ejbPostCreate per ejbCreate with the same parameters; there is no relationship to set
     * after creation.
     */
    public void ejbPostCreate()
    {
    }

    @Override
    public void ejbLoad()
    {
    }

    @Override
    public void ejbStore()
    {
    }

    @Override
    public void ejbActivate()
    {
    }

    @Override
    public void ejbPassivate()
    {
    }

    @Override
    public void setEntityContext(EntityContext ctx)
    {
    }

    @Override
    public void unsetEntityContext()
    {
    }

    @Override
    public void ejbRemove() throws RemoveException
    {
    }
}
