/*
 * CMP layer over DataSourceBean that redeclares the simple persistent accessors as abstract and
 * keeps lifecycle callbacks empty, except the context pair, which forward to the base class.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class DataSourceCMP extends DataSourceBean implements EntityBean
{
    @Override
    public abstract Long getId();
    @Override
    public abstract void setId(Long id);
    @Override
    public abstract String getEntityVersion();
    @Override
    public abstract void setEntityVersion(String entityVersion);
    @Override
    public abstract String getName();
    @Override
    public abstract void setName(String name);
    @Override
    public abstract String getDbName();
    @Override
    public abstract void setDbName(String dbName);


    public DataSourceCMP()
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
        // Forwarding is required: DataSourceBean stores the context, and its home lookup by
        // database server would hit a null context without it.
        super.setEntityContext(ctx);
    }

    @Override
    public void unsetEntityContext()
    {
        // Clears the stored context in the base class so a pooled instance keeps no reference to
        // the old context.
        super.unsetEntityContext();
    }

    @Override
    public void ejbRemove() throws RemoveException
    {
    }
}
