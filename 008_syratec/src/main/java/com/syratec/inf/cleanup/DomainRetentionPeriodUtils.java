package com.syratec.inf.cleanup;

import static com.syratec.inf.interfaces.DataRetentionType.AGENT_AUDIT;
import static com.syratec.inf.interfaces.DataRetentionType.ATTACHMENTS;
import static com.syratec.inf.interfaces.DataRetentionType.ATTACHMENTS_DELETED;
import static com.syratec.inf.interfaces.DataRetentionType.CALLBACKS;
import static com.syratec.inf.interfaces.DataRetentionType.CDR;
import static com.syratec.inf.interfaces.DataRetentionType.CDR_COMMENTS;
import static com.syratec.inf.interfaces.DataRetentionType.CDR_IVR;
import static com.syratec.inf.interfaces.DataRetentionType.CRM_RECORDS;
import static com.syratec.inf.interfaces.DataRetentionType.RECORDINGS;
import static com.syratec.inf.interfaces.DataRetentionType.RECORDINGS_DELETED;
import static com.syratec.inf.interfaces.DataRetentionType.TEXT_DATA;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DataRetentionType;
import com.syratec.inf.interfaces.DataRetentionTypeLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainRetentionPeriodLocal;
import com.syratec.inf.interfaces.DomainRetentionPeriodLocalHome;
import com.syratec.inf.interfaces.KnownException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

/**
 * static utils to operate with domain retention periods
 *
 */
public class DomainRetentionPeriodUtils {
	
	private final static Logger  LOG =
	        Logger.getLogger(DomainRetentionPeriodUtils.class);

	private DomainRetentionPeriodUtils() {
		
	}

	/**
	 * reads archive purge settings, which rely on
	 * archive_purge_settings tables
	 *
	 * @param conn
	 *        DB connection to archive db
	 * @param accountId
	 *        domains's account id
	 * @param value
	 *        retention settings value
	 * @param commentsOnly
	 *        true meams that only comments should be read, false - all periods and comments
	 */
	private static void readArchivePurgeSettings(final Connection conn,
	        final long accountId, final DomainRetentionPeriodsValue value, final boolean commentsOnly)
	        throws SQLException {
		// A new Statement is opened per call and closed by try-with-resources; the caller keeps
		// ownership of the connection.
		try (final Statement stmt = conn.createStatement()) {
			final ArchivePurgeSettings archivePurge
			   = ArchivePurgeTableImpl.readArchivePurgeSettings(accountId, stmt);
		
			// Comments are always taken from archive purge and marked read-only, even when the
			// periods come from domain purge settings instead.
			value.setArchivePurgeComments(archivePurge.getComments());
			// With the cleanup service enabled, periods come from domain purge settings, so only
			// the comments are wanted here.
			if (commentsOnly) {
				return;
			}
			// CDR and CDR_IVR share the same archive day count, so they cannot differ while
			// archive purge drives them.
			value.setValue(DataRetentionTypeSettingValue.createDefault(CDR,
			        archivePurge.getCdrRetentionDays())
			    .setReadOnly(true));
			value.setValue(DataRetentionTypeSettingValue.createDefault(CDR_IVR,
			        archivePurge.getCdrRetentionDays())
			    .setReadOnly(true));
			value.setValue(DataRetentionTypeSettingValue.createDefault(AGENT_AUDIT,
			        archivePurge.getAuditRetentionDays())
			    .setReadOnly(true));
			value.setValue(DataRetentionTypeSettingValue.createDefault(CALLBACKS,
			        archivePurge.getCallbackRetentionDays())
			    .setReadOnly(true));
			value.setValue(DataRetentionTypeSettingValue.createDefault(CDR_COMMENTS,
			        archivePurge.getCrmSessionRetentionDays())
			    .setReadOnly(true));
			// CRM_RECORDS has no archive column; -1 is stored as its default and marked read-only
			// like the rest.
			value.setValue(DataRetentionTypeSettingValue.createDefault(CRM_RECORDS, -1)
			    .setReadOnly(true));
		}
	}

	/**
	 * Copies retention settings from domain retention settings to summarized
	 * values container
	 *
	 * @param settings
	 * @param type
	 * @param value
	 */
	private static void copyDomainSetting(final DomainCleanupSettings settings,
	        final DataRetentionType type, final DomainRetentionPeriodsValue value) {
		final DataRetentionTypeSettingValue item = settings
		    .getPeriodSettingsForType(type);

		// A type missing from the domain settings falls back to its own default days, so every
		// listed type is always present in the result.
		if (item != null) {
			value.setValue(item);
		} else {
			value.setValue(
			    DataRetentionTypeSettingValue.createDefault(type, type.getDefaultValueDays()));
		}
	}

	/**
	 * Read domain purge settings for domains supporting purge
	 * service
	 *
	 * @param conn
	 * @param value
	 * @throws SQLException
	 */
	private static void readDomainPurgeSettings(final Connection conn, final long domainId,
	        final DomainRetentionPeriodsValue value) throws SQLException {
		// The SQL is built from the numeric domain id only, so no text is spliced into the query.
		final String sql = DomainCleanupSettings.getReadRetentionSettingsSQL(domainId);

		final DomainCleanupSettings.Builder builder = DomainCleanupSettings.builder();

		try (final Statement stmt = conn.createStatement()) {
			try (final ResultSet rs = stmt.executeQuery(sql)) {
				builder.readRetentionSettings(rs);
			}
		}

		final DomainCleanupSettings settings = builder.build();

		// These six are the same types readArchivePurgeSettings fills, so each source can replace
		// the other without leaving stale entries.
		copyDomainSetting(settings, CDR, value);
		copyDomainSetting(settings, CDR_IVR, value);
		copyDomainSetting(settings, AGENT_AUDIT, value);
		copyDomainSetting(settings, CALLBACKS, value);
		copyDomainSetting(settings, CDR_COMMENTS, value);
		copyDomainSetting(settings, CRM_RECORDS, value);
	}

	/**
	 * A null day count means the column was never set, so the type's default is stored and flagged
	 * as default rather than custom. Returns the stored value so callers can chain setReadOnly.
	 */
	private static DataRetentionTypeSettingValue addDomainRetention(
		DomainRetentionPeriodsValue value, DataRetentionType type, Integer days) {
		if (days == null) {
			return value.setValue(
					DataRetentionTypeSettingValue.createDefault(type, type.getDefaultValueDays()));
		} else {
			return value.setValue(DataRetentionTypeSettingValue.createCustom(type, days));
		}
	}

	/**
	 * Reads retention settings from domain table
	 *
	 * @param conn
	 *            - connection to dbo db
	 * @param domainId
	 * @param value
	 * @param purgeEnabled
	 * @throws SQLException
	 */
	private static void readDomainRetentionSettings(final Connection conn, final long domainId,
			final DomainRetentionPeriodsValue value, boolean purgeEnabled) throws SQLException {
		DomainRetentionSettings settings = DomainRetentionSettings.readFromDB(conn, domainId);

		// Recordings stay editable whatever purgeEnabled is; only attachments and text data depend
		// on the purge service.
		addDomainRetention(value, RECORDINGS, settings.getRecordingsRetentionDays());
		addDomainRetention(value, RECORDINGS_DELETED, settings.getRecordingsDeletedRetentionDays());
		addDomainRetention(value, ATTACHMENTS, settings.getAttachmentsRetentionDays())
			.setReadOnly(!purgeEnabled);
		addDomainRetention(value, ATTACHMENTS_DELETED, settings.getAttachmentsDeletedRetentionDays())
			.setReadOnly(!purgeEnabled);
		addDomainRetention(value, TEXT_DATA, settings.getTextChannelRetentionDays())
			.setReadOnly(!purgeEnabled);
	}

	/**
	 * Reads domain retention settings in such way, to make it consistent with value that will be
	 * displayed by UI.
	 *
	 * @param conn
	 *        - db connection
	 * @param vccCleanupServiceEnabled
	 *        - is vcc cleanup service is Enabled for domain
	 * @param purgeEnabled
	 *        - is purge  service is enabled for domain
	 * @param domainId
	 *        id of the given domain
	 * @param accountId
	 *        id of the account for this domain
	 * @return Consistent, unsorted domain retention periods
	 * @throws SQLException
	 */
	public static DomainRetentionPeriodsValue readRetentionPeriodValues(final Connection conn,
			final boolean vccCleanupServiceEnabled, final boolean purgeEnabled, final long domainId,
			final long accountId) throws SQLException {

		LOG.debug("Reading retention periods for domain " + domainId + " account " + accountId
		    + " vccCleanupServiceEnabled=" + vccCleanupServiceEnabled + " purgeEnabled=" + purgeEnabled);

		final DomainRetentionPeriodsValue res = new DomainRetentionPeriodsValue();
		
		// Domain-table types are read first; the purge sources below only touch the CDR, audit,
		// callback, comment and CRM types, so nothing here is overwritten.
		readDomainRetentionSettings(conn, domainId, res, purgeEnabled);

		// Exactly one source feeds the CDR-style periods: archive purge when the cleanup service
		// is off, domain purge when it is on.
		if (!vccCleanupServiceEnabled) {
			readArchivePurgeSettings(conn, accountId, res, false);
		} else {
			readArchivePurgeSettings(conn, accountId, res, true);
			readDomainPurgeSettings(conn, domainId, res);
		}

		LOG.debug("Loaded retention settings for domain " + domainId + " : " + res);
		return res;
	}

	/**
	 * Validates and saves domain retention period for given domain.
	 *
	 * @param domainLocal
	 *            corresponding EJB domain
	 * @param vccCleanupServiceEnabled
	 *            is cleanup service is enabled for this vcc instance
	 * @param purgeEnabled
	 *            is purge service is enabled for this domain
	 * @param values
	 *            source uncorrected, unsorted values, which designated to be
	 *            stored in DB
	 * @throws RemoveException
	 *             DB error
	 * @throws CreateException
	 *             DB error
	 * @throws KnownException
	 *             value validation error
	 */
	public static void saveRetentionPeriodValues(DomainLocal domainLocal,
			boolean vccCleanupServiceEnabled, boolean purgeEnabled, DomainRetentionPeriodsValue values)
			throws RemoveException, CreateException, KnownException {

		LOG.debug("Writing retention periods for domain " + domainLocal.getId()
				+ " vccCleanupServiceEnabled=" + vccCleanupServiceEnabled + " purgeEnabled=" + purgeEnabled
				+ " settings=" + values);

		// Validation runs before any write, so a KnownException leaves the domain unchanged.
		values.validate(vccCleanupServiceEnabled);		
		
		saveDomainFields(domainLocal, purgeEnabled, values);
		// Cleanup-service rows are only touched when the service is enabled; otherwise they keep
		// whatever was stored before.
		if (vccCleanupServiceEnabled) {
			saveVCCCleanupFields(domainLocal, purgeEnabled, values);
		}
	}

	/**
	 * Writes given valid settings to DB table
	 *
	 * @param domainLocal
	 * @param purgeEnabled
	 * @param values
	 */
	protected static void saveDomainFields(DomainLocal domainLocal, boolean purgeEnabled,
			DomainRetentionPeriodsValue values) {

		// Only types present in the value are written, so a partial value such as a single-type
		// update leaves other columns alone.
		if (values.hasType(RECORDINGS)) {
			domainLocal.setRetentionPeriod(
					values.getRetentionDaysDefaultNull(RECORDINGS));
		}

		if (values.hasType(RECORDINGS_DELETED)) {
			domainLocal.setTrashRetentionPeriod(
	 			values.getRetentionDaysDefaultNull(RECORDINGS_DELETED));
		}

		// Attachment and text retention are ignored without the purge service, matching the
		// read-only flag set when reading.
		if (purgeEnabled) {
			if (values.hasType(ATTACHMENTS)) {
				domainLocal.setAttachmentsRetentionPeriod(
						values.getRetentionDaysDefaultNull(ATTACHMENTS));
			}

			if (values.hasType(ATTACHMENTS_DELETED)) {
				domainLocal.setAttachmentsTrashRetentionPeriod(
						values.getRetentionDaysDefaultNull(ATTACHMENTS_DELETED));
			}

			if (values.hasType(TEXT_DATA)) {
				// intValue() unboxes the result; if TEXT_DATA is stored as default and is not a
				// required type, the getter returns null here.
				domainLocal.setTextChannelDataRetention(
						values.getRetentionDaysDefaultNull(TEXT_DATA).intValue());
			}
		}

		if (!values.isCommentsReadOnly()) {
			LOG.debug("writing retention comments");
		}
	}

	/**
	 * Syncs the domain's stored retention rows with the value: updates matching ones, creates
	 * missing non-default ones and deletes the rest. Deletion is deferred until after both loops
	 * so the collection being iterated is not changed.
	 */
	protected static void saveVCCCleanupFields(DomainLocal domain, boolean purgeEnabled,
			DomainRetentionPeriodsValue values) throws RemoveException, CreateException {
		final Collection<DomainRetentionPeriodLocal> existing = domain.getRetentionPeriods();
		final Set<DataRetentionType> handled = EnumSet.noneOf(DataRetentionType.class);
		final List<DomainRetentionPeriodLocal> forDelete = new ArrayList<>();
		// A single-entry value is treated as a partial update: rows of other types are skipped
		// instead of deleted.
		boolean isSingleValue = values.isSingleValue();
		for (DomainRetentionPeriodLocal existingLocal : existing) {
			boolean removeIt = false;
			Long typeId = existingLocal.getDataRetentionType().getId();
			DataRetentionType type = DataRetentionType.findByDbId(typeId);
			if (isSingleValue && !values.hasType(type)) {
				continue;
			}
			// Rows whose type id no longer maps to a known type, or whose type the cleanup service
			// does not use, are always deleted.
			if (type == null || !type.isUsedByVccCleanup()) {
				removeIt = true;
			} else {
				DataRetentionTypeSettingValue settingValue = values.getValue(type);
				if (settingValue != null) {
					int days = settingValue.getRetentionPeriodDays();
					// A default value is kept only for required types; for others the row is
					// removed, so absence means "use default".
					if (settingValue.isDefault() && !type.isRequired()) {
						removeIt = true;
					}
					if (!removeIt) {
						existingLocal.setRetentionPeriodDays(days);
					}
				} else {
					removeIt = true;
				}
			}

			if (removeIt) {
				forDelete.add(existingLocal);
			}
			// EnumSet does not accept null for unknown types
			if (type != null) {
				handled.add(type);
			}
		}
		// Creates rows only for cleanup types that had no existing row and carry a custom value or
		// are required.
		for (DataRetentionTypeSettingValue settingValue : values.getPeriods()) {
			if (!handled.contains(settingValue.getType()) && settingValue.getType().isUsedByVccCleanup()) {
				if (!settingValue.isDefault() || settingValue.getType().isRequired()) {
					DomainRetentionPeriodLocalHome home = LocalHomes.getDomainRetentionPeriodHome(true);
					try {
						DataRetentionTypeLocal
								dataRetentionTypeLocal = LocalHomes.getDataRetentionTypeHome(true)
								.findByPrimaryKey(settingValue.getType().getDbId());
						DomainRetentionPeriodLocal
								local = home.create(domain, dataRetentionTypeLocal);
						local.setRetentionPeriodDays(settingValue.getRetentionPeriodDays());
					} catch (FinderException e) {
						LOG.warn("DataRetentionType is not found in DB for " + settingValue, e);
					}
				}
			}
		}

		for (DomainRetentionPeriodLocal itemToRemove : forDelete) {
			itemToRemove.remove();
		}
	}

}
