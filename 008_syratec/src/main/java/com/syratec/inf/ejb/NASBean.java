/*
 * Describes a network storage location as a container-managed entity. It holds a name, address,
 * mount point, root path, NFS version, authentication type, user and group ids, HTTP and FTP
 * export details, a retention period, and links to a data center, a region and many collections of
 * domains, hosts and environments. The container implements the abstract accessors. Several
 * getters carry AdvancedSearch annotations that give them labels, tie the flags to NASFlagsInfo,
 * or mark them Ignore. ejbCreate assigns a new id and the mount and NFS fields. A home method
 * passes a query and parameters to the container's select method.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainNASLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.RegionLocal;
import com.syratec.inf.interfaces.VerintEnvLocal;
import com.syratec.logging.flags.NASFlagsInfo;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Abstract so the container can supply the CMP accessors; the lifecycle callbacks and
 * ejbPostCreate live in NASCMP.
 */
public abstract class NASBean implements EntityBean {

    private static final String RCSID = "$Id$";
    private static final Logger LOG = Logger.getLogger(NASBean.class);

    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract String getEntityVersion();

    public abstract void setEntityVersion(String entityVersion);

    public abstract String getName();

    public abstract void setName(String name);

    /**
     * Primitive int that ejbCreate never sets, so a new record keeps the container's default.
     */
    public abstract int getNasType();

    public abstract void setNasType(int nasType);

    /**
     * A bit set whose meaning is given by NASFlagsInfo through the LongFlags annotation; it is not
     * set on creation.
     */
    @AdvancedSearch.Name("Flags")
    @AdvancedSearch.LongFlags(NASFlagsInfo.class)
    public abstract long getFlags();

    public abstract void setFlags(long flags);

    @AdvancedSearch.Name("IP")
    public abstract String getAddress();

    public abstract void setAddress(String address);

    public abstract String getMountPoint();

    public abstract void setMountPoint(String mount);

    public abstract String getDescription();

    public abstract void setDescription(String description);

    public abstract String getRootPath();

    public abstract void setRootPath(String rootPath);

    @AdvancedSearch.Name("NFS Version")
    public abstract Integer getNFSVersion();

    public abstract void setNFSVersion(Integer nfsVersion);

    @AdvancedSearch.Name("Authentication Type")
    public abstract Integer getAuthType();

    public abstract void setAuthType(Integer authType);

    public abstract Integer getUID();

    public abstract void setUID(Integer UID);

    public abstract Integer getGID();

    public abstract void setGID(Integer GID);

    @AdvancedSearch.Name("HTTP Export Path")
    public abstract String getHttpExportPath();

    public abstract void setHttpExportPath(String httpExportPath);

    /**
     * The data center is kept both as this id field and as the DataCenterLocal relationship below,
     * and ejbCreate sets neither. Region works the same way.
     */
    public abstract Long getDataCenterId();

    public abstract void setDataCenterId(Long dataCenterId);

    public abstract DataCenterLocal getDataCenter();

    public abstract void setDataCenter(DataCenterLocal dataCenter);

    public abstract Collection<DomainNASLocal> getDomainNases();

    public abstract void setDomainNases(Collection<DomainNASLocal> domainNases);

    @AdvancedSearch.Name("FTP DNS Name")
    public abstract String getFtpDnsname();

    public abstract void setFtpDnsname(String ftpDnsname);

    @AdvancedSearch.Name("FTP User")
    public abstract String getFtpUsername();

    public abstract void setFtpUsername(String ftpUsername);

    /**
     * Both the FTP password and the secret id carry the Ignore annotation, unlike the FTP host and
     * user getters.
     */
    @AdvancedSearch.Ignore
    public abstract String getFtpPassword();

    public abstract void setFtpPassword(String ftpPassword);

    @AdvancedSearch.Ignore
    public abstract Long getSecretId();

    public abstract void setSecretId(Long secretId);

    @AdvancedSearch.Name("Retention period")
    public abstract Integer getRetentionPeriod();

    public abstract void setRetentionPeriod(Integer retentionPeriod);

    public abstract Collection<HostLocal> getDomainHosts();

    public abstract void setDomainHosts(Collection<HostLocal> domainHosts);

    public abstract Long getRegionId();

    public abstract void setRegionId(Long regionId);

    public abstract RegionLocal getRegion();

    public abstract void setRegion(RegionLocal region);

    public abstract Collection<VerintEnvLocal> getPdcAsiVerintEnvs();

    public abstract void setPdcAsiVerintEnvs(Collection<VerintEnvLocal> pdcAsiVerintEnvs);

    public abstract Collection<VerintEnvLocal> getBdcAsiVerintEnvs();

    public abstract void setBdcAsiVerintEnvs(Collection<VerintEnvLocal> bdcAsiVerintEnvs);

    public abstract Collection<VerintEnvLocal> getPdcWfmVerintEnvs();

    public abstract void setPdcWfmVerintEnvs(Collection<VerintEnvLocal> pdcWfmVerintEnvs);

    public abstract Collection<VerintEnvLocal> getBdcWfmVerintEnvs();

    public abstract void setBdcWfmVerintEnvs(Collection<VerintEnvLocal> bdcWfmVerintEnvs);

    /**
     * Implemented by the container; NASBean only forwards to it from the home method.
     */
    public abstract Collection<?> ejbSelectSATSearch(String query, Object[] ac) throws FinderException;

    /**
     * Home method that forwards the query and parameters unchanged and returns the container's raw
     * result.
     */
    public Collection<?> ejbHomeExecuteQL(String query, Object[] ac) throws FinderException {
        return ejbSelectSATSearch(query, ac);
    }

    /**
     * The wrapper-typed arguments may be null, and they are stored as given, so a NAS can be
     * created without an NFS version, authentication type or ids.
     */
    public Long ejbCreate(String name, String address, String mountPoint, String rootPath,
            String description, Integer nfsVersion, Integer authType, Integer uid, Integer gid) throws CreateException {

        if (LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("name", name);
            fa.append("address", address);
            fa.append("mountPoint", mountPoint);
            fa.append("rootPath", rootPath);
            fa.append("description", description);
            fa.append("nfsVersion", nfsVersion);
            fa.append("authType", authType);
            fa.append("uid", uid);
            fa.append("gid", gid);
            LOG.debug("ejbCreate(): " + fa);
        }

        // The id is drawn first and returned as the primary key of the new row.
        setId(IdFactory.getIdFor("NAS"));
        setName(name);
        setAddress(address);
        setMountPoint(mountPoint);
        setDescription(description);
        setRootPath(rootPath);
        setNFSVersion(nfsVersion);
        setAuthType(authType);
        setUID(uid);
        // Type, flags, HTTP and FTP settings, secret id, retention period, data center and region
        // are left unset; callers set them through the accessors after creation.
        setGID(gid);
        return getId();
    }

    /**
     * The domain relationships come in pairs prefixed Pdc and Bdc for recordings, prompts,
     * resources and attachments. Each one is a separate collection, so a domain can appear in one
     * of a pair without the other.
     */
    public abstract Collection<DomainLocal> getDomains();

    public abstract void setDomains(Collection<DomainLocal> domains);

    public abstract Collection<DomainLocal> getPdcRecordingsDomains();

    public abstract void setPdcRecordingsDomains(Collection<DomainLocal> pdcRecordingsDomains);

    public abstract Collection<DomainLocal> getBdcRecordingsDomains();

    public abstract void setBdcRecordingsDomains(Collection<DomainLocal> bdcRecordingsDomains);

    public abstract Collection<DomainLocal> getPdcPromptsDomains();

    public abstract void setPdcPromptsDomains(Collection<DomainLocal> pdcPromptsDomains);

    public abstract Collection<DomainLocal> getBdcPromptsDomains();

    public abstract void setBdcPromptsDomains(Collection<DomainLocal> bdcPromptsDomains);

    public abstract Collection<DomainLocal> getPdcResourcesDomains();

    public abstract void setPdcResourcesDomains(Collection<DomainLocal> pdcResourcesDomains);

    public abstract Collection<DomainLocal> getBdcResourcesDomains();

    public abstract void setBdcResourcesDomains(Collection<DomainLocal> bdcResourcesDomains);

    public abstract Collection<DomainLocal> getPdcAttachmentsDomains();

    public abstract void setPdcAttachmentsDomains(Collection<DomainLocal> pdcAttachmentsDomains);

    public abstract Collection<DomainLocal> getBdcAttachmentsDomains();

    public abstract void setBdcAttachmentsDomains(Collection<DomainLocal> bdcAttachmentsDomains);
}
