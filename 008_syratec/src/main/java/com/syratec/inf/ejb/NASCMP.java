/*
 * Gives NASBean the EntityBean lifecycle callbacks as empty methods, so loading, storing,
 * activation, passivation and removal belong to the container alone. It also redeclares the scalar
 * persistent accessors as abstract for the container to implement. ejbPostCreate also lives here
 * and is empty, so a new NAS gets no relationships at creation time. Its data center, region,
 * hosts, domains and environments must be linked afterwards through the relationship setters.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class NASCMP extends NASBean implements EntityBean {

    /**
     * The parameter list must match NASBean.ejbCreate for the container to pair them. The body is
     * empty because no relationship needs linking when a NAS is created.
     */
    public void ejbPostCreate(String name, String address, String mountPoint, String rootPath, String description,
            Integer nfsVersion, Integer authType, Integer uid, Integer gid) {
    }

    /**
     * Nothing derived needs rebuilding after the container reads the row.
     */
    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * The context is dropped, so no code in this entity can use it.
     */
    public void setEntityContext(EntityContext ctx) {
    }

    public void unsetEntityContext() {
    }

    /**
     * The container deletes the row; there is no cleanup of related domains or hosts here.
     */
    public void ejbRemove() throws RemoveException {
    }

    /**
     * Only scalar fields are redeclared. The relationship collections and the DataCenterLocal and
     * RegionLocal accessors stay abstract as inherited from NASBean.
     */
    @Override
    public abstract Long getId();

    /**
     * Parameter names here differ from NASBean, which does not matter for overriding; the
     * container implements a single method.
     */
    @Override
    public abstract void setId(Long newId);

    @Override
    public abstract String getEntityVersion();

    @Override
    public abstract void setEntityVersion(String entityVersionGuid);

    @Override
    public abstract String getName();

    @Override
    public abstract void setName(String name);

    @Override
    public abstract int getNasType();

    @Override
    public abstract void setNasType(int newType);

    @Override
    public abstract long getFlags();

    @Override
    public abstract void setFlags(long newFlags);

    @Override
    public abstract String getAddress();

    @Override
    public abstract void setAddress(String address);

    @Override
    public abstract String getMountPoint();

    @Override
    public abstract void setMountPoint(String mount);

    @Override
    public abstract String getDescription();

    @Override
    public abstract void setDescription(String description);

    @Override
    public abstract String getRootPath();

    @Override
    public abstract void setRootPath(String rootPath);

    @Override
    public abstract Integer getNFSVersion();

    @Override
    public abstract void setNFSVersion(Integer nfsVersion);

    @Override
    public abstract Integer getAuthType();

    @Override
    public abstract void setAuthType(Integer authType);

    @Override
    public abstract Integer getUID();

    @Override
    public abstract void setUID(Integer UID);

    @Override
    public abstract Integer getGID();

    @Override
    public abstract void setGID(Integer GID);

    @Override
    public abstract String getHttpExportPath();

    @Override
    public abstract void setHttpExportPath(String httpExportPath);

    @Override
    public abstract Long getDataCenterId();

    @Override
    public abstract void setDataCenterId(Long dataCenterId);

    @Override
    public abstract String getFtpDnsname();

    @Override
    public abstract void setFtpDnsname(String value);

    @Override
    public abstract String getFtpUsername();

    @Override
    public abstract void setFtpUsername(String ftpUsername);

    @Override
    public abstract String getFtpPassword();

    @Override
    public abstract void setFtpPassword(String ftpPassword);

    @Override
    public abstract Long getSecretId();

    @Override
    public abstract void setSecretId(Long value);

    @Override
    public abstract Integer getRetentionPeriod();

    @Override
    public abstract void setRetentionPeriod(Integer retentionPeriod);

    @Override
    public abstract Long getRegionId();

    @Override
    public abstract void setRegionId(Long regionId);
}
