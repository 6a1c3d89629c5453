/*
 * Stores and reads which Verint packages each account has, as pairs of package id and account id
 * in a link table. createTable builds the table. getVerintPackages, isVerintPackageSet,
 * setVerintPackage and removeVerintPackages each open their own connection through
 * DBCon.getAppConnection and close it before returning. They log a NamingException or SQLException
 * and rethrow it wrapped in DatabaseException. setVerintPackage calls isVerintPackageSet before
 * writing, and getEnabled merges packages enabled by flags with the rows from getVerintPackages.
 */
package com.syratec.datamodel.impl;

import com.syratec.db.DatabaseException;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.util.FlagsUtil;
import com.syratec.verint.VerintPackage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

@Deprecated
public class VerintPackageAccountTableImpl {
	public static final String TABLE_NAME = "verint_package_account";
	private static final Logger LOG = Logger.getLogger(VerintPackageAccountTableImpl.class);

	private VerintPackageAccountTableImpl() {}

	/**
	 * Uses the caller's connection and leaves it open. The table has no primary or unique key, so
	 * only the existence check in setVerintPackage keeps a pair to a single row. The composite
	 * index on account then package covers the lookups by account and by account plus package.
	 */
	public static void createTable(Connection mainConn) throws SQLException {
		try(PreparedStatement stmt = mainConn.prepareStatement("CREATE TABLE IF NOT EXISTS `verint_package_account` " +
			"(`verint_package_fk` INT NOT NULL , `account_fk` BIGINT NOT NULL," +
			"KEY `verint_package_fk_index`(`verint_package_fk`), " +
			"KEY `account_fk_verint_package_fk_index`(`account_fk`, `verint_package_fk`))")) {
			LOG.debug("Creating table verint_package_account");
			stmt.executeUpdate();
		}
	}
	/**
	 * return a list of enabled verint packages for a given account id, combining the packages
	 * enabled by the extents flags with the other packages stored for the account
	 * @param extentsFlags flags that enable the workforce management, call recording and screen recording packages
	 * @param accountId
	 * @param rw
	 * @return the ids of the enabled verint packages
	 * @throws DatabaseException
	 */
	public static List<Integer> getEnabled(final long extentsFlags, final Long accountId, final boolean rw) throws DatabaseException {

		// The three flag-controlled packages are added first, in a fixed order, from the bit
		// positions passed to FlagsUtil.isSet.
		final List<Integer> result = new ArrayList<Integer>();

		if (FlagsUtil.isSet(extentsFlags, 53)) {
			result.add(VerintPackage.WORKFORCE_MANAGEMENT.getId());
		}
		if (FlagsUtil.isSet(extentsFlags, 14)) {
			result.add(VerintPackage.CALL_RECORDING.getId());
		}
		if (FlagsUtil.isSet(extentsFlags, 56)) {
			result.add(VerintPackage.SCREEN_RECORDING.getId());
		}
		// Stored rows for those three packages are skipped, so their presence comes only from the
		// flags. For example, with only the workforce management and call recording bits set, and
		// stored rows for call recording and package 7, the result is workforce management, call
		// recording, 7.
		for (final Integer i : getVerintPackages(accountId, false)) {
			if ((i != VerintPackage.WORKFORCE_MANAGEMENT.getId() && i != VerintPackage.CALL_RECORDING.getId() && i != VerintPackage.SCREEN_RECORDING.getId())) {
				result.add(i);
			}
		}
		return result;
	}
	
	/**
	 * Returns the package ids in whatever order the database yields, since the query has no
	 * ordering clause. An account without rows gives an empty list, and duplicate rows give
	 * duplicate ids.
	 */
	public static List<Integer> getVerintPackages(final Long accountId, final boolean rw) throws DatabaseException {
		final ArrayList<Integer> result = new ArrayList<Integer>();
		final String sql = "SELECT "
				+ "  verint_package_fk"
				+ " FROM verint_package_account "
				+ " WHERE account_fk=? ";
		try (Connection conn = DBCon.getAppConnection(rw)) {
			try (PreparedStatement stmt = conn.prepareStatement(sql)) {
				// A null accountId fails here with a NullPointerException from unboxing, which the
				// catch does not wrap.
				stmt.setLong(1, accountId);
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						result.add(rs.getInt("verint_package_fk"));
					}
				}
			}
		} catch (NamingException | SQLException ex) {
			LOG.error("SQLException in getVerintPackages(accountId=" + accountId + " ) sql=" + sql, ex);
			throw new DatabaseException("Exception in getVerintPackages(accountId=" + accountId + ")", ex);
		}

		return result;
	}

	public static boolean isVerintPackageSet(final Long accountId, final Integer packageId,
	                                         final boolean rw) throws DatabaseException {
		final String sql = "SELECT 1 FROM verint_package_account WHERE verint_package_fk=? AND account_fk=?";
		try (Connection conn = DBCon.getAppConnection(rw)) {
			try (PreparedStatement stmt = conn.prepareStatement(sql)) {
				stmt.setInt(1, packageId);
				stmt.setLong(2, accountId);
				try (ResultSet rs = stmt.executeQuery()) {
					// True when at least one row matches; the selected value itself is never read.
					return rs.next();
				}
			}
		} catch (NamingException | SQLException ex) {
			LOG.error("Exception in isVerintPackageSet(accountId=" + accountId + ", packageId = " + packageId +
					", rw = " + rw + "), sql= " + sql, ex);
			throw new DatabaseException("Exception in isVerintPackageSet(accountId=" + accountId + ", packageId = " +
					packageId + ", rw = " + rw + ")", ex);
		}
	}

	/**
	 * Makes the stored state match isSelected. It inserts the pair only when absent, deletes it
	 * only when present, and otherwise does nothing, so calling twice with the same arguments
	 * leaves the same result.
	 */
	public static void setVerintPackage(final Long accountId, final Integer packageId,
										final boolean isSelected) throws DatabaseException {
		String sql = "SELECT 1 FROM verint_package_account WHERE verint_package_fk = ? AND account_fk = ?";

		if (isSelected) {
			if (!isVerintPackageSet(accountId, packageId, true)) {
				sql = "INSERT INTO verint_package_account (verint_package_fk, account_fk) VALUES (?, ?)";
				// The existence check above ran on its own write connection, separate from the one
				// opened here for the insert.
				try (Connection conn = DBCon.getAppConnection(true)) {
					try (PreparedStatement stmt = conn.prepareStatement(sql)) {
						stmt.setInt(1, packageId);
						stmt.setLong(2, accountId);
						stmt.execute();
					}
				} catch (NamingException | SQLException ex) {
					LOG.error("Exception in setVerintPackage(accountId=" + accountId + ", packageId = " + packageId +
												", isSelected = " + isSelected + "), sql= " + sql, ex);
					throw new DatabaseException("SQLException in setVerintPackage(accountId=" + accountId +
							", packageId = " + packageId + ", isSelected=" + isSelected + ")", ex);
				}
			}
		} else {
			if (isVerintPackageSet(accountId, packageId, true)) {
				// Removes every row for the pair, should more than one exist.
				sql = "DELETE FROM verint_package_account WHERE verint_package_fk = ? AND account_fk=?";
				try (Connection conn = DBCon.getAppConnection(true)){
					try (PreparedStatement stmt = conn.prepareStatement(sql)) {
						stmt.setInt(1, packageId);
						stmt.setLong(2, accountId);
						stmt.execute();
					}
				} catch (NamingException | SQLException ex) {
					LOG.error("Exception in setVerintPackage(accountId=" + accountId + ", packageId = " + packageId +
							", isSelected = " + isSelected + "), sql= " + sql, ex);
					throw new DatabaseException("SQLException in setVerintPackage(accountId=" + accountId +
							", packageId = " + packageId + ", isSelected=" + isSelected + ")", ex);
				}

			}
		}
	}

	/**
	 * Returns the number of deleted rows, which is zero when the account had none.
	 */
	public static int removeVerintPackages(final Long accountId) throws DatabaseException {
		final String sql = "DELETE FROM verint_package_account"
				+ " WHERE account_fk=? ";
		try (Connection conn = DBCon.getAppConnection(true)) {
			try (PreparedStatement stmt = conn.prepareStatement(sql)) {
				stmt.setLong(1, accountId);
				return stmt.executeUpdate();
			}
		} catch (NamingException | SQLException ex) {
			LOG.error("Exception in removeVerintPackages(accountId=" + accountId + ") sql = " + sql, ex);
			throw new DatabaseException("Exception in removeVerintPackages(accountId=" + accountId + ")", ex);
		}
	}
}
