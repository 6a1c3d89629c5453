package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates the missing CAVs (and their restrictions) in the Customer CAV group for the CRM fields of the domain's partition that have no CAV counterpart.
 */
public class MissingContactCAVUpdater extends LocalDomainUpdater {

	public MissingContactCAVUpdater() {
		super(false, true);
		skipForNewDomain();
	}

	/**
	 * One restriction row read from crm_field_restriction, kept until it is copied to the new CAV.
	 */
	static class Restriction {
		public int type;
		public String value;

		@Override
		public String toString() {
			return "Restriction [type=" + type + ", value=" + value + "]";
		}
	}

	/**
	 * A CRM field with no CAV counterpart; the constructor reads columns 1 to 6 in the order of
	 * the SELECT in run().
	 */
	static class CRMField {
		public long id;
		public int type;
		public String name;
		public long flags;
		public int order;
		public int dataType;
		public ArrayList<Restriction> restrictions = new ArrayList<Restriction>();

		public void addRestriction(Restriction r) {
			restrictions.add(r);
		}

		public CRMField(ResultSet rs) throws SQLException {
			this.id = rs.getLong(1);
			this.type = rs.getInt(2);
			this.name = rs.getString(3);
			this.flags = rs.getLong(4);
			this.order = rs.getInt(5);
			this.dataType = rs.getInt(6);
		}

		@Override
		public String toString() {
			return "CRMField [id=" + id + ", type=" + type + ", name=" + name + ", flags=" + flags + ", order=" + order + ", dataType="
					+ dataType + ", restrictions=" + restrictions + "]";
		}
	}

	@Override
	public void run() throws SQLException {

		// find the customer CAV group of the domain (system id -2)

		long cavGroupId = 0;
		ResultSet rs = null;
		try {
			// Only the first matching group is used; if none exists the id stays 0, which the
			// check below treats as missing.
			rs = customerStmt.executeQuery("SELECT id FROM cav_group WHERE domain_fk=" + domain.domainId + " AND system_id=-2");
			if (rs.next()) {
				cavGroupId = rs.getLong(1);
			}
		} finally {
			SqlUtil.close(rs);
			rs = null;
		}

		// Without the Customer CAV group there is nowhere to attach CAVs, so the updater fails
		// rather than inserting orphans.
		if (cavGroupId == 0) {
			throw new SQLException("Cannot find Customer CAV group");
		}

		// find the CRM fields of the partition without their CAV counterpart
		Map<Long, CRMField> crmFields = new HashMap<Long, CRMField>();
		try {

			// The NOT IN subquery makes this rerunnable: fields that already have a CAV in the
			// group are skipped.
			String sql = "SELECT id, type, name, flags, sequence_order, data_type" +
					" FROM crm_field_info" +
					" WHERE partition_fk=" + domain.partitionId +
					" AND id NOT IN (" +
					"   SELECT system_id" +
					"   FROM cav" +
					"   WHERE cav_group_fk=" + cavGroupId +
					")";
			log.debug("going to execute " + sql);
			rs = customerStmt.executeQuery(sql);

			while (rs.next()) {
				CRMField crm = new CRMField(rs);
				crmFields.put(crm.id, crm);
			}


		} finally {
			SqlUtil.close(rs);
			rs = null;
		}

		// Nothing to create; also avoids running the restriction query for an empty set.
		if (crmFields.size() == 0) {
			return;
		}

		// look for the restrictions of those CRM fields

		String sql;
		try {
			// The first column is the CRM field id (aliased crm_field_fk), used to look up the
			// field in the map; the subquery must match the one above so both queries select the
			// same fields.
			sql = "SELECT crm_restrictions.type crm_field_fk, restriction_type, value" +
					" FROM crm_field_restriction" +
					" JOIN crm_restrictions" +
					" ON crm_field_restriction.id=crm_field_restriction_fk" +
					" WHERE crm_restrictions.type IN (" +
					"   SELECT id FROM crm_field_info" +
					"     WHERE crm_field_info.partition_fk=" + domain.partitionId +
					"     AND crm_field_info.id NOT IN (" +
					"       SELECT system_id" +
					"       FROM cav" +
					"       WHERE cav_group_fk=" + cavGroupId +
					"     )" +
					")";
			log.debug("going to execute " + sql);
			rs = customerStmt.executeQuery(sql);

			while (rs.next()) {

				long crmId = rs.getLong(1);
				// find the CRM field with this Id (we have all the missing CRM fields)
				CRMField crm = crmFields.get(crmId);
				// A row can still miss the map if CAVs were added between the two queries; such
				// restrictions are skipped.
				if (crm == null) {
					log.warn("cannot find CRM field " + crmId);
					continue;
				}

				Restriction r = new Restriction();
				r.type = rs.getInt(2);
				r.value = rs.getString(3);

				crm.addRestriction(r);
			}


		} finally {
			SqlUtil.close(rs);
			rs = null;
		}

		log.debug("found " + crmFields.size() + " CRM fields with missing CAVs: " + crmFields);

		log.debug("Creating " + crmFields.size() + " missing CAVs for CRM fields of domain " + domain.domainId);

		// create the CAVs and the restrictions for each CRM field
		for (CRMField field : crmFields.values()) {
			// create a new, unique ID for the CAV
			long id = customerIdFactory.getIdFor("CAV");
			// The CAV takes the CRM field name as both name and description, and the field id as
			// system_id, which the NOT IN checks rely on.
			sql = "INSERT INTO cav (id, name, description, system_id, type, cav_group_fk, is_ccf, default_value) VALUES (" + id + ", " + SqlUtil.quoteSQLString(field.name) + ", " + SqlUtil.quoteSQLString(field.name)
					+ ", " + field.id + ", " + field.dataType + ", " + cavGroupId + ", 0, '')";
			log.debug("going to execute " + sql);
			customerStmt.executeUpdate(sql);

			// every CRM field can contain multiple restrictions - create all of them
			for (Restriction r : field.restrictions) {
				// create a new, unique ID for the restriction
				long restrictionId = customerIdFactory.getIdFor("CRMFieldRestriction");

				// Each restriction is copied under a new id instead of sharing the CRM field's
				// row, then linked to the CAV below.
				sql = "INSERT INTO crm_field_restriction (id, restriction_type, value) VALUES (" + restrictionId + ", " + r.type + ", " + SqlUtil.quoteSQLString(r.value) + ")";
				log.debug("going to execute " + sql);
				customerStmt.executeUpdate(sql);

				sql = "INSERT INTO cav_restrictions (cav_fk, crm_field_restriction_fk) VALUES (" + id + ", " + restrictionId + ")";
				log.debug("going to execute " + sql);
				customerStmt.executeUpdate(sql);
			}
		}
	}
}
