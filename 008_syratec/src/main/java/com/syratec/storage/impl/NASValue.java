/*
 * A serializable value object holding the settings of one NAS entry: identifiers, type, flags,
 * address and mount data, NFS and auth numbers, FTP and HTTP access fields, retention and
 * region/secret links. Callers fill it through setters and read it through getters, and neither
 * does any checking or conversion. equals, hashCode and toString each cover all twenty instance
 * fields, so two instances compare equal only when every field matches.
 */
package com.syratec.storage.impl;

import com.syratec.storage.NasType;

import java.io.Serializable;
import java.rmi.Remote;

/**
 * Implements Serializable so instances can be written and read as bytes, and Remote, a marker
 * interface that adds no methods.
 */
public  class NASValue implements Serializable,Remote {
	
	/**
	 * Fixed serial version, so serialized bytes stay readable after class changes that keep the
	 * fields compatible; changing it makes older streams fail to deserialize.
	 */
	private static final long serialVersionUID = 20190403132801L;	
	/**
	 * Wrapper types such as this Long stay null until set, and equals treats two nulls as a match.
	 */
	private Long id;
	private String name;
	private NasType nasType;
	/**
	 * Primitive field that defaults to 0 when never set; hashCode folds its two 32-bit halves
	 * together.
	 */
	private long flags;
	private String ip;
	private String mountPoint;
	private String description;
	private String rootPath;
	/**
	 * These four ints default to 0, so an unset value cannot be told apart from one explicitly set
	 * to 0.
	 */
	private int nfsVersion;
	private int authType;
	private int uid;
	private int gid;
	private Long datacenterId;
	private String ftpDnsname;
	private String ftpUsername;
	private String ftpPassword;
	private String httpExportPath;
	/**
	 * Unlike the int fields, a null retentionPeriod is distinct from 0 in both equals and
	 * hashCode.
	 */
	private Integer retentionPeriod;
	private Long regionId;
	private Long secretId;

	public Long getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public NasType getNasType() {
		return this.nasType;
	}

	public long getFlags() {
		return this.flags;
	}

	public String getIp() {
		return this.ip;
	}

	public String getMountPoint() {
		return this.mountPoint;
	}

	public String getDescription() {
		return this.description;
	}

	public String getRootPath() {
		return this.rootPath;
	}

	public int getNfsVersion() {
		return this.nfsVersion;
	}

	public int getAuthType() {
		return this.authType;
	}

	public int getUid() {
		return this.uid;
	}

	public int getGid() {
		return this.gid;
	}

	public Long getDatacenterId() {
		return this.datacenterId;
	}

	public String getFtpDnsname() {
		return this.ftpDnsname;
	}

	public String getFtpUsername() {
		return this.ftpUsername;
	}

	public String getFtpPassword() {
		return this.ftpPassword;
	}

	public String getHttpExportPath() {
		return this.httpExportPath;
	}

	public Integer getRetentionPeriod() {
		return this.retentionPeriod;
	}

	public Long getRegionId() {
		return this.regionId;
	}

	public Long getSecretId() {
		return this.secretId;
	}

	/**
	 * Setters store the argument as given, null included, with no range or format check.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNasType(NasType nasType) {
		this.nasType = nasType;
	}

	public void setFlags(long flags) {
		this.flags = flags;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setMountPoint(String mountPoint) {
		this.mountPoint = mountPoint;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public void setNfsVersion(int nfsVersion) {
		this.nfsVersion = nfsVersion;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public void setDatacenterId(Long datacenterId) {
		this.datacenterId = datacenterId;
	}

	public void setFtpDnsname(String ftpDnsname) {
		this.ftpDnsname = ftpDnsname;
	}

	public void setFtpUsername(String ftpUsername) {
		this.ftpUsername = ftpUsername;
	}

	public void setFtpPassword(String ftpPassword) {
		this.ftpPassword = ftpPassword;
	}

	public void setHttpExportPath(String httpExportPath) {
		this.httpExportPath = httpExportPath;
	}

	public void setRetentionPeriod(Integer retentionPeriod) {
		this.retentionPeriod = retentionPeriod;
	}

	public void setRegionId(Long regionId) {
		this.regionId = regionId;
	}

	public void setSecretId(Long secretId) {
		this.secretId = secretId;
	}

    /**
     * Walks the fields in declaration order and returns false at the first mismatch; the pattern
     * matches Lombok-style generated equality.
     */
    @Override
    public boolean equals(final Object o) {
        // Identity shortcut: the same reference is always equal, so no field comparison is done.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false here without a null check.
        if (!(o instanceof NASValue)) return false;
        final NASValue other = (NASValue) o;
        // Asks the other object whether it accepts this one, so a subclass that narrows canEqual
        // cannot be equal to a plain NASValue in either direction.
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Null-safe check: two nulls match, a single null fails, and otherwise the field's own
        // equals decides.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$nasType = this.getNasType();
        final Object other$nasType = other.getNasType();
        if (this$nasType == null ? other$nasType != null : !this$nasType.equals(other$nasType)) return false;
        // Primitive fields are compared with != directly, with no boxing.
        if (this.getFlags() != other.getFlags()) return false;
        final Object this$ip = this.getIp();
        final Object other$ip = other.getIp();
        if (this$ip == null ? other$ip != null : !this$ip.equals(other$ip)) return false;
        final Object this$mountPoint = this.getMountPoint();
        final Object other$mountPoint = other.getMountPoint();
        if (this$mountPoint == null ? other$mountPoint != null : !this$mountPoint.equals(other$mountPoint))
            return false;
        final Object this$description = this.getDescription();
        final Object other$description = other.getDescription();
        if (this$description == null ? other$description != null : !this$description.equals(other$description))
            return false;
        final Object this$rootPath = this.getRootPath();
        final Object other$rootPath = other.getRootPath();
        if (this$rootPath == null ? other$rootPath != null : !this$rootPath.equals(other$rootPath)) return false;
        // nfsVersion, authType, uid and gid must each match exactly.
        if (this.getNfsVersion() != other.getNfsVersion()) return false;
        if (this.getAuthType() != other.getAuthType()) return false;
        if (this.getUid() != other.getUid()) return false;
        if (this.getGid() != other.getGid()) return false;
        final Object this$datacenterId = this.getDatacenterId();
        final Object other$datacenterId = other.getDatacenterId();
        if (this$datacenterId == null ? other$datacenterId != null : !this$datacenterId.equals(other$datacenterId))
            return false;
        final Object this$ftpDnsname = this.getFtpDnsname();
        final Object other$ftpDnsname = other.getFtpDnsname();
        if (this$ftpDnsname == null ? other$ftpDnsname != null : !this$ftpDnsname.equals(other$ftpDnsname))
            return false;
        final Object this$ftpUsername = this.getFtpUsername();
        final Object other$ftpUsername = other.getFtpUsername();
        if (this$ftpUsername == null ? other$ftpUsername != null : !this$ftpUsername.equals(other$ftpUsername))
            return false;
        final Object this$ftpPassword = this.getFtpPassword();
        final Object other$ftpPassword = other.getFtpPassword();
        if (this$ftpPassword == null ? other$ftpPassword != null : !this$ftpPassword.equals(other$ftpPassword))
            return false;
        final Object this$httpExportPath = this.getHttpExportPath();
        final Object other$httpExportPath = other.getHttpExportPath();
        if (this$httpExportPath == null ? other$httpExportPath != null : !this$httpExportPath.equals(other$httpExportPath))
            return false;
        final Object this$retentionPeriod = this.getRetentionPeriod();
        final Object other$retentionPeriod = other.getRetentionPeriod();
        if (this$retentionPeriod == null ? other$retentionPeriod != null : !this$retentionPeriod.equals(other$retentionPeriod))
            return false;
        final Object this$regionId = this.getRegionId();
        final Object other$regionId = other.getRegionId();
        if (this$regionId == null ? other$regionId != null : !this$regionId.equals(other$regionId)) return false;
        final Object this$secretId = this.getSecretId();
        final Object other$secretId = other.getSecretId();
        if (this$secretId == null ? other$secretId != null : !this$secretId.equals(other$secretId)) return false;
        return true;
    }

    /**
     * Hook that subclasses can override to refuse equality with the base type; here it accepts any
     * NASValue, subclasses included.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof NASValue;
    }

    /**
     * Kept consistent with equals: it hashes the same fields in the same order, so equal objects
     * always get equal hashes.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running value by 59 and adds the next field's hash, with 43
        // standing in for a null field.
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        // With all fields null or zero the value starts as 1, becomes 1*59+43=102 after id, and
        // 102*59+43=6061 after name, in int arithmetic that may overflow and wrap.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $nasType = this.getNasType();
        result = result * PRIME + ($nasType == null ? 43 : $nasType.hashCode());
        final long $flags = this.getFlags();
        // Shift and xor fold the long into an int: for flags 0x100000001 the high half 1 xor the
        // whole value gives 0x100000000, and the int cast leaves 0.
        result = result * PRIME + (int) ($flags >>> 32 ^ $flags);
        final Object $ip = this.getIp();
        result = result * PRIME + ($ip == null ? 43 : $ip.hashCode());
        final Object $mountPoint = this.getMountPoint();
        result = result * PRIME + ($mountPoint == null ? 43 : $mountPoint.hashCode());
        final Object $description = this.getDescription();
        result = result * PRIME + ($description == null ? 43 : $description.hashCode());
        final Object $rootPath = this.getRootPath();
        result = result * PRIME + ($rootPath == null ? 43 : $rootPath.hashCode());
        // int fields are added as they are, so 0 and unset contribute the same.
        result = result * PRIME + this.getNfsVersion();
        result = result * PRIME + this.getAuthType();
        result = result * PRIME + this.getUid();
        result = result * PRIME + this.getGid();
        final Object $datacenterId = this.getDatacenterId();
        result = result * PRIME + ($datacenterId == null ? 43 : $datacenterId.hashCode());
        final Object $ftpDnsname = this.getFtpDnsname();
        result = result * PRIME + ($ftpDnsname == null ? 43 : $ftpDnsname.hashCode());
        final Object $ftpUsername = this.getFtpUsername();
        result = result * PRIME + ($ftpUsername == null ? 43 : $ftpUsername.hashCode());
        final Object $ftpPassword = this.getFtpPassword();
        result = result * PRIME + ($ftpPassword == null ? 43 : $ftpPassword.hashCode());
        final Object $httpExportPath = this.getHttpExportPath();
        result = result * PRIME + ($httpExportPath == null ? 43 : $httpExportPath.hashCode());
        final Object $retentionPeriod = this.getRetentionPeriod();
        result = result * PRIME + ($retentionPeriod == null ? 43 : $retentionPeriod.hashCode());
        final Object $regionId = this.getRegionId();
        result = result * PRIME + ($regionId == null ? 43 : $regionId.hashCode());
        final Object $secretId = this.getSecretId();
        result = result * PRIME + ($secretId == null ? 43 : $secretId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Builds one line with every field in declaration order; null fields print as "null".
        return "NASValue(id=" + this.getId() + ", name=" + this.getName() + ", nasType=" + this.getNasType() + ", flags=" + this.getFlags() + ", ip=" + this.getIp() + ", mountPoint=" + this.getMountPoint() + ", description=" + this.getDescription() + ", rootPath=" + this.getRootPath() + ", nfsVersion=" + this.getNfsVersion() + ", authType=" + this.getAuthType() + ", uid=" + this.getUid() + ", gid=" + this.getGid() + ", datacenterId=" + this.getDatacenterId() + ", ftpDnsname=" + this.getFtpDnsname() + ", ftpUsername=" + this.getFtpUsername() + ", ftpPassword=" + this.getFtpPassword() + ", httpExportPath=" + this.getHttpExportPath() + ", retentionPeriod=" + this.getRetentionPeriod() + ", regionId=" + this.getRegionId() + ", secretId=" + this.getSecretId() + ")";
    }
}
