/*
 * Abstract container-managed entity class layered on DataFilterBean: it redeclares each persistent
 * field accessor as abstract so the EJB container supplies the storage, and it gives the entity
 * lifecycle callbacks empty bodies, leaving loading and storing of the row to the container.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class DataFilterCMP extends DataFilterBean implements EntityBean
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
    public abstract String getEjbName();
    @Override
    public abstract void setEjbName(String ejbName);
    @Override
    public abstract String getFilter();
    @Override
    public abstract void setFilter(String filter);
    @Override
    public abstract String getComments();
    @Override
    public abstract void setComments(String comments);
    @Override
    public abstract String getCreatedByUserName();
    @Override
    public abstract void setCreatedByUserName(String createdByUserName);
    @Override
    public abstract Long getCreatedByUserId();
    @Override
    public abstract void setCreatedByUserId(Long createdByUserId);
    /**
     * Creation time is a primitive long and so can never be null, unlike the modification time and
     * modifier id below, which are boxed and can hold null.
     */
    @Override
    public abstract long getCreatedAt();
    @Override
    public abstract void setCreatedAt(long createdAt);
    @Override
    public abstract String getModifiedByUserName();
    @Override
    public abstract void setModifiedByUserName(String modifiedByUserName);
    @Override
    public abstract Long getModifiedByUserId();
    @Override
    public abstract void setModifiedByUserId(Long modifiedByUserId);
    @Override
    public abstract Long getModifiedAt();
    @Override
    public abstract void setModifiedAt(Long modifiedAt);

    public DataFilterCMP()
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

    /**
     * Keeps no reference to the context and does not pass it on to DataFilterBean, so nothing in
     * this class can reach the entity's home or primary key through it.
     */
    @Override
    public void setEntityContext(EntityContext ctx)
    {
    }

    @Override
    public void unsetEntityContext()
    {
    }

    /**
     * Declares RemoveException but throws nothing, so removal of the row goes ahead as the
     * container handles it.
     */
    @Override
    public void ejbRemove() throws RemoveException
    {
    }
}
