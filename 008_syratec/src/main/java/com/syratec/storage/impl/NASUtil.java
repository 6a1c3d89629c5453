/*
 * Reads NAS entities through the local home and copies them into NASValue objects. findById and
 * findAll both map through get, so a field added there reaches both.
 */
package com.syratec.storage.impl;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.syratec.storage.NasType;

import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.FinderException;

public class NASUtil {
	private NASUtil() {
	}

	/**
	 * Nullable numeric columns (NFS version, auth type, UID, GID) default to 0. A missing data
	 * center or region leaves its id null. The password comes from the customer vault helper.
	 */
	private static NASValue get(NASLocal l) {
		NASValue v = new NASValue();

		v.setId(l.getId());
		v.setName(l.getName());
		v.setNasType(NasType.of(l.getNasType()));
		v.setFlags(l.getFlags());
		v.setIp(l.getAddress());
		v.setMountPoint(l.getMountPoint());
		v.setDescription(l.getDescription());
		v.setRootPath(l.getRootPath());
		v.setNfsVersion(l.getNFSVersion() == null ? 0 : l.getNFSVersion());
		v.setAuthType(l.getAuthType() == null ? 0 : l.getAuthType());
		v.setUid(l.getUID() == null ? 0 : l.getUID());
		v.setGid(l.getGID() == null ? 0 : l.getGID());
		v.setDatacenterId(l.getDataCenter() == null ? null : (Long) l.getDataCenter().getPrimaryKey());
		v.setFtpDnsname(l.getFtpDnsname());
		v.setFtpUsername(l.getFtpUsername());
		v.setFtpPassword(CustomerVaultUtils.getNasPassword(l, false));
		v.setHttpExportPath(l.getHttpExportPath());
		v.setRetentionPeriod(l.getRetentionPeriod());
		v.setRegionId(l.getRegion() == null ? null : (Long) l.getRegion().getPrimaryKey());

		return v;
	}

	public static NASValue findById(Long id) throws FinderException {
		return get(LocalHomes.getNASHome(false).findByPrimaryKey(id));
	}

	/**
	 * Entries that are not NASLocal are skipped silently, and no match gives an empty list rather
	 * than null.
	 */
	public static Collection<NASValue> findAll() throws FinderException {

		ArrayList<NASValue> values = new ArrayList<>();
		for (Object o : LocalHomes.getNASHome(false).findAll()) {
			if (o instanceof NASLocal)
				values.add(get((NASLocal) o));
		}
		return values;
	}
}
