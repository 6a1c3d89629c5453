/*
 * Loads five nullable per-domain retention day counts from one row of the domain table:
 * recordings, deleted recordings, attachments, deleted attachments and text channel data.
 * readFromDB builds the query with getDomainSettingsReadSQL and reads the first row. It maps each
 * SQL NULL to a null field through getInteger, and addDomainRetention later turns a null into the
 * type's default. Equality and hashing cover all five fields.
 */
package com.syratec.inf.cleanup;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

public class DomainRetentionSettings {

	private Integer recordingsRetentionDays;
	private Integer recordingsDeletedRetentionDays;
	private Integer attachmentsRetentionDays;
	private Integer attachmentsDeletedRetentionDays;
	private Integer textChannelRetentionDays;

	public Integer getRecordingsRetentionDays() {
		return recordingsRetentionDays;
	}

	public Integer getRecordingsDeletedRetentionDays() {
		return recordingsDeletedRetentionDays;
	}

	public Integer getAttachmentsRetentionDays() {
		return attachmentsRetentionDays;
	}

	public Integer getAttachmentsDeletedRetentionDays() {
		return attachmentsDeletedRetentionDays;
	}

	public Integer getTextChannelRetentionDays() {
		return textChannelRetentionDays;
	}

	/**
	 * Builds SQL for getting domain retention periods
	 *
	 * @param domainId
	 *        id of the domain
	 * @return SQL for retention read from dbo db
	 */
	public static String getDomainSettingsReadSQL(final long domainId) {
		// Column order here must match the col++ sequence in readFromDB; reordering one without
		// the other would swap retention values between types.
		return "SELECT\n" + "   d.retention_period,\n" + "   d.trash_retention_period,\n"
				+ "   d.attachments_retention_period,\n" + "   d.attachments_trash_retention_period,\n"
				+ "   d.txt_channel_data_retention\n"
				+ "FROM domain d\n" + "WHERE d.id = " + domainId;
	}

	/**
	 * getInt returns 0 for SQL NULL, so wasNull is checked to tell an unset column from a real 0
	 * days; for example, NULL gives null and 0 gives 0.
	 */
	private static Integer getInteger(ResultSet rs, int col) throws SQLException {
		Integer res = rs.getInt(col);
		if (rs.wasNull()) {
			res = null;
		}
		return res;
	}

	/**
	 * Reads domain retention settings, which can be null or are mandatory to
	 * presence in domains db.
	 *
	 * @param conn
	 * @param domainId
	 * @return read
	 * @throws SQLException
	 */
	public static DomainRetentionSettings readFromDB(final Connection conn,
			final long domainId) throws SQLException {

		// If the query finds no row, this object is returned with every field null, the same as a
		// domain with no values set.
		DomainRetentionSettings res = new DomainRetentionSettings();

		final String sql = getDomainSettingsReadSQL(domainId);

		try (Statement stmt = conn.createStatement()) {
			try (ResultSet rs = stmt.executeQuery(sql)) {
				if (rs.next()) {
					// Columns are read by position, starting at 1 as JDBC requires.
					int col = 1;
					res.recordingsRetentionDays = getInteger(rs, col++);
					res.recordingsDeletedRetentionDays = getInteger(rs, col++);
					res.attachmentsRetentionDays = getInteger(rs, col++);
					res.attachmentsDeletedRetentionDays = getInteger(rs, col++);
					res.textChannelRetentionDays = getInteger(rs, col++);
				}
			}
		}
		return res;
	}

	@Override
	public String toString() {
		return "DomainRetentionSettings [recordingsRetentionDays=" + recordingsRetentionDays
				+ ", recordingsDeletedRetentionDays="
				+ recordingsDeletedRetentionDays + ", "
				+ "attachmentsRetentionDays=" + attachmentsRetentionDays
				+ ", attachmentsDeletedRetentionDays=" + attachmentsDeletedRetentionDays + ", textChannelRetentionDays="
				+ textChannelRetentionDays + "]";
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields that equals compares, so equal objects always get equal
		// hashes.
		return Objects.hash(attachmentsDeletedRetentionDays, attachmentsRetentionDays,
				recordingsDeletedRetentionDays, recordingsRetentionDays, textChannelRetentionDays);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same class rather than using instanceof, so a subclass instance never
		// equals a plain one.
		if (getClass() != obj.getClass()) {
			return false;
		}
		DomainRetentionSettings other = (DomainRetentionSettings) obj;
		return Objects.equals(attachmentsDeletedRetentionDays, other.attachmentsDeletedRetentionDays)
				&& Objects.equals(attachmentsRetentionDays, other.attachmentsRetentionDays)
				&& Objects.equals(recordingsDeletedRetentionDays, other.recordingsDeletedRetentionDays)
				&& Objects.equals(recordingsRetentionDays, other.recordingsRetentionDays)
				&& Objects.equals(textChannelRetentionDays, other.textChannelRetentionDays);
	}
}
