/*
 * Keeps the domain's copy of the OMNI system CAV group from SystemCAVGroup in line with its
 * definition, inside one transaction. runInOneTransaction looks the group up by name and, if it is
 * absent, inserts the group, its CAVs and their restrictions. If a stored group exists, it is
 * compared with the target: name, each stored CAV's name, type, secure flag and default value, and
 * that CAV's restrictions. A matching group is updated in place. A mismatching one is renamed and
 * has its system ids cleared before a fresh copy is inserted. All SQL goes through the inherited
 * customerStmt and is scoped by domain.domainId.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupFullValue;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class OmniCavGroupUpdater extends AbstractCavUpdater {

	public OmniCavGroupUpdater() {
		super();
		setRunForNewDomain(false);
	}

	/**
	 * Inserts top-down: addCavGroup returns the group id that each addCav needs, and each addCav
	 * returns the CAV id that addRestrictions needs, so the order cannot change.
	 */
	private void addNewCavGroupAndRelatedCavs(CAVGroupFullValue group) throws SQLException {
		Long groupId = addCavGroup(group);
		for (CAVFullValue cav : group.getCavs().getValuesList()) {
			Long cavId = addCav(groupId, cav);
			addRestrictions(cavId, cav);
		}
	}

	/**
	 * check group name uniqueness into this domain
	 * @param groupName checked name of group
	 * @return true if exists twin group name, false else
	 * @throws SQLException
	 */
	private boolean isGroupNameExist(String groupName) throws SQLException {
		String dbGroupName = getStoredGroupName(groupName);
		return (dbGroupName != null);
	}

	/**
	 * @return group name we have in database, if exists, or null
	 * @throws SQLException
	 */
	private String getStoredGroupName(String groupName) throws SQLException {
		// Looks up the name only within the current domain and returns the first row's name;
		// callers only test the result for null.
		String findGroupName = "SELECT name FROM cav_group"
								+ " WHERE name="+SqlUtil.quoteSQLString(groupName)
								+ " AND domain_fk="+domain.domainId;

		try (ResultSet rs = customerStmt.executeQuery(findGroupName)) {
			if (rs.next()) {
				return rs.getString(1);
			}
		}
		return null;
	}

	/**
	 * Tries "_" + name, then "_name_1" up to "_name_20". For example, if "_Orders" and "_Orders_1"
	 * both exist, the group becomes "_Orders_2". If "_name_20" is also taken, iteration has
	 * reached 20 and checkState throws IllegalStateException.
	 */
	private void renameExistentGroup(CAVGroupFullValue existentGroup) throws SQLException {
		String groupName = existentGroup.getName();
		Long existentId = existentGroup.getId();
		String newNameBase = "_"+groupName;
		String newName = newNameBase;
		int iteration = 0;
		while (isGroupNameExist(newName)) {
			Preconditions.checkState(iteration < 20, "Could not find not existent CAV group with name LIKE this: " + newName);
			newName = newNameBase + "_" + (++iteration);
		}

		// Matches the group by its old name in this domain and clears its system_id, along with
		// the rename.
		String renameCavGroup = "UPDATE cav_group"
				+ " SET name="+SqlUtil.quoteSQLString(newName)
				+" , system_id=null "
				+ " WHERE name="+SqlUtil.quoteSQLString(groupName)
				+ " AND domain_fk="+domain.domainId;
		log.debug("Rename existent cav group '"+groupName+"' to '"+newName+"', sql:"+renameCavGroup);
		customerStmt.executeUpdate(renameCavGroup);

		// release system ids held by the cavs of the renamed group
		String resetSystemIdForCavs = "UPDATE cav"
									+ " SET system_id=null"
									+ " WHERE cav_group_fk="+existentId;
		log.debug("Reset system_id for all cavs of group '"+newName+"', sql:"+resetSystemIdForCavs);
		customerStmt.executeUpdate(resetSystemIdForCavs);
	}

	/**
	 *
	 * @param targetGroup target (ideal) value
	 * @param existentCavGroup read value from database
	 */
	private boolean checkComplianceOfExistentGroup(CAVGroupFullValue targetGroup, CAVGroupFullValue existentCavGroup) throws SQLException {
		String targetGroupName = targetGroup.getName();

		if (!targetGroupName.equals(existentCavGroup.getName())) {
			log.debug("Existent name "+existentCavGroup.getName()+" doesn't equal to target "+targetGroupName);
			return false;
		}

        Collection<CAVFullValue> existentCavs = readAllCavs(existentCavGroup);
		existentCavGroup.getCavs().set(existentCavs);

		return checkComplianceOfCavs(targetGroup.getCavs().getValues(), existentCavs);
	}

	/**
	 * Targets are indexed by lower-cased name, so a later target with the same lower-cased name
	 * replaces an earlier one. Each stored CAV must find a target this way and then agree exactly.
	 * A stored "Email" against a target "email" finds the entry but fails the exact-name test,
	 * which leads to a rename rather than an update.
	 */
	private boolean checkComplianceOfCavs(Collection<CAVFullValue> targetCavs, Collection<CAVFullValue> existentCavs) throws SQLException {
		HashMap<String, CAVFullValue> targetCavsByLowName = new HashMap<>();
		for (CAVFullValue cav : targetCavs) {
			targetCavsByLowName.put(cav.getName().toLowerCase(), cav);
		}

		for (CAVFullValue existentCav : existentCavs) {
			String existentCavName = existentCav.getName();
			CAVFullValue targetCav = targetCavsByLowName.get(existentCavName.toLowerCase());
			if (targetCav == null) {
				log.debug("CAV "+existentCavName+" doens't present in target CAV group");
				return false;
			}

			if (!Objects.equals(targetCav.getName(), existentCavName)) {
				log.debug("Existent CAV name "+existentCavName+" doesn't equal to target "+targetCav.getName());
				return false;
			}

			if (!Objects.equals(targetCav.getType(), existentCav.getType())) {
				log.debug("CAV "+existentCavName+", existent type "+existentCav.getType()+" doesn't equal to target "+targetCav.getType());
				return false;
			}

			if (targetCav.isSecure() != existentCav.isSecure()) {
				log.debug("CAV "+existentCavName+", existent secure flag "+existentCav.isSecure()+" doesn't equal to target "+targetCav.isSecure());
				return false;
			}

			if (!Objects.equals(targetCav.getDefaultValue(), existentCav.getDefaultValue())) {
				log.debug("CAV "+existentCavName+", existent default value "+existentCav.getDefaultValue()+" doesn't equal to target "+targetCav.getDefaultValue());
				return false;
			}


			Collection<CRMFieldRestrictionValue> targetRestristions = targetCav.getFieldRestrictions().getValues();
            // Restrictions are read with one query per stored CAV, and only after the cheaper
            // field checks have passed.
            Collection<CRMFieldRestrictionValue> existentRestristions = readAllRestrictions(existentCav);

			if (!checkComplianceOfRestrictions(targetRestristions, existentRestristions)) {
				log.debug("Restristions of CAV "+existentCavName+" doesn't equal to target restictions");
				return false;
			}
		}

		return true;
	}

	/**
	 * Counts must be equal, and every target restriction needs some stored one with the same type
	 * and value. Matches are not consumed, so duplicates slip through: target {A, A} against
	 * stored {A, B} has size 2 == 2, A is found twice, and the method returns true.
	 */
	private boolean checkComplianceOfRestrictions(
			Collection<CRMFieldRestrictionValue> targetRestristions, Collection<CRMFieldRestrictionValue> existentRestristions) {
		if (targetRestristions.size() != existentRestristions.size()) {
			log.debug("Amount of restristions of existent cav "+existentRestristions.size()
							+" doesn't equal to target "+targetRestristions.size());
			return false;
		}

		for (CRMFieldRestrictionValue targetRestristion : targetRestristions) {
			boolean found = false;
			for (CRMFieldRestrictionValue existentRestristion : existentRestristions) {
				if (   Objects.equals(targetRestristion.getRestrictionType(), existentRestristion.getRestrictionType())
					&& Objects.equals(targetRestristion.getValue(), existentRestristion.getValue())) {

					found = true;
					break;
				}
			}
			if (!found) {
				log.debug("CAV doesn't contain restriction: "+targetRestristion);
				return false;
			}
		}

		return true;
	}

	/**
	 * Expects existentGroup's CAV list to have been filled by checkComplianceOfExistentGroup and
	 * the group to have passed that check. Stored CAVs are matched to targets by exact name.
	 * Matched CAVs get only description and system id updated, with restrictions left as stored,
	 * since compliance already found them equal. Unmatched targets are inserted together with
	 * their restrictions.
	 */
	private void updateCavGroupAndRelatedCavs(CAVGroupFullValue existentGroup, CAVGroupFullValue targetGroup) throws SQLException {
		updateCavGroup(existentGroup.getId(), targetGroup);

		Collection<CAVFullValue> existentCavs = existentGroup.getCavs().getValues();
        HashMap<String, Long> notProcessedExistentCavs = new HashMap<>();
		for (CAVFullValue cav : existentCavs) {
			notProcessedExistentCavs.put(cav.getName(), cav.getId());
		}

		for (CAVFullValue targetCav : targetGroup.getCavs().getValues()) {
			String cavName = targetCav.getName();
			if (notProcessedExistentCavs.containsKey(cavName)) {
		        Long existentCavId = notProcessedExistentCavs.remove(cavName);
				updateCav(existentCavId, targetCav);
			} else {
				Long cavId = addCav(existentGroup.getId(), targetCav);
				addRestrictions(cavId, targetCav);
			}
		}

		// Throws VerifyException if a stored CAV has no target with the same exact name. The
		// compliance check requires every stored CAV to match a target name exactly, so this
		// should not happen after it passes.
		Verify.verify(notProcessedExistentCavs.isEmpty());
	}

	/**
	 * Only system_id and description change; the name already equals the target name.
	 */
	private void updateCavGroup(Long groupId, CAVGroupFullValue group) throws SQLException {
		log.debug("Update existent CAVGroup id="+groupId);

		String sql = "UPDATE cav_group"
				+ " SET system_id=" +group.getSystemId()
				+ " , description="+SqlUtil.quoteSQLString(group.getDescription())
				+ " WHERE id="+groupId;

		log.debug("Going to execute sql "+sql);
		customerStmt.executeUpdate(sql);
	}

	private void updateCav(Long cavId, CAVFullValue cav) throws SQLException {
		log.debug("Update existent CAV id="+cavId);

		String updateCav = "UPDATE cav "
						  +" SET description="+SqlUtil.quoteSQLString(cav.getDescription())
						  +", system_id="+cav.getSystemId()
						  +" WHERE id="+cavId;
		log.debug("Going to execute sql "+updateCav);
		customerStmt.executeUpdate(updateCav);
	}

	/**
	 * Returns null when no row matches and uses only the first row otherwise. getLong reads a NULL
	 * system_id as 0.
	 */
	private CAVGroupFullValue readCavGroupByName(String name) throws SQLException {
		log.debug("Read CAVGroup "+ name);

		String sql = "SELECT id, name, system_id, description"
						+ " FROM cav_group"
						+ " WHERE name="+SqlUtil.quoteSQLString(name)
						+ " AND domain_fk="+domain.domainId;

		try (ResultSet rs = customerStmt.executeQuery(sql)) {
			if (!rs.next()) {
				return null;
			}
			long id = rs.getLong(1);
			String dbName = rs.getString(2);
			long systemId = rs.getLong(3);
			String desc = rs.getString(4);
			return new CAVGroupFullValue(id, dbName, desc, systemId);
		}
	}

	/**
	 * As in readCavGroupByName, a NULL system_id is read as 0. The type byte is mapped through
	 * CRMFieldDataType. Each CAV is built with cavGroup as its group, and the secure flag is set
	 * after construction.
	 */
	private Collection<CAVFullValue> readAllCavs(CAVGroupFullValue cavGroup) throws SQLException {
		log.debug("Read CAVs of "+cavGroup.getName()+" id: "+cavGroup.getId());

		String readAllCavs = "SELECT id, name, system_id, description, type, default_value, is_ccf, secure"
				+ " FROM cav WHERE cav_group_fk = "
				+ cavGroup.getId();

		List<CAVFullValue> cavs = new LinkedList<>();
		try (ResultSet rs = customerStmt.executeQuery(readAllCavs)) {
			while(rs.next()) {
				Long id = rs.getLong(1);
				String name = rs.getString(2);
				long systemId = rs.getLong(3);
				String description = rs.getString(4);
				byte type = rs.getByte(5);
				String defaultValue = rs.getString(6);
				boolean isCCF = rs.getBoolean(7);
				CAVFullValue cav = new CAVFullValue(id, name, systemId, description,
												    CRMFieldDataType.getCRMFieldDataTypeFromId(type),
												    defaultValue,
												    isCCF,
												    cavGroup);

				cav.setSecure(rs.getBoolean(8));
				cavs.add(cav);
			}
		}

		return cavs;
	}

	private Collection<CRMFieldRestrictionValue> readAllRestrictions(CAVFullValue cav) throws SQLException {
		log.debug("Read restrictions of CAV "+cav.getFullName());

		return getCrmFieldRestrictions(cav.getId());
	}

	/**
	 * Any exception is logged with the group name and rethrown, so it still reaches the caller.
	 */
	@Override
	public void runInOneTransaction() throws Exception {
		try {
			CAVGroupFullValue targetGroup = SystemCAVGroup.OMNI_GROUP;

			CAVGroupFullValue existentCavGroup = readCavGroupByName(targetGroup.getName());
			if (existentCavGroup != null) {
				boolean compliance = checkComplianceOfExistentGroup(targetGroup, existentCavGroup);
				if (compliance) {
					updateCavGroupAndRelatedCavs(existentCavGroup, targetGroup);
				} else {
					renameExistentGroup(existentCavGroup);
					addNewCavGroupAndRelatedCavs(targetGroup);
				}
			} else {
				addNewCavGroupAndRelatedCavs(targetGroup);
			}
		} catch (Exception e) {
			log.error("Exception while populating by "+SystemCAVGroup.OMNI_GROUP.getName()+" CAV system group", e);
			throw e;
		}
	}

}
