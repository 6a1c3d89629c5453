/*
 * Rebuilds the phone prefix time zone tables in the main database from intl_bill_rate and
 * area_code. run first truncates all nine tables, so repeated runs do not duplicate rows. It then
 * fills the international and area code tables, each in a latin1 and a plain variant with the same
 * SELECT. Last it derives tz_search_metadata from the two npanxx tables just filled, so that step
 * must stay after them. INSERT statements have no column list, so each SELECT's column order must
 * match its target table.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.geo.search.interfaces.TzSearchMetadata;

public class FillDefaultVersionOfNpanxxDatasetTablesUpdater extends MainDBUpdater {

	/**
	 * Stored as tz_id when neither a time zone name nor a whole-hour offset matches an
	 * olson_tz_def row.
	 */
	private final int unspecifiedTzId = -1;

	private final String phoneNpanxxNanpTzLatin1Table = "phone_npanxx_nanp_tz_latin1";
	private final String phoneNpanxxNanpTzTable = "phone_npanxx_nanp_tz";
	private final String phoneNpanxxE164TzLatin1Table = "phone_npanxx_e164_tz_latin1";
	private final String phoneNpanxxE164TzTable = "phone_npanxx_e164_tz";

	private final String phoneIntNanpTzLatin1Table = "phone_int_nanp_tz_latin1";
	private final String phoneIntNanpTzTable = "phone_int_nanp_tz";
	private final String phoneIntE164TzLatin1Table = "phone_int_e164_tz_latin1";
	private final String phoneIntE164TzTable = "phone_int_e164_tz";

	private final String tzSearchMetadataTable = "tz_search_metadata";

	/**
	 * Turns a millisecond GMT offset into an Etc zone name, with the sign inverted as Etc names
	 * require. For example 18000000 (5 h) gives 'Etc/GMT-5' and -18000000 gives 'Etc/GMT+5'; a
	 * positive offset that is not a whole hour, such as 19800000, gives NULL.
	 */
	private final String getTzByGmtOffset = "IF ("
			+ "(s.gmt_offset mod 3600000) > 0 ,"
			+ " NULL,"
			+ " IF (s.gmt_offset div 1000 div 60 div 60 > 0 ,"
			+ " CONCAT('Etc/GMT-', ABS(s.gmt_offset) div 1000 div 60 div 60),"
			+ " CONCAT('Etc/GMT+', ABS(s.gmt_offset) div 1000 div 60 div 60)))";

	/**
	 * First row of geo_dataset_default, used as the version column for the area code tables.
	 */
	private final String selectDefaultVersion = "(SELECT geo_dataset_fk FROM geo_dataset_default LIMIT 1)";

	/**
	 * Prefix is '011' plus country code plus optional city code, e.g. 44 and 20 give '0114420'.
	 * tz_id tries the row's zone name, then the offset-derived name, then -1.
	 */
	private final String selectIntNanp = "SELECT CONCAT('011', countrycode_fk, COALESCE(citycode, '')) as prefix, "
			+ "COALESCE((SELECT id FROM olson_tz_def WHERE s.time_zone = name), "
			+ "(SELECT id FROM olson_tz_def WHERE name = " + getTzByGmtOffset + " ), " + unspecifiedTzId + ") as tz_id FROM intl_bill_rate s";

	/**
	 * Same lookup as selectIntNanp with a '+' prefix, e.g. '+4420'.
	 */
	private final String selectIntE164 = "SELECT CONCAT('+', countrycode_fk, COALESCE(citycode, '')) as prefix, "
			+ "COALESCE((SELECT id FROM olson_tz_def WHERE s.time_zone = name), "
			+ "(SELECT id FROM olson_tz_def WHERE name = " + getTzByGmtOffset + " ), " + unspecifiedTzId + ") as tz_id FROM intl_bill_rate s";

	private final String selectAreaCodeNanp = "SELECT " + selectDefaultVersion + " as version, s.id as prefix, "
			+ "COALESCE((SELECT id FROM olson_tz_def WHERE s.time_zone = name), "
			+ "(SELECT id FROM olson_tz_def WHERE name = " + getTzByGmtOffset + " ), " + unspecifiedTzId + ") as tz_id FROM area_code s";

	/**
	 * Area code 212 becomes prefix '+1212'; the NANP variant keeps the bare id.
	 */
	private final String selectAreaCodeE164 = "SELECT " + selectDefaultVersion + " as version, concat('+1', s.id) as prefix, "
			+ "COALESCE((SELECT id FROM olson_tz_def WHERE s.time_zone = name), "
			+ "(SELECT id FROM olson_tz_def WHERE name = " + getTzByGmtOffset + " ), " + unspecifiedTzId + ") as tz_id FROM area_code s";

	private final String selectNpanxxNanpMeta;

	private final String selectNpanxxE164Meta;

	/**
	 * Builds the two metadata queries once. A CASE on CHAR_LENGTH(prefix) maps each prefix length
	 * listed in TzSearchMetadata to its database id. Lengths not listed yield NULL, and HAVING
	 * drops those rows. DISTINCT leaves one row per version and prefix type.
	 */
	public FillDefaultVersionOfNpanxxDatasetTablesUpdater() {

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT DISTINCT version , (CASE CHAR_LENGTH(prefix) ");

		for (Integer length : TzSearchMetadata.npanxxNanpPrefixes) {
			sb.append("WHEN ").append(length).append(" THEN ").append(TzSearchMetadata.getPrefixDbId(TzSearchMetadata.npanxxNanp, length)).append(" ");
		}
		sb.append("END) as prefix_type FROM ").append(phoneNpanxxNanpTzTable).append(" HAVING prefix_type IS NOT NULL");
		selectNpanxxNanpMeta = sb.toString();

		sb = new StringBuilder();
		sb.append("SELECT DISTINCT version , (CASE CHAR_LENGTH(prefix) ");

		for (Integer length : TzSearchMetadata.npanxxE164Prefixes) {
			sb.append("WHEN ").append(length).append(" THEN ").append(TzSearchMetadata.getPrefixDbId(TzSearchMetadata.npanxxE164, length)).append(" ");
		}
		sb.append("END) as prefix_type FROM ").append(phoneNpanxxE164TzTable).append(" HAVING prefix_type IS NOT NULL");
		selectNpanxxE164Meta = sb.toString();
	}

	/**
	 * Source is a full SELECT, giving INSERT ... SELECT.
	 */
	private String insertFromSource(String source, String tableName) {
		return "INSERT INTO `" + tableName + "` " + source;
	}

	private String truncateTable(String tableName) {
		return "TRUNCATE TABLE `" + tableName + "`";
	}

	@Override
	public void run() throws Exception {

		mainStmt.executeUpdate(truncateTable(phoneIntNanpTzLatin1Table));
		mainStmt.executeUpdate(truncateTable(phoneIntNanpTzTable));
		mainStmt.executeUpdate(truncateTable(phoneIntE164TzLatin1Table));
		mainStmt.executeUpdate(truncateTable(phoneIntE164TzTable));
		mainStmt.executeUpdate(truncateTable(phoneNpanxxNanpTzLatin1Table));
		mainStmt.executeUpdate(truncateTable(phoneNpanxxNanpTzTable));
		mainStmt.executeUpdate(truncateTable(phoneNpanxxE164TzLatin1Table));
		mainStmt.executeUpdate(truncateTable(phoneNpanxxE164TzTable));
		mainStmt.executeUpdate(truncateTable(tzSearchMetadataTable));

		mainStmt.executeUpdate(insertFromSource(selectIntNanp, phoneIntNanpTzLatin1Table));
		mainStmt.executeUpdate(insertFromSource(selectIntNanp, phoneIntNanpTzTable));
		mainStmt.executeUpdate(insertFromSource(selectIntE164, phoneIntE164TzLatin1Table));
		mainStmt.executeUpdate(insertFromSource(selectIntE164, phoneIntE164TzTable));

		mainStmt.executeUpdate(insertFromSource(selectAreaCodeNanp, phoneNpanxxNanpTzLatin1Table));
		mainStmt.executeUpdate(insertFromSource(selectAreaCodeNanp, phoneNpanxxNanpTzTable));
		mainStmt.executeUpdate(insertFromSource(selectAreaCodeE164, phoneNpanxxE164TzLatin1Table));
		mainStmt.executeUpdate(insertFromSource(selectAreaCodeE164, phoneNpanxxE164TzTable));

		// Both metadata inserts append to the same table, which was emptied above.
		mainStmt.executeUpdate(insertFromSource(selectNpanxxNanpMeta, tzSearchMetadataTable));
		mainStmt.executeUpdate(insertFromSource(selectNpanxxE164Meta, tzSearchMetadataTable));
	}
}
