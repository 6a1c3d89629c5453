package com.syratec.filerepl;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;

public class DomainNASUtil {
	private DomainNASUtil() {
	}

	/**
	 * @param dcs - list of PKs of data centers (or null for no filtering).
	 * @return true if NAS belongs to one of datacenters or filter is null, false otherwise
	 */
	private static boolean filterNasDataCenter(NASLocal nasLocal, ArrayList<Long> dcs) {
		// A null filter accepts every NAS. An empty filter accepts none.
		if (dcs == null)
			return true;
		
		DataCenterLocal dataCenterLocal = nasLocal.getDataCenter();
		// When a filter is given, a NAS with no data center never passes.
		if (dataCenterLocal == null)
			return false;
		
		Long nasDcId = (Long) dataCenterLocal.getPrimaryKey();
		for (Long dcId: dcs) {
			if (dcId == null)
				continue;
			if (dcId.equals(nasDcId))
				return true;
		}
		
		return false; 
	}

	/**
	 * @param nases - list to add NASes PKs into
	 * @param dcs - list of PKs of data centers (or null for no filtering). See filterNasDataCenter()
	 * @param nasLocals - NASLocal Proxies (may be null)
	 */
	private static ArrayList<Long> addNASLocal(ArrayList<Long> nases, ArrayList<Long> dcs, NASLocal... nasLocals) {
		// Null entries and ids already present are skipped. Ids keep their first-seen order.
		for (NASLocal nas : nasLocals) {
			if (nas != null) {
				Long id = (Long) nas.getPrimaryKey();
				if (!nases.contains(id)) {
					if (filterNasDataCenter(nas, dcs))
						nases.add(id);
				}
			}
		}
		return nases;
	}

	/**
	 * @param nases - list to add NASes PKs into
	 * @param dcs - list of PKs of data centers (or null for no filtering). See filterNasDataCenter()
	 * @param objects - collection of NAS Proxies; other objects will be skipped
	 * @param flag - NASes without this flag set will be skipped
	 */
	private static ArrayList<Long> addNASLocalIds(ArrayList<Long> nases, ArrayList<Long> dcs, Collection<?> objects,
			int flag) {
		if (objects == null)
			return nases;
		for (Object o : objects) {
			// Objects that are not NAS proxies, and NASes without the flag set, are skipped.
			if (o instanceof NASLocal && FlagsUtil.isSet(((NASLocal) o).getFlags(), flag)) {
				NASLocal nasLocal = (NASLocal) o;
				Long id = (Long) nasLocal.getPrimaryKey();
				if (!nases.contains(id)) {
					if (filterNasDataCenter(nasLocal, dcs))
						nases.add(id);
				}
			}
		}
		return nases;
	}

	/**
	 * Returns null when any link in the host, provider and data center chain is missing.
	 */
	private static Long getDomainHostDatacenterId(DomainHostLocal domainHostLocal) {
		if (domainHostLocal == null)
			return null;
		HostLocal hostLocal = domainHostLocal.getHost();
		if (hostLocal == null)
			return null;
		ProviderLocal providerLocal = hostLocal.getProvider();
		if (providerLocal == null)
			return null;
		DataCenterLocal dataCenterLocal = providerLocal.getDataCenter();
		if (dataCenterLocal == null)
			return null;
		return (Long) dataCenterLocal.getPrimaryKey();
	}

	/**
	 * The result can be shorter than the input. It can also list the same data center twice, which
	 * only matters for contains checks.
	 */
	protected static ArrayList<Long> getDatacenterIds(DomainHostLocal[] domainHostLocals) {
		ArrayList<Long> dcs = new ArrayList<Long>(2);
		for (DomainHostLocal domainHostLocal : domainHostLocals) {
			Long dcId = getDomainHostDatacenterId(domainHostLocal);
			if (dcId != null)
				dcs.add(dcId);
		}
		return dcs;
	}

	/**
	 * NASes are added in this order: the designated primary and backup NASes, then the domain's
	 * flagged NASes, then the flagged NASes of both domain hosts. An unknown domain yields an
	 * empty list.
	 */
	private static List<Long> fetchDomainNASIds(Long domainId, int flag, boolean onlyDatacenter) throws FinderException {
		ArrayList<Long> nases = new ArrayList<Long>();

		DomainLocal dl = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId);
		if (dl != null) {
			DomainHostLocal[] domainHostLocals = new DomainHostLocal[] { dl.getDomainHost(), dl.getBackupDCDomainHost() };

			ArrayList<Long> dcs = null;
			// If neither host resolves to a data center, the filter is empty and the result is
			// empty too.
			if (onlyDatacenter)
				dcs = getDatacenterIds(domainHostLocals);

			// flag selects which of the domain's own NASes are added
			if (flag == 16) {
				addNASLocal(nases, dcs, dl.getRecordingsNas(), dl.getBackupDataCenterRecordingsNas());
			} else if (flag == 17) {
				addNASLocal(nases, dcs, dl.getPromptsNas(), dl.getBackupDataCenterPromptsNas());
			} else if (flag == 18) {
				addNASLocal(nases, dcs, dl.getResourcesNas(), dl.getBackupDataCenterResourcesNas());
			} else if (flag == 21) {
				addNASLocal(nases, dcs, dl.getAttachmentsNas(), dl.getBackupDataCenterAttachmentsNas());
			}

			// Flag values other than the four above add none of the designated NASes, but flagged
			// NASes are still collected.
			addNASLocalIds(nases, dcs, dl.getNases(), flag);

			for (DomainHostLocal domainHostLocal : domainHostLocals) {
				if (domainHostLocal != null) {
					HostLocal hostLocal = domainHostLocal.getHost();
					if (hostLocal != null)
						addNASLocalIds(nases, dcs, hostLocal.getNases(), flag);
				}
			}
		}

		return nases;
	}

	public static List<Long> fetchDomainNASIds(Long domainId, int flag) throws FinderException {
		return fetchDomainNASIds(domainId, flag, false);
	}

	/**
	 * Find domain NASes that are connected to any of Datacenter servers.
	 */
	public static List<Long> fetchDomainDatacenterNASIds(Long domainId, int flag) throws FinderException {
		return fetchDomainNASIds(domainId, flag, true);
	}
}
