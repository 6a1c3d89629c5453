package com.syratec.datamodel.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.testdb.TestMariaDb;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DBSplitterTest {

    @Test
    void copiesTheCustomerTablesOfAPartitionsDomainsIntoThePartitionDatabase() throws Exception {
        // Both databases are dropped before setup and again in finally, so a failed earlier run
        // leaves nothing behind.
        String main = TestMariaDb.dbName("split_main");
        String part = TestMariaDb.dbName("split_part");
        try (Connection conn = TestMariaDb.connect()) {
            try {
                // Partition 5 owns domains 1 and 2 through partition_domains, and domain 3 belongs
                // to no partition. Only groups 10 and 20 and their supervisors should move. The
                // tenant row points the partition at datasource partDS and at the part database.
                // partDS resolves to this same test server.
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + main, "DROP DATABASE IF EXISTS " + part,
                        "CREATE DATABASE " + main, "CREATE DATABASE " + part, "USE " + main,
                        "CREATE TABLE datasources (ds_name varchar(50), host varchar(50), port int)",
                        "CREATE TABLE provider (id bigint PRIMARY KEY, data_center_fk bigint)",
                        "CREATE TABLE host (name varchar(50), provider_fk bigint)",
                        "CREATE TABLE tenant (id bigint PRIMARY KEY, name varchar(50), ds_name varchar(50), db_name varchar(64),"
                                + " alternative_ds_dc_fk bigint, alternative_ds_name varchar(50))",
                        "CREATE TABLE provider_partitions (provider_fk bigint, partition_fk bigint)",
                        "CREATE TABLE domain (id bigint PRIMARY KEY) ENGINE=InnoDB",
                        "CREATE TABLE partition_domains (partition_fk bigint, domain_fk bigint)",
                        "CREATE TABLE id (name varchar(250) PRIMARY KEY, id bigint)",
                        "CREATE TABLE agent_group (id bigint PRIMARY KEY, domain_fk bigint, name varchar(50),"
                                + " CONSTRAINT ag_domain FOREIGN KEY (domain_fk) REFERENCES domain (id)) ENGINE=InnoDB",
                        "CREATE TABLE agent_group_supervisors (agent_group_fk bigint, user_fk bigint,"
                                + " CONSTRAINT ags_group FOREIGN KEY (agent_group_fk) REFERENCES agent_group (id)) ENGINE=InnoDB",
                        "INSERT INTO datasources VALUES ('partDS', '" + TestMariaDb.HOST + "', " + TestMariaDb.PORT + ")",
                        "INSERT INTO provider VALUES (1, 1)", "INSERT INTO host VALUES ('splitter-host', 1)",
                        "INSERT INTO tenant VALUES (5, 'p5', 'partDS', '" + part + "', NULL, NULL)",
                        "INSERT INTO provider_partitions VALUES (1, 5)",
                        "INSERT INTO domain VALUES (1), (2), (3)", "INSERT INTO partition_domains VALUES (5, 1), (5, 2)",
                        "INSERT INTO id VALUES ('AgentGroup', 30)",
                        "INSERT INTO agent_group VALUES (10, 1, 'sales'), (20, 2, 'support'), (30, 3, 'other partition')",
                        "INSERT INTO agent_group_supervisors VALUES (10, 100), (20, 200), (30, 300)");

                // The host row 'splitter-host' links to provider 1. The property is cleared in
                // finally because system properties outlive the test.
                System.setProperty("five9.domainhost", "splitter-host");
                DBSplitter.main(new String[] {"--providerId=1", "--host=" + TestMariaDb.HOST, "--port=" + TestMariaDb.PORT,
                        "--db=" + main, "--username=" + TestMariaDb.USER, "--password=" + TestMariaDb.PASSWORD, "--partition=5"});

                TestMariaDb.execute(conn, "USE " + part);
                // Group 30 of domain 3 stays behind because only the partition's domains are
                // copied.
                assertEquals("10 1 sales,20 2 support", TestMariaDb.rows(conn, "SELECT id, domain_fk, name FROM agent_group ORDER BY id"));
                // Supervisor rows follow their group, so supervisor 300 is absent.
                assertEquals("10 100,20 200", TestMariaDb.rows(conn, "SELECT * FROM agent_group_supervisors ORDER BY agent_group_fk"));
                // The id counter is copied as it is and keeps 30, the highest id in the main
                // database, even though group 30 itself was not copied.
                assertEquals("AgentGroup 30", TestMariaDb.rows(conn, "SELECT name, id FROM id"));
                // Only the key from supervisors to groups is expected in the partition database.
                // The key from groups to domain is not among its constraints.
                assertEquals("agent_group_supervisors agent_group", TestMariaDb.rows(conn, "SELECT table_name, referenced_table_name"
                        + " FROM information_schema.referential_constraints WHERE constraint_schema='" + part + "'"));
            } finally {
                System.clearProperty("five9.domainhost");
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + main, "DROP DATABASE IF EXISTS " + part);
            }
        }
    }

    /** The customer tables the splitter knows, with the columns their conditions use. */
    private static final String[][] CUSTOMER_TABLES = {
        {"auto_rule", "domain_fk bigint"}, {"connector", "id bigint, domain_fk bigint"},
        {"crm_field_info", "partition_fk bigint"}, {"crm_number_info", "partition_fk bigint"},
        {"crm_field_restriction", "id bigint"}, {"cav_group", "id bigint, domain_fk bigint"},
        {"cav", "id bigint, cav_group_fk bigint"}, {"cav_restrictions", "cav_fk bigint, crm_field_restriction_fk bigint"},
        {"ccf", "id bigint, domain_fk bigint"}, {"ccf_restrictions", "ccf_fk bigint"},
        {"crm_fields_being_deleted", "partition_fk bigint"}, {"crm_restrictions", "partition_fk bigint"},
        {"dial_profile", "id bigint, domain_fk bigint"}, {"field_view", "id bigint"},
        {"dial_profile_field_views", "dial_profile_fk bigint, field_view_fk bigint"}, {"dialing_rule", "domain_fk bigint"},
        {"ivr_script", "id bigint, domain_fk bigint"}, {"ivrscript_ivrscript", "child_script_fk bigint"},
        {"prompt", "domain_fk bigint"}, {"pd_campaign", "id bigint, domain_fk bigint"},
        {"pd_campaign_connectors", "pd_campaign_fk bigint"}, {"pd_campaign_dnis", "pd_campaign_fk bigint"},
        {"pd_campaign_ivr_scripts", "pd_campaign_fk bigint"}, {"campaign_acc_stats", "campaign_fk bigint"},
        {"pd_disposition", "id bigint, partition_fk bigint"}, {"pd_disposition_user", "disposition_fk bigint"},
        {"connector_disposition", "connector_fk bigint"}, {"dial_profile_disposition", "profile_fk bigint"},
        {"pd_campaign_dispositions", "pd_campaign_fk bigint"}, {"disposition_ccf", "pd_disposition_fk bigint"},
        {"email_uploaded_file", "id bigint, partition_fk bigint"}, {"email", "disposition_fk bigint"},
        {"pd_emails_pd_email_uploaded_files", "attachments_fk bigint"}, {"pd_list", "domain_fk bigint"},
        {"pd_list_state", "pd_campaign_fk bigint"}, {"pd_question", "id bigint, pd_campaign_fk bigint"},
        {"pd_question_restrictions", "pd_question_fk bigint, crm_field_restriction_fk bigint"},
        {"reason_code", "domain_fk bigint"}, {"speed_dial", "domain_fk bigint"}, {"tts_prompt", "domain_fk bigint"},
        {"user_group", "id bigint"}, {"skill_group", "pd_campaign_fk bigint"},
        {"domain_user_groups", "domain_fk bigint, user_group_fk bigint"}, {"user_group_prompts", "user_group_fk bigint"},
        {"user_group_users", "user_group_fk bigint"}, {"user_profile", "domain_fk bigint"},
        {"user_profile_user_groups", "user_group_fk bigint"}, {"user_skill_level", "user_group_fk bigint"},
        {"db_updates", "name varchar(50)"},
    };

    @Test
    void deletingOldDataRemovesTheCopiedChildAndParentRowsFromTheMainDatabase() throws Exception {
        String main = TestMariaDb.dbName("splitdel_main");
        String part = TestMariaDb.dbName("splitdel_part");
        try (Connection conn = TestMariaDb.connect()) {
            try {
                List<String> sql = new ArrayList<>();
                sql.add("DROP DATABASE IF EXISTS " + main);
                sql.add("DROP DATABASE IF EXISTS " + part);
                sql.add("CREATE DATABASE " + main);
                sql.add("CREATE DATABASE " + part);
                sql.add("USE " + main);
                sql.add("CREATE TABLE datasources (ds_name varchar(50), host varchar(50), port int)");
                sql.add("CREATE TABLE provider (id bigint PRIMARY KEY, data_center_fk bigint)");
                sql.add("CREATE TABLE host (name varchar(50), provider_fk bigint)");
                sql.add("CREATE TABLE tenant (id bigint PRIMARY KEY, name varchar(50), ds_name varchar(50), db_name varchar(64),"
                        + " alternative_ds_dc_fk bigint, alternative_ds_name varchar(50))");
                sql.add("CREATE TABLE provider_partitions (provider_fk bigint, partition_fk bigint)");
                sql.add("CREATE TABLE domain (id bigint PRIMARY KEY) ENGINE=InnoDB");
                sql.add("CREATE TABLE partition_domains (partition_fk bigint, domain_fk bigint)");
                sql.add("CREATE TABLE id (name varchar(250) PRIMARY KEY, id bigint)");
                // Every known customer table is created empty, with only the listed columns,
                // before the tables that hold data.
                for (String[] t : CUSTOMER_TABLES) {
                    sql.add("CREATE TABLE " + t[0] + " (" + t[1] + ") ENGINE=InnoDB");
                }
                // Unlike the first test, agent_group has no key to domain here. Only supervisors
                // reference groups, so the child rows must go before their parents or InnoDB
                // rejects the delete.
                sql.add("CREATE TABLE agent_group (id bigint PRIMARY KEY, domain_fk bigint, name varchar(50)) ENGINE=InnoDB");
                sql.add("CREATE TABLE agent_group_supervisors (agent_group_fk bigint, user_fk bigint,"
                        + " CONSTRAINT ags_group FOREIGN KEY (agent_group_fk) REFERENCES agent_group (id)) ENGINE=InnoDB");
                sql.add("INSERT INTO datasources VALUES ('partDS', '" + TestMariaDb.HOST + "', " + TestMariaDb.PORT + ")");
                sql.add("INSERT INTO provider VALUES (1, 1)");
                sql.add("INSERT INTO host VALUES ('splitter-host', 1)");
                sql.add("INSERT INTO tenant VALUES (5, 'p5', 'partDS', '" + part + "', NULL, NULL)");
                sql.add("INSERT INTO provider_partitions VALUES (1, 5)");
                sql.add("INSERT INTO domain VALUES (1), (2), (3)");
                sql.add("INSERT INTO partition_domains VALUES (5, 1), (5, 2)");
                sql.add("INSERT INTO agent_group VALUES (10, 1, 'sales'), (20, 2, 'support'), (30, 3, 'other partition')");
                sql.add("INSERT INTO agent_group_supervisors VALUES (10, 100), (20, 200), (30, 300)");
                TestMariaDb.execute(conn, sql.toArray(new String[0]));

                System.setProperty("five9.domainhost", "splitter-host");
                // --deleteOldData also removes the copied rows from the main database.
                DBSplitter.main(new String[] {"--providerId=1", "--host=" + TestMariaDb.HOST, "--port=" + TestMariaDb.PORT,
                        "--db=" + main, "--username=" + TestMariaDb.USER, "--password=" + TestMariaDb.PASSWORD, "--partition=5",
                        "--deleteOldData"});

                // Only the group of domain 3, outside the partition, remains in main.
                assertEquals("30 3", TestMariaDb.rows(conn, "SELECT id, domain_fk FROM " + main + ".agent_group"));
                // Supervisor 300 remains because its group was not copied.
                assertEquals("30 300", TestMariaDb.rows(conn, "SELECT * FROM " + main + ".agent_group_supervisors"));
                // The copies in the partition database survive the deletion from main.
                assertEquals("10 100,20 200", TestMariaDb.rows(conn,
                        "SELECT * FROM " + part + ".agent_group_supervisors ORDER BY agent_group_fk"));
            } finally {
                System.clearProperty("five9.domainhost");
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + main, "DROP DATABASE IF EXISTS " + part);
            }
        }
    }
}
