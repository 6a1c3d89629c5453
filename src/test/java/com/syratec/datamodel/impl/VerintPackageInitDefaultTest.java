/*
 * Both tests build a throwaway database with a minimal owner table (users, or user profiles) in
 * which owner 11 belongs to domain 1 and owner 21 to domain 2. Each test then creates the matching
 * Verint package link table and seeds links. It runs initDefault with 1 and the default package
 * list [3]. The expected rows show that only owner 11 is reset to package 3, while owner 21's
 * links stay as seeded.
 */
package com.syratec.datamodel.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.testdb.TestMariaDb;

import java.sql.Connection;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class VerintPackageInitDefaultTest {

    @Test
    void userInitDefaultForOneDomainKeepsThePackagesOfOtherDomains() throws Exception {
        String db = TestMariaDb.dbName("verint_user");
        try (Connection conn = TestMariaDb.connect()) {
            try {
                // The minimal user_cust table has only an id, a domain and a flags3 column that
                // defaults to 0.
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db, "USE " + db,
                        "CREATE TABLE user_cust (id bigint PRIMARY KEY, domain_fk bigint, flags3 bigint NOT NULL DEFAULT 0)",
                        "INSERT INTO user_cust (id, domain_fk) VALUES (11, 1), (21, 2)");
                VerintPackageUserTableImpl.createTable(1L, conn, false);
                // Rows are inserted with the package first and the user second: user 11 has
                // package 1, and user 21 has packages 1 and 3.
                TestMariaDb.execute(conn, "INSERT INTO verint_package_user VALUES (1, 11), (1, 21), (3, 21)");

                VerintPackageUserTableImpl.initDefault(1L, conn, Arrays.asList(3));

                // The expected "3 11,1 21,3 21" means user 11's package 1 was replaced by default
                // package 3 and both of user 21's links remain. Rows are separated by commas, and
                // the ORDER BY makes the string deterministic.
                assertEquals("3 11,1 21,3 21", TestMariaDb.rows(conn,
                        "SELECT verint_package_fk, user_fk FROM verint_package_user ORDER BY user_fk, verint_package_fk"));
            } finally {
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db);
            }
        }
    }

    @Test
    void profileInitDefaultForOneDomainKeepsThePackagesOfOtherDomains() throws Exception {
        String db = TestMariaDb.dbName("verint_profile");
        try (Connection conn = TestMariaDb.connect()) {
            try {
                // Same layout as the user test, with a varchar flags column that defaults to an
                // empty string.
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db, "USE " + db,
                        "CREATE TABLE user_profile (id bigint PRIMARY KEY, domain_fk bigint, flags varchar(256) NOT NULL DEFAULT '')",
                        "INSERT INTO user_profile (id, domain_fk) VALUES (11, 1), (21, 2)");
                VerintPackageUserProfileTableImpl.createTable(1L, conn, false);
                TestMariaDb.execute(conn, "INSERT INTO verint_package_user_profile VALUES (1, 11), (1, 21), (3, 21)");

                VerintPackageUserProfileTableImpl.initDefault(1L, conn, Arrays.asList(3));

                // Profile 11 now has only package 3, while profile 21 keeps packages 1 and 3.
                assertEquals("3 11,1 21,3 21", TestMariaDb.rows(conn,
                        "SELECT verint_package_fk, user_profile_fk FROM verint_package_user_profile"
                                + " ORDER BY user_profile_fk, verint_package_fk"));
            } finally {
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db);
            }
        }
    }
}
