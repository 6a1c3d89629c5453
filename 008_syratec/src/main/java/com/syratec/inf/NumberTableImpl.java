/*
 * Keeps a per-instance MySQL table of phone numbers, one row per number, each stamped with a
 * modification time in milliseconds. The static create and remove methods build or drop that table
 * under a name derived from name, category and id. An instance resolves the same name in its
 * constructor, and each data method opens its own connection, runs one statement and closes the
 * connection in a finally block. Writes are refused on a read-only instance. Single-row methods
 * use prepared statements, while the batch methods build SQL text with each number quoted through
 * SqlUtil. Lookups always report state 0, because every SELECT projects it as a literal.
 */
package com.syratec.inf;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.NumberEntryValue;
import com.syratec.inf.interfaces.NumberTable;
import com.syratec.util.StrUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

/**
 * Implementation of Number Table.
 * 
 */
public class NumberTableImpl
	extends MetaTableImpl
	implements NumberTable
{
	private static final Logger log = Logger.getLogger(NumberTableImpl.class);

	/**
	 * When true, add, addAll, removeByNumber and removeNumbers throw InfException before opening a
	 * connection; the constructor sets it.
	 */
	protected boolean readOnly = false;
	// -------------------------------------------------------------------------
	public static void create(String name, String category, Long id, DBInfo dbInfo) throws CreateException
	{
		Connection conn = null;
		try {
			conn = getConnection(dbInfo);
		} catch (Exception e) {
			// A connection failure is reported as CreateException, just like a failed CREATE
			// statement.
			log.error("*** CREATE EXCEPTION (getConnection) ***", e);
			throw new CreateException("Could not create numbers table (no connection).");
		}

		try {
			Statement stmt = conn.createStatement();
			String tableName = getTableName(name, category, id);
			log.debug("creating " + category + " table " + tableName);
			// Number is the primary key, so a second insert of the same number fails. BINARY makes
			// comparisons byte-exact and VARCHAR(20) caps numbers at 20 characters. Add_method
			// defaults to 0 and user_fk is nullable; this class writes only modified and number.
			stmt.execute("CREATE TABLE " + tableName + " " +
					"(modified BIGINT NOT NULL, " +
					"number VARCHAR(" + 20 + ") BINARY NOT NULL, " +
					"add_method tinyint NOT NULL default '0', " +
					"user_fk bigint, " +
					"PRIMARY KEY (number)," +
					" KEY `modified_index` (`modified`)," +
					" KEY `add_method_index` (`add_method`)," +
					" KEY `user_index` (`user_fk`)" +
					") engine=InnoDB ");
			stmt.close();
		} catch (Exception e) {
			log.error("exception in create", e);
			throw new CreateException("Could not create numbers table.");
		}
		finally {
			// The connection is released whether or not CREATE succeeded.
			closeConnection(conn);
		}
	}

	// -------------------------------------------------------------------------
	public static void remove(String name, String category, Long id, DBInfo dbInfo) throws RemoveException
	{
		Connection conn = null;
		try {
			conn = getConnection(dbInfo);
			Statement stmt = conn.createStatement();
			String tableName = getTableName(name, category, id);
			log.debug("dropping " + category + " table " + tableName);
			// IF EXISTS makes removing a table that was never created a no-op instead of an error.
			stmt.execute("DROP TABLE IF EXISTS " + tableName);
			stmt.close();
		} catch (Exception e) {
			log.error("exception in remove", e);
			throw new RemoveException("Could not remove numbers table.");
		}
		finally {
			closeConnection(conn);
		}
	}
	
	// -------------------------------------------------------------------------
	public NumberTableImpl(String name, String category, Long id, DBInfo dbInfo, boolean readOnly) throws Exception
	{
		super(dbInfo);
		if (name == null)
			throw new NullPointerException ("Name cannot be null");

		this.readOnly = readOnly;
		// The same derivation as create and remove, so an instance built with the same name,
		// category and id works on the table those methods manage.
		tableName = getTableName(name, category, id);
	}
	
	// -------------------------------------------------------------------------
	// lightweight check - can be used even in loops
	// nev cannot be null
	// -------------------------------------------------------------------------
	private void checkNumber(NumberEntryValue nev, PhoneUtils.NumberFormat numberFormat) throws NullPointerException, InfException
	{
		// Callers that loop catch both exceptions per entry, so a bad entry is skipped rather than
		// aborting the batch.
		if (nev == null)
			throw new NullPointerException("Null value encountered in list.");

		if (!PhoneUtils.Dnis.isValid(nev.getNumber(), numberFormat))
			throw new InfException("Invalid number specified.");
	}
	
	// -------------------------------------------------------------------------
	// nev cannot be null
	// -------------------------------------------------------------------------
	private void addNumber(Connection conn, PreparedStatement stmt, NumberEntryValue nev,
                           PhoneUtils.NumberFormat numberFormat)
		throws SQLException, InfException, NullPointerException
	{
		if (log.isDebugEnabled())
			log.debug("Attempting addNumber - conn=" + conn + ", stmt=" + stmt + ", nev=" + nev);
		
		checkNumber(nev, numberFormat);	// will throw appropriate exception,  cannot be null
		if (log.isTraceEnabled())
			log.trace("adding number " + nev.getNumber() + " to table " + tableName);
	
        // insert into table
		int i = 1;
		// This overwrites any earlier modified value, including the one set by add(String), so the
		// stored time is the moment of insert.
		nev.setModified(System.currentTimeMillis());
		// Parameter order must match the INSERT column list (modified, number); a duplicate number
		// makes executeUpdate throw SQLException.
		stmt.setLong(i++, nev.getModified());
		stmt.setString(i++, nev.getNumber());
		stmt.executeUpdate();
	}

    @Override
	public int add(String number, PhoneUtils.NumberFormat numberFormat) throws Exception
	{
		if (log.isDebugEnabled())
			log.debug("Attempting add - number=" + number);
		
		NumberEntryValue nev = new NumberEntryValue();
		nev.setModified(System.currentTimeMillis());
		// The entry gets the raw number; validation happens later in checkNumber.
		nev.setNumber(number);
		return add(nev, numberFormat);
	}

                   @Override
	public int add(NumberEntryValue nev, PhoneUtils.NumberFormat numberFormat) throws Exception
	{
		if (log.isDebugEnabled())
			log.debug("Attemptng add - nev=" + nev);

        // we allow null value of nev. Simply return 0 (no addition)
		if (readOnly) {
			InfException ie = new InfException("Read-only numbers table, cannot add.");
			log.error("read only exception", ie);
			throw ie;
		}

		Connection conn = null;
		int count = 0;
		try {
			conn = getConnection();
		} catch (Exception e) {
			if (log.isDebugEnabled())
				log.debug("*** ADD NUMBER EXCEPTION (getConnection) ***", e);
			throw new InfException("Could not add number to table (no connection)");
		}

		// A plain INSERT, not INSERT IGNORE, so an existing number raises an error that the catch
		// below turns into a result of 0.
		PreparedStatement stmt = conn.prepareStatement("INSERT INTO " + tableName +
					" (modified, number) VALUES (?, ?)");

		try
		{
			// Any failure, whether an invalid or null entry, a duplicate or an SQL error, is
			// logged only at debug level, so the method returns 0; it returns 1 on success.
			addNumber(conn, stmt, nev, numberFormat);
			++count;
		}
		catch (Throwable e)
		{
			if (log.isDebugEnabled())
				log.debug("*** ADD NUMBER EXCEPTION ***", e);
		}
		finally
		{
			stmt.close();
			closeConnection(conn);
		}

		if (log.isDebugEnabled())
			log.debug("added " + count + " " + nev.getNumber() + " to " + tableName + " with state " + nev.getState());
		
		return count;
}
	
    @Override
    public int addAll(Collection<NumberEntryValue> numbers, PhoneUtils.NumberFormat numberFormat) throws Exception
	{
		if (log.isDebugEnabled())
			log.debug("Attempting addAll");
		

		if (readOnly) {
			InfException ie = new InfException("Read-only numbers table, cannot add.");
			log.error("read only exception", ie);
			throw ie;
		}

		Connection conn = null;
		int count = 0;
		try {
			conn = getConnection();
		} catch (Exception e) {
			log.error("*** ADD NUMBER EXCEPTION (getConnection) ***", e);
			throw new InfException("Could not add number to table (no connection)");
		}

		final int MAXLEN_MODIFIED = 14;
		final int MAXLEN_STATE = 2;
		// Only an initial capacity, about 43 characters per tuple plus 100 for the prefix; the
		// buffer grows if numbers are longer.
		final int BUF_SIZE = numbers.size()*43 + 100;
		StringBuffer query = new StringBuffer(BUF_SIZE);
		// INSERT IGNORE makes MySQL skip rows whose number already exists instead of failing the
		// whole statement, so the update count covers only new rows.
		query.append("INSERT IGNORE INTO " + tableName +
					" (modified, number) VALUES ");
		try
		{
			int i = 0;
			// One timestamp is shared by every row in the batch.
			long time = System.currentTimeMillis();
			for (NumberEntryValue nev : numbers)
			{
				try
				{
					checkNumber(nev, numberFormat);
					nev.setModified(time);
					if (i++ > 0) query.append(",");
					query.append(String.format("(%1$d,'%2$s')", nev.getModified(), nev.getNumber()));
				}
				catch (Throwable e)
				{
					if (log.isDebugEnabled())
						log.debug("*** ADD NUMBER EXCEPTION ***", e);
				}
			}
			
			Statement stmt = null;
			try
			{
		        stmt = conn.createStatement();
		        if (log.isDebugEnabled()) log.debug("going to execute SQL: " + query);
		        // If no entry was accepted, the query ends at "VALUES " with no tuples; the
		        // resulting SQLException is logged and 0 is returned.
		        count += stmt.executeUpdate(query.toString());
			}
			catch (SQLException e)
			{
				if (log.isDebugEnabled())
					log.debug("*** ADD NUMBER EXCEPTION ***", e);
			}
			finally
			{
	        	if (stmt != null) stmt.close();
			}
		}
		finally
		{
			closeConnection(conn);
		}
		
		if (log.isDebugEnabled())
			log.debug("added " + count + " numbers to " + tableName);
		return count;
	}
	
	// -------------------------------------------------------------------------
	@Override
	public Collection<NumberEntryValue> findAll() throws InfException
	{
		log.debug("readAll()");
		Connection conn = null;
		try {
			conn = getConnection();
		} catch (Exception e) {
			log.error("*** READ ALL EXCEPTION (getConnection) ***", e);
			throw new InfException("Could read numbers from table (no connection)");
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;

		Collection<NumberEntryValue> items = new ArrayList<NumberEntryValue>();

		try {
			// Reads the whole table in no particular order; state is the literal 0 for every row.
			stmt = conn.prepareStatement("SELECT modified, number, 0 as state FROM " + tableName);
			rs = stmt.executeQuery();

			while (rs.next())
				items.add
					(
						new NumberEntryValue
						(
							rs.getLong(1),
							rs.getString(2),
							rs.getInt(3)
						)
					);
		} catch (SQLException e) {
			log.error("*** READ ALL SQL EXCEPTION ***", e);
			throw new InfException("Could read numbers from table (SQL error)");
		} finally {
			// Closes the result set, then the statement, then the connection; a close failure is
			// logged, not thrown.
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				closeConnection(conn);
			} catch (SQLException e) {
				log.error("*** READ ALL SQL EXCEPTION (close) ***", e);
			}
		}
		return items;
	}

    @Override
	public int removeByNumber(String number) throws Exception
	{
		if (readOnly) {
			InfException ie = new InfException("Read-only numbers table, cannot remove.");
			log.error("read only exception", ie);
			throw ie;
		}
        
		// A null or empty number is rejected before a connection is opened.
		if (number == null || number.length() == 0)
			throw new InfException("No number specified for removal.");

		Connection conn = null;

		try {
			conn = getConnection();
		} catch (Exception e) {
			log.error("*** REMOVE NUMBER EXCEPTION (getConnection) ***", e);
			throw new InfException("Could not remove number from table (no connection)");
		}

		PreparedStatement stmt = conn.prepareStatement("DELETE FROM " + tableName +
					" WHERE number=?");
		// Stays -1 when the delete throws; otherwise the count is 0 or 1, since number is the
		// primary key.
		int nRows = -1;

		try
		{
			int i = 1;
			stmt.setString(i++, number);
			nRows = stmt.executeUpdate();
		} catch (Throwable e) {
			log.error("*** REMOVE NUMBER EXCEPTION ***", e);
		}
		finally
		{
			stmt.close();
			closeConnection(conn);
		}
		if (log.isDebugEnabled())
			log.debug("deleted " + nRows + " record(s): " + number + " in " + tableName);
		return nRows;
	}
		
	// -------------------------------------------------------------------------
	@Override
	public int removeNumbers(String[] numbers) throws InfException, SQLException
	{
		if (readOnly)
		{
			InfException ie = new InfException("Read-only numbers table, cannot remove.");
			log.error("read only exception", ie);
			throw ie;
		}
        
		// A null or empty array returns 0 without touching the database.
		if (numbers == null || numbers.length == 0)
			return 0;

		Connection conn = null;
		try
		{
			try
			{
				conn = getConnection();
			}
			catch (Exception e)
			{
				log.error("*** REMOVE NUMBERS EXCEPTION (getConnection) ***", e);
				throw new InfException("Could not remove number from table (no connection)");
			}
	
			Statement stmt = null;
			try
			{
	            stmt = conn.createStatement();
	            // Join joins the numbers with commas after passing each one through
	            // SqlUtil.quoteSQLString, so the array becomes the IN list.
	            String query = String.format("DELETE FROM %1$s WHERE number IN (%2$s)", tableName, join(numbers));
	            if (log.isDebugEnabled()) log.debug("going to execute SQL: " + query);
		        int nRows = stmt.executeUpdate(query);
				if (log.isDebugEnabled())
					log.debug("deleted " + nRows + " record(s): " + numbers + " in " + tableName);
				// Returning here still runs both finally blocks, which close the statement and the
				// connection.
				return nRows;
			}
			catch (Throwable e)
			{
				// Failures in the delete are logged and fall through to the -1 below; only a
				// connection failure throws.
				log.error("*** REMOVE NUMBERS EXCEPTION ***", e);
			}
			finally
			{
	        	if (stmt != null) stmt.close();
			}
		}
		finally
		{
			closeConnection(conn);
		}
		return -1;
	}

	// -------------------------------------------------------------------------
	@Override
	public NumberEntryValue findByNumber(String number) throws FinderException
	{
		// Returns null both for an empty key and for a number that is not in the table.
		if (number == null || number.length() == 0)
			return null;

		Connection conn = null;
		NumberEntryValue nev = null;

		try
		{
			conn = getConnection();
			PreparedStatement stmt = conn.prepareStatement("SELECT modified, number, 0 as state FROM " + tableName +
					" WHERE number=?");
			int i = 1;
			stmt.setString(i++, number);
			ResultSet rs = stmt.executeQuery();
			// At most one row can match because number is the primary key.
			if (rs.next())
			{
				nev = new NumberEntryValue();

				i = 1;
				nev.setModified(rs.getLong(i++));
				nev.setNumber(rs.getString(i++));
				nev.setState(rs.getInt(i++));
			}
			rs.close();
			stmt.close();
		} catch (Exception e) {
			log.error("exception finding number entry", e);
			throw new FinderException("Could not find number table entry (system may be under maintenance).");
		} finally {
			closeConnection(conn);
		}

		return nev;
	}
	
    @Override
    public boolean[] areNumbersInTable(String[] numbers) throws FinderException
	{
		log.debug("areNumbersInTable()");
		
		// Null input gives null, and an empty array gives an empty result, without a query.
		if (numbers == null)
			return null;
		if (numbers.length == 0)
			return new boolean[0];
		
		Connection conn = null;
		try
		{
			conn = getConnection();
			Statement stmt = null;
			ResultSet rs = null;
			try
			{
		        stmt = conn.createStatement();
		        // Rows come back sorted by number so they can be merged with the sorted input in a
		        // single forward pass.
		        String query = String.format("SELECT number FROM %1$s WHERE number IN (%2$s) ORDER BY number", tableName, join(numbers));
		        if (log.isDebugEnabled()) log.debug("executing SQL: " + query);
		        rs = stmt.executeQuery(query);
		        // Each input is paired with its original position before sorting, so matches can
		        // be written back in the caller's order.
		        NumbersArrayItem[] sortedNumbers = new NumbersArrayItem[numbers.length];
		        int i;
		        for (i = 0; i < numbers.length; ++i)
		        	sortedNumbers[i] = new NumbersArrayItem(numbers[i], i);
		        Arrays.sort(sortedNumbers);
		        boolean[] result = new boolean[numbers.length];
		        Arrays.fill(result, false);
		        i = 0;
		        while (rs.next())
		        {
		        	// Merge step: advance i to the first sorted input equal to the database
		        	// number, then mark every consecutive equal input, which covers duplicates.
		        	// Example: input ["555","111","555"] sorts to [111@1, 555@0, 555@2]; the row
		        	// "555" skips 111 and marks indexes 0 and 2, giving [true,false,true].
		        	String number = StrUtils.rtrim(rs.getString(1));
		        	while ((i < sortedNumbers.length) && !number.equals(StrUtils.rtrim(sortedNumbers[i].getNumber())))
		        		++i;
		        	// A row that matches none of the remaining sorted inputs throws; the outer
		        	// catch turns this into FinderException.
		        	if (i >= sortedNumbers.length)
		        		throw new IllegalStateException("unexpected number: [" + number + "]");
		        	while ((i < sortedNumbers.length) && number.equals(sortedNumbers[i].getNumber()))
		        		result[sortedNumbers[i++].getIndex()] = true;
		        }
		        if (log.isDebugEnabled()) log.debug("result: " + Arrays.toString(result));
		        return result;
			}
			finally
			{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
		}
		catch (Exception e)
		{
			log.error("exception finding number entry", e);
			throw new FinderException("Could not find number table entry (system may be under maintenance).");
		}
		finally
		{
			closeConnection(conn);
		}
	}

	@Override
	public List<NumberEntryValue> find(String startNumber, Integer pageSize) throws FinderException
	{
		log.debug("find(): startNumber=" + startNumber + "; pageSize=" + pageSize);

		try
		{
			// Try-with-resources closes the result set, the statement and the connection in
			// reverse order, even on failure.
			try (Connection conn = getConnection())
			{
				try (PreparedStatement stmt = buildFindStatement(conn, startNumber, pageSize);
					ResultSet rs = stmt.executeQuery())
				{
					List<NumberEntryValue> result = new ArrayList<>();

					while (rs.next())
					{
						int i = 1;
						NumberEntryValue value = new NumberEntryValue();
						value.setModified(rs.getLong(i++));
						value.setNumber(rs.getString(i++));
						value.setState(rs.getInt(i++));
						result.add(value);
					}
					log.debug("found " + result.size() + " records");
					return result;
				}
			}
		} catch (Exception e) {
			log.error("exception finding number entry", e);
			throw new FinderException("Could not find number table entry (system may be under maintenance).");
		}
	}

	private PreparedStatement buildFindStatement(Connection conn, String startNumber, Integer pageSize) throws SQLException
	{
		// Keyset paging returns numbers strictly greater than startNumber in ascending order, at
		// most pageSize of them. With rows 100 to 500 in steps of 100, startNumber "200" and
		// pageSize 2 return 300 and 400, and "400" is then the next startNumber.
		PreparedStatement stmt = conn.prepareStatement("SELECT modified, number, 0 as state FROM " + tableName
				+ (startNumber == null ? "" : " WHERE number>?")
				+ "  ORDER BY number"
				+ (pageSize == null ? "" : " LIMIT ?"));

		// The index follows only the placeholders that were added, so with just a pageSize the
		// LIMIT value is parameter 1.
		int parameterIndex = 1;
		if (startNumber != null) stmt.setString(parameterIndex++, startNumber);
		if (pageSize != null) stmt.setInt(parameterIndex++, pageSize);
		return stmt;
	}

	/**
	 * Pairs an input number with its position in the caller's array; ordering uses only the
	 * number, through String.compareTo.
	 */
	private static class NumbersArrayItem implements Comparable<NumbersArrayItem>
	{
		private final String number;
		private final int index;
		public NumbersArrayItem(String number, int index)
		{
			this.number = number;
			this.index = index;
		}
		@Override
		public int compareTo(NumbersArrayItem o)
		{
			return number.compareTo(o.getNumber());
		}
		public int getIndex()
		{
			return index;
		}
		public String getNumber()
		{
			return number;
		}
	}
	
	private static String join(String[] items)
	{
        // A null array yields null; both callers check for null and empty arrays first.
        return items == null ? null : join(Arrays.asList(items));
	}
	
	/**
	 * An empty collection yields an empty string.
	 */
	private static String join(Collection<String> items)
	{
        StringBuffer buf = new StringBuffer();
        for (String item : items)
        {
        	if (buf.length() > 0) buf.append(",");
        	buf.append(SqlUtil.quoteSQLString(item));
        }
        return buf.toString();
    }
}
