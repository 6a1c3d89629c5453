/*
 * Seeds pwd_history for users of the current domain's partition that have no history row yet. Each
 * one gets a row holding their current password hash, and all rows share one timestamp. Users that
 * already have history are excluded by the LEFT JOIN test, so rerunning adds nothing for them.
 * Inserts are grouped into batches of up to 1000 rows per statement.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/** Fill Pwd History With Current Users Passwords Hashes */
public class FillPwdHistoryUpdater extends LocalDomainUpdater
{
	public FillPwdHistoryUpdater() {
		super(true, false);
	}

	@Override
	public void run() throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT");
		sql.append("   user.id, user.password");
		sql.append(" FROM");
		sql.append("   user");
		sql.append(" LEFT JOIN");
		sql.append("   pwd_history ON pwd_history.user_fk = user.id");
		sql.append(" WHERE");
		// LEFT JOIN with IS NULL keeps only users without any pwd_history row.
		sql.append("   user.partition_fk = " + domain.partitionId);
		sql.append("   AND pwd_history.user_fk IS NULL");
		log.trace("going to execute sql: " + sql);

		ResultSet rs = null;
		Collection<UserInfo> users;

		try {
			// All matching users are read into memory and the result set is closed before
			// inserting, because the inserts reuse mainStmt, and running another statement on it
			// would close an open result set.
			rs = mainStmt.executeQuery(sql.toString());
			users = new ArrayList<UserInfo>();
			while (rs.next())
				users.add(new UserInfo(rs.getLong(1), rs.getString(2)));
		} finally {
			SqlUtil.close(rs);
		}

		log.trace("user to create pwd history: " + users.size());

		Iterator<UserInfo> iterator = users.iterator();
		// One timestamp for the whole run, so every seeded row gets the same pwd_set_time.
		long time = System.currentTimeMillis();

		while (iterator.hasNext()) {
			sql.setLength(0);
			sql.append("INSERT INTO pwd_history (id, password_hash, pwd_set_time, user_fk) VALUES");

			// Each pass builds one INSERT of at most 1000 tuples; 2500 users give three statements
			// of 1000, 1000 and 500. With no users, the outer loop never runs.
			for (int i = 0; i < 1000 && iterator.hasNext(); ++i) {
				if (i > 0)
					sql.append(", ");
				// Each row's id comes from getNextIdForTable rather than the database.
				Long id = getNextIdForTable("PwdHistory");
				UserInfo user = iterator.next();
				sql.append(" (" + id + ", " + SqlUtil.quoteSQLString(user.passwordHash) + ", " + time + "," + user.id + ")");
			}

			log.trace("going to execute sql: " + sql);
			mainStmt.executeUpdate(sql.toString());
		}
	}

	/**
	 * Holds a user's id and stored password hash between the read and the inserts.
	 */
	private static class UserInfo
	{
		public final Long id;
		public final String passwordHash;

		private UserInfo(Long id, String passwordHash) {
			this.id = id;
			this.passwordHash = passwordHash;
		}
	}
}
