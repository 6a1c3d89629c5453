/*
 * Copies a tenant's application data into the application database as one ordered series of table
 * loads on a single connection. execute first resolves the provider of the context's host. It then
 * hands each table to the shared TableImporter, either as a plain SimpleDataImporter through
 * importTable or through an importer that rewrites rows first. Several steps feed later ones:
 * role, station secret, region and account profile tables are passed as Table objects to the
 * importers that follow. The order of the calls therefore matters.
 */
package com.syratec.rr.dataimport;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.rr.context.ImportContext;
import com.syratec.rr.database.Column;
import com.syratec.rr.database.Table;
import com.syratec.rr.reader.DatabaseImporter;
import com.syratec.rr.reader.TableImporter;
import com.syratec.rr.util.ExecutablePhase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.dbunit.dataset.datatype.DataType;

public class CustomerDataImportPhase implements ExecutablePhase<Exception> {

    private static final String USER_MAIN = "user_main";
    private static final String USER_ROLES = "user_roles";
    private static final String DOMAIN_USERS = "domain_users";
    private static final String DOMAIN_USER_GROUPS = "domain_user_groups";
    private static final String DNIS = "dnis";
    private static final String STATION_GROUP = "station_group";
    private static final String STATION_SECRET = "station_secret";
    private static final String STATION = "station";
    private static final String ACCOUNT = "account";
    private static final String ARCHIVE_PURGE_EXCEPTION = "archive_purge_exception";
    private static final String DOMAIN = "domain";
    private static final String DOMAIN_RETENTION_PERIOD = "domain_purge_schedule";
    private static final String DOMAIN_WS_PROPERTIES = "domain_ws_properties";
    private static final String FTP_SCHEDULE = "ftp_schedule";
    private static final String PARTITION_TENANT_FEATURES = "partition_tenant_features";
    private static final String TRUSTED_ORIGIN = "trusted_origin";
    private static final String EXTENTS = "extents";
    public static final String CONTACT = "contact";
    public static final String DNIS_INFO = "dnis_info";
    private static final String ROLES = "role";
    private static final String DOMAIN_SAML = "domain_saml";
    private static final String ACCOUNT_PROFILE = "account_profile";
    private static final String TENANT = "tenant";
    private static final String DOMAIN_CDR_RETENTION_PERIOD = "domain_retention_period";

    private final TableImporter importer;
    private final ImportContext context;

    CustomerDataImportPhase(TableImporter importer, ImportContext context) {
        this.importer = importer;
        this.context = context;
    }

    @Override
    public void execute() throws Exception {

        // getProvider runs before any table is loaded, so an unknown host stops the phase with
        // nothing imported.
        try (Connection connection = DBCon.getAppConnection(true)) {
            Long providerId = getProvider(connection, context.getDomainHost().getHostName());
            int bucketSize = context.getBucketSize();

            importTable(bucketSize, connection, USER_MAIN);

            Table roles = Table.fromMetadata(ROLES, connection);
            // Roles are loaded through an InMemoryDataImporter first, and UserRolesImporter then
            // receives that same Table object.
            importer.load(connection, new InMemoryDataImporter(roles), bucketSize);
            importer.load(connection, new UserRolesImporter(Table.fromMetadata(USER_ROLES, connection), roles), bucketSize);

            importTable(bucketSize, connection, DOMAIN_USERS);
            importTable(bucketSize, connection, DOMAIN_USER_GROUPS);
            // DNIS rows are stamped with the provider id resolved above.
            importer.load(connection, new DNISImporter(Table.fromMetadata(DNIS, connection), providerId), bucketSize);

            // This table is built with just station_id and secret, given here rather than read
            // through the connection. StationsDataImporter later receives it through
            // secretImporter.table().
            DatabaseImporter secretImporter = new InMemoryDataImporter(Table.special(STATION_SECRET,
                    new Column("station_id", DataType.VARCHAR.getSqlType(), 1),
                    new Column("secret", DataType.VARCHAR.getSqlType(), 2)));
            importer.load(connection, secretImporter, bucketSize);


            Table region = Table.special("region", new Column("id", DataType.BIGINT.getSqlType(), 1),
                            new Column("name", DataType.VARCHAR.getSqlType(), 2));
            importer.load(connection, new InMemoryDataImporter(region), bucketSize);
            // One RegionProcessor built from the region table is shared by the station group,
            // station and tenant importers. It must be created after the region load and before
            // those three.
            RegionProcessor regionProcessor = new RegionProcessor(connection, region);

            importer.load(connection, new StationGroupImporter(Table.fromMetadata(STATION_GROUP, connection), providerId, regionProcessor), bucketSize);

            importer.load(connection, new StationsDataImporter(Table.fromMetadata(STATION, connection), secretImporter.table(), regionProcessor, context.getPassword()), bucketSize);

            // The tenant row is tied to the current partition id taken from the context.
            importer.load(connection, new PartitionRegionImporter(Table.special(TENANT,
                            new Column("id", DataType.BIGINT.getSqlType(), 1),
                            new Column("primary_region_fk", DataType.BIGINT.getSqlType(), 2),
                            new Column("secondary_region_fk", DataType.BIGINT.getSqlType(), 3)),
                    context.getPartition().getId(), regionProcessor), bucketSize);

            importTable(bucketSize, connection, DOMAIN_SAML);

            // The account profile table must be loaded before the account import, because
            // AccountProfileImporter reads the name from its first row.
            Table accountProfile = Table.fromMetadata(ACCOUNT_PROFILE, connection);
            importer.load(connection, new InMemoryDataImporter(accountProfile) , bucketSize);
            importer.load(connection, new AccountProfileImporter(Table.special(ACCOUNT,
                            new Column("id", DataType.BIGINT.getSqlType(), 1),
                            new Column("num", DataType.VARCHAR.getSqlType(), 2),
                            new Column("opened", DataType.BIGINT.getSqlType(), 3),
                            new Column("bill_day", DataType.INTEGER.getSqlType(), 4),
                            new Column("account_profile_fk", DataType.BIGINT.getSqlType(), 5)), accountProfile)
                    , bucketSize);

            // The four-argument form passes true for overforce; the three-argument calls pass
            // false.
            importTable(bucketSize, connection, ARCHIVE_PURGE_EXCEPTION, true);

            // The domain table is imported with the column list given here instead of one read
            // through the connection.
            importTable(bucketSize, connection, DOMAIN, true, Table.special(DOMAIN,
                    new Column("id", DataType.BIGINT.getSqlType(), 1),
                    new Column("flags", DataType.BIGINT.getSqlType(), 2),
                    new Column("hold_music", DataType.VARCHAR.getSqlType(), 3),
                    new Column("backup_msg", DataType.VARCHAR.getSqlType(), 4),
                    new Column("notes", DataType.VARCHAR.getSqlType(), 5),
                    new Column("user_fk", DataType.BIGINT.getSqlType(), 6)
            ));
            importTable(bucketSize, connection, DOMAIN_CDR_RETENTION_PERIOD);
            importTable(bucketSize, connection, DOMAIN_RETENTION_PERIOD, true);
            importTable(bucketSize, connection, DOMAIN_WS_PROPERTIES, true);

            importer.load(connection, new ExtentsImporter(Table.fromMetadata(EXTENTS, connection)), bucketSize);

            importTable(bucketSize, connection, FTP_SCHEDULE, true);

            importTable(bucketSize, connection, PARTITION_TENANT_FEATURES, true);
            importTable(bucketSize, connection, TRUSTED_ORIGIN, true);

            // Contacts are loaded twice: first as plain rows, then through ContactImporter on a
            // fresh table description, which sets each row's id to the account's contact id.
            importTable(bucketSize, connection, CONTACT);
            importer.load(connection, new ContactImporter(Table.fromMetadata(CONTACT, connection)), bucketSize);

            importTable(bucketSize, connection, DNIS_INFO);
        }
    }

    /**
     * Overforce defaults to false in this form.
     */
    private void importTable(int bucketSize, Connection connection, String tableName) throws Exception {
        importTable(bucketSize, connection, tableName, false);
    }

    /**
     * Reads the table description through the connection by name before delegating.
     */
    private void importTable(int bucketSize, Connection connection, String tableName, boolean overforce) throws Exception {
        importTable(bucketSize, connection, tableName, overforce, Table.fromMetadata(tableName, connection));
    }

    private void importTable(int bucketSize, Connection connection, String tableName, boolean overforce, Table table) throws Exception {
        importer.load(connection, new SimpleDataImporter(table, overforce), bucketSize);
    }

    /**
     * Returns provider_fk from the first host row named coreHost. A NULL provider_fk comes back as
     * 0, because ResultSet.getLong maps SQL NULL to 0.
     */
    private Long getProvider(Connection connection, String coreHost) throws SQLException {
        try (PreparedStatement provider = connection.prepareStatement("SELECT provider_fk FROM host WHERE name = ?")) {
            provider.setString(1, coreHost);
            ResultSet resultSet = provider.executeQuery();
            if (resultSet.next()) {
                return resultSet.getLong(1);
            }
        }

        // Reached only when no host row has that name.
        throw new RuntimeException("Could not find provider for given core host");
    }
}
