/*
 * Creates the package lookup table and fills it with one row per VerintPackage enum constant,
 * keyed by the constant's id. initTable needs the table from createTable to exist first, and both
 * methods use the caller's connection without closing it.
 */
package com.syratec.datamodel.impl;

import com.syratec.verint.VerintPackage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.jboss.logging.Logger;

public class VerintPackageTableImpl {
	public static final String TABLE_NAME = "verint_package";
	private static final Logger LOG = Logger.getLogger(VerintPackageTableImpl.class);

	private VerintPackageTableImpl() {}

	public static void createTable(Connection mainConn) throws SQLException {
		try(PreparedStatement stmt = mainConn.prepareStatement("CREATE TABLE IF NOT EXISTS `verint_package` " +
			"(`id` INT NOT NULL PRIMARY KEY, `name` VARCHAR(255) )")) {
			LOG.debug("Creating table verint_package");
			stmt.executeUpdate();
		}
	}

	public static void initTable(Connection mainConn) throws SQLException {
		// The upsert lets initTable run again: existing ids get their name refreshed instead of
		// failing on the primary key, and rows for ids outside the enum stay in place.
		try(PreparedStatement stmt = mainConn.prepareStatement("INSERT INTO `verint_package` (id, name) VALUES (?, ?) ON DUPLICATE KEY UPDATE name=VALUES(name)");) {
			for (VerintPackage p : VerintPackage.values()) {
				LOG.debug("Inserting into verint_package (" + p.getId() + ", " + p.getName() + ")");
				stmt.setInt(1, p.getId());
				stmt.setString(2, p.getName());
				stmt.executeUpdate();
			}
		}
	}

}
