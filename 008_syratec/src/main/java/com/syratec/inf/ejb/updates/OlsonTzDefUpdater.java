/*
 * Rebuilds the olson_tz_def table in the main database. It drops the table, recreates it and
 * inserts one row for each time zone id in the Java repository, with that zone's current offset.
 * It then initialises the short id generator from the table. The vendor repository is only
 * compared with the Java one, to warn about ids that Java lacks; those ids are not inserted. The
 * no-arg constructor uses PreComputedVendorTzRepository and JavaTimeZoneRepository.INSTANCE.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.campaign.interfaces.PreComputedVendorTzRepository;
import com.syratec.cc.campaign.services.JavaTimeZoneRepository;
import com.syratec.cc.campaign.services.TimeZoneRepository;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.sql.SQLException;
import java.util.Set;
import java.util.TimeZone;

/**
 * Recreates the olson_tz_def table from the Java time zone definitions.
 */
public class OlsonTzDefUpdater extends MainDBUpdater {
	
	private final static String ID_GEN_NAME = "olson_tz_def";
	private final  String olsonTzDefTable = "olson_tz_def";
	private final String createOlsonTzDefTable = "CREATE TABLE IF NOT EXISTS `olson_tz_def` (`id` SMALLINT(6) NOT NULL,`name` varchar(250) character set utf8 collate utf8_unicode_ci NOT NULL,`gmt_offset` int(11) NOT NULL,PRIMARY KEY (`id`),KEY `name` (`name`)) ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";
	private final String dropTable = "DROP TABLE IF EXISTS `" + olsonTzDefTable + "`";
	private final TimeZoneRepository vendorTzRepository;
	private final TimeZoneRepository javaTzRepository;

	public OlsonTzDefUpdater(TimeZoneRepository vendorTzRepository, TimeZoneRepository javaTzRepository) {
		Preconditions.checkNotNull(vendorTzRepository);
		Preconditions.checkNotNull(javaTzRepository);
		this.vendorTzRepository = vendorTzRepository;
		this.javaTzRepository = javaTzRepository;
	}

	public OlsonTzDefUpdater() {
		this(new PreComputedVendorTzRepository(), JavaTimeZoneRepository.INSTANCE);
	}

	@Override
	public void run() throws Exception {
		// whatever is the current state, start from a fresh, clean table
		mainStmt.executeUpdate(dropTable);

		mainStmt.executeUpdate(createOlsonTzDefTable);
		fillTzData();

		// This runs after the insert, so the generator is initialised from the filled table.
		idFactory.initShortIdFromTable(ID_GEN_NAME, olsonTzDefTable, 1L);
	}

	private void fillTzData() throws SQLException {
		Set<String> vendorTzIds = vendorTzRepository.getAvailableTzIds();
		// If either set is empty, checkState throws IllegalStateException before any insert, and
		// the newly created table stays empty.
		Preconditions.checkState(!vendorTzIds.isEmpty(), "There are no available vendor tz ids. Please check the updater configuration");
		Set<String> javaTzIds = javaTzRepository.getAvailableTzIds();
		Preconditions.checkState(!javaTzIds.isEmpty(), "There are no available java tz ids.");
		Set<String> tzIdsNotInJava = Sets.difference(vendorTzIds, javaTzIds);
		if (!tzIdsNotInJava.isEmpty()) {
			log.warn("Current version of tzdb.dat is obsolete. Please consider updating the tzdb.dat in Java. Missing time zone ids=" + tzIdsNotInJava);
		}
		String insertSql = buildInsertSql(olsonTzDefTable, javaTzRepository);
		mainStmt.executeUpdate(insertSql);
	}

	private static String buildInsertSql(String tableName, TimeZoneRepository tzRepository) {
		StringBuilder insert = new StringBuilder();
		insert.append("INSERT INTO `").append(tableName).append("` VALUES ");
		long currentTime = System.currentTimeMillis();

		// Row ids run from 1 to n in the set's iteration order.
		int i = 1;
		Set<String> availableTzIds = tzRepository.getAvailableTzIds();
		for (String tzId : availableTzIds) {
			TimeZone tz = tzRepository.getTimeZone(tzId);
			insert.append('(');
			insert.append(i);
			insert.append(",'").append(tzId).append('\'');
			// getOffset gives milliseconds and includes daylight saving in effect at the current
			// time. For example, a zone at UTC+1 stores 3600000.
			insert.append(',').append(tz.getOffset(currentTime));
			insert.append(')');
			// No comma follows the last tuple. With three zones the statement ends
			// "(1,…),(2,…),(3,…)".
			if (i != availableTzIds.size()) {
				insert.append(',');
			}
			i++;
		}
		return insert.toString();
	}

}
