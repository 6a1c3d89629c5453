package com.syratec.datamodel.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.testdb.TestMariaDb;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

class DBSplitterTest {

    @Test
    void copiesTheCustomerTablesOfAPartitionsDomainsIntoThePartitionDatabase() throws Exception {
        String main = TestMariaDb.dbName("split_main");
        String part = TestMariaDb.dbName("split_part");
        try (Connection conn = TestMariaDb.connect()) {
            try {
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

                System.setProperty("five9.domainhost", "splitter-host");
                DBSplitter.main(new String[] {"--providerId=1", "--host=" + TestMariaDb.HOST, "--port=" + TestMariaDb.PORT,
                        "--db=" + main, "--username=" + TestMariaDb.USER, "--password=" + TestMariaDb.PASSWORD, "--partition=5"});

                TestMariaDb.execute(conn, "USE " + part);
                assertEquals("10 1 sales,20 2 support", TestMariaDb.rows(conn, "SELECT id, domain_fk, name FROM agent_group ORDER BY id"));
                assertEquals("10 100,20 200", TestMariaDb.rows(conn, "SELECT * FROM agent_group_supervisors ORDER BY agent_group_fk"));
                assertEquals("AgentGroup 30", TestMariaDb.rows(conn, "SELECT name, id FROM id"));
                assertEquals("agent_group_supervisors agent_group", TestMariaDb.rows(conn, "SELECT table_name, referenced_table_name"
                        + " FROM information_schema.referential_constraints WHERE constraint_schema='" + part + "'"));
            } finally {
                System.clearProperty("five9.domainhost");
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + main, "DROP DATABASE IF EXISTS " + part);
            }
        }
    }
}
