/*
 * Fills the account_profile_fk column of each account row, then writes the rows through
 * SimpleDataImporter's load. The id comes from the destination database. getAccountProfileName
 * takes the name from the first row of the source account profile table, and getAccountProfileId
 * looks that name up with DEST_ACCOUNT_PROFILE, falling back to any profile. The profile table
 * must already hold its rows when load runs; CustomerDataImportPhase loads it just before.
 */
package com.syratec.rr.dataimport;

import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.database.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.extern.slf4j.Slf4j;

import org.dbunit.dataset.datatype.DataTypeException;
import org.jetbrains.annotations.Nullable;

@Slf4j
public class AccountProfileImporter extends SimpleDataImporter {

    /**
     * The UNION makes the query fall back to any row when no profile has the source name; LIMIT 1
     * keeps only the first row returned, and ordering by ord puts the name match first.
     */
    private static final String DEST_ACCOUNT_PROFILE = "SELECT"
            + "   *, 0 AS ord "
            + "FROM"
            + "   account_profile "
            + "WHERE"
            + "   name = ? "
            + "UNION "
            + "SELECT"
            + "   *, 1 AS ord "
            + "FROM"
            + "   account_profile "
            + "ORDER BY ord "
            + "LIMIT 1";

    private final Table accountProfile;

    /**
     * The second argument is the same flag that CustomerDataImportPhase's importTable passes as
     * overforce.
     */
    AccountProfileImporter(Table account, Table accountProfile) {
        super(account, true);
        this.accountProfile = accountProfile;
    }

    @Override
    public int load(Connection connection, ExecutionContext context) throws SQLException, DataTypeException {
        // The lookup runs once per row, but none of its inputs depend on the row. So every account
        // row gets the same id, or null when the destination has no profile at all.
        table().forEach(row -> {
            row.set("account_profile_fk", getAccountProfileId(connection));
        });

        return super.load(connection, context);
    }

    private Long getAccountProfileId(Connection connection) throws SQLException {
        String name = getAccountProfileName();

        // With a null name, the SQL test name = NULL matches nothing, so the query returns the ord
        // 1 fallback row.
        try (PreparedStatement dest = connection.prepareStatement(DEST_ACCOUNT_PROFILE)) {
            dest.setString(1, name);
            ResultSet resultSet = dest.executeQuery();
            if (resultSet.next()) {
                final long accountProfileId = resultSet.getLong("id");
                log.debug("Found account profile id {}, it's either have same name: {}, or is random one",
                        accountProfileId, name);
                return accountProfileId;
            } else {
                log.error("Couldn't find any of account profiles, it seems table is empty");
            }
        }

        return null;
    }

    @Nullable
    private String getAccountProfileName() {
        String name;
        if (accountProfile.size() > 0) {
            name = (String) accountProfile.getRow(0).get("name");
        } else {
            log.error("Source account profile is null");
            name = null;
        }
        return name;
    }

}
