/*
 * Keeps an in-memory table of records keyed by backup group, host id and role, each holding the
 * domain ids associated with that combination in two sets: BDC-enabled and BDC-disabled. associate
 * adds a domain to a record, creating the record on first use and rejecting a mismatching HA flag
 * or participation. mergeDomain replaces one domain's associations with those found in another
 * HaConfig. The records sit in a MultiIndexMap built with four key extractors, so most queries
 * fetch records through keys built from group, host, role and participation instead of scanning
 * every record. deassociate drops records left with no domains.
 */
package com.syratec.ha;

import com.syratec.inf.interfaces.BackupGroupBeanPK;
import com.syratec.util.KeyExtractor;
import com.syratec.util.MultiIndexMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HaConfig {

	/**
	 * Starts empty, with the map built by the m_config field initializer.
	 */
	public HaConfig() {
	}

	/**
	 * copy constructor
	 */
	public HaConfig(HaConfig src) {
		// The map is built from src.m_config and then cleared, so only the entries added by the
		// loop below remain.
		m_config = new MultiIndexMap<Record>(src.m_config);
		m_config.clear();
		for (Record r : src.m_config) {
			// Each source record is added as its clone rather than as the record itself; a
			// rejected add aborts the copy with HaRuntimeException.
			if (!m_config.add(r.clone()))
				throw new HaRuntimeException("Failed to add configuration record " + r);
		}
	}

	/**
	 * Returns the number of source associations that could not be re-added; 0 means every
	 * association for the domain in src was applied.
	 */
	public int mergeDomain(Long domainId, HaConfig src) {
		int conflicts = 0;
		// Removing the domain everywhere first means any association missing from src is lost, and
		// records left empty are removed before the re-adds.
		deassociate(domainId);
		for (Record r : src.m_config) {
			// The two sets are checked separately with their own BDC flag, so a record listing the
			// domain in both sets associates it twice.
			if (r.getDomainsBdcDisabled().contains(domainId))
				try {
					associate(r.bg.backupGroup, domainId, false, r.bg.host, r.bg.hostRole, r.bg.participation, r.bg.isHaEnabled);
				} catch (HaConfigException e) {
					// A conflict is logged and counted instead of thrown, so the remaining source
					// records are still merged.
					++conflicts;
					log.error("merge conflict: {}", e.getMessage());
				}
			if (r.getDomainsBdcEnabled().contains(domainId))
				try {
					associate(r.bg.backupGroup, domainId, true, r.bg.host, r.bg.hostRole, r.bg.participation, r.bg.isHaEnabled);
				} catch (HaConfigException e) {
					++conflicts;
					log.error("merge conflict: {}", e.getMessage());
				}
		}
		return conflicts;
	}

	public void associate(BackupGroupBeanPK group, Long domainId, Boolean domainBdcEnabled, Long hostId, String role,
						  BGParticipation participation, Boolean isBackupGroupHaEnabled) throws HaConfigException {
		BG bg = new BG(group, hostId, role, participation, isBackupGroupHaEnabled);
		// The lookup key carries only group, host and role, so every domain on that combination
		// shares one record; participation and the HA flag are checked against it below.
		Record r = m_config.get(new BG(group, hostId, role));
		if (r == null) {
			r = new Record(bg);
			// A new record is created with the caller's participation and HA flag; a failed add
			// throws before any domain is stored.
			if (!m_config.add(r))
				throw new HaConfigException("Backup group doesn't match indexes, passed: " + bg);
		} else {
			// Any mismatch with the existing record throws before addDomain, leaving the record
			// unchanged.
			if (!r.bg.isHaEnabled.equals(isBackupGroupHaEnabled))
				throw new HaConfigException("Backup group HA enabled flag doesn't match already known " + r.bg +
						", passed " + bg);
			// A record first stored with NONE participation therefore rejects every later
			// association on the same group, host and role.
			if (r.bg.participation.equals(BGParticipation.NONE))
				throw new HaConfigException("Host doesn't participate in backup group. Why add? Passed: " + bg);
			if (!r.bg.participation.equals(participation))
				throw new HaConfigException("Host participations doesn't match. Has " + r.bg.participation + ", passed " + participation);
		}
		r.addDomain(domainId, domainBdcEnabled);
		return;
	}

	/**
	 * Removes records through the iterator rather than through m_config while the loop is running.
	 */
	private void deassociate(Long domainId) {
		Iterator<Record> i = m_config.iterator();
		while (i.hasNext()) {
			Record r = i.next();
			r.removeDomain(domainId);
			if ((r.getDomainsBdcDisabled().size() == 0) && (r.getDomainsBdcEnabled().size() == 0))
				i.remove();
		}
	}

	/**
	 * A missing record reads as NONE, so callers can't tell an unknown combination from one stored
	 * with NONE.
	 */
	public BGParticipation getHostParticipation(BackupGroupBeanPK bg, Long hostId, String role) {
		Record r = m_config.get(new BG(bg, hostId, role));
		if (r != null)
			return r.bg.participation;
		else
			return BGParticipation.NONE;
	}

	/**
	 * Returns a read-only view of the record's set, or an empty list when no record matches.
	 */
	public Collection<Long> getDomainsBdcEnabled(BackupGroupBeanPK bg, Long hostId, String role) {
		Record r = m_config.get(new BG(bg, hostId, role));
		if (r != null)
			return Collections.<Long>unmodifiableCollection(r.getDomainsBdcEnabled());
		else 
			return Collections.<Long>emptyList();
	}

	public Collection<Long> getDomainsBdcDisabled(BackupGroupBeanPK bg, Long hostId, String role) {
		Record r = m_config.get(new BG(bg, hostId, role));
		if (r != null)
			return Collections.<Long>unmodifiableCollection(r.getDomainsBdcDisabled());
		else
			return Collections.<Long>emptyList();
	}

	public boolean isDomainInBgHostRole(BackupGroupBeanPK bg, Long hostId, String role, Long domainId) {
		Record r = m_config.get(new BG(bg, hostId, role));
		if (r != null)
			return (r.getDomainsBdcDisabled().contains(domainId) || r.getDomainsBdcEnabled().contains(domainId));
		else
			return false;
	}

	/**
	 * Collects the role of each record under the group, host and participation key, in the
	 * collection's order.
	 */
	public Collection<String> getHostRolesForBg(BackupGroupBeanPK bg, Long hostId, BGParticipation participation) {
		Collection<Record> records = m_config.getCollection(new BgHostPartTuple(bg, hostId, participation));
		ArrayList<String> roles = new ArrayList<String>(records.size());
		for (Record rec : records) {
			roles.add(rec.bg.hostRole);
		}
		return roles;
	}

	/**
	 * Linear scan over all records that stops at the first record matching host, role and domain.
	 */
	public boolean isDomainInHostRole(Long hostId, String role, Long domainId) {
		boolean result = false;
		Iterator<Record> i = m_config.iterator();
		while (!result && i.hasNext()) {
			Record r = i.next();
			result = r.bg.host.equals(hostId) && r.bg.hostRole.equals(role) &&
					   (r.getDomainsBdcDisabled().contains(domainId) || r.getDomainsBdcEnabled().contains(domainId));
		}
		return result;
	}

	public Collection<String> getHostRolesForDomain(Long domainId, Long hostId,
			BGParticipation participation) {
		// A HashSet, so a role found under several backup groups appears once.
		HashSet<String> roles = new HashSet<String>();
		for (BackupGroupBeanPK bg : m_config.getKeys(Record.BgIndex.class)) {
			Collection<Record> records = m_config.getCollection(new BgHostPartTuple(bg, hostId, participation));
			for (Record rec : records) {
				if (rec.getDomainsBdcDisabled().contains(domainId) || rec.getDomainsBdcEnabled().contains(domainId))
					roles.add(rec.bg.hostRole);
			}
		}
		return roles;
	}

	/**
	 * Returns the host of the first matching record in collection order, or null when no record
	 * lists the domain.
	 */
	public Long getHostByDomainRoleParticipation(Long domainId, String hostRole, BGParticipation participation) {
		for (Record r : m_config.getCollection(new RolePartTuple(hostRole, participation))) {
			if (r.getDomainsBdcDisabled().contains(domainId) || r.getDomainsBdcEnabled().contains(domainId))
				return r.bg.host;
		}
		return null;
	}

	/**
	 * PRIMARY is searched before BACKUP, so a role listed under both reports PRIMARY; NONE is
	 * never searched and is only the fallback.
	 */
	public BGParticipation getParticipationByDomainHostRole(Long domainId, String hostRole, Long hostId) {
		// TODO: OPTIMIZE. 1. We search for the role through all participation types 
		// 2. We search through all backup groups. Smells.
		for (BGParticipation p : Arrays.asList(BGParticipation.PRIMARY, BGParticipation.BACKUP))
			for (BackupGroupBeanPK bg : m_config.getKeys(Record.BgIndex.class)) {
				Collection<Record> records = m_config.getCollection(new BgHostPartTuple(bg, hostId, p));
		        for (Record rec : records)
		        	if (rec.bg.hostRole.equals(hostRole) && 
	        				(rec.getDomainsBdcDisabled().contains(domainId) || 
	        					rec.getDomainsBdcEnabled().contains(domainId)))
		        		return p;
			}
		return BGParticipation.NONE;
	}

	/**
	 * Returns the first id of the first record with a non-empty BDC-enabled set, or null when
	 * there is none.
	 */
	public Long getAnyBdcEnabledDomainForAnyRole(BackupGroupBeanPK bg, Long hostId, BGParticipation participation) {
		// maybe optimize such that BDC enabled is stored separately from disabled in IdSet
		// or by creating a separate index.
		Collection<Record> records = m_config.getCollection(new BgHostPartTuple(bg, hostId, participation));
		for (Record r : records) {
			if (r.getDomainsBdcEnabled().size() > 0)
				return r.getDomainsBdcEnabled().iterator().next();
		}
		return null;
	}

	public boolean bgContainsDomain(BackupGroupBeanPK bg, Long hostId, Long domainId) {
		// Covers every BGParticipation value, NONE included, unlike
		// getParticipationByDomainHostRole.
		for (BGParticipation p : BGParticipation.values()) {
			Collection<Record> records = m_config.getCollection(new BgHostPartTuple(bg, hostId, p));
	        for (Record r : records) {
	        	if ((r.getDomainsBdcEnabled().size() > 0 && r.getDomainsBdcEnabled().contains(domainId))
	        			|| (r.getDomainsBdcDisabled().size() > 0 && r.getDomainsBdcDisabled().contains(domainId)))
	        		return true;
	        }
		}
		return false;
	}

	/**
	 * Looks up by backup group alone and throws when no record exists for that group, even if
	 * other groups have records.
	 */
	public Boolean isBgHaEnabled(BackupGroupBeanPK bg) throws HaEmptyConfigException {
		Record r = m_config.get(bg);
		if (r != null)
			return m_config.get(bg).bg.isHaEnabled;
		else
			throw new HaEmptyConfigException("Configuration has no records. Cannot tell if BG is HA-enabled.");
	}

	/**
	 * The first record in iteration order that lists the domain decides; within a record the
	 * disabled set is checked first. For example, domain 7 listed as disabled in the first record
	 * returns false.
	 */
	public Boolean isDomainHaEnabled(Long domainId) throws HaEmptyConfigException {
		for (Record r : m_config) {
			if (r.getDomainsBdcDisabled().contains(domainId)) {
				return false;
			}
			if (r.getDomainsBdcEnabled().contains(domainId)) {
				return true;
			}
		}
		throw new HaEmptyConfigException("Configuration doesn't contain domain " + domainId);
	}

	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();
		res.append("Config records : \n");
		// Prints the records grouped under each PkIndex key.
		for (BG bg : m_config.getKeys(Record.PkIndex.class)) {
			for (Record rec : m_config.getCollection(bg)) {
				res.append("\t").append(rec.toString()).append("\n");
			}
		}
		return res.toString();
	}

	private MultiIndexMap<Record> instantiateConfig() {
		return new MultiIndexMap<Record>(
					new KeyExtractor[] {
							new Record.PkIndex(),
							new Record.BgIndex(), 
							new Record.BgHostPartTupleIndex(),
							new Record.BgRolePartTupleIndex()
					}
				);
	}

	/**
	 * Field initializers run before every constructor body, so the copy constructor's assignment
	 * replaces this map.
	 */
	private MultiIndexMap<Record> m_config = instantiateConfig();

	private Logger log = LoggerFactory.getLogger(HaConfig.class);
}
