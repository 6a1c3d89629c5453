package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DataCenterKeyValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * CMP subclass of DataCenterBean with empty lifecycle callbacks and a create follow-up that does
 * nothing. It builds the data centre key value object from id and name, and it keeps no entity
 * context.
 */
public abstract class DataCenterCMP extends DataCenterBean implements
        EntityBean {

    /**
     * Required counterpart to ejbCreate(String); no relations are set at creation.
     */
    public void ejbPostCreate(String name) {
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    /**
     * Drops the last built key value object when the instance is passivated.
     */
    public void ejbPassivate() {
        DataCenterKeyValue = null;
    }

    /**
     * The context is discarded, so this bean cannot look up its own home.
     */
    public void setEntityContext(EntityContext ctx) {
    }

    public void unsetEntityContext() {
    }

    public void ejbRemove() throws RemoveException {
    }

    /**
     * The field has the same name as its type; in expressions such as DataCenterKeyValue.setId the
     * name means this field, because Java prefers a variable over a type.
     */
    private DataCenterKeyValue DataCenterKeyValue = null;

    /**
     * Each call replaces the field with a new object holding only id and name, so callers never
     * share an older instance; any failure is rethrown as EJBException.
     */
    public DataCenterKeyValue getDataCenterKeyValue() {
        DataCenterKeyValue = new DataCenterKeyValue();
        try {
            DataCenterKeyValue.setId(getId());
            DataCenterKeyValue.setName(getName());
        } catch (Exception e) {
            throw new EJBException(e);
        }
        return DataCenterKeyValue;
    }

    public abstract java.lang.Long getId();

    public abstract void setId(java.lang.Long id);

    public abstract String getEntityVersion();

    public abstract void setEntityVersion(String uid);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getComments();

    public abstract void setComments(String comments);

    public abstract String getSccAdminServerUrl();

    public abstract void setSccAdminServerUrl(String baseUrl);
    
    public abstract String getSccAuthorizationToken();

    public abstract void setSccAuthorizationToken(String authToken);

    public abstract int getType();

    public abstract void setType(int type);

    public abstract String getReplicatorSettings();

    public abstract void setReplicatorSettings(String replicatorSettings);

    public abstract Boolean getRTCPXRConfig();

    public abstract void setRTCPXRConfig(Boolean config);

    public abstract Integer getRTCPXRPeriod();

    public abstract void setRTCPXRPeriod(Integer period);

}
