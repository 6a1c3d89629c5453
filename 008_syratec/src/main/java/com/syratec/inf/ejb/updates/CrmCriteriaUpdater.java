/*
 * Migrates one domain's stored CRM data to the current format: the criteria XML of its dial
 * profiles and the last-considered CRM sub values of its list states. run first builds the
 * domain's CRM table. updateDB then reads each set of rows into memory, converts them, and writes
 * back only the rows whose wasUpdated flag was set. Criteria without a sortConditions element are
 * read as the older format, and their field names are resolved to ids through this class's get.
 * Other criteria are rebuilt with an old-id-to-new-id map. Rows that cannot be parsed or converted
 * are logged and left as stored.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.crm.CrmCriteriaImpl;
import com.syratec.cc.crm.CrmSubValue;
import com.syratec.cc.crm.LegacyCrmCriteriaImpl;
import com.syratec.cc.interfaces.CrmCriteriaLegacyConverter;
import com.syratec.cc.interfaces.CrmFieldNameToId;
import com.syratec.cc.interfaces.CrmFieldOldIdToNewId;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbFieldAlias;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.cc.interfaces.XmlSerializable;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.crm.CRMTableImpl;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.FieldDoesNotExistException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

public class CrmCriteriaUpdater extends LocalDomainUpdater implements CrmFieldNameToId
{
	/**
	 * In-memory copy of one dial_profile row. The updater rewrites crmCriteria in place and sets
	 * wasUpdated so convertProfiles knows which rows to write back.
	 */
	public class DialProfile
	{
		public long id;
		public String name;
		public String crmCriteria;
		public boolean wasUpdated = false;

		protected DialProfile() {}

		@Override
		public String toString()
		{
			return "{ id = " + id + ", name = " + name + ", criteria = " + crmCriteria + " }";
		}
	}

	/**
	 * One pd_list_state row with its stored sub value XML. wasUpdated starts false and is set only
	 * after a successful conversion and marshal.
	 */
	private class SubValue
	{
		public long id;
		public String subValue;
		public boolean wasUpdated;

		@Override
		public String toString()
		{
			return "{ id = " + id + ", subValue = " + subValue + " }";
		}
	}

	/**
	 * JAXB view of the older sub value layout, bound by field to the crmSubValue root element;
	 * updateSubValue tries this layout first.
	 */
	@XmlRootElement(name = "crmSubValue")
	@XmlAccessorType(XmlAccessType.FIELD)
	private class LegacyCrmSubValue extends XmlSerializable<LegacyCrmSubValue>
	{
		private List<String> fields = null;
		private List<String> values = null;

		private boolean[] descend = null;
		@SuppressWarnings("unused")
		private long version;
		@SuppressWarnings("unused")
		private long cycleTime;

		/**
		 * Copies every field from another instance; the lists and the descend array are shared by
		 * reference, not duplicated.
		 */
		@Override
		protected void copy(final LegacyCrmSubValue from) throws Exception
		{
			fields = from.fields;
			values = from.values;
			cycleTime = from.cycleTime;
			version = from.version;
			descend = from.descend;
		}

		/**
		 * Builds a current-format sub value from the older fields. A stored version of 0 becomes 1
		 * and any other version is kept, so a version of 3 stays 3.
		 */
		public CrmSubValue getNewSubValue(final CRMTable crmTable)
		{
			final CrmSubValue value = new CrmSubValue();
			value.setVersion(version == 0 ? 1 : version);
			final List<QueryDbFieldAlias> newFields = new ArrayList<QueryDbFieldAlias>();
			final List<QueryScalar> newValues = new ArrayList<QueryScalar>();
			// Both lists must be present. Fields and values are paired by index, so values needs
			// at least as many entries as fields.
			if (fields != null && values != null)
			{
				for (int i = 0; i < fields.size(); i++)
				{
					// Each older field name is looked up in the domain's CRM table to get its
					// numeric id.
					final long fieldId = crmTable.getFieldInfo(fields.get(i)).getId();
					newFields.add(new QueryCrmFieldAlias(fieldId));
					newValues.add(new QueryScalar(CRMFieldDataType.STRING, values.get(i)));
				}
			}
			// TODO: generate new sub value
			return value;
		}
	}

	/**
	 * Set by run before updateDB. Both get and updateSubValue read it, so neither may be called
	 * earlier.
	 */
	private CRMTable crmTable;
	/**
	 * Created on the first call to getFieldIdCoverter and returned by every later call.
	 */
	private CrmFieldOldIdToNewId fieldIdCoverter;

	public CrmCriteriaUpdater()
	{
		super(true, true);
	}

	/**
	 * Converts dial profiles first and list state sub values second, both through customerStmt and
	 * limited to the current domain.
	 */
	private void updateDB() throws SQLException
	{
		ResultSet rs = null;
		try
		{
			rs = customerStmt.executeQuery("SELECT id, name, crm_criteria_xml from dial_profile WHERE domain_fk = " + domain.domainId);
			final List<DialProfile> profiles = new LinkedList<DialProfile>();

			// All rows are buffered before converting because the writes in convertProfiles run on
			// the same customerStmt, and executing that statement again closes its open result
			// set.
			while (rs.next())
			{
				final DialProfile profile = new DialProfile();
				profile.id = rs.getLong(1);
				profile.name = rs.getString(2);
				profile.crmCriteria = rs.getString(3);
				profiles.add(profile);
			}

			log.debug("got " + profiles.size() + " profiles to update");

			convertProfiles(profiles);
		}
		finally
		{
			SqlUtil.close(rs);
		}

		rs = null;

		try
		{
			// Reads only list states whose last_considered_crm_data is set and whose pd_list
			// belongs to this domain.
			rs = customerStmt
					.executeQuery("SELECT s.id, last_considered_crm_data FROM pd_list_state AS s    INNER JOIN pd_list as l on l.id = s.id    WHERE s.last_considered_crm_data IS NOT NULL AND l.domain_fk = "
							+ domain.domainId);
			final List<SubValue> subValues = new LinkedList<SubValue>();

			while (rs.next())
			{
				final SubValue value = new SubValue();
				value.id = rs.getLong(1);
				value.subValue = rs.getString(2);
				subValues.add(value);
			}

			log.debug("got " + subValues.size() + " profiles to update");

			convertSubValues(subValues);
		}
		finally
		{
			SqlUtil.close(rs);
		}
	}

	/**
	 * Converts every entry first, then issues one UPDATE per converted entry; entries left
	 * unchanged cause no write.
	 */
	private void convertSubValues(final List<SubValue> subValues) throws SQLException
	{
		for (final SubValue subValue : subValues)
		{
			updateSubValue(subValue);
		}

		for (final SubValue subValue : subValues)
		{
			if (subValue.wasUpdated)
			{
				customerStmt.executeUpdate("UPDATE pd_list_state SET last_considered_crm_data = " + SqlUtil.quoteSQLString(subValue.subValue) + " WHERE id = "
						+ subValue.id);
			}
		}
	}

	/**
	 * Uses the same two-phase pattern as convertSubValues: rewrite in memory, then update only the
	 * dial_profile rows flagged wasUpdated.
	 */
	private void convertProfiles(final List<DialProfile> profiles) throws SQLException
	{
		for (final DialProfile profile : profiles)
		{
			updateProfile(profile);
		}

		for (final DialProfile profile : profiles)
		{
			if (profile.wasUpdated)
			{
				customerStmt.executeUpdate("UPDATE dial_profile SET crm_criteria_xml = " + SqlUtil.quoteSQLString(profile.crmCriteria) + " WHERE id = " + profile.id);
			}
		}
	}

	/**
	 * Any string lacking the substring "<sortConditions" counts as the older format. The test is a
	 * plain substring search, not an XML parse.
	 */
	private static boolean is7XVersion(final String criteria)
	{
		return criteria.indexOf("<sortConditions") < 0;
	}

	/**
	 * Chooses a path by the state of the profile's criteria. Each path sets wasUpdated only when
	 * new XML was marshalled.
	 */
	protected void updateProfile(final DialProfile profile)
	{
		// A null criteria is replaced by the marshalled XML of a default CrmCriteriaImpl and
		// flagged for writing, so the column holds XML afterwards.
		if (profile.crmCriteria == null)
		{
			if (log.isDebugEnabled())
			{
				log.debug("Criteria is null. Skip migration.");
			}

			final CrmCriteriaImpl newCriteria = new CrmCriteriaImpl();

			try
			{
				profile.crmCriteria = newCriteria.marshall();
				profile.wasUpdated = true;
			}
			catch (final JAXBException e)
			{
				log.error("failed to marshall empty criteria: \n ", e);
			}
		}
		else
		{
			// Older XML is parsed as LegacyCrmCriteriaImpl, whose field names get resolved to ids.
			// Current XML is rebuilt so its field ids are remapped.
			if (is7XVersion(profile.crmCriteria))
			{
				final LegacyCrmCriteriaImpl oldCriteria = new LegacyCrmCriteriaImpl();
				try
				{
					oldCriteria.unmarshall(profile.crmCriteria);
					updateProfileV1ToV2(profile, oldCriteria);
				}
				catch (final Exception e)
				{
					log.error("unknown CrmCriteria format " + profile + " it is corrupted: \n ", e);
				}
			}
			else
			{
				try
				{
					final CrmCriteriaImpl newCriteria = new CrmCriteriaImpl();
					newCriteria.unmarshall(profile.crmCriteria);
					updateProfileV2ToV3(profile, newCriteria);
				}
				catch (final Exception e)
				{
					log.error("unknown CrmCriteria format " + profile + " it is corrupted: \n ", e);
				}
			}
		}
	}

	/**
	 * The converter maps an old field id through the partition's migration map and returns the old
	 * id unchanged when the map has no entry. For example, with {5 -> 12}, get(5) is 12 and get(7)
	 * is 7.
	 */
	private CrmFieldOldIdToNewId getFieldIdCoverter() throws SQLException
	{
		final Map<Long, Long> oldIdToNewId = CRMTableImpl.getIdsForMigration(domain.partitionId, customerConn);

		if (fieldIdCoverter == null)
		{
			fieldIdCoverter = new CrmFieldOldIdToNewId()
			{
				@Override
				public long get(final long oldId)
				{
					final Long newId = oldIdToNewId.get(oldId);
					if (newId == null)
					{
						return oldId;
					}
					return newId.longValue();
				}
			};
		}

		return fieldIdCoverter;
	}

	/**
	 * Rebuilds the criteria with conditions and sort conditions passed through the id converter.
	 * Grouping type and filter expression are carried over as they are.
	 */
	private void updateProfileV2ToV3(final DialProfile profile, final CrmCriteriaImpl oldCriteria)
	{
		try
		{
			final CrmCriteriaImpl newCriteria = new CrmCriteriaImpl();
			newCriteria.setFilterParams(CrmCriteriaLegacyConverter.convert(oldCriteria.getConditions(), getFieldIdCoverter()), oldCriteria.getGroupingType(),
					oldCriteria.getFilterExpression());
			newCriteria.setSortConditions(CrmCriteriaLegacyConverter.convertSort(oldCriteria.getSortConditions(), getFieldIdCoverter()));
			profile.crmCriteria = newCriteria.marshall();
			profile.wasUpdated = true;
		}
		catch (final Exception e)
		{
			log.error("could not convert criteria from " + profile + " it is corrupted \n", e);
		}
	}

	/**
	 * Does the same rebuild for older criteria, but passes this updater as the CrmFieldNameToId,
	 * so each field name is resolved by get against crmTable. Any exception from the conversion is
	 * logged and leaves the profile unflagged.
	 */
	private void updateProfileV1ToV2(final DialProfile profile, final LegacyCrmCriteriaImpl oldCriteria)
	{
		try
		{
			final CrmCriteriaImpl newCriteria = new CrmCriteriaImpl();
			newCriteria.setFilterParams(CrmCriteriaLegacyConverter.convert(oldCriteria.getConditions(), CrmCriteriaUpdater.this), oldCriteria.getGroupingType(),
					oldCriteria.getFilterExpression());
			newCriteria.setSortConditions(CrmCriteriaLegacyConverter.convertSort(oldCriteria.getSortConditions(), CrmCriteriaUpdater.this));
			profile.crmCriteria = newCriteria.marshall();
			profile.wasUpdated = true;
		}
		catch (final Exception e)
		{
			log.error("could not convert old criteria from " + profile + " it is corrupted \n", e);
		}
	}

	/**
	 * Tries the older layout first. If that fails, a parse as the current CrmSubValue only decides
	 * whether to log: a value in the current layout is left as it is, and only a value that fits
	 * neither layout is logged.
	 */
	private void updateSubValue(final SubValue subValue)
	{
		final LegacyCrmSubValue oldValue = new LegacyCrmSubValue();
		try
		{
			oldValue.unmarshall(subValue.subValue);
		}
		catch (final Exception e)
		{
			try
			{
				final CrmSubValue newValue = new CrmSubValue();
				newValue.unmarshall(subValue.subValue);
			}
			catch (final Exception e2)
			{
				log.error("unknown sub value format: " + subValue);
			}
			return;
		}

		try
		{
			// A marshal failure returns before wasUpdated is set, so the row keeps its stored XML.
			subValue.subValue = oldValue.getNewSubValue(crmTable).marshall();
		}
		catch (final Exception e)
		{
			log.error("failed to marshall converted sub value " + subValue + "\n", e);
			return;
		}

		subValue.wasUpdated = true;
	}

	/**
	 * Loads the CRM table for the domain's partition before any conversion; if that fails, nothing
	 * is read or written. Errors from updateDB are logged and not rethrown.
	 */
	@Override
	public void run() throws SQLException
	{
		try
		{
			crmTable = CRMTableImpl.createInstance(domain.partitionId, DBInfo.getByPartitionId(domain.partitionId));
		}
		catch (final Exception e)
		{
			log.error("failed to initialize CRM table ", e);
			return;
		}

		try
		{
			updateDB();
		}
		catch (final Exception e)
		{
			log.error("failed to perform an update ", e);
		}
	}

	/**
	 * Serves as the CrmFieldNameToId for older criteria. It returns the CRM table's id for a field
	 * name and throws FieldDoesNotExistException when the table has no such field.
	 */
	@Override
	public long get(final String fieldName) throws FieldDoesNotExistException
	{
		final CRMFieldInfo crmFieldInfo = crmTable.getFieldInfo(fieldName);
		if (crmFieldInfo == null)
		{
			throw new FieldDoesNotExistException("CRM field '" + fieldName + "' does not exist.");
		}
		return crmFieldInfo.getId();
	}
}
