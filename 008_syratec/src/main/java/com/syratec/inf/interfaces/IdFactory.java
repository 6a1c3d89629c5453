/*
 * Hands out unique numeric ids per named sequence by reserving them from a (name, id) table in the
 * main or a customer database, and keeps each data center's values inside its own numeric range.
 * Static lookups cache one storage object per partition or per database; the object is built
 * lazily under a per-entry holder lock. Each storage keeps a name-to-holder map: a LongIdHolder
 * serves values from a reserved block and calls back into the storage when the block runs out. A
 * ShortIdHolder fetches, by default, one id per call, which the storage picks by scanning a static
 * table for unused values. The server's auto_increment_offset fixes the data center prefix, the
 * row-name suffix and the range bounds used when counters are seeded from existing table maxima.
 */
package com.syratec.inf.interfaces;

import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.DBTableType;
import com.syratec.inf.SqlUtil;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.transaction.Transaction;

import org.jboss.logging.Logger;

public final class IdFactory {
	protected static final Logger log = Logger.getLogger(IdFactory.class);
	/**
	 * ID factories by partition id
	 */
	private static HashMap<Long, CustomerDBIDStorageHolder> customerFactories = new HashMap<>();
	
	/**
	 * ID factories by DB (shard)
	 */
	private static HashMap<DBInfo, CustomerDBIDStorageHolder> customerDBFactories = new HashMap<>();
	
	/**
	 * Prevents multiple sync calls of DB IDs, when needed ID is not in map yet.
	 */
	private static class CustomerDBIDStorageHolder {
	    /**
	     * Stays null until the first lookup for its key succeeds in building a storage under this
	     * holder's lock.
	     */
	    private CustomerDBIDStorage factory = null;
	    public CustomerDBIDStorageHolder() {
	    	
	    }
	    public void  setFactory(CustomerDBIDStorage factory) {
	    	this.factory = factory;
	    }
	    public CustomerDBIDStorage getFactory() {
	    	return factory;
	    }
	}

	/**
	 * Number of IDs to be retrieved from DB at one step.
	 * Increasing this will cause less DB calls, but entire reservation is lost on server restart.
	 */
	protected static final int ID_RESERVATION_INCREMENT = 10;
	/**
	 * Short ids are fetched one per storage call, so each one costs a locked database read plus a
	 * free-id scan.
	 */
	protected static final int SHORT_ID_RESERVATION_INCREMENT = 1;
	
	/**
	 * Width of one customer data center's long-id range: multiplier m owns m*10^14 to (m+1)*10^14
	 * - 1, and with m from 0 to 9 every customer id stays below 10^15.
	 */
	public static final long ID_BASE_FACTOR = 100000000000000L;
	public static final int MAINDB_DC_DIGITS = 2;
	/**
	 * Evaluates to 100, the number of distinct main DB multipliers ((offset - 1) modulo 100).
	 */
	private static final long MAINDB_PREFIX_MOD = BigInteger.TEN.pow(MAINDB_DC_DIGITS).longValue();
	/**
	 * 10^15 / 100 = 10^13, the span of long ids one main DB data center uses above its base.
	 */
	public static final long MAINDB_BASE_RANGE = 1000000000000000L / MAINDB_PREFIX_MOD;
	
	/**
	 * These shifts place a data center number into bits 8 to 14 of a short id: bits 0-2 of the
	 * number go to bits 12-14, bits 3-6 go to bits 8-11, and bits 0-7 (MAX_SHORT_ID) remain for
	 * 256 ids per data center.
	 */
	private static final int SHORT_ID_BIT_SHIFT = 12;
	private static final int SHORT_ID_BIT_SHIFT_LST = 8;
	private static final int SHORT_ID_BIT_SHIFT_MST = 5;
	private static final int MAX_SHORT_ID = 0xff;
	
	/**
	 * Serves long ids from a block reserved in the storage; startValue, id and reservedId
	 * (declared below) are the lower bound, the next value and the end of the block, all guarded
	 * by the holder's monitor.
	 */
	private static class LongIdHolder implements IdHolder {
		private final FactoryBase storage;
		private final String name;
		private final String oldName;
		private final int reservationIncrement;
		
		public LongIdHolder(FactoryBase storage, String name, String oldName, long startValue, int reservationIncrement) {
			this.reservationIncrement = reservationIncrement;
			this.storage = storage;
			// The multiplier picks both the value base and the row-name suffix. Example: customer
			// offset 3 gives multiplier 2, so name Order becomes Order_2 and startValue 500
			// becomes 2*10^14 + 500.
			long offset = storage.getOffset();
			long multiplier = offsetToMultiplier(offset, storage.isCustomer);
			if (storage.isCustomer) {
				long base = multiplier * ID_BASE_FACTOR;
				this.startValue = base + startValue % ID_BASE_FACTOR;				
			} else {
				long mainBase = multiplierToBase(multiplier, false);
				// Main DB start values keep only their low 13 digits and get the
				// reversed-multiplier base, e.g. multiplier 12 gives base 21*10^13.
				this.startValue = mainBase + startValue % MAINDB_BASE_RANGE;
			}
			// Multiplier 0 (offset 1) keeps the plain name, so the first data center uses the
			// unsuffixed row.
			this.name = (multiplier > 0) ? (name + "_" + multiplier) : name;
			this.oldName = (multiplier > 0) ? (oldName + "_" + multiplier) : oldName;
			// With id and reservedId both zero, the first getNextId call reserves a block.
			id = 0;
			reservedId = 0;
		}
		
		@Override
		public long getNextId() {
			return getNextId(reservationIncrement);
		}
		
		@Override
		public synchronized long getNextId(final int reservedCount) {
			// A block is used up once id reaches reservedId. The storage returns the block's first
			// value and records first + reservedCount in the table. Example: row 40 with count 10
			// returns 40 and stores 50, and this holder then yields 40..49 locally. With a count
			// of 0 the value is not kept: id ends above reservedId, so the next call fetches the
			// same value again.
			if (id >= reservedId) {
				id = storage.getIdFor(name, oldName, startValue, reservedCount);
				reservedId = id + reservedCount;
			}
			return id++;
		}
		
		@Override
		public synchronized void setMinId(long minIdValue) {
			// The minimum is re-based exactly as in the constructor, so a raw table value from any
			// range becomes a value in this data center's range.
			long offset = storage.getOffset();
			boolean isCustomer = storage.isCustomer;
			long multiplier = offsetToMultiplier(offset, isCustomer);
			long base = multiplierToBase(multiplier, isCustomer);
			long minIdAdjusted;
			if (isCustomer) {
				minIdAdjusted = base + minIdValue % ID_BASE_FACTOR;				
			} else {
				minIdAdjusted = base + minIdValue % MAINDB_BASE_RANGE;
			}
			if (startValue < minIdAdjusted) {
				startValue = minIdAdjusted;
			}
			// Dropping the block when the next id is below the new minimum forces a reservation,
			// and the storage then lifts the table value up to startValue.
			if (id < startValue) {
				id = 0;
				reservedId = 0;
			}
		}
		
		private long startValue;
		private long id;
		private long reservedId;		
	}
	
	protected static long offsetToMultiplier(long offset, boolean isCustomer) {
		if (isCustomer) {
			// Customer offsets cycle every 10 and main offsets every 100. Example: customer offset
			// 3 gives 2; main offset 113 gives 12.
			return (offset - 1) % 10;
		} else {
			return (offset - 1) % MAINDB_PREFIX_MOD;
		}
	}
	
	private static long multiplierToBase(long mult, boolean isCustomer) {
		if (isCustomer) {
			return mult * ID_BASE_FACTOR;
		} else {
			// Main DB: the multiplier's digits are reversed and scaled to the top of the 15-digit
			// space. Example: 12 gives 21 * 10^14/10 = 21*10^13, 5 gives 5*10^14, and 0 gives 0.
			long multiplierReversed = reverse(mult);
			int mulLength = Long.toString(mult, 10).length();
			long baseFactor = ID_BASE_FACTOR / BigInteger.TEN.pow(mulLength - 1).longValue();
			return multiplierReversed * baseFactor;
		}
	}
	
	/**
	 * Serves short ids from the storage, which returns values in the data center's 256-id slot
	 * found by scanning the static table.
	 */
	private static class ShortIdHolder implements IdHolder {
		private final FactoryBase storage;
		private final String name;
		private final int baseRange;
		public ShortIdHolder(FactoryBase storage, String name, int startValue) {
			this.storage = storage;
			int offset = (int) storage.getOffset();
			int dataCenterNum = offset - 1;
			
			// Example: offset 10 gives data center 9; (9 & 7) << 12 = 0x1000 and (9 & 0x78) << 5 =
			// 0x100, so baseRange is 0x1100 and the slot is 0x1100..0x11FF.
			this.baseRange = ((dataCenterNum & 0x7) << SHORT_ID_BIT_SHIFT) | ((dataCenterNum & 0x78) << SHORT_ID_BIT_SHIFT_MST);
			// Data center 0 (offset 1) keeps the plain row name; the others get a '.' plus their
			// number.
			this.name = ((offset == 1) ? name : name + "." + dataCenterNum);
			// The start is lifted to at least the start of this data center's slot.
			this.startValue = Math.max(this.baseRange, startValue);
			id = 0;
			reservedId = 0;
			// Uses the unsuffixed name, since it names the static table whose used ids the storage
			// scans.
			staticTableName = guessTableName(name);
		}
		
		@Override
		public long getNextId() {
			return getNextId(SHORT_ID_RESERVATION_INCREMENT);
		}
		
		@Override
		public synchronized long getNextId(final int reservedCount) {
			if (id >= reservedId) {
				id = storage.getIdForShort(name, staticTableName, startValue, reservedCount).intValue();
				reservedId = id + reservedCount;
			}
			return id++;
		}
		
		@Override
		public synchronized void setMinId(long minIdValue) {
			// Clearing bits 8-14 drops the data center the raw value came from before this one's
			// baseRange is added. Example: raw 0x2305 with baseRange 0x1100 becomes 0x1105.
			int minIdAdjusted = baseRange + ((int) minIdValue & ~0x7f00);
			if (startValue < minIdAdjusted) {
				startValue = minIdAdjusted;
			}
			// As in the long holder, a raised minimum discards the current block only when the next
			// id would fall below it, forcing a fresh reservation.
			if (id < startValue) {
				id = 0;
				reservedId = 0;
			}
		}
		
		private int startValue;
		private int id;
		private int reservedId;	
		private String staticTableName;
	}

	/**
	 * Selects the id width. stripDataCenter removes the data center part of a value so the holders
	 * can re-base it into their own range.
	 */
	private enum IdSize {
		BIGINT,
		SMALLINT;
		
		public long stripDataCenter(long idValue, boolean isCustomer) {
			long idResult = idValue;
			if (this == BIGINT) {
				if (isCustomer) {
					// Example: customer value 2*10^14 + 77 strips to 77; main values keep their
					// low 13 digits.
					idResult = idValue % ID_BASE_FACTOR;
				} else {
					idResult = idValue % MAINDB_BASE_RANGE;
				}
			} else if (this == SMALLINT) {
				// Clears bits 8-14, e.g. 0x1105 becomes 0x05.
				idResult = idValue & ~0x7f00;
			}
			return idResult;
		}
	}
	
	/**
	 * Base class for implementation of generator of IDs. Generator can be obtained with any of the following methods:
	 * {@link com.syratec.inf.interfaces.IdFactory#getFactoryForPartition(long)} - in partition context
	 *                                                                       (when id of partition is available),
	 * {@link com.syratec.inf.interfaces.IdFactory#getFactoryForDB(DBInfo)} - in shard/maindDB context
	 *                                                                (when there is no access to actual partition, 
	 *                                                                only to those general shards)
	 */	
	private static abstract class FactoryBase implements IdGen {
	    /* maps for object storage by name */
		protected HashMap<String, IdHolder>  nameMap = new HashMap<>();
		/**
		 * While set, checkName compares each name against the factory type.
		 */
		private boolean checkNamePattern = true; 
		
		/** Set to true for factories working with a non-main database */ 
		protected boolean isCustomer = false;
		/** Set to true for getting ID factory via getFactoryForPartition() call */
		protected boolean isPartition = false;
		
		@Override
		public Long getIdFor(String name) {
			return getIdFor(name, 1);
		}
		
		private void checkName(String name) {
			if (checkNamePattern) {
				// A name containing a digit counts as partition-local. A mismatch with isPartition
				// only logs a warning, and the id is still generated.
				boolean res = name.matches(".*[0-9]+.*");
				if (res != isPartition) {
					log.warn("IdFactory: object name validation failed for `" + name + "`" + ": FactoryType=" + 
							(isCustomer ? "customer" : "global") + ", ObjectNameType=" +
							(isCustomer ? "customer" : "global. Please use factory returned by IdFactory.getFactoryForPartition() "
									+ "for generation of IDs for partition local objects, and static methods of IdFactory class - for global IDs"));					
				}
			}
		}
		
		@Override
		public void initLongIdFromTable(String tableName, String identityName, long startValue) {
			// Seeds or raises the counter for identityName from the highest id already stored in
			// tableName.
			IdHolder id = initIdFromTable(tableName, identityName, startValue, IdSize.BIGINT);
			if (id != null) {
				// cause actual reservation to happen, so that actual first value will be also above 0
				id.getNextId(0);
			}
		}		

		@Override
		public void initShortIdFromTable(String tableName, String identityName, long startValue) {
			IdHolder id = initIdFromTable(tableName, identityName, startValue, IdSize.SMALLINT);
			if (id != null) {
				// cause actual reservation to happen, so that actual first value will be also above 0
				id.getNextId(0);
			}
		}
		
		private IdHolder initIdFromTable(String tableName, String identityName, long startValue, IdSize requiredSize) {
			if (log.isDebugEnabled()) {
				log.debug("initIdFromTable( tableName=" + tableName + ", identityName=" + identityName + ", requiredSize=" + requiredSize + ") is called");				
			}
			// The table maximum inside this data center's range, plus one, is stripped of its data
			// center part. The holders add this factory's base back, so the value lands in the
			// right range.
			long maxDbValue = getMaxIdFromDBTable(tableName, requiredSize) + 1;
			maxDbValue = requiredSize.stripDataCenter(maxDbValue, isCustomer);
			// Zero means there is nothing to raise; null tells the caller to skip the reservation
			// call.
			if (maxDbValue == 0) {
				log.debug("No data found in table " + tableName + " : will not update id counter");
				return null;
			}
			// The larger of the caller's start and the table-derived value wins.
			if (startValue < maxDbValue) {
				startValue = maxDbValue;
			}
			IdHolder item = null;
			// Lookup and creation share the nameMap lock, so concurrent callers for one identity
			// end up with a single holder.
			synchronized (nameMap) {
	            item = nameMap.get(identityName);
	            if (item == null) {
	            	ensureTableExists();
	                switch (requiredSize) {
						case BIGINT:
							if (log.isDebugEnabled()) {
								log.debug("initIdFromTable() : creating new LongIdHolder with startValue=" + startValue);
							}
							item = new LongIdHolder(this, identityName, null, startValue, ID_RESERVATION_INCREMENT);
							break;
	                	case SMALLINT:
	        				if (log.isDebugEnabled()) {
	        					log.debug("initIdFromTable() : creating new ShortIdHolder with startValue=" + startValue);
	        				}
	        	        	item = new ShortIdHolder(this, identityName, (int)startValue);
	        				break;
	                	default:
	                }
	                nameMap.put(identityName, item);
	            }
				else {
    				if (log.isDebugEnabled()) {
    					log.debug("initIdFromTable() : setting minId=" + startValue + " to existing IdHolder");
    				}
					// setMinId only raises an existing holder's lower bound and never lowers it.
					item.setMinId(startValue);
				}
	        }
			return item;
		}
		
		/**
		 * Default for storages without a table lookup; returning zero makes createIdHolder fall
		 * back to start value 1.
		 */
		protected long getMaxIdFromDBTable(String tableName, IdSize requiredSize) {
			return 0;
		}
		
		@Override
		public IdHolder createLongIdHolder(String name, String oldName, long startValue, int reservationIncrement) {
			return createIdHolder(name, oldName, startValue, reservationIncrement, IdSize.BIGINT);
		}
		
		/**
		 * Hook for storages whose table may need creating; it does nothing here.
		 */
		protected void ensureTableExists() {
		}
		
		private IdHolder createIdHolder(String name, String oldName, long startValue, int reservationIncrement, IdSize requiredSize) {
			IdHolder item = null;
			ensureTableExists();
            // A zero start value means continue after the table's current maximum: the largest id
            // in the table named like the entity, plus one, or 1 if that is not positive.
            if (startValue == 0L) {
            	startValue = getMaxIdFromDBTable(name, requiredSize) + 1;
            	if (startValue <= 0) {
                	startValue = 1;
            	}
    		}
			switch (requiredSize) {
            	case BIGINT:
            		item = new LongIdHolder(this, name, oldName, startValue, reservationIncrement);
            		break;
            	case SMALLINT:
            		item = new ShortIdHolder(this, name, (int)startValue);
            		break;
            	default:
            }
			return item;
		}
		
		private Long getIdFor(String name, String oldName, long startValue, IdSize requiredSize) {
			checkName(name);
			IdHolder item = null;
			// The lock covers only the map. getNextId runs outside it under the holder's own
			// monitor, so a slow reservation for one name does not block the others.
			synchronized (nameMap) {
	            item = nameMap.get(name);
	            if (item == null) {
	            	// New long holders use blocks of 10; the short holder takes no block size.
	            	item = createIdHolder(name, oldName, startValue, ID_RESERVATION_INCREMENT, requiredSize);
	                nameMap.put(name, item);
	            }
        	}
			return item.getNextId();
		}
		
		public Long getIdFor(String name, String oldName, long startValue) {
			return getIdFor(name, oldName, startValue, IdSize.BIGINT);
		}
		
		@Override
		public Short getShortIdFor(String name, long startValue) {
			return getIdFor(name, name, startValue, IdSize.SMALLINT).shortValue();
		}
		
		protected abstract Long getIdForShort(String name, String baseTableName, long startValue, long reservedCount);
		
		@Override
		public Long getIdFor(String name, long startValue) {
			return getIdFor(name, name, startValue);
		}

	    /* actual id storage (should be implemented in descendant classes) - customer db for customer,
	     * main db for server */
		public abstract Long getIdFor(String name, String oldName, long startValue, long reservedCount);
		
		/* returns parameter for multiplier that is used for DB unique ID generation */
		protected abstract long getOffset();
		protected abstract long getIncrement();
	}

	/**
	 * Storage backed by a (name, id) table in one database. getIdFor and getIdForShort each
	 * reserve inside their own local transaction with the row locked.
	 */
	private static class CustomerDBIDStorage extends FactoryBase {
		private final DBInfo dbInfo;
		private final String tableName;
		private final long offset;
		private final long increment;
		
		private static final int MAX_RETRY_COUNT = 3;
		private static final int RETRY_DELAY_MS = 50; 		
		
		/**
		 *
		 * @param dbInfo  database that this factory is working with.
		 * @param tableName table name of the table that is used for storing ID for this particular factory.
		 */
		public CustomerDBIDStorage(DBInfo dbInfo, String tableName) {
			this.dbInfo = dbInfo;
			this.tableName = tableName;
			// Any database other than MAIN counts as customer, which selects the 10^14 range
			// scheme.
			this.isCustomer = (dbInfo != DBInfo.MAIN);
			// Partition storages use their own table; "id" is the per-database shared table.
			this.isPartition = !"id".equals(tableName);
			// Offset and increment are read once from server variables. A connection failure
			// aborts creation with an EJBException.
			try (Connection conn = DBCon.getCustomerConnection(dbInfo)) {
				try (Statement stmt = conn.createStatement()) {
					offset = IdFactory.getOffset(stmt);
					increment = IdFactory.getIncrement(stmt);
				}
			} catch (NamingException | SQLException e) {
				throw new EJBException(e);
			}
		}
		
		private boolean isTableCreated = false;
		@Override
		protected void ensureTableExists() {
			// The main DB "id" table is not created here. For other tables, creation is attempted
			// on each call until one attempt succeeds.
			if ((isCustomer || isPartition) && !isTableCreated) {
				createTable();
			}
		}
		
		/**
		 * Creates the factory table only when it is needed; a view with the same name is replaced.
		 */
		private final void createTable() {
			// The caller's transaction is suspended so the DDL runs outside it. It is resumed in
			// finally, even on failure.
			Transaction suspendedTx = TransactionUtils.suspend();
			try (Connection conn = DBCon.getCustomerConnection(dbInfo)) {
				try (Statement stmt = conn.createStatement()) {
					DBTableType dbTableType = SqlUtil.getTableTypeIfExists(stmt, tableName);
					// A view with the table's name is dropped first so a real table can take its
					// place; if the drop fails, it is logged and creation is still attempted.
					if (dbTableType == DBTableType.VIEW) {
						try {
							stmt.executeUpdate("DROP VIEW IF EXISTS `" + tableName + "`");
						}
						catch (SQLException e) {
							log.error("Exception while trying to drop view " + tableName, e);
						}
					}
					if (dbTableType != DBTableType.BASE_TABLE) {
						stmt.executeUpdate("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" + 
												"`name` varchar(250) BINARY NOT NULL PRIMARY KEY," +
												"`id` bigint(20) default NULL)");
					}
					// Reached only when no exception occurred, so a failed attempt is retried on
					// the next ensureTableExists call.
					isTableCreated = true;
				}
			} catch (SQLException | NamingException e) {
				log.error("Exception while trying to create ID table " + tableName + ", dbInfo=" + dbInfo + " - " + e.getMessage(), e);
			} finally {
				TransactionUtils.resume(suspendedTx);				
			}
		}
		
		@Override
		protected long getMaxIdFromDBTable(String tableName, IdSize requiredSize) {
			// A failed lookup is logged and treated as an empty table (0).
			long id = 0;
			try (Connection conn = DBCon.getCustomerConnection(dbInfo)) {
				try (Statement stmt = conn.createStatement()) {
					id = getMaxIdFromTable(stmt, getOffset(), getIncrement(), tableName, "id", requiredSize, isCustomer);
				}
			} catch (Exception e) {
				log.error("Exception while searching for max id form table " + tableName + ". Will use 1 instead");
			}
			return requiredSize.stripDataCenter(id, isCustomer);
		}

		@Override
		public Long getIdFor(String name, String oldName, long startValue, long reservedCount) {
			ensureTableExists();
			if ((reservedCount == 0) && log.isDebugEnabled()) {
				log.debug("getIdFor(name=" + name + ", oldName=" + oldName + ", startValue=" + startValue + ", reservedCount=" + reservedCount + ") : is called");				
			}
			// Up to MAX_RETRY_COUNT + 1 = 4 attempts, 50 ms apart; the last failure is rethrown.
			for (int retryCount = 0; retryCount <= MAX_RETRY_COUNT; retryCount++) {
				try {
					Long id = null;
					Connection conn = null;
					Statement stmtSelect = null;
					Statement stmtUpdate = null;
					ResultSet rs = null;
					// Runs on its own connection with auto-commit off and outside any caller
					// transaction, so the reservation commits on its own and a later rollback by
					// the caller does not undo it.
					Transaction suspendedTx = TransactionUtils.suspend();
					boolean txStarted = false;
					try {
						conn = DBCon.getCustomerConnection(dbInfo);
						conn.setAutoCommit(false);
						txStarted = true;
						stmtSelect = conn.createStatement();
						stmtUpdate = conn.createStatement();
						// SELECT ... FOR UPDATE locks the row until commit or rollback, so
						// concurrent reservations of the same name, from this or another server,
						// run one after another.
						rs = queryIdTable(stmtSelect, tableName, name);
						if (rs.next()) {
							id = rs.getLong(1);
							// A stored value below startValue is lifted to it; setMinId and
							// initIdFromTable push the counter up this way.
							if (id < startValue) {
								if (log.isDebugEnabled()) {
									log.debug("getIdFor(name=" + name + ", oldName=" + oldName + ", startValue=" + startValue + ", reservedCount=" + reservedCount + 
											") : value from DB table id=" + id + " will be overriden with startValue");
								}
								id = startValue;
							}
							// The table keeps the first value after the block, while the method
							// returns the block's first value.
							long newId = id + reservedCount;
							if (log.isTraceEnabled()) {
								log.trace("updating DB id=" + newId);
							}

							updateIdTable(stmtUpdate, tableName, name, newId);
						}
						else {
							if (log.isDebugEnabled()) {
								log.debug("CustomerDBIdFactory: existing entry for " + name + " is not found, using default initial value=" + startValue);
							}
							// With no row yet, the block starts at startValue and the row is
							// inserted holding startValue + reservedCount.
							id = startValue;
							long newId = id + reservedCount;
							insertIdTable(stmtUpdate, tableName, name, newId);
						}
						conn.commit();
					} catch (Throwable e) {
						log.error("Error requesting Id for entity " + tableName, e);
						if (txStarted) {
							try {
								conn.rollback();
							} catch (SQLException se) {
								log.error("Unable to rollback transaction", se);
							}
						}
						throw new EJBException("Error requesting Id for entity " + tableName, wrapError(e));
					}
					finally {
						// Auto-commit is restored before the connection is closed, and the
						// suspended transaction is resumed last.
						SqlUtil.close(rs);
						SqlUtil.close(stmtSelect);
						SqlUtil.close(stmtUpdate);
						SqlUtil.setAutoCommitTrue(conn);
						SqlUtil.close(conn);
						TransactionUtils.resume(suspendedTx);
					}
					return id;
					
				} catch (EJBException e) {
					if (retryCount == MAX_RETRY_COUNT) {
						// throw error
						throw e;
					}
					log.error("CustomerDBIdFactory.getIdFor() - trying to restart transaction, attempt " + retryCount);
					try {
						Thread.sleep(RETRY_DELAY_MS);
					}
					catch (InterruptedException ie) {
						// NOP
					}
				}
			}
			return null;
		}

		@Override
		protected Long getIdForShort(String name, String baseTableName, long startValue, long reservedCount) {
			ensureTableExists();
			if ((reservedCount == 0) && log.isDebugEnabled()) {
				log.debug("getIdForShort(name=" + name + ", baseTableName=" + baseTableName + ", startValue=" + startValue + ", reservedCount=" + reservedCount + ") : is called");				
			}
			for (int retryCount = 0; retryCount <= MAX_RETRY_COUNT; retryCount++) {
				try {
					Long id = null;
					Connection conn = null;
					Statement stmtSelect = null;
					Statement stmtUpdate = null;
					ResultSet rs = null;
					Transaction suspendedTx = TransactionUtils.suspend();
					boolean txStarted = false;
					try {
						conn = DBCon.getCustomerConnection(dbInfo);
						conn.setAutoCommit(false);
						txStarted = true;
						stmtSelect = conn.createStatement();
						stmtUpdate = conn.createStatement();
						rs = queryIdTable(stmtSelect, tableName, name);
						if (rs.next()) {
							id = rs.getLong(1);
							if (id < startValue) {
								if (log.isDebugEnabled()) {
									log.debug("getIdForShort(name=" + name + ", oldName=" + baseTableName + ", startValue=" + startValue + ", reservedCount=" + reservedCount + 
											") : value from DB table id=" + id + " will be overriden with startValue");
								}
								id = startValue;
							}
							long newId = id + reservedCount;
							if (log.isTraceEnabled()) {
								log.trace("updating DB id=" + newId);
							}
							updateIdTable(stmtUpdate, tableName, name, newId);
						}
						else {
							if (log.isDebugEnabled()) {
								log.debug("CustomerDBIdFactory: existing entry for " + name + " is not found, using default initial value=" + startValue);
							}
							id = startValue;
							long newId = id + reservedCount;
							insertIdTable(stmtUpdate, tableName, name, newId);
						}
						// Short ID specific operations
						// retrieval of free ids with scanning of all existing ones
						boolean successflag = false;
						// Same offset - 1 as in ShortIdHolder, limited to 7 bits; baseInDC is the
						// start of its 256-id slot.
						int dataCenterNum = ((int) offset - 1) & 0x7f;

						int baseInDC = ((dataCenterNum & 0x7) << SHORT_ID_BIT_SHIFT)
								| ((dataCenterNum & 0x78) << SHORT_ID_BIT_SHIFT_MST);

						int dbNextId = id.intValue();
						int ownRangeStart = baseInDC;
						int result = dbNextId;
						int newId = dbNextId;
						// When the stored value lies outside this data center's slot, the slot is
						// scanned from its start. The result is used only if at least 10 ids are
						// free: the first is returned and the second is stored.
						if ((dbNextId < ownRangeStart) || (dbNextId > (ownRangeStart + MAX_SHORT_ID))) {
							List<Integer> availableIds = findFreeIds(stmtSelect, baseTableName, ownRangeStart, 0);
							if (availableIds.size() >= 10) {
								successflag = true;
								newId = availableIds.get(1);
								result = availableIds.get(0);
							}
						}

						if (!successflag) {

							// Fallback scan: start in the 256-id range holding dbNextId, at
							// dbNextId's position in it, then move up one range at a time (at most
							// 128, wrapping from 0x7F00 to 0) until at least two free ids are
							// collected. Example: dbNextId 0x1105 checks 0x1105..0x11FF, then
							// 0x1100..0x1104, then 0x1200..0x12FF.
							int currentRange = dbNextId & 0x7f00;
							int offsetInRange = dbNextId & MAX_SHORT_ID;
							List<Integer> availableIds = new ArrayList<Integer>();

							for (int i = 0; i < 0x80 && availableIds.size() < 2; i++) {
								List<Integer> additionalIds = findFreeIds(stmtSelect, baseTableName, currentRange, offsetInRange);
								availableIds.addAll(additionalIds);
								// Only for first iteration we have offset
								offsetInRange = 0;
								currentRange = (currentRange + MAX_SHORT_ID + 1) & 0x7fff;
							}

							// Success needs more than two collected ids. Otherwise the
							// EJBException below rolls back the transaction and the retry loop
							// runs again.
							if (availableIds.size() > 2) {
								successflag = true;
								newId = availableIds.get(1);
								result = availableIds.get(0);
							}
						}

						if (!successflag) {
							throw new EJBException("Error requesting Id for entity " + baseTableName);
						}

						// The first free id is returned, and the second overwrites the value
						// written earlier in this same transaction.
						id = Long.valueOf(result);
						updateIdTable(stmtUpdate, tableName, name, newId);

						conn.commit();
					} catch (Throwable e) {
						log.error("Error requesting Id for entity " + tableName, e);
						if (txStarted) {
							try {
								conn.rollback();
							} catch (SQLException se) {
								log.error("Unable to rollback transaction", se);
							}
						}
						throw new EJBException("Error requesting Id for entity " + tableName, wrapError(e));
					}
					finally {
						SqlUtil.close(rs);
						SqlUtil.close(stmtSelect);
						SqlUtil.close(stmtUpdate);
						SqlUtil.setAutoCommitTrue(conn);
						SqlUtil.close(conn);
						TransactionUtils.resume(suspendedTx);
					}
					return id;
					
				} catch (EJBException e) {
					if (retryCount == MAX_RETRY_COUNT) {
						// throw error
						throw e;
					}
					log.error("CustomerDBIdFactory.getIdForShort() - trying to restart transaction, attempt " + retryCount);
					try {
						Thread.sleep(RETRY_DELAY_MS);
					}
					catch (InterruptedException ie) {
						// NOP
					}
				}
			}
			return null;
		}
		
		/**
		 * Returns the ids of the 256-id range starting at rangeStart that are not used in the table,
		 * scanning from the given offset within the range and wrapping around.
		 */
		private List<Integer> findFreeIds(Statement stmt, String tableName, 
				int rangeStart, int offset) {

			// Used ids come from one query over the range, and each of the 256 slots is then
			// checked in memory. Example: offset 250 checks rangeStart+250..+255 first, then
			// rangeStart+0..+249.
			Set<Integer> usedMap = readUsedIds(stmt, rangeStart, tableName);
			List<Integer> result = new ArrayList<Integer>();
			for (int i = 0; i < MAX_SHORT_ID + 1; ++i) {
				int index = ((offset + i) & MAX_SHORT_ID) + rangeStart;
				if (!usedMap.contains(index)) {
					result.add(index);
				}
			}
			return result;
		}	
		
		protected Set<Integer> readUsedIds(Statement st, int startRange, String tablename) {
			// Covers exactly one slot: startRange through startRange + 255 of the static table.
			int endRange = startRange + MAX_SHORT_ID;
			Set<Integer> res = new HashSet<Integer>();
			String sql = String.format("SELECT `id` FROM `%s` " + 
									   "WHERE `id` BETWEEN %d AND %d", tablename, startRange, endRange);
			try (ResultSet rs = st.executeQuery(sql)) {
				while (rs.next()) {
					res.add(rs.getInt(1));
				}
			} catch (SQLException e) {
				// Read errors fail the request, since an empty set would make every id look free.
				log.error("Exception while searching for max id from table " + tablename, e);
				throw new EJBException("Exception while reading used ids from table " + tablename, e);
			}
			return res;
		}
		
		@Override
		protected long getOffset() {
			return offset;
		}
		
		@Override
		protected long getIncrement() {
			return increment;
		}
		
		/**
		 * Looks the row up by name; the FOR UPDATE lock lasts because the caller has turned
		 * auto-commit off.
		 */
		private static ResultSet queryIdTable(Statement st, String tableName, String entityName) throws SQLException {
			final String sql =  "SELECT id FROM " +
								tableName +
								" WHERE name = '" + entityName +  "' FOR UPDATE";
			return st.executeQuery(sql);		
		}
		
		private static int updateIdTable(Statement st, String tableName, String entityName, long newId)
			throws SQLException
		{
			final String sql =  "UPDATE " +
								tableName +
								" SET id=" + newId + " WHERE name = '" + entityName +  "'";			
			return st.executeUpdate(sql);
		}
		
		private static int insertIdTable(Statement st, String tableName, String entityName, long newId)
			throws SQLException
		{
			// INSERT IGNORE turns a duplicate-name insert into a no-op instead of an SQL error.
			final String sql =  "INSERT IGNORE INTO " +
								tableName +
								" (name, id) VALUES ('" + entityName +  "', " + newId + ")";			
			return st.executeUpdate(sql);
		}
		
		/**
		 * EJBException takes an Exception as its cause, so Errors and other Throwables are
		 * wrapped.
		 */
		private static Exception wrapError(Throwable e) {
			return (e instanceof Exception) ? (Exception) e : new Exception(e);
		}
	}

	/**
	 * WARNING! Please !!!AVOID USING THIS METHOD!!! - this parameter is used partially, and this is source of concern.
	 * - value of this parameter should be the same as what will be returned by .getOffset() call of EJBUtils getEJBCollector() 
	 * method for objects of this partition
	 * - this value should be taken from actual {@link com.syratec.framework.entities.Partition} instance.
	 * @see IdFactory#getFactoryForDB(DBInfo)
	 */
	public static IdGen getFactoryForPartition(long partitionId) {
		return getFactoryForPartition(partitionId, null);
	}
	
	/**
	 * Partition 0 maps to the main DB factory. Otherwise the map lock is held only to find or
	 * register a holder. Construction, which opens a database connection, runs under the holder's
	 * lock, so callers for one partition wait and share one factory while other partitions are not
	 * blocked.
	 */
	public static IdGen getFactoryForPartition(long partitionId, DBInfo dbInfo) {
		if (partitionId == 0) {
			return getFactoryForDB(DBInfo.MAIN);
		}
		CustomerDBIDStorage factory = null;
		CustomerDBIDStorageHolder holder = null;
		synchronized(customerFactories) {
			log.info("getFactoryForPartition(" + partitionId + ") enter");
			holder = customerFactories.get(partitionId);
			if (holder == null) {
				holder = new CustomerDBIDStorageHolder();
				customerFactories.put(partitionId, holder);
			}
		}
		synchronized (holder) {
			factory = holder.getFactory();
			if (factory == null) {
				try {
					log.info("Creating IdFactory for partition " + partitionId);
					// Without an explicit database, the partition's database is looked up and
					// passed through DBInfo.subst.
					if (dbInfo == null) {
						dbInfo = DBInfo.subst(DBInfo.getByPartitionId(partitionId));
					}
					// Each partition gets its own table, e.g. partition 42 uses partition_42_id.
					String tableName = (partitionId == 0) ? "id" : ("partition_" + partitionId + "_id");
					factory = new CustomerDBIDStorage(dbInfo, tableName);
					holder.setFactory(factory);
				}
				catch (Exception e) {
					// On failure the holder keeps a null factory, so the next call tries again.
					log.error("Exception while creation of IdFactory for partition " + partitionId, e);
					throw new EJBException("Exception while creation of ID factory for partition " + partitionId, e);
				}
			}
		}
		return factory;
	}
	
	/**
	 * Obtains ID factory for operations outside partition context: in
	 * CustomerDBInfo table, main db table etc.
	 */
	public static IdGen getFactoryForDB(DBInfo dbInfo) {
		// Substitution happens before the lookup so the cache key is the resolved database.
		dbInfo = DBInfo.subst(dbInfo);
		CustomerDBIDStorage factory = null;
		CustomerDBIDStorageHolder holder = null;
		synchronized(customerDBFactories) {
			holder = customerDBFactories.get(dbInfo);
			if (holder == null) {				
				holder = new CustomerDBIDStorageHolder();
				customerDBFactories.put(dbInfo, holder);
			}
		}
		synchronized (holder) {
			factory = holder.getFactory();
			if (factory == null) {
				try {
					log.info("Creating IdFactory for DB " + dbInfo);
					factory = new CustomerDBIDStorage(dbInfo, "id");
					holder.setFactory(factory);
				}
				catch (RuntimeException e) {
					log.error("Exception while creation of IdFactory for DB " + dbInfo, e);
					throw new EJBException("Exception while creation of ID factory for DB " + dbInfo, e);
				}
			}
		}
		return factory;
	}

	/** WARNING! this method has the same issue that described in
	 * {@link com.syratec.inf.interfaces.IdFactory#getFactoryForPartition(long)} */
	public static void closeFactoryForPartition(long partitionId) {
		// Only the cached holder is dropped and the table rows stay, so the next lookup builds a
		// fresh factory that reserves new blocks from those rows.
		if (partitionId == 0) {
			closeFactoryForDB(DBInfo.MAIN);
		} else {
			synchronized (customerFactories) {
				if (customerFactories.get(partitionId) != null) {
					log.info("Closing IdFactory for partition " + partitionId);
					customerFactories.remove(partitionId);
				}
			}
		}
	}
	
	public static void closeFactoryForDB(DBInfo dbInfo) {
		// The main DB factory is not removed from the cache here.
		if (DBInfo.subst(dbInfo) != DBInfo.MAIN) {
			synchronized (customerDBFactories) {
				if (customerDBFactories.get(dbInfo) != null) {
					log.info("Closing IdFactory for DB " + dbInfo);
					customerDBFactories.remove(dbInfo);
				}	
			}
		}
	}

	/**
	 * Drops the partition's cached factory and then its id table; for partition 0 it only logs an
	 * error.
	 */
	public static void removeFactoryForPartition(long partitionId) throws RemoveException {
		if (partitionId == 0) {
			log.error("Cannot remove main ID factory");
		} else {
			closeFactoryForPartition(partitionId);
			Connection conn = null;
			try {
				DBInfo dbInfo = DBInfo.getByPartitionId(partitionId);
				conn = DBCon.getCustomerConnection(dbInfo);
				Statement stmt = conn.createStatement();
				String tableName = "partition_" + partitionId + "_id";
				log.debug("Removing id factory from database for partition " + partitionId);
				// The table name matches the one built in getFactoryForPartition.
				stmt.executeUpdate("drop table if exists " + tableName);
			} catch (Exception e) {
				log.error("Error removing id factory for partition " + partitionId, e);
				throw new RemoveException(e.getMessage());
			} finally {
				SqlUtil.close(conn);
			}
		}
	}
	
	public static Long getIdFor(String name) {
		return getIdFor(name, 1);
	}
	
	public static Long getIdFor(String name, long startValue) {
		return getIdForWithOffset(name, 1);
	}
	
	/**
	 * Uses the main DB factory; any failure is rethrown as an EJBException with the original as
	 * its cause.
	 */
	public static Long getIdForWithOffset(String name, long startValue) {
		try {
			return getFactoryForDB(DBInfo.MAIN).getIdFor(name, startValue);
		}
		catch (Exception e) {
			EJBException ee = new EJBException("Exception while getting next id for " + name);
			ee.initCause(e);
			throw ee;
		}

	}
	
	public static Short getShortIdFor(String name) {
		return getShortIdFor(name, 1);
	}
	
	public static Short getShortIdFor(String name, String tableName) {
		return getShortIdFor(name, 1);
	}
	
	/**
	 * Uses the main DB factory; failures are wrapped in the same way as getIdForWithOffset.
	 */
	public static Short getShortIdFor(String name, long startValue) {
		try {
			return getFactoryForDB(DBInfo.MAIN).getShortIdFor(name, startValue);
		}
		catch (Exception e) {
			EJBException ee = new EJBException("Exception while getting next id for " + name);
			ee.initCause(e);
			throw ee;
		}
	}
	
	/**
	 * Reads one server global variable through SHOW GLOBAL VARIABLES, where column 2 holds the
	 * value. A missing row, an unparsable value, a query error or a value outside 1..65534 all
	 * yield 1.
	 */
	private static long getSQLVariableValue(final Statement stmt, final String variableName) {
		long v = 0;
		String s = "";
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery("show global variables like '" + variableName + "'");
			if (rs.next()) {
				s = rs.getString(2);
				v = Long.valueOf(s);
			}
		} catch (Exception e) {
			log.error("Exception while getting " + variableName + " variable value from DB (value=\"" + s + "\")", e);
		}
		finally {
			SqlUtil.close(rs);
		}
		if ((v > 0) && (v < 65535)) {
			log.info("Using " + variableName + " value from DB: " + v);
		}
		else {
			log.error("Cannot get " + variableName + " variable value from DB, using default value 1");
			v = 1;
		}
		return v;
	}
	
	/**
	 * Returns the auto_increment_offset value of the DB, or 1 if it cannot be read.
	 */
	public static long getOffset(final Statement stmt) {
		return getSQLVariableValue(stmt, "auto_increment_offset");
	}

	public static long getIncrement(final Statement stmt) {
		// increment is not used now anywhere
		long autoIncrementIncrement = getSQLVariableValue(stmt, "auto_increment_increment"); 
		// Values above 10 are capped at 10.
		if (autoIncrementIncrement > 10) {
			autoIncrementIncrement = 10;
		}
		return autoIncrementIncrement;
	}

	/**
	 * Public entry for long ids; offset and increment are read again from the server on each call.
	 */
	public static long getMaxIdFromTable(Statement stmt, String tableName, String idFieldName, boolean isCustomer) {
		return getMaxIdFromTable(stmt, getOffset(stmt), getIncrement(stmt), tableName, idFieldName, IdSize.BIGINT, isCustomer);
	}
		
	/**
	 * Computes this data center's id bounds and returns the largest table id between them, or 0
	 * when there is none or the query fails (getLong returns 0 for SQL NULL).
	 */
	private static long getMaxIdFromTable(Statement stmt, long offset, long increment, String tableName, String idFieldName,
			IdSize requiredSize, boolean isCustomer) {
		long res = 0;
		long dataCenterNum = (offset - 1);
		long minIdInThisDC = 0;
		long maxIdInThisDC = 0;
		
		long multiplier = offsetToMultiplier(offset, isCustomer);
		switch (requiredSize) {
		case BIGINT:
			// Example: customer offset 3 gives bounds 2*10^14 to 3*10^14 - 1; main offset 13 gives
			// multiplier 12 and bounds 21*10^13 to 22*10^13 - 1.
			minIdInThisDC = multiplierToBase(multiplier, isCustomer);
			if (isCustomer) {
				maxIdInThisDC = minIdInThisDC + ID_BASE_FACTOR - 1;
			} else {
				maxIdInThisDC = minIdInThisDC + MAINDB_BASE_RANGE - 1;
			}
			break;
		case SMALLINT:
			// Uses the same bit layout as ShortIdHolder, giving a 256-id window.
			minIdInThisDC = ((dataCenterNum & 0x7L) << SHORT_ID_BIT_SHIFT)
					   | ((dataCenterNum & 0x78L) << SHORT_ID_BIT_SHIFT_MST);
			maxIdInThisDC = minIdInThisDC + MAX_SHORT_ID;
			break;
		default:
		}

		String sql = "SELECT max(id) FROM " + tableName + " WHERE id BETWEEN " + minIdInThisDC + " AND "
				+ maxIdInThisDC;
		if (log.isDebugEnabled()) {
			log.debug("Going to execute query " + sql);
		}
		try (ResultSet rs = stmt.executeQuery(sql)) {
			if (rs.next()) {
				res = rs.getLong(1);
			}
		} catch (SQLException e) {
			log.error("Cannot read max ID from table " + tableName + " query: " + sql + " msg: " + e.getMessage());
		}
		log.debug("getMaxIdFromTable( tableName=" + tableName + ") is " + res);
		return res;
	}	
	
    /**
     * Reverses decimal digits, and trailing zeros vanish: 120 gives 21 and 0 gives 0.
     */
    private static long reverse(long number) {
        long res = 0;
      
        for (long num = number; num != 0; num /= 10) {
            long digit = num % 10;
            res = res * 10 + digit;
        }
       
        return res;
    }
	
    /**
     * Inserts an underscore between a lowercase letter and the run of capitals after it, then
     * lowercases the result: OrderItem becomes order_item.
     */
    private static String camelToSnake(String str) {
        String regex = "([a-z])([A-Z]+)";
        String replacement = "$1_$2";
        return str.replaceAll(regex, replacement).toLowerCase();
    }
    
    /**
     * Tries the snake-case form, then that form plus 's', then a special case for Location.
     * Failing all of these, the entity name is returned unchanged.
     */
    private static String guessTableName(String entityName) {
    	String snakeName = camelToSnake(entityName);
    	String res = entityName;
    	if (EJBUtils.STATIC_TABLES.contains(snakeName)) {
    		res = snakeName;
    	} else {
    		String pluralName = snakeName + "s";
    		if (EJBUtils.STATIC_TABLES.contains(pluralName)) {
    			res = pluralName;
    		} else if ("Location".equals(entityName)) {
    			res = "location";
    		}
    	}
    	return res;
    }
}
