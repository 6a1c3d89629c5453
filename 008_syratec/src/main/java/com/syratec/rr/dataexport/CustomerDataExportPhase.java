/*
 * Exports one customer's configuration data from the application database, and the customer's data
 * keys from the customer database, as tables written to the export folder. execute reads the
 * partition, domain and account ids from the ExportContext and runs each extractor query through
 * extractDomainData on one application connection. It then exports stations with their secrets,
 * and finally data keys on a separate customer connection. Every page of every query is handed to
 * the TableExporter as soon as it is read. Secrets and data keys are written only after
 * re-encryption with the export password held by the shared EncryptionUtils.
 */
package com.syratec.rr.dataexport;

import com.syratec.crypto.DecryptionException;
import com.syratec.crypto.util.AsymmetricCryptor;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.StringSecretStore;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.syratec.rr.context.ExportContext;
import com.syratec.rr.database.Column;
import com.syratec.rr.database.Paginator;
import com.syratec.rr.database.Row;
import com.syratec.rr.database.Table;
import com.syratec.rr.util.EncryptionUtils;
import com.syratec.rr.util.ExecutablePhase;
import com.syratec.rr.writer.TableExporter;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import javax.naming.NamingException;

import org.dbunit.dataset.datatype.DataType;
import org.dbunit.dataset.datatype.DataTypeException;

public class CustomerDataExportPhase implements ExecutablePhase<Exception> {
	
	public static final String USER_MAIN_EXTRACTOR_QUERY =
		"SELECT   * " +
			"FROM   user_main " +
			"WHERE   partition_fk = ?";
	
	public static final String USER_ROLES_EXTRACTOR_QUERY =
		"SELECT   * " +
			"FROM   user_roles " +
			"WHERE   user_fk IN (    SELECT       id     FROM       user_main     WHERE     partition_fk = ?)";
	
	public static final String DOMAIN_USERS_EXTRACTOR_QUERY =
		"SELECT   * " +
			"FROM   domain_users " +
			"WHERE   domain_fk = ?";
	
	public static final String DOMAIN_USERS_GROUPS_EXTRACTOR_QUERY =
		"SELECT   * " +
			"FROM   domain_user_groups " +
			"WHERE   domain_fk = ?";
	
	public static final String STATION_GROUP_EXTRACTOR_QUERY =
		"SELECT   * " +
			"FROM   station_group " +
			"WHERE   partition_fk = ?";
	
	public static final String STATIONS_EXTRACTOR_QUERY =
		"SELECT   * " +
			"FROM  station " +
			"WHERE   station_group_fk IN (    SELECT       id    FROM      station_group    WHERE      partition_fk = ?)";
	
	public static final String DNIS_EXTRACTOR_QUERY =
		"SELECT   * " +
			"FROM   dnis " +
			"WHERE   partition_fk = ?";
	
	public static final String ROLES_EXTRACTOR_QUERY =
		"SELECT   id, name " +
			"FROM   role " +
			"WHERE   id IN (" +
			"     SELECT       ur.role_fk" +
			"     FROM       user_roles ur," +
			"       user_main um" +
			"     WHERE" +
			"       ur.user_fk = um.id" +
			"       AND um.partition_fk = ?)";
	
	public static final String SAML_EXTRACTOR_QUERY =
		"SELECT  * " +
			"FROM   domain_saml " +
			"WHERE   domain_fk = ?";
	
	public static final String ACCOUNT_PROFILE_EXTRACTOR_QUERY =
		"SELECT  id, name " +
			"FROM   account_profile " +
			"WHERE   id = ?";
	
	public static final String REGION_EXTRACTOR_QUERY =
		"SELECT  id, name " +
			"FROM  region";
	
	public static final String TENANT_EXTRACTOR_QUERY =
		"SELECT   id, primary_region_fk, secondary_region_fk " +
			"FROM   tenant " +
			"WHERE   id = ?";
	
	public static final String DATA_RETENTION_EXTRACTOR_QUERY =
		"SELECT   * " +
			"FROM   data_retention_type " +
			"WHERE  id IN (    SELECT      data_retention_type_fk    FROM      domain_retention_period    WHERE       domain_fk = ?)";
	
	private static final String DP_ACCOUNT_EXTRACTOR_QUERY =
		"SELECT   a.id, a.num, a.opened, a.bill_day, a.account_profile_fk " +
			"FROM      account a," +
			"     tenant t" +
			" WHERE   t.account_fk = a.id " +
			" AND t.id = ?";
	
	private static final String DP_ARCHIVE_PURGE_EXCEPTION_EXTRACTOR_QUERY =
		"SELECT   * " +
			"FROM   archive_purge_exception " +
			"WHERE  account_fk = ?";
	
	private static final String DP_DOMAIN_CONFIG_EXTRACTOR_QUERY =
		"SELECT   id, flags, hold_music, backup_msg, notes, user_fk " +
			"FROM   domain " +
			"WHERE   id = ?";
	
	private static final String DP_DOMAIN_RETENTION_PERIOD_EXTRACTOR_QUERY =
		"SELECT   * " +
			"FROM   domain_purge_schedule " +
			"WHERE   domain_fk = ?";
	
	private static final String DP_DOMAIN_RETENTION_PERIOD_CDR_EXTRACTOR_QUERY =
		"SELECT   * " +
			"FROM   domain_retention_period " +
			"WHERE   domain_fk = ?";
	
	private static final String DP_DOMAIN_WS_PROPERTIES_EXTRACTOR_QUERY =
		"SELECT   * " +
			"FROM   domain_ws_properties " +
			"WHERE   domain_fk = ?";
	
	private static final String DP_EXTENTS_EXTRACTOR_QUERY =
		"SELECT    * " +
			"FROM    extents " +
			"WHERE    account_fk = ?";
	
	private static final String DP_FTP_SCHEDULE_EXTRACTOR_QUERY =
		"SELECT   * " +
			"FROM   ftp_schedule " +
			"WHERE   domain_fk = ?";
	
	private static final String DP_PARTITION_TENANT_FEATURE =
		"SELECT   * " +
			"FROM   partition_tenant_features " +
			"WHERE   partition_fk = ?";
	
	private static final String DP_TRUSTED_ORIGIN_EXTRACTOR_QUERY =
		"SELECT   * " +
			"FROM   trusted_origin " +
			"WHERE    domain_fk = ?";
	
	public static final String DP_CONTACT_EXTRACTOR_QUERY =
		"SELECT  * " +
			"FROM   contact " +
			"WHERE  id IN (    SELECT       a.contact_fk" +
			"     FROM       account a     WHERE       a.id = ?)";
	
	public static final String DP_DNIS_INFO_EXTRACTOR_QUERY =
		"SELECT  * " +
			"FROM   dnis_info " +
			"WHERE   dnis_fk IN (    SELECT       d.id     FROM       dnis d     WHERE       d.partition_fk = ?)";
	
	/**
	 * Directories searched for the master keys that decrypt data keys, taken from a
	 * comma-separated system property, with a built-in default list when it is unset. The split
	 * pattern also drops whitespace around each comma.
	 */
	private static final Collection<String> MASTER_KEY_DIRS =
		Arrays.asList(System.getProperty("five9.crypto.customer.vault.masterKeyDirs",
			"/home/five9inf/ssl,/etc/vcc/ssl,/home/five9inf/vcc/ssl,resource://master-keys").split("\\s*,\\s*"));
	
	private final TableExporter exporter;
	/**
	 * Built once from the context password, so every secret and data key in one export is
	 * re-encrypted with the same password.
	 */
	private final EncryptionUtils encryptingUtils;
	private final ExportContext context;
	
	public CustomerDataExportPhase(final TableExporter exporter, final ExportContext context) {
		this.exporter = exporter;
		this.encryptingUtils = new EncryptionUtils(
			context.getPassword());
		this.context = context;
	}
	
	/**
	 * Tables are exported in the order of the calls below, so the export folder receives them in
	 * that order. The application connection is closed before exportDataKey runs, which opens its
	 * own customer connection.
	 */
	@Override
	public void execute() throws SQLException, NamingException, DataTypeException {
		final Long partition = context.getPartition().getId();
		final Long domain = context.getDomain().getId();
		final Long account = context.getPartition().getAccount().getId();
		try (final Connection connection = DBCon.getAppConnection(false)) {
			// Each query is bound to the partition, domain or account id that its WHERE clause
			// filters on.
			extractDomainData(connection, partition, USER_MAIN_EXTRACTOR_QUERY);
			extractDomainData(connection, partition, USER_ROLES_EXTRACTOR_QUERY);
			extractDomainData(connection, domain, DOMAIN_USERS_EXTRACTOR_QUERY);
			extractDomainData(connection, domain, DOMAIN_USERS_GROUPS_EXTRACTOR_QUERY);
			extractDomainData(connection, partition, DNIS_EXTRACTOR_QUERY);
			extractDomainData(connection, partition, STATION_GROUP_EXTRACTOR_QUERY);
			extractDomainData(connection, partition, ROLES_EXTRACTOR_QUERY);
			extractDomainData(connection, domain, SAML_EXTRACTOR_QUERY);
			extractDomainData(connection, context.getPartition().getAccount().getProfileId(), ACCOUNT_PROFILE_EXTRACTOR_QUERY);
			extractDomainData(connection, partition, TENANT_EXTRACTOR_QUERY);
			// The region query has no placeholder, so null is passed and extractDomainData binds
			// nothing; the whole region table is exported.
			extractDomainData(connection, null, REGION_EXTRACTOR_QUERY);
			extractDomainData(connection, domain, DATA_RETENTION_EXTRACTOR_QUERY);
			extractDomainData(connection, partition, DP_ACCOUNT_EXTRACTOR_QUERY);
			extractDomainData(connection, account, DP_ARCHIVE_PURGE_EXCEPTION_EXTRACTOR_QUERY);
			extractDomainData(connection, domain, DP_DOMAIN_CONFIG_EXTRACTOR_QUERY);
			extractDomainData(connection, domain, DP_DOMAIN_RETENTION_PERIOD_EXTRACTOR_QUERY);
			extractDomainData(connection, domain, DP_DOMAIN_RETENTION_PERIOD_CDR_EXTRACTOR_QUERY);
			extractDomainData(connection, domain, DP_DOMAIN_WS_PROPERTIES_EXTRACTOR_QUERY);
			extractDomainData(connection, account, DP_EXTENTS_EXTRACTOR_QUERY);
			extractDomainData(connection, domain, DP_FTP_SCHEDULE_EXTRACTOR_QUERY);
			extractDomainData(connection, partition, DP_PARTITION_TENANT_FEATURE);
			extractDomainData(connection, domain, DP_TRUSTED_ORIGIN_EXTRACTOR_QUERY);
			extractDomainData(connection, account, DP_CONTACT_EXTRACTOR_QUERY);
			extractDomainData(connection, partition, DP_DNIS_INFO_EXTRACTOR_QUERY);
			// Stations go through exportStations rather than extractDomainData, because their
			// secrets must be read and re-encrypted row by row.
			exportStations(connection, partition);
		}
		exportDataKey(context.getPartition());
	}
	
	/**
	 * Reads data_key rows page by page from the customer database given by the partition's DB
	 * info, filtered by the domain id. Each ciphertext is replaced with a re-encrypted value
	 * before the page is exported.
	 */
	private void exportDataKey(final PartitionLocal partition) throws SQLException, NamingException, DataTypeException {
		final Long partitionId = partition.getDomain().getId();
		try (final Connection connection = DBCon.getCustomerConnection(partition.getDBInfo())) {
			Paginator paginated = context.invokeStaticNoException(Paginator.class, () -> Paginator.paginate(connection,
				"SELECT * FROM data_key WHERE domain_fk = ?",
				(ps) -> ps.setLong(1, partitionId),
				context.getPageSize()));
			while (paginated.hasNext()) {
				Table table = paginated.next(connection);
				// data keys are decrypted with their master key and re-encrypted with the export password
				table.forEach(row -> row
					.column("key_ciphertext")
					.update(key -> decryptKey(
						(String) row.column("master_key_name").get(),
						key)));
				exporter.export(context.getFolder(), table);
			}
		}
	}
	
	/**
	 * Decrypts the stored ciphertext with the named master key found under MASTER_KEY_DIRS, then
	 * encrypts the raw bytes with the export password via encryptB. A null key becomes the text
	 * "null" through String.valueOf.
	 */
	private String decryptKey(final String masterKeyName, final Object key) {
		try {
			return encryptingUtils.encryptB(
				AsymmetricCryptor.decryptBytes(String.valueOf(key), masterKeyName, MASTER_KEY_DIRS));
		} catch (DecryptionException e) {
			// A failed decryption is rethrown unchecked so it can leave the row lambda, and it
			// stops the export of the remaining pages.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Pages through every station in the partition's station groups, using the same SQL as
	 * STATIONS_EXTRACTOR_QUERY.
	 */
	private void exportStations(final Connection connection, final long partitionId) {
		Paginator paginated = context.invokeStaticNoException(Paginator.class, () -> Paginator.paginate(connection,
			"SELECT   * " +
				"FROM  station " +
				"WHERE   station_group_fk IN (    SELECT       id    FROM      station_group    WHERE      partition_fk = ?)",
			(ps) -> ps.setLong(1, partitionId),
			context.getPageSize()));
		while (paginated.hasNext()) {
			final Table table = paginated.next(connection);
			// station secrets are exported re-encrypted in a separate table
			final Table special = Table.special("station_secret",
				new Column("station_id", DataType.VARCHAR.getSqlType(), 1),
				new Column("secret", DataType.VARCHAR.getSqlType(), 2));
			// reEncrypt changes the station rows in place, so it must run before the station table
			// is exported.
			table.forEach(row -> reEncrypt(row, special));
			exporter.export(context.getFolder(), table);
			exporter.export(context.getFolder(), special);
		}
	}
	
	/**
	 * Looks up the station's secret in the main string secret store, using secret_fk and the
	 * station id, and encrypts it with the export password. It then moves the result into the
	 * special table. The casts require id to come back as a String and secret_fk as a BigInteger.
	 * A null secret_fk throws NullPointerException at longValue.
	 */
	private void reEncrypt(final Row row, final Table special) throws DataTypeException {
		final String stationId = (String) row.get("id");
		final BigInteger secretBig = (BigInteger) row.get("secret_fk");
		final String secret = encryptingUtils.encrypt(
			context.invokeStaticNoException(StringSecretStore.class, () -> CustomerVaultUtils.getMainStringSecretStore(false))
			       .readSecret(
				secretBig.longValue(), stationId));
		// Cleared only after the secret has been read, because the lookup needs it. The exported
		// station row then holds no secret reference.
		row.set("secret_fk", null);
		// addRows takes a column-name to values map; one single-element list per column adds
		// exactly one row. LinkedHashMap keeps station_id before secret, matching the column order
		// of the special table.
		final LinkedHashMap<String, List<Object>> rows = new LinkedHashMap<>();
		rows.put("station_id", Collections.singletonList(stationId));
		rows.put("secret", Collections.singletonList(secret));
		special.addRows(rows);
	}
	
	/**
	 * Runs a query with at most one long parameter and exports each page it returns as a table.
	 * Pages are fetched until the paginator has no more, so a query with no rows exports nothing.
	 */
	private void extractDomainData(final Connection connection, final Long value, final String query) {
		Paginator paginated = context.invokeStaticNoException(Paginator.class, () -> Paginator.paginate(connection,
			query,
			(ps) -> {
				// A null value leaves the statement unbound, which only suits queries without a
				// placeholder, such as the region query.
				if (value != null) {
					ps.setLong(1, value);
				}
			},
			context.getPageSize()));
		while (paginated.hasNext()) {
			Table table = paginated.next(connection);
			exporter.export(context.getFolder(), table);
		}
	}
}
