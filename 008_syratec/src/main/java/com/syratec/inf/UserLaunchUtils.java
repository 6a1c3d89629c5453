/*
 * Manages user launch tickets: rows in a per-customer user_launch table whose id is a random
 * string returned to the caller and later matched to allow a login, a topic connection or a
 * reconnect. Ticket creation, lookup and deletion first resolve the user through getUserInfo on
 * the application database, which yields the user id, the domain and the customer data source. A
 * null domain marks a system user, who gets no tickets and whose "ticket" is compared with the
 * stored password hash instead. With the data source known, a customer connection is opened and
 * the private createTicket, lookupTicket or deleteTickets runs the SQL. Ticket age is checked in
 * lookupTicket against launch_time and an interval taken from a system property, and the only
 * mutable static state is the replaceable SessionTicketsUpdater behind updateSessionTickets.
 */
package com.syratec.inf;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.interfaces.AutologinDisabledException;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DeadlockException;
import com.syratec.inf.interfaces.InvalidHashException;
import com.syratec.inf.interfaces.UserLaunchException;
import com.syratec.inf.interfaces.UserLaunchInternalException;
import com.syratec.inf.station.StationType;
import com.mysql.cj.jdbc.exceptions.MySQLTransactionRollbackException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.jboss.logging.Logger;

/**
 * Creates, looks up and deletes user launch tickets.
 */
public class UserLaunchUtils {
	/**
	 * System property holding the ticket lifetime; its value is pasted unquoted into a MySQL
	 * INTERVAL clause, so it must read like "10 MINUTE" or "1 HOUR".
	 */
	private static final String EXPIRATION_PARAM = "five9.launch.expiration";

	private static final Logger LOG = Logger.getLogger(UserLaunchUtils.class);

	/*
	 * Column aliases used in the ticket lookup query.
	 */
	/** Database column name for autologin status flag. */
	private static final String QUERY_AUTO_LOGIN = "autoLogin";

	/** Column name for user name. */
	private static final String QUERY_USER_NAME = "userName";

	/** Column name for user launch ticket type. */
	static final String QUERY_TICKET_TYPE = "ticketType";

	/** Column name for software name. */
	private static final String QUERY_SOFTWARE_NAME = "softwareName";

	/* Station types and correspondent strings. */
	/** Database column name for station type on agent station. */
	private static final String QUERY_AGENT_STATION_TYPE = "agentStationType";

	/**
	 * Alias for the user's agent station, paired with QUERY_AGENT_STATION_TYPE and read back by
	 * name in lookupTicket.
	 */
	private static final String QUERY_AGENT_STATION = "agentStation";

	/**
	 * Alias for the supervisor station type, used only when the software is domainSupervisor.
	 */
	private static final String QUERY_SVISOR_STATION_TYPE = "supervisorStationType";

	/**
	 * Alias for the supervisor station value, which becomes "" when the column is NULL.
	 */
	private static final String QUERY_SVISOR_STATION = "supervisorStation";

	/**
	 * Lifetime used when the property is unset or empty; same INTERVAL syntax as the property.
	 */
	private static final String DEFAULT_EXPIRATION = "10 MINUTE";

	/**
	 * One name with three uses: the user_launch column, the alias read back in the lookup query,
	 * and the HTTP session attribute parsed by getSuperUserId(request).
	 */
	public static final String SUPER_USER_ID = "super_user_id";

	/**
	 * Ticket kinds. The int value, not the ordinal, is what goes into user_launch.type and into
	 * the IN lists of queries, so existing values must not change.
	 */
	public static enum Type {
		/** Ticket to login into user's account. */
		UserLogin(0),
		/** Ticket to connect to topic. */
		TopicConnection(1),
		/** Ticket to reconnect. */
		Reconnect(2),
		/** Old WebAdmin ticket. */
		_Old_WebAdmin_DoNotUserMe_(3),
		/** WS Provider authentication ticket */
		wsProviderAuth(4);


		private int value;

		private Type(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Linear scan comparing the stored int with each given type's value; isIn(2, UserLogin,
		 * Reconnect) is true, and with no types the result is false.
		 */
		public static boolean isIn(int type, Type... types) {
			for(Type aType : types) {
				if (aType.value == type) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Builds the list placed inside SQL IN (...): (UserLogin, Reconnect) gives "0, 2". A null
		 * or empty array yields the text "null", so the query becomes IN (null) and matches no
		 * row.
		 */
		public static String typesToString(Type... types) {
			final String NO_TYPES = "null";
			if (types == null) return NO_TYPES;

			StringBuilder result = new StringBuilder(types.length * 4);
			for (Type type : types) {
				if (result.length() > 0) {
					result.append(", ");
				}
				result.append(type.value);
			}
			return result.length() > 0 ? result.toString() : NO_TYPES;
		}
	}

	/**
	 * Software names that take their station from the agent station columns during lookup.
	 */
	private static final String[] AGENT_SOFTWARE_TYPES = 
		new String[] { "agent", "webserviceAgentBridge" }; 

	private static final List<String> AGENT_SOFTWARE_TYPES_LIST = Arrays.asList(AGENT_SOFTWARE_TYPES); 

	/**
	 * Holds static helpers only and is never instantiated.
	 */
	private UserLaunchUtils() {
	}

	/**
	 * Hashtable rejects null values, so a null is skipped and the key stays absent rather than
	 * being stored.
	 */
	private static <KeyType, ValueType> void putParam(
			Map<KeyType, ValueType> target,
			KeyType key,
			ValueType value) {
		if (value != null) {
			target.put(key, value);
		}
	}

	/**
	 * Reads the lifetime on each call, so a changed system property takes effect on the next
	 * lookup.
	 */
	private static String getStandardExpiration() {
		String result = System.getProperty(EXPIRATION_PARAM);
		if (result == null || "".equals(result)) {
			result = DEFAULT_EXPIRATION;
		}
		return result;
	}

	/**
	 * Produces debug text such as "Called isAutoLogin([u1])", or "Called m()" when there are no
	 * parameters.
	 */
	private static void logCall(String method, Object... params) {
		LOG.debug(String.format("Called %1$s(%2$s)", method,
				params.length == 0 ? "" : Arrays.toString(params)));		
	}

	/**
	 * Prefixes a random UUID, giving a 39-character id ("f9-" plus 36 characters) that is the
	 * user_launch primary key matched by lookups and deletes.
	 */
	private synchronized static String generateTicketUUID() {
		return "f9-" + UUID.randomUUID().toString();
	}

	/**
	 * Creates ticket for specified user
	 * (ticket will be stored into user_launch table, which should exist).
	 */
	private static void createTicket(Connection conn, String hash, Long userId,
			Long superUserId, String software, Type type, boolean hasTimestamp) 
			throws UserLaunchException
	{
		logCall("createTicket", "conn", hash, userId, superUserId, software, type, hasTimestamp);

		// %1$s is filled with a SQL literal before the statement is prepared, so launch_time is
		// NOW() or NULL while every other value is a bound parameter.
		final String CREATE_QUERY = "INSERT INTO user_launch (id, user_fk, software_name, type, launch_time, super_user_id)" +
				" VALUES (?, ?, ?, ?, %1$s, ?)";

		if (hash == null) throw new IllegalArgumentException("Hash is not specified");
		if (userId == null) throw new IllegalArgumentException("User ID is not specified");
		if (software == null) throw new IllegalArgumentException("Software name is not specified");
		if (type == null) throw new IllegalArgumentException("Type is null");

		// A NULL launch_time exempts the ticket from the age check in lookupTicket, which accepts
		// launch_time IS NULL regardless of the interval.
		final String launchTime = hasTimestamp ? "NOW()" : "NULL";

		try {
			PreparedStatement stmt = null;
			try {
				String query = String.format(CREATE_QUERY, launchTime);
				stmt = conn.prepareStatement(query);
				stmt.setString(1, hash);
				stmt.setLong(2, userId);
				stmt.setString(3, software);
				stmt.setInt(4, type.getValue());
				// setObject lets a null super user id be written as SQL NULL, which setLong could
				// not take.
				stmt.setObject(5, superUserId);
				LOG.debug("executeUpdate begin: \n" + query);

				final int recordsCreated;
				try {
					recordsCreated = stmt.executeUpdate();	
				} catch (MySQLTransactionRollbackException e) {
					// A rollback whose message asks to restart the transaction is rethrown as
					// DeadlockException; any other rollback is rethrown as is and ends up wrapped
					// in UserLaunchInternalException below.
					if (e.getMessage() != null && e.getMessage().contains("try restarting transaction")) {
						throw new DeadlockException(e);
					} else {
						throw e;
					}
				}
				
				LOG.trace("executeUpdate end");
						
				final String debugRecordInfo = String.format("(hash = %1$s, userId = %2$s, software = %3$s, type = %4$d, time = %5$s, super_user_id = %6$s)",
						hash, userId, software, type.getValue(), launchTime, superUserId);

				// Zero inserted rows is treated as a failure and reported through the SQLException
				// path, while more than one is only logged.
				if (recordsCreated < 1) {
					throw new SQLException(String.format(
							"No user launch record %1$s has been created (probably user isn't exist)",
							debugRecordInfo));
				} else if (recordsCreated > 1) {
					LOG.warn(String.format(
							"%1$d user launch records %2$s have been created",
							recordsCreated, debugRecordInfo));
				} else {
					LOG.debug(String.format(
							"User launch record %1$s has been created",
							debugRecordInfo));						
				}
			} finally {
				SqlUtil.close(stmt);
			}
		} catch (SQLException e) {
			throw new UserLaunchInternalException(e, "SQLException occurs: ");
		}
	}

	/**
	 * Result of getUserInfo; domainId stays null when the user has no domain row, and that null is
	 * what marks a system user.
	 */
	private static class UserInfo {
		public final Long userId;
		public final String pwdHash;
		public final Long domainId;
		public final DBInfo dbInfo;
		
		public UserInfo(Long userId, String pwdHash, Long domainId, DBInfo dbInfo) {
			super();
			this.userId = userId;
			this.pwdHash = pwdHash;
			this.domainId = domainId;
			this.dbInfo = dbInfo;
		}
		
		public boolean isSystemUser() {
			return domainId == null;
		}
	}

	/**
	 * Resolves a user name to its id, password hash, domain and customer data source with one
	 * query on an application connection, which is closed before returning. Throws
	 * UserLaunchInternalException when no row matches.
	 */
	public static UserInfo getUserInfo(String username) throws UserLaunchException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = DBCon.getAppConnection(false);
			
			// The LEFT JOINs keep users without a domain or tenant. The alternative data source is
			// chosen only when the tenant's alternative data center equals the data center of this
			// host's provider; otherwise ds_name is used.
			pstmt = conn.prepareStatement(
				"SELECT "
						+ "u.id, "
						+ "u.password, "
						+ "d.id, "
						+ "case when p.alternative_ds_dc_fk is not null"
						+ "            and p.alternative_ds_dc_fk = pr.data_center_fk"
						+ "            and p.alternative_ds_name is not null "
						+ "      then p.alternative_ds_name "
						+ "      else p.ds_name  end as ds_name, "
						+ "p.db_name "
				+ "FROM user_main u"
				+ "  LEFT JOIN domain_users du ON u.id=du.user_fk"
				+ "  LEFT JOIN domain d ON du.domain_fk=d.id"
				+ "  LEFT JOIN partition_domains pd ON d.id=pd.domain_fk"
				+ "  LEFT JOIN tenant p ON pd.partition_fk=p.id"
				+ "  INNER JOIN host AS h ON h.name=?"
				+ "  INNER JOIN provider AS pr ON pr.id = h.provider_fk"
				+ " WHERE u.name=?");

			// The host name comes from a system property; if no host row matches it, the INNER
			// JOIN drops every row and the user is reported as not found.
			pstmt.setString(1, System.getProperty("five9.domainhost"));
			pstmt.setString(2, username);

			rs = pstmt.executeQuery();

			if(!rs.next()) throw new UserLaunchInternalException("Unable to find user by name '" + username + "'");
			
			Long userId   = rs.getLong(1);
			String pwdHash = rs.getString(2);
			// getLong returns 0 for SQL NULL, so wasNull is needed to tell a missing domain from
			// id 0.
			long rawDomainId = rs.getLong(3);
			Long domainId  = rs.wasNull() ? null : rawDomainId;
			String dsName = rs.getString(4);
			String  dbName = rs.getString(5);

			return new UserInfo(userId, pwdHash, domainId, new DBInfo(dsName, dbName));

		} catch(NamingException e) {
			throw new UserLaunchInternalException(e, "NamingException occurs: ");
		} catch(SQLException e) {
			throw new UserLaunchInternalException(e, "SQLException occurs: ");
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(pstmt);
			SqlUtil.close(conn);
		}
	}

	/**
	 * Returns true only if a user_launch row matches the token, user and software exactly. Type
	 * and age are not checked, and every NamingException or SQLException is logged and turned into
	 * false.
	 */
	public static boolean validateTicket(Long partitionId, Long userId, String token, String softwareName)
	{

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean validTicket = false;
		try {
			conn = DBCon.getAppConnection(false);

			// First step: look up the tenant's data source and database on the application
			// connection, using the same alternative data source rule as getUserInfo.
			pstmt = conn.prepareStatement(
				"SELECT case when t.alternative_ds_dc_fk is not null"
				+ "            and t.alternative_ds_dc_fk = pr.data_center_fk"
				+ "            and t.alternative_ds_name is not null "
				+ "      then t.alternative_ds_name "
				+ "      else t.ds_name  end as ds_name, "
				+ " db_name"
				+ " FROM tenant AS t"
				+ "  INNER JOIN host AS h ON h.name=?"
				+ "  INNER JOIN provider AS pr ON pr.id = h.provider_fk"
				+ " WHERE t.id=?");

			pstmt.setString(1, System.getProperty("five9.domainhost"));
			pstmt.setLong(2, partitionId);

			rs = pstmt.executeQuery();

			if(!rs.next()) {
				LOG.warn("Unable to find tenant by id '" + partitionId.toString() + "'");
				return validTicket;
			}

			String dsName = rs.getString(1);
			String dbName = rs.getString(2);

			DBInfo dbInfo = new DBInfo(dsName, dbName);
			// The application resources are released before the customer connection is opened; the
			// finally block then closes only the second set.
			SqlUtil.close(rs);
			SqlUtil.close(pstmt);
			SqlUtil.close(conn);

			conn = DBCon.getCustomerConnection(dbInfo);

			pstmt = conn.prepareStatement(
				"SELECT * from user_launch where id=? and user_fk=? and software_name=?");

			pstmt.setString(1, token);
			pstmt.setLong(2, userId);
			pstmt.setString(3, softwareName);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				validTicket = true;
			}

		} catch(NamingException e) {
			LOG.warn("NamingException occured: "+ e.toString());
			
		} catch(SQLException e) {
			LOG.warn("SQLException occured: " + e.toString());

		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(pstmt);
			SqlUtil.close(conn);
		}
		return validTicket;
	}
	
	/**
	 * True only when lookupTicket finds a Reconnect ticket for the user, hash and software; any
	 * UserLaunchException, including an expired or wrong-type ticket, gives false.
	 */
	public static boolean isReconnectTicket(String username, String hash, String software) {
		if (hash == null) return false;
		try {
			lookupTicket(username, hash, software, Type.Reconnect);
			return true;
		} catch (UserLaunchException e) {
			LOG.debugf("No reconnecet ticket for user=%s and software=%s", username, software);
			return false;
		}
	}

	/**
	 * Factory method to generate new ticket and store it into database.
	 * 
	 * @param username  Username.
	 * @param superUserId Super user ID (may be null).
	 * @param software  Software name.
	 * @param type      Ticket type.
	 * @param hasTimestamp Whether the ticket gets the current launch time.
	 * @return ticket, or null for system users
	 */
	public static String createTicket(String username,
			Long superUserId, String software,
			Type type, boolean hasTimestamp) throws UserLaunchException
	{
		// For a system user nothing is written and null is returned, so callers must handle a null
		// ticket.
		final UserInfo userInfo = getUserInfo(username);
		
		if(userInfo.isSystemUser()) return null; // system users don't need launch tickets
		
		String hash = generateTicketUUID();
		Connection conn = null;
		try {
			conn = DBCon.getCustomerConnection(userInfo.dbInfo);			
			// The connection is opened here and closed in finally, while the private createTicket
			// closes only its own statement.
			createTicket(conn, hash, userInfo.userId, superUserId, software, type, hasTimestamp);
		} catch(NamingException e) {
			throw new UserLaunchInternalException(e, "NamingException occurs: ");
		} catch(SQLException e) {
			throw new UserLaunchInternalException(e, "SQLException occurs: ");
		} finally {
			SqlUtil.close(conn);
		}
		return hash;
	}
	


	
	/**
	 * Looks for auto-login ticket with specified parameters
	 * and stores the found station data into the properties.
	 * @param conn Database connection.
	 * @param domainId Domain ID.
	 * @param props    Auto-login properties ("hash", "username", "softwareName").
	 * @param expirationTimeout Period during which user launch tickets are valid.
	 * @param allowedTypes Allowed user tickets types.
	 */
	private static void lookupTicket(Connection conn, Long domainId, 
			Hashtable<String, Object> props, String expirationTimeout, Type[] allowedTypes) throws UserLaunchException
	{
		// Properties are logged through escapeProps so a password entry appears as "***".
		logCall("lookupTicket", "conn", UserLaunchUtils.escapeProps(props), expirationTimeout, Arrays.toString(allowedTypes));

		final String[] LOOKUP_QUERY_COLUMNS = new String[] {
				QUERY_AUTO_LOGIN, QUERY_USER_NAME, QUERY_TICKET_TYPE, QUERY_SOFTWARE_NAME,
				QUERY_AGENT_STATION_TYPE, QUERY_AGENT_STATION,
				QUERY_SVISOR_STATION_TYPE, QUERY_SVISOR_STATION, SUPER_USER_ID
		};

		// Formatting happens twice. This first pass fills %1$s to %9$s with the column aliases,
		// and the %1$s and %2$s left in the remaining text are filled later with the type list and
		// the interval.
		final String LOOKUP_QUERY = "" +
				String.format(
						"SELECT u.auto_login '%1$s', u.name '%2$s', ul.type '%3$s', ul.software_name '%4$s',\n" +
								"        u.agent_launch_station_type '%5$s', u.agent_launch_station '%6$s',\n" +
								"        u.svisor_launch_station_type '%7$s', u.svisor_launch_station '%8$s',\n" +
								"        ul.super_user_id '%9$s'",
								(Object[])LOOKUP_QUERY_COLUMNS) +
								"\n FROM user_launch ul, user_cust u\n" +
								" WHERE (ul.user_fk = u.id) AND (ul.id = ?)" +
								" AND (u.name = ?) AND (u.domain_fk = ?)\n" +
								"        AND (ul.type in (%1$s))" +
								" AND ((ul.launch_time IS NULL) OR (ul.launch_time >= DATE_SUB(NOW(), INTERVAL %2$s)))" +
								(props.get(QUERY_SOFTWARE_NAME) == null ? "" : "\n AND (ul.software_name = ?)");

		// The keys "hash", "username" and "softwareName" are the ones the public lookupTicket puts
		// into props; QUERY_SOFTWARE_NAME has the same text as "softwareName".
		final String hash     = (String)props.get("hash");
		final String username = (String)props.get("username");
		final String software = (String)props.get("softwareName");

		if (hash == null) throw new IllegalArgumentException("Hash is not specified");
		if (username == null) throw new IllegalArgumentException("User name is not specified");

		LOG.trace("expirationTimeout is " + expirationTimeout);
		
		try {
			PreparedStatement lookupStmt = null;
			
			try {
				// With allowedTypes (Reconnect) and the default lifetime, the tail becomes
				// "ul.type in (2)" and "INTERVAL 10 MINUTE".
				String query = String.format(LOOKUP_QUERY, Type.typesToString(allowedTypes), expirationTimeout);
				lookupStmt = conn.prepareStatement(query);
				lookupStmt.setString(1, hash);
				lookupStmt.setString(2, username);
				// setObject so a null domain id is bound as SQL NULL; u.domain_fk = NULL matches
				// nothing.
				lookupStmt.setObject(3, domainId);
				// Parameter 4 exists only when the software clause was appended, and both
				// decisions read the same props key.
				if (software != null) {
					lookupStmt.setString(4, software);
				}
				LOG.debug("executeQuery begin: \n" + query);

				ResultSet rs = lookupStmt.executeQuery();

				LOG.trace("executeQuery end");

				// A missing, expired, wrong-type or wrong-software ticket all end up here, so the
				// caller cannot tell which condition failed.
				if (!rs.next()) {
					throw new InvalidHashException("User launch record with hash \"%1$s\" hasn't been found", hash);
				}

				// getLong returns 0 for NULL, so any ticket carrying a super user id counts as
				// auto-login even when the user's own flag is off.
				boolean isAutoLogin = rs.getBoolean(QUERY_AUTO_LOGIN) || (rs.getLong(SUPER_USER_ID) != 0);
				int ticketType = rs.getInt(QUERY_TICKET_TYPE);

				// Only UserLogin tickets are refused when auto-login is off; TopicConnection and
				// Reconnect tickets still pass.
				if (!isAutoLogin && Type.isIn(ticketType, Type.UserLogin)) {
					LOG.warn(String.format("Found launch record for user %1$s and software %2$s, but auto-login is off", username, software));
					throw new AutologinDisabledException("Auto-login is disabled");
				} else {

					/*
					 * Getting station name and type (agent, supervisor and admin softwares).
					 */
					if (software != null &&
							(isAutoLogin || Type.isIn(ticketType, Type.Reconnect))) {
						String stationType = null;
						String station = null;

						// Station values are written back into props for the caller. A missing
						// type defaults to the Softphone name and a missing station to "",
						// domainAdmin always gets PSTN, and any other software leaves both absent.
						if (AGENT_SOFTWARE_TYPES_LIST.contains(software)) {
							stationType = rs.getString(QUERY_AGENT_STATION_TYPE);
							if (stationType == null) stationType = StationType.Softphone.getVCCName();
							station = rs.getString(QUERY_AGENT_STATION);
							if (station == null) station = "";
						} else if(software.equals("domainSupervisor") ) {
							stationType = rs.getString(QUERY_SVISOR_STATION_TYPE);
							if (stationType == null) stationType = StationType.Softphone.getVCCName();
							station = rs.getString(QUERY_SVISOR_STATION);
							if (station == null) station = "";
						} else if(software.equals("domainAdmin")){
							stationType = StationType.PSTN.getVCCName();
							station = "";
						}

						putParam(props, "stationType", stationType);
						putParam(props, "station", station);
					}

					LOG.debug(String.format("Found launch record '%1$s' for user %2$s and software %3$s",
							hash, props.get("username"), props.get(QUERY_SOFTWARE_NAME)));

					if (LOG.isDebugEnabled()) {
						LOG.debug("Properties are: " + UserLaunchUtils.escapeProps(props));
					}
				}
			} finally {
				SqlUtil.close(lookupStmt);
			}

		} catch(SQLException e) {
			throw new UserLaunchInternalException(e, "SQLException occurs: ");
		}
	}

	/**
	 * Looks for auto-login ticket with specified parameters
	 * and returns the auto-login data found for it.
	 * @param userName User name.
	 * @param hash Ticket.
	 * @param type Software name.
	 * @param allowedTypes Allowed ticket types.
	 * @throws UserLaunchException
	 */
	public static AutoLoginData lookupTicket(String userName, String hash, String type, Type... allowedTypes) throws UserLaunchException {
		// Resolves the user and checks the ticket, returning the station type and station or
		// throwing on failure; for a system user the hash must equal the stored password hash and
		// an empty AutoLoginData is returned.
		final UserInfo userInfo = getUserInfo(userName);
		
		if(userInfo.isSystemUser()) {
			if (hash != null && hash.equals(userInfo.pwdHash)) {
				return new AutoLoginData();
			} else {
				throw new InvalidHashException("User launch record with hash \"%1$s\" hasn't been found", hash);
			}			
		}
		
		// For non-system users, hash and type must be non-null because Hashtable rejects null
		// values.
		Hashtable<String,Object> props = new Hashtable<>();
		props.put("username", userName);
		props.put("hash", hash);
		props.put(QUERY_SOFTWARE_NAME, type);
		
		// try-with-resources closes the customer connection; the private lookupTicket uses the
		// standard lifetime from getStandardExpiration.
		try(Connection conn = DBCon.getCustomerConnection(userInfo.dbInfo)) {
			lookupTicket(conn, userInfo.domainId, props, allowedTypes);
			// The station values are read back from props, where the private lookupTicket stored
			// them; absent keys give nulls.
			return new AutoLoginData((String)props.get("stationType"), (String)props.get("station"));
		} catch(SQLException e) {
			throw new UserLaunchInternalException("DB connection error.", e);
		} catch(NamingException e) {
			throw new UserLaunchInternalException("Datasource not found for " + userInfo.dbInfo, e);
		}
	}

	/**
	 * Deletes the ticket with the given hash and the user's session tickets
	 * for the given software (user_launch table must exist in domain DB).
	 * Errors are ignored.
	 * @param conn Database connection.
	 * @param userId User ID.
	 * @param hash User launch hash.
	 * @param type Software name.
	 */
	private static void deleteSessionTickets(Connection conn, Long userId, String hash, String type) {
		try {
			// Deletes the ticket with this hash, then all of this user's tickets for this software
			// of every type except wsProviderAuth.
			deleteTickets(conn, hash, userId, type,
					new Type[] {
						Type.UserLogin, Type.TopicConnection, Type.Reconnect, Type._Old_WebAdmin_DoNotUserMe_},
						getStandardExpiration(),
						new Type[] { Type.UserLogin, Type._Old_WebAdmin_DoNotUserMe_ });
		} catch (UserLaunchException e) {
			// errors are ignored
		}
	}

	/**
	 * Returns the super user id recorded on a ticket, or null for a system user, missing input or
	 * any lookup failure, which is logged.
	 */
	public static Long getSuperUserId(final String userName, final String hash) {
		if (userName == null || hash == null) return null;
		
		try {
			final UserInfo userInfo = getUserInfo(userName);
			return (userInfo.isSystemUser()) ? null : getSuperUserId(userInfo.dbInfo, hash);
		} catch (UserLaunchException e) {
			LOG.error("", e);
			return null;
		}
	}

	/**
	 * Same as the user name variant, but takes the data source from the domain id; every exception
	 * is logged and gives null.
	 */
	public static Long getSuperUserId(final Long domainId, final String hash) {
		if (domainId == null || hash == null) return null;
		
		try {
			DBInfo dbInfo = DBInfo.getByDomainId(domainId);
			return getSuperUserId(dbInfo, hash);
		} catch (Exception e) {
			LOG.error("", e);
			return null;
		}
	}

	/**
	 * A stored 0 is treated like NULL, so a super user id of 0 is never returned.
	 */
	static Long getSuperUserId(final DBInfo dbInfo, final String hash) {
		if (dbInfo == null || hash == null) return null;
		
		try(Connection conn = DBCon.getCustomerConnection(dbInfo)) {
			Long id = SqlUtil.executeQueryReturningSingleLong(conn,
					"SELECT " + SUPER_USER_ID + " FROM user_launch WHERE id = ?", new Object[] { hash });
			return (id == null || id == 0) ? null : id;
		} catch (NamingException | SQLException e) {
			LOG.error("", e);
			return null;
		}
	}

	
	/**
	 * Reads the id from an existing session only, without creating one. The attribute is expected
	 * to be a String, and a value that does not parse as a long gives null.
	 */
	public static Long getSuperUserId(final HttpServletRequest request) {
		final HttpSession session = request.getSession(false);
		if (session == null) return null;
	
		final Object attribute = session.getAttribute(SUPER_USER_ID);
		
		try {
			return attribute == null ? null : Long.valueOf((String)attribute);
		} catch (NumberFormatException e) {
			LOG.error("", e);
			return null;
		}
	}
	
	/**
	 * Strategy behind updateSessionTickets; the result maps TopicConnection and Reconnect to their
	 * new tickets.
	 */
	public interface SessionTicketsUpdater {
		EnumMap<Type,String> updateSessionTickets(String userName, Long syperUserId, String hash, String type) throws UserLaunchException;
	}
	
	/**
	 * Replaceable at run time through setSessionTicketsUpdater; every call to updateSessionTickets
	 * goes through the current instance.
	 */
	private static SessionTicketsUpdater SESSION_TICKETS_UPDATER = new DefaultSessionTicketsUpdater();

	/**
	 * Returns the previous updater so a caller can put it back afterwards.
	 */
	public static SessionTicketsUpdater setSessionTicketsUpdater(SessionTicketsUpdater sessionTicketsUpdater) {
		SessionTicketsUpdater old = SESSION_TICKETS_UPDATER;
		SESSION_TICKETS_UPDATER = sessionTicketsUpdater;
		return old;
	}

	/**
	 * Replaces session tickets; returns the generated topic connection and reconnect tickets.
	 */
	private static final class DefaultSessionTicketsUpdater implements SessionTicketsUpdater {
		/**
		 * Returns null for a system user. Otherwise it deletes the old session tickets and creates
		 * fresh TopicConnection and Reconnect tickets for the same software.
		 */
		@Override
		public EnumMap<Type, String> updateSessionTickets(String userName, Long syperUserId, String hash, String type)
				throws UserLaunchException {
			final UserInfo userInfo = getUserInfo(userName);
			
			if (userInfo.isSystemUser()) return null;
			
			Connection conn = null;
			try {
				conn = DBCon.getCustomerConnection(userInfo.dbInfo);
				// Deleting comes first because the delete by user and software covers
				// TopicConnection and Reconnect types and would also remove the tickets created
				// below.
				deleteSessionTickets(conn, userInfo.userId, hash, type);
				String topicTicket = generateTicketUUID();
				String reconnectTicket = generateTicketUUID();
				// Both new tickets get a NULL launch_time, so lookups accept them whatever their
				// age.
				createTicket(conn, topicTicket, userInfo.userId, syperUserId, type, Type.TopicConnection, false);
				createTicket(conn, reconnectTicket, userInfo.userId, syperUserId, type, Type.Reconnect, false);
				
				EnumMap<Type,String> result = new EnumMap<>(Type.class);
				result.put(Type.TopicConnection, topicTicket);
				result.put(Type.Reconnect, reconnectTicket);
				return result;
			} catch(NamingException e) {
				throw new UserLaunchInternalException("DB connection error.", e);
			} catch(SQLException e) {
				throw new UserLaunchInternalException("DB connection error.", e);
			} finally {
				SqlUtil.close(conn);
			}
		}		
	}

	/**
	 * Delegates to whichever updater is installed, which is DefaultSessionTicketsUpdater unless it
	 * has been replaced.
	 */
	public static EnumMap<Type, String> updateSessionTickets(String userName, Long syperUserId, String hash, String type)
			throws UserLaunchException {
		return SESSION_TICKETS_UPDATER.updateSessionTickets(userName, syperUserId, hash, type);	
	}

	/** Looks for auto-login ticket with specified parameters using the standard expiration. */
	private static void lookupTicket(Connection conn, Long domainId,
			Hashtable<String, Object> props, Type ... allowedTypes) throws UserLaunchException {
		// Applies the lifetime from the system property or the 10 minute default.
		lookupTicket(conn, domainId, props, getStandardExpiration(), allowedTypes);
	}
	
	/**
	 * Removes the ticket with this hash and the user's session tickets for this software; failures
	 * inside the delete are swallowed by deleteSessionTickets, so only user or connection errors
	 * reach the caller.
	 */
	public static void deleteTicket(String userName, String hash, String type) throws UserLaunchException {
		final UserInfo userInfo = getUserInfo(userName);
		
		if(userInfo.isSystemUser()) return; // system users don't have launch tickets
		
		Connection conn = null;
		try {
			conn = DBCon.getCustomerConnection(userInfo.dbInfo);
			deleteSessionTickets(conn, userInfo.userId, hash, type);
		} catch(NamingException e) {
			throw new UserLaunchInternalException("DB connection error.", e);
		} catch(SQLException e) {
			throw new UserLaunchInternalException("DB connection error.", e);
		} finally {
			SqlUtil.close(conn);
		}
	}

	/**
	 * Deletes ticket(s) from UserLaunch table (which should exist).
	 * @param conn Database connection.
	 * @param userHash    Hash of the ticket to be deleted (if null, only tickets by user and software will be deleted).
	 * @param userId User ID of the tickets to be deleted (if null, only tickets by hash will be deleted).
	 * @param userSoftware Software of the tickets to be deleted (if null, only tickets by hash will be deleted).
	 * @param userTypes Types of the tickets to be deleted by user and software.
	 * @param expirationTimeout Period during which user launch tickets are valid.
	 * @throws UserLaunchException
	 */
	private static void deleteTickets(Connection conn, String userHash, Long userId, String userSoftware,
			Type[] userTypes, String expirationTimeout, Type[] expirationTypes) throws UserLaunchException
	{
		// The hash is left out of the log line.
		logCall("deleteTickets", "conn", userId, userSoftware,
				Arrays.toString(userTypes), expirationTimeout, Arrays.toString(expirationTypes));

		final String CLEANUP_BY_HASH = "DELETE FROM user_launch WHERE (id = ?)";
		final String CLEANUP_BY_USER = "DELETE FROM user_launch" +
				" WHERE (user_fk = ?) AND (software_name = ?) AND (type in (%1$s))";

		LOG.trace("expirationTimeout is " + expirationTimeout);

		try {
			int recordsRemoved = 0;

			// The two deletes are independent: either one runs when its own inputs are present,
			// and with neither present nothing is removed.
			if (userHash != null) {
				String query = CLEANUP_BY_HASH;
				LOG.debug("executeUpdate begin: \n" + query);

				PreparedStatement stmt = null;
				try {
					stmt = conn.prepareStatement(query);
					stmt.setString(1, userHash);
					recordsRemoved += stmt.executeUpdate();
				} finally {
					SqlUtil.close(stmt);
				}

				LOG.trace("executeUpdate end");
			}

			// The IN list comes from userTypes; a null or empty array gives IN (null), so this
			// delete removes nothing.
			if (userId != null && userSoftware != null) {
				String query = String.format(CLEANUP_BY_USER, Type.typesToString(userTypes));
				LOG.debug("executeUpdate begin: \n" + query);

				PreparedStatement stmt = null;
				try {
					stmt = conn.prepareStatement(query);
					stmt.setLong(1, userId);
					stmt.setString(2, userSoftware);
					recordsRemoved += stmt.executeUpdate();
				} finally {
					SqlUtil.close(stmt);
				}

				LOG.trace("executeUpdate end");
			}

			// The count is the sum of both deletes, so a row matched by both is counted once, by
			// the first delete.
			LOG.debug(String.format("Removed %1$d user launch record(s)", recordsRemoved));
		} catch(SQLException e) {
			throw new UserLaunchInternalException(e, "SQLException occurs: ");
		}
	}

	/**
	 * True only when the user's customer row has auto_login set and its migration state column
	 * equals 0; system users get false. Every failure, including a missing row, is rethrown as
	 * IllegalArgumentException.
	 */
	public static boolean isAutoLogin(String userName) {
		logCall("isAutoLogin", userName);
		
		if(userName == null || userName.equals("")) {
			throw new IllegalArgumentException("User name is not specified");
		}
		
		// Joins or starts a transaction; the finally block always ends it, and commit happens only
		// on the normal path.
		final Transaction tx = TransactionUtils.beginJoinableTransaction();
		boolean autoLogin;
		try {
			UserInfo userInfo = getUserInfo(userName);
			
			// This early return skips commit, but tx.end() in finally still runs.
			if(userInfo.isSystemUser()) return false; // system users don't have auto login
			
			/* Retrieving user credentials */
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;

			try {
				conn = DBCon.getCustomerConnection(userInfo.dbInfo);	
				stmt = conn.createStatement();

				// The ids are numeric values from getUserInfo and are concatenated into the SQL
				// text; a null domain cannot reach here because system users returned above.
				rs = stmt.executeQuery(
						"SELECT u.auto_login, u.phoenix_migration_state=0 " +
								"FROM user_cust u WHERE id=" + userInfo.userId +
								" AND domain_fk=" + userInfo.domainId);
				
				if(!rs.next()) throw new UserLaunchInternalException(
						"Unable to find customer part of user with ID " + userInfo.userId);

				// Both columns must be true; either one being false or NULL gives false.
				autoLogin = rs.getBoolean(1) && rs.getBoolean(2);

			} finally {
				SqlUtil.close(rs);
				SqlUtil.close(stmt);
				SqlUtil.close(conn);
			}
			tx.commit();
			
		} catch (Exception e) {
			LOG.error("Exception in isAutoLogin", e);
			// Only the message is kept, so the cause appears only in the log line above.
			throw new IllegalArgumentException(e.getMessage());
		} finally {
			tx.end();
		}
		return autoLogin;
	}

	/**
	 * Null and empty passwords are returned unchanged; any other value becomes "***".
	 */
	private static Object escapePassword(Object password) {
		return (password == null || password.equals("")) ? password : "***";
	}
	
	/**
	 * Returns a copy with the password masked, leaving the given table unchanged, for use in log
	 * output.
	 */
	public static Hashtable<Object,Object> escapeProps(Hashtable<? extends Object, ? extends Object> props) {
		if (props == null) return null;
		Hashtable<Object,Object> newProps = new Hashtable<Object,Object>(props);
		if (newProps.containsKey("password")) {
			newProps.put("password", escapePassword(newProps.get("password")));
		}
		return newProps;
	}
}
