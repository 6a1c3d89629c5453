/*
 * Builds one shared Hibernate session factory over the entity classes found by scanning three
 * packages, and serves many partitions through it by routing connections, the current session,
 * cache regions and delete listeners to a per-partition Unit. The active partition is a
 * thread-local id. getCurrentUnit maps that id to a Unit that a UnitHolder builds lazily: the Unit
 * reads the partition's datasource from the application database and builds its own cache regions
 * and access strategies. The static initializer builds the factory while the sentinel partition id
 * is set, so wrapper calls made during the build use the application connection and no-cache
 * regions. It also precomputes per-table CREATE, index and foreign-key SQL, which generateSchema
 * later runs against a customer database for tables that are missing there. Callers must set the
 * partition id before opening sessions, fetching DAOs or touching cached entities; otherwise
 * getCurrentUnit throws HibernateException.
 */
package com.syratec.datamodel;

import com.syratec.datamodel.dao.impl.AbstractDaoImpl;
import com.syratec.datamodel.dao.interfaces.AbstractDao;
import com.syratec.datamodel.impl.CustomerInfoImpl;
import com.syratec.datamodel.impl.HibernateTransactionFactory;
import com.syratec.datamodel.impl.HibernateTransactionManagerLookup;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.naming.NamingException;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cache.CacheDataDescription;
import org.hibernate.cache.CacheException;
import org.hibernate.cache.CollectionRegion;
import org.hibernate.cache.EntityRegion;
import org.hibernate.cache.GeneralDataRegion;
import org.hibernate.cache.QueryResultsRegion;
import org.hibernate.cache.Region;
import org.hibernate.cache.RegionFactory;
import org.hibernate.cache.TimestampsRegion;
import org.hibernate.cache.TransactionalDataRegion;
import org.hibernate.cache.UpdateTimestampsCache;
import org.hibernate.cache.access.AccessType;
import org.hibernate.cache.access.CollectionRegionAccessStrategy;
import org.hibernate.cache.access.EntityRegionAccessStrategy;
import org.hibernate.cache.access.SoftLock;
import org.hibernate.cache.impl.CacheDataDescriptionImpl;
import org.hibernate.cache.impl.NoCachingRegionFactory;
import org.hibernate.cache.impl.bridge.RegionFactoryCacheProviderBridge;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Settings;
import org.hibernate.cfg.SettingsFactory;
import org.hibernate.connection.ConnectionProvider;
import org.hibernate.context.CurrentSessionContext;
import org.hibernate.context.JTASessionContext;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.Mapping;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.event.PostDeleteEvent;
import org.hibernate.event.PostDeleteEventListener;
import org.hibernate.event.PreDeleteEvent;
import org.hibernate.event.PreDeleteEventListener;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.Index;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Table;
import org.hibernate.mapping.UniqueKey;
import org.hibernate.util.PropertiesHelper;
import org.hibernate.util.ReflectHelper;
import org.jboss.logging.Logger;
import org.jboss.vfs.VFS;
import org.jboss.vfs.VirtualFile;

public class EntityUtils {
	private static final Logger log = Logger.getLogger(EntityUtils.class);

	/**
	 * DDL for one mapped table: createSql is the CREATE TABLE with inline unique clauses rewritten
	 * into named keys, and otherSqls holds separate unique-constraint, index and foreign-key
	 * statements that generateSchema runs only after every CREATE has run.
	 */
	private static class TableSchema {
		public String createSql = null;
		public Collection<String> otherSqls = new ArrayList<String>();
	}

	/**
	 * Holds one partition's Unit and builds it lazily under its own lock. Slow construction
	 * (database lookup, region building) therefore runs outside the global units lock, and
	 * concurrent callers for the same partition wait for a single build instead of each making
	 * one.
	 */
	private static class UnitHolder {
		private final Long partitionId;
		private final Lock lock = new ReentrantLock();
		private Unit unit = null;

		public UnitHolder(final Long partitionId) {
			this.partitionId = partitionId;
		}

		/**
		 * If the Unit constructor throws, unit stays null and the exception propagates, so the
		 * next call retries the whole build.
		 */
		public Unit getUnit() {
			lock.lock();
			try {
				if (unit == null) {
					log.info("Partition[" + partitionId + "]: creating unit...");
					unit = new Unit(partitionId);
					log.info("Partition[" + partitionId + "]: unit - " + unit);
				}
				return unit;
			} finally {
				lock.unlock();
			}
		}

		/**
		 * After close the holder is reusable: the next getUnit builds a fresh Unit, repeating the
		 * partition lookup.
		 */
		public void close() {
			lock.lock();
			try {
				if (unit != null) {
					unit.close();
					unit = null;
				}
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Per-partition state that the wrappers below look up on every call: database and customer
	 * info, a JTA session context, a real region factory, and the real regions and access
	 * strategies keyed by their prefixed region name. It also caches DAOs and acts as the
	 * CallbackSource handed to entity delete callbacks.
	 */
	static class Unit implements CallbackSource, PreDeleteEventListener, PostDeleteEventListener {
		public final DBInfo dbInfo;
		public final Long partitionId;
		public final CustomerInfo custInfo;
		public CurrentSessionContext currentSessionContext = null;
		public RegionFactory regionFactory;
		/**
		 * The collection and entity maps are filled only in the constructor and only when the
		 * second-level cache is on. queryResultsRegions is filled lazily by
		 * QueryResultsRegionWrapper while it synchronizes on that map.
		 */
		public final Map<String, CollectionRegion> collectionRegions = new HashMap<String, CollectionRegion>();
		public final Map<String, CollectionRegionAccessStrategy> collectionAccessStrategies = new HashMap<String, CollectionRegionAccessStrategy>();
		public final Map<String, EntityRegion> entityRegions = new HashMap<String, EntityRegion>();
		public final Map<String, EntityRegionAccessStrategy> entityAccessStrategies = new HashMap<String, EntityRegionAccessStrategy>();
		public final Map<String, QueryResultsRegion> queryResultsRegions = new HashMap<String, QueryResultsRegion>();
		/**
		 * Keyed by DAO interface simple name; getDaoForPartition reads and writes it while
		 * synchronized on the map.
		 */
		public final Map<String, AbstractDao<?, ?>> daoInstances = new HashMap<String, AbstractDao<?, ?>>();
		public TimestampsRegion timestampsRegion;

		/**
		 * Three cases: the sentinel id (used while the factory is being built), partition 0 (the
		 * main database), and any other id, which is looked up in the application database.
		 */
		public Unit(final Long partitionId) {
			this.partitionId = partitionId;
			// The sentinel is compared by reference, so only the exact instance stored in
			// partitionIdSpecialInitialization takes this branch. That unit has no database info,
			// no customer info and no session context, only a no-cache region factory.
			if (partitionId == partitionIdSpecialInitialization) {
				this.dbInfo = null;
				this.custInfo = null;
				this.regionFactory = new NoCachingRegionFactory(cfg.getProperties());
				return;
			} else if (partitionId == 0) {
				this.dbInfo = DBInfo.MAIN;
				this.custInfo = null;
				this.regionFactory = new NoCachingRegionFactory(cfg.getProperties());
				return;
			}
			// get partition info
			Connection conn = null;
			PreparedStatement stmt = null;
			// Suspends any caller JTA transaction so the lookup uses its own application
			// connection outside it. The finally block resumes it on success and on failure.
			final Transaction tx = TransactionUtils.suspend();
			try {
				final String partitionName;
				final Long domainId;
				final String domainName;
				final String dsName;
				final String dbName;
				try {
					conn = DBCon.getAppConnection(false);
					// The alternative datasource name is chosen only when one is set and its data
					// center matches the provider of the host named by the domain-host system
					// property; otherwise the default ds_name is used. LIMIT 1 keeps the first of
					// possibly several domain rows.
					stmt = conn
							.prepareStatement("SELECT p.name, d.id, d.name, case when p.alternative_ds_dc_fk is not null "
									+ "           and p.alternative_ds_dc_fk = pr.data_center_fk "
									+ "           and p.alternative_ds_name is not null "
									+ "      then p.alternative_ds_name "
									+ "      else p.ds_name "
									+ " end as ds_name, p.db_name "
									+ "FROM tenant as p "
									+ " INNER JOIN partition_domains AS pd ON pd.partition_fk = p.id "
									+ " INNER JOIN domain AS d ON d.id = pd.domain_fk "
									+ " INNER JOIN host AS h ON h.name=? "
									+ " INNER JOIN provider AS pr ON pr.id = h.provider_fk "
									+ "WHERE p.id=? "
									+ "LIMIT 1");
					// If the system property is unset, the host parameter is null, h.name = NULL
					// matches no row under SQL rules, and the lookup fails as "Unable to find
					// partition".
					stmt.setString(1, System.getProperty("five9.domainhost"));
					stmt.setLong(2, partitionId.longValue());
					final ResultSet rs = stmt.executeQuery();
					if (!rs.next()) {
						throw new Exception("Unable to find partition with ID " + partitionId);
					}
					partitionName = rs.getString(1);
					domainId = rs.getLong(2);
					domainName = rs.getString(3);
					dsName = rs.getString(4);
					dbName = rs.getString(5);
				} catch (final Exception e) {
					log.error("Partition[" + partitionId + "]: unable to get CustomerInfo by partition ID sql "
							+ partitionId, e);
					throw new HibernateException(e);
				} finally {
					SqlUtil.close(stmt);
					SqlUtil.close(conn);
				}
				this.custInfo = createCustomerInfo(partitionId, partitionName, domainId, domainName,
						new DBInfo(dsName, dbName));
			} catch (final Exception e) {
				log.error("Partition[" + partitionId + "]: unable to get CustomerInfo by partition ID " + partitionId, e);
				throw new HibernateException(e);
			} finally {
				if (tx != null) {
					TransactionUtils.resume(tx);
				}
			}
			// Only ordinary partitions reach this point. Next come dbInfo, a JTA session context
			// bound to the shared sessionFactory (assigned by the static initializer, since
			// build-time units take the sentinel branch), and the unit's own region factory.
			this.dbInfo = DBInfo.subst(this.custInfo.getDBInfo());

			// create current session context
			this.currentSessionContext = new JTASessionContext((SessionFactoryImplementor) sessionFactory);

			// create region factory
			this.regionFactory = (!settings.isSecondLevelCacheEnabled() && !settings.isQueryCacheEnabled()) ? new NoCachingRegionFactory(
					cfg.getProperties()) : createRegionFactory();
			// The factory is real only if settings enable a second-level or query cache;
			// createSessionFactory sets both off unless the loaded configuration turns them on. It
			// is started before any region is built from it.
			regionFactory.start(settings, cfg.getProperties());
			// Names get the same prefix Hibernate applies when it asks RegionFactoryWrapper for
			// regions, so the wrappers find these entries by name. Example: prefix "app" and
			// region "Order" give "app.Order"; a null prefix gives "Order".
			if (settings.isSecondLevelCacheEnabled()) {
				final String cacheRegionPrefix = settings.getCacheRegionPrefix() == null ? "" : settings
						.getCacheRegionPrefix() + ".";
				// A collection whose concurrency strategy parses to a null AccessType gets no
				// region and no strategy here.
				for (Iterator<?> it = cfg.getCollectionMappings(); it.hasNext();) {
					final org.hibernate.mapping.Collection model = (org.hibernate.mapping.Collection) it.next();
					final String cacheRegionName = cacheRegionPrefix + model.getCacheRegionName();
					final AccessType accessType = AccessType.parse(model.getCacheConcurrencyStrategy());
					CollectionRegionAccessStrategy accessStrategy = null;
					if (accessType != null) {
						if (log.isTraceEnabled()) {
							log.trace("Partition[" + partitionId + "]: building cache for collection data ["
									+ model.getRole() + "]");
						}
						CollectionRegion collectionRegion;
						collectionRegion = regionFactory.buildCollectionRegion(cacheRegionName, cfg.getProperties(),
								CacheDataDescriptionImpl.decode(model));
						accessStrategy = collectionRegion.buildAccessStrategy(accessType);
						collectionRegions.put(cacheRegionName, collectionRegion);
						collectionAccessStrategies.put(cacheRegionName, accessStrategy);
					}
				}

				for (Iterator<?> classIterator = cfg.getClassMappings(); classIterator.hasNext();) {
					final PersistentClass model = (PersistentClass) classIterator.next();
					final String cacheRegionName = cacheRegionPrefix + model.getRootClass().getCacheRegionName();
					// Classes in one hierarchy share their root class's region name. The lookup
					// before building means only the first class seen builds the region, and later
					// subclasses reuse it.
					EntityRegionAccessStrategy accessStrategy = entityAccessStrategies.get(cacheRegionName);
					if (accessStrategy == null) {
						final AccessType accessType = AccessType.parse(model.getCacheConcurrencyStrategy());
						if (accessType != null) {
							if (log.isTraceEnabled()) {
								log.trace("Partition[" + partitionId + "]: building cache for entity data ["
										+ model.getEntityName() + "]");
							}
							EntityRegion entityRegion;
							entityRegion = regionFactory.buildEntityRegion(cacheRegionName, cfg.getProperties(),
									CacheDataDescriptionImpl.decode(model));
							accessStrategy = entityRegion.buildAccessStrategy(accessType);
							entityRegions.put(cacheRegionName, entityRegion);
							entityAccessStrategies.put(cacheRegionName, accessStrategy);
						}
					}
				}
			}

			// The timestamps region comes from the unit's real factory;
			// RegionFactoryWrapper.buildTimestampsRegion returns this field, and it stays null
			// when the query cache is off.
			if (settings.isQueryCacheEnabled()) {
				final String prefix = settings.getCacheRegionPrefix();
				final String regionName = prefix == null ? UpdateTimestampsCache.REGION_NAME : prefix + '.'
						+ UpdateTimestampsCache.REGION_NAME;
				timestampsRegion = regionFactory.buildTimestampsRegion(regionName, cfg.getProperties());
			} else {
				timestampsRegion = null;
			}
		}

		/**
		 * Destroys every region this unit built, including query regions added lazily, then stops
		 * the real factory; the cleared maps leave the unit empty.
		 */
		public void close() {
			for (CollectionRegion region: collectionRegions.values()) {
				region.destroy();
			}
			collectionRegions.clear();
			collectionAccessStrategies.clear();

			for (EntityRegion region: entityRegions.values()) {
				region.destroy();
			}
			entityRegions.clear();
			entityAccessStrategies.clear();

			for (QueryResultsRegion region: queryResultsRegions.values()) {
				region.destroy();
			}
			queryResultsRegions.clear();

			if (timestampsRegion != null) {
				timestampsRegion.destroy();
				timestampsRegion = null;
			}

			regionFactory.stop();
		}

		/**
		 * Picks the real factory class in this order: the class saved under the custom
		 * region-factory key, then Hibernate's cache-provider bridge if a provider_class is set,
		 * then Hibernate's default. The class must have a public constructor taking Properties.
		 */
		private static RegionFactory createRegionFactory() {
			String className = PropertiesHelper.getString(FIVE9_CACHE_REGION_FACTORY, cfg.getProperties(), null);
			if (className == null) {
				String providerClassName = PropertiesHelper
						.getString("hibernate.cache.provider_class", cfg.getProperties(), null);
				if (providerClassName != null) {
					// we have a second level cache provider defined
					className = RegionFactoryCacheProviderBridge.class.getName();
				}
			}
			if (className == null) {
				className = SettingsFactory.DEF_CACHE_REG_FACTORY;
			}
			log.info("Cache region factory : " + className);

			try {
				return (RegionFactory) ReflectHelper.classForName(className)
						.getConstructor(Properties.class)
						.newInstance(cfg.getProperties());
			} catch (Exception e) {
				throw new HibernateException("could not instantiate RegionFactory [" + className + "]", e);
			}
		}

		@Override
		public CustomerInfo getCustomerInfo() {
			return custInfo;
		}

		@Override
		public DBInfo getDBInfo() {
			return dbInfo;
		}

		/**
		 * Returns false so the delete is never vetoed. An entity implementing PreRemoveCallback
		 * gets this unit, which gives it the partition's customer and database info.
		 */
		@Override
		public boolean onPreDelete(final PreDeleteEvent event) {
			final Object entity = event.getEntity();
			if (entity instanceof PreRemoveCallback) {
				((PreRemoveCallback) entity).onPreRemove(this);
			}
			return false;
		}

		@Override
		public void onPostDelete(final PostDeleteEvent event) {
			final Object entity = event.getEntity();
			if (entity instanceof PostRemoveCallback) {
				((PostRemoveCallback) entity).onPostRemove(this);
			}
		}
	}

	/**
	 * Registered once in the shared configuration; each event is passed to the Unit of the
	 * thread's partition at the time it fires.
	 */
	private static class PreDeleteEventListenerWrapper implements PreDeleteEventListener {
		@Override
		public boolean onPreDelete(final PreDeleteEvent event) {
			return getCurrentUnit().onPreDelete(event);
		}
	}

	/**
	 * Same dispatch as the pre-delete wrapper, for events after the delete.
	 */
	private static class PostDeleteEventListenerWrapper implements PostDeleteEventListener {
		@Override
		public void onPostDelete(final PostDeleteEvent event) {
			getCurrentUnit().onPostDelete(event);
		}
	}

	/**
	 * Hibernate creates this provider from its class name, and it keeps no state of its own, so
	 * configure and close do nothing. Which database a connection points to is decided by the
	 * thread's partition at each getConnection.
	 */
	public static class ConnectionProviderWrapper implements ConnectionProvider {
		@Override
		public void close() throws HibernateException {
		}

		/**
		 * A null connection is logged and ignored rather than thrown.
		 */
		@Override
		public void closeConnection(final Connection conn) throws SQLException {
			if (conn != null) {
				conn.close();
			} else {
				log.error("ConnectionProviderWrapper.closeConnection - conn argument is null - nothing to close");
			}
		}

		@Override
		public void configure(final Properties props) throws HibernateException {
		}

		@Override
		public Connection getConnection() throws SQLException {
			try {
				// During the factory build the sentinel unit has no dbInfo, so the application
				// connection is returned directly.
				if (partitionIdSpecialInitialization == partitionIdLocal.get()) {
					return DBCon.getAppConnection(false);
				} else {
					// The first connection for a partition also triggers that partition's lazy
					// Unit build; an unset partition id makes getCurrentUnit throw.
					return DBCon.getCustomerConnection(getCurrentUnit().dbInfo);
				}
			} catch (final NamingException e) {
				throw new HibernateException(e);
			}
		}

		/**
		 * Allows Hibernate to release connections aggressively, so later work asks getConnection
		 * again and is routed by the partition current at that moment.
		 */
		@Override
		public boolean supportsAggressiveRelease() {
			return true;
		}
	}

	/**
	 * Hibernate builds the configured session context reflectively through this constructor; the
	 * factory argument is not needed because every call is delegated per partition.
	 */
	public static class JTASessionContextWrapper implements CurrentSessionContext {
		public JTASessionContextWrapper(final SessionFactoryImplementor factory) {
		}

		/**
		 * Delegates to the current partition's JTASessionContext, so the session returned is bound
		 * to the running JTA transaction and to the partition set on the thread.
		 */
		@Override
		public org.hibernate.classic.Session currentSession() throws HibernateException {
			return getCurrentUnit().currentSessionContext.currentSession();
		}
	}

	/**
	 * Hibernate holds one instance of this per collection region name. Every operation looks up
	 * the current unit's real strategy under that name, so one cached collection role is served by
	 * a different cache for each partition.
	 */
	private static class CollectionRegionAccessStrategyWrapper implements CollectionRegionAccessStrategy {
		private final String regionName;
		private final CollectionRegion region;

		public CollectionRegionAccessStrategyWrapper(final String regionName, final CollectionRegion region) {
			this.regionName = regionName;
			this.region = region;
		}

		/**
		 * Returns null when the current unit built no strategy under this name, for example when
		 * its caching was off.
		 */
		private CollectionRegionAccessStrategy getDelegate() {
			return getCurrentUnit().collectionAccessStrategies.get(regionName);
		}

		@Override
		public void evict(final Object key) throws CacheException {
			getDelegate().evict(key);
		}

		@Override
		public void evictAll() throws CacheException {
			getDelegate().evictAll();
		}

		@Override
		public Object get(final Object key, final long txTimestamp) throws CacheException {
			return getDelegate().get(key, txTimestamp);
		}

		/**
		 * Returns the wrapper region that created this strategy, not the unit's real region.
		 */
		@Override
		public CollectionRegion getRegion() {
			return this.region;
		}

		@Override
		public SoftLock lockItem(final Object key, final Object version) throws CacheException {
			return getDelegate().lockItem(key, version);
		}

		@Override
		public SoftLock lockRegion() throws CacheException {
			return getDelegate().lockRegion();
		}

		@Override
		public boolean putFromLoad(final Object key, final Object value, final long txTimestamp, final Object version)
				throws CacheException {
			return getDelegate().putFromLoad(key, value, txTimestamp, version);
		}

		@Override
		public boolean putFromLoad(final Object key, final Object value, final long txTimestamp, final Object version,
				final boolean minimalPutOverride) throws CacheException {
			return getDelegate().putFromLoad(key, value, txTimestamp, version, minimalPutOverride);
		}

		@Override
		public void remove(final Object key) throws CacheException {
			getDelegate().remove(key);
		}

		@Override
		public void removeAll() throws CacheException {
			getDelegate().removeAll();
		}

		@Override
		public void unlockItem(final Object key, final SoftLock lock) throws CacheException {
			getDelegate().unlockItem(key, lock);
		}

		@Override
		public void unlockRegion(final SoftLock lock) throws CacheException {
			getDelegate().unlockRegion(lock);
		}
	}

	/**
	 * Entity counterpart of the collection wrapper: one instance per entity region name, with each
	 * call forwarded to the current unit's real strategy of that name.
	 */
	private static class EntityRegionAccessStrategyWrapper implements EntityRegionAccessStrategy {
		private final String regionName;
		private final EntityRegion region;

		public EntityRegionAccessStrategyWrapper(final String regionName, final EntityRegion region) {
			this.regionName = regionName;
			this.region = region;
		}

		private EntityRegionAccessStrategy getDelegate() {
			return getCurrentUnit().entityAccessStrategies.get(regionName);
		}

		@Override
		public boolean afterInsert(final Object key, final Object value, final Object version) throws CacheException {
			return getDelegate().afterInsert(key, value, version);
		}

		@Override
		public boolean afterUpdate(final Object key, final Object value, final Object currentVersion,
				final Object previousVersion, final SoftLock lock) throws CacheException {
			return getDelegate().afterUpdate(key, value, currentVersion, previousVersion, lock);
		}

		@Override
		public void evict(final Object key) throws CacheException {
			getDelegate().evict(key);
		}

		@Override
		public void evictAll() throws CacheException {
			getDelegate().evictAll();
		}

		@Override
		public Object get(final Object key, final long txTimestamp) throws CacheException {
			return getDelegate().get(key, txTimestamp);
		}

		/**
		 * Like the collection wrapper, this returns the shared wrapper region rather than a
		 * per-partition one.
		 */
		@Override
		public EntityRegion getRegion() {
			return this.region;
		}

		@Override
		public boolean insert(final Object key, final Object value, final Object version) throws CacheException {
			return getDelegate().insert(key, value, version);
		}

		@Override
		public SoftLock lockItem(final Object key, final Object version) throws CacheException {
			return getDelegate().lockItem(key, version);
		}

		@Override
		public SoftLock lockRegion() throws CacheException {
			return getDelegate().lockRegion();
		}

		@Override
		public boolean putFromLoad(final Object key, final Object value, final long txTimestamp, final Object version)
				throws CacheException {
			return getDelegate().putFromLoad(key, value, txTimestamp, version);
		}

		@Override
		public boolean putFromLoad(final Object key, final Object value, final long txTimestamp, final Object version,
				final boolean minimalPutOverride) throws CacheException {
			return getDelegate().putFromLoad(key, value, txTimestamp, version, minimalPutOverride);
		}

		@Override
		public void remove(final Object key) throws CacheException {
			getDelegate().remove(key);
		}

		@Override
		public void removeAll() throws CacheException {
			getDelegate().removeAll();
		}

		@Override
		public void unlockItem(final Object key, final SoftLock lock) throws CacheException {
			getDelegate().unlockItem(key, lock);
		}

		@Override
		public void unlockRegion(final SoftLock lock) throws CacheException {
			getDelegate().unlockRegion(lock);
		}

		@Override
		public boolean update(final Object key, final Object value, final Object currentVersion,
				final Object previousVersion) throws CacheException {
			return getDelegate().update(key, value, currentVersion, previousVersion);
		}
	}

	/**
	 * Base wrapper: each Region call goes to getDelegate(), which subclasses resolve on every call
	 * from the thread's current unit, so a region object Hibernate keeps stays valid for all
	 * partitions.
	 */
	private static abstract class RegionWrapper<T extends Region> implements Region {
		protected abstract T getDelegate();

		@Override
		public void destroy() throws CacheException {
			getDelegate().destroy();
		}

		@Override
		public boolean contains(final Object o) {
			return getDelegate().contains(o);
		}

		@Override
		public long getElementCountInMemory() {
			return getDelegate().getElementCountInMemory();
		}

		@Override
		public long getElementCountOnDisk() {
			return getDelegate().getElementCountOnDisk();
		}

		@Override
		public String getName() {
			return getDelegate().getName();
		}

		@Override
		public long getSizeInMemory() {
			return getDelegate().getSizeInMemory();
		}

		@Override
		public int getTimeout() {
			return getDelegate().getTimeout();
		}

		@Override
		public long nextTimestamp() {
			return getDelegate().nextTimestamp();
		}

		@Override
		public Map<?, ?> toMap() {
			return getDelegate().toMap();
		}
	}

	/**
	 * Adds the TransactionalDataRegion methods on top of the same per-call delegation.
	 */
	private static abstract class TransactionalDataRegionWrapper<T extends TransactionalDataRegion> extends
			RegionWrapper<T> implements TransactionalDataRegion {
		@Override
		public CacheDataDescription getCacheDataDescription() {
			return getDelegate().getCacheDataDescription();
		}

		@Override
		public boolean isTransactionAware() {
			return getDelegate().isTransactionAware();
		}
	}

	/**
	 * Adds the general get, put and evict calls used by the query-results region.
	 */
	private static abstract class GeneralDataRegionWrapper<T extends GeneralDataRegion> extends RegionWrapper<T>
			implements GeneralDataRegion {
		@Override
		public void evict(final Object key) throws CacheException {
			getDelegate().evict(key);
		}

		@Override
		public void evictAll() throws CacheException {
			getDelegate().evictAll();
		}

		@Override
		public Object get(final Object key) throws CacheException {
			return getDelegate().get(key);
		}

		@Override
		public void put(final Object key, final Object value) throws CacheException {
			getDelegate().put(key, value);
		}
	}

	/**
	 * buildAccessStrategy ignores accessType: each unit's real strategy was already built with the
	 * type parsed from the mapping in the Unit constructor.
	 */
	private static class CollectionRegionWrapper extends TransactionalDataRegionWrapper<CollectionRegion> implements
			CollectionRegion {
		private final String regionName;

		public CollectionRegionWrapper(final String regionName) {
			this.regionName = regionName;
		}

		@Override
		public CollectionRegionAccessStrategy buildAccessStrategy(final AccessType accessType) throws CacheException {
			return new CollectionRegionAccessStrategyWrapper(regionName, this);
		}

		/**
		 * Looks up the real region by name in the current unit; the result is null for a unit that
		 * built none.
		 */
		@Override
		protected CollectionRegion getDelegate() {
			return getCurrentUnit().collectionRegions.get(regionName);
		}
	}

	/**
	 * Entity counterpart of CollectionRegionWrapper, with the same name-based lookup per call.
	 */
	private static class EntityRegionWrapper extends TransactionalDataRegionWrapper<EntityRegion> implements
			EntityRegion {
		private final String regionName;

		public EntityRegionWrapper(final String regionName) {
			this.regionName = regionName;
		}

		@Override
		public EntityRegionAccessStrategy buildAccessStrategy(final AccessType accessType) throws CacheException {
			return new EntityRegionAccessStrategyWrapper(regionName, this);
		}

		@Override
		protected EntityRegion getDelegate() {
			return getCurrentUnit().entityRegions.get(regionName);
		}
	}

	/**
	 * Unlike collection and entity regions, query regions are built on first use in each unit and
	 * are not prepared in the Unit constructor.
	 */
	private static class QueryResultsRegionWrapper extends GeneralDataRegionWrapper<QueryResultsRegion> implements
			QueryResultsRegion {
		private final String regionName;

		public QueryResultsRegionWrapper(final String regionName) {
			this.regionName = regionName;
		}

		@Override
		protected QueryResultsRegion getDelegate() {
			final Unit u = getCurrentUnit();
			final Map<String, QueryResultsRegion> map = u.queryResultsRegions;
			// The map lock ensures that two threads of the same partition asking for a new region
			// name build and share a single region.
			synchronized (map) {
				QueryResultsRegion region = map.get(regionName);
				if (region == null) {
					region = u.regionFactory.buildQueryResultsRegion(regionName, cfg.getProperties());
					map.put(regionName, region);
				}
				return region;
			}
		}
	}

	/**
	 * Configured as Hibernate's only region factory. Its build methods return name-keyed wrappers
	 * without touching a unit, so regions created while the factory is built under the sentinel
	 * serve every partition later. Lifecycle and timestamp calls go to the current unit's real
	 * factory.
	 */
	public static class RegionFactoryWrapper implements RegionFactory {
		public RegionFactoryWrapper(final Properties properties) {
		}

		@Override
		public CollectionRegion buildCollectionRegion(final String regionName, final Properties properties,
				final CacheDataDescription metadata) throws CacheException {
			return new CollectionRegionWrapper(regionName);
		}

		@Override
		public EntityRegion buildEntityRegion(final String regionName, final Properties properties,
				final CacheDataDescription metadata) throws CacheException {
			return new EntityRegionWrapper(regionName);
		}

		@Override
		public QueryResultsRegion buildQueryResultsRegion(final String regionName, final Properties properties)
				throws CacheException {
			return new QueryResultsRegionWrapper(regionName);
		}

		/**
		 * Returns whatever the current unit holds, which is null when that unit's query cache is
		 * off.
		 */
		@Override
		public TimestampsRegion buildTimestampsRegion(final String regionName, final Properties properties)
				throws CacheException {
			return getCurrentUnit().timestampsRegion;
		}

		@Override
		public boolean isMinimalPutsEnabledByDefault() {
			return getCurrentUnit().regionFactory.isMinimalPutsEnabledByDefault();
		}

		@Override
		public long nextTimestamp() {
			return getCurrentUnit().regionFactory.nextTimestamp();
		}

		/**
		 * Under the sentinel each getCurrentUnit call makes a new Unit, so start and stop then act
		 * on a fresh no-cache factory. Real units start their own factories in the Unit
		 * constructor.
		 */
		@Override
		public void start(final Settings settings, final Properties properties) throws CacheException {
			getCurrentUnit().regionFactory.start(settings, properties);
		}

		@Override
		public void stop() {
			getCurrentUnit().regionFactory.stop();
		}

		@Override
		public AccessType getDefaultAccessType() {
			return getCurrentUnit().regionFactory.getDefaultAccessType();
		}
	}

	/**
	 * Registered on the JTA transaction by getCurrentSession. beforeCompletion switches the thread
	 * to the session's partition so that flushing at commit resolves connections and regions for
	 * that partition. afterCompletion then restores the previous id.
	 */
	private static class PartitionIdLocalSynchronization implements Synchronization {
		private final Long partitionId;
		private Long oldPartitionId;
		private boolean changed = false;

		public PartitionIdLocalSynchronization(final Long partitionId) {
			this.partitionId = partitionId;
		}

		/**
		 * Saves the thread's current id for restoring; the value may be null.
		 */
		@Override
		public void beforeCompletion() {
			this.oldPartitionId = partitionIdLocal.get();
			partitionIdLocal.set(this.partitionId);
			changed = true;
		}

		@Override
		public void afterCompletion(final int status) {
			// afterCompletion can run without beforeCompletion, for example on rollback; the flag
			// makes sure the id is restored only when it was actually changed.
			if (changed) {
				partitionIdLocal.set(this.oldPartitionId);
				changed = false;
			}
		}
	}

	/**
	 * Configuration key that keeps the real region-factory class, since the standard key is
	 * overwritten with RegionFactoryWrapper.
	 */
	public static final String FIVE9_CACHE_REGION_FACTORY = "five9.hibernate.cache.region.factory_class";

	/**
	 * sessionFactory, cfg and settings are assigned once by the static initializer and are read by
	 * every Unit built afterwards.
	 */
	private static SessionFactory sessionFactory;
	private static AnnotationConfiguration cfg;
	private static Settings settings;
	/**
	 * Guarded by unitsHoldersLock. Entries are added by getCurrentUnit and createUnit and removed
	 * by destroyUnit.
	 */
	private static final Map<Long, UnitHolder> unitsHolders = new HashMap<Long, UnitHolder>();
	private static final Lock unitsHoldersLock = new ReentrantLock();
	/**
	 * The routing key every wrapper reads. null means unset and makes getCurrentUnit throw.
	 */
	private static final ThreadLocal<Long> partitionIdLocal = new ThreadLocal<Long>();
	/**
	 * A negative value taken from the clock at class load; the code compares it by reference, so
	 * only this instance acts as the sentinel.
	 */
	private static final Long partitionIdSpecialInitialization = new Long(-System.currentTimeMillis());
	/**
	 * Filled once by createSessionFactory and keyed by table name; it is read by generateSchema
	 * and getListOfTables.
	 */
	private static final Map<String, TableSchema> table2create = new HashMap<String, TableSchema>();
	/**
	 * Matches a non-word character followed by "unique (cols)" in generated CREATE text, with
	 * group 1 holding the column list; the leading character is part of the match and is replaced
	 * with it.
	 */
	private static final Pattern uniqueKeyPattern = Pattern.compile("\\Wunique \\(\\s*([^\\)]*)\\s*\\)");

	static {
		// Runs on first use of the class. A class that fails to load is logged and left out of the
		// mapping, and an exception thrown while building the factory makes class initialization
		// fail.
		final List<String> classNames = new LinkedList<String>();
		classNames.addAll(getClassNames("com.syratec.datamodel.entities"));
		classNames.addAll(getClassNames("com.syratec.datamodel.entities.customer"));
		classNames.addAll(getClassNames("com.syratec.datamodel.entities.customer.ownership"));
		final List<Class<?>> customerClasses = new ArrayList<Class<?>>(classNames.size());
		for (String className: classNames) {
			try {
				customerClasses.add(ReflectHelper.classForName(className));
			} catch (final ClassNotFoundException e) {
				log.error("Unable to find class " + className, e);
			}
		}
		createSessionFactory(customerClasses);
	}

	/**
	 * Maps the thread's partition id to its Unit. A null id throws, and the sentinel gets a new
	 * uncached Unit on each call. Any other id finds or adds its holder under the global lock,
	 * then builds or returns the unit under that holder's own lock.
	 */
	static Unit getCurrentUnit() {
		final Long partitionId = partitionIdLocal.get();
		if (partitionId == null) {
			throw new HibernateException("thread local Partition ID MUST be set!");
		} else if (partitionId == partitionIdSpecialInitialization) {
			return new Unit(partitionIdSpecialInitialization);
		} else {
			UnitHolder uh;
			unitsHoldersLock.lock();
			try {
				uh = unitsHolders.get(partitionId);
				if (uh == null) {
					uh = new UnitHolder(partitionId);
					unitsHolders.put(partitionId, uh);
				}
			} finally {
				unitsHoldersLock.unlock();
			}
			return uh.getUnit();
		}
	}

	public static CustomerInfo getCurrentCustomerInfo() {
		return getCurrentUnit().getCustomerInfo();
	}

	/**
	 * Sets the defaults, loads hibernate.cfg.xml, redirects the session context, region factory
	 * and connection provider to the wrappers, builds the factory under the sentinel id, and
	 * precomputes table DDL. The DDL step must come after cfg holds all mappings.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void createSessionFactory(final Collection<Class<?>> classes) {
		// Create a new Configuration
		cfg = new AnnotationConfiguration();

		// Configure the AnnotationConfiguration instance with various settings
		// turn off bean validation autoregistering
		cfg.setProperty("hibernate.validator.autoregister_listeners", "false");

		cfg.setProperty("hibernate.dialect", Five9MySQL5InnoDBDialect.class.getName());
		cfg.setProperty("hibernate.show_sql", "false");
		cfg.setProperty("hibernate.format_sql", "false");
		cfg.setProperty("hibernate.transaction.manager_lookup_class", HibernateTransactionManagerLookup.class.getName());
		cfg.setProperty("hibernate.transaction.factory_class", HibernateTransactionFactory.class.getName());

		cfg.setProperty("hibernate.cache.use_second_level_cache", "false");
		cfg.setProperty("hibernate.cache.use_query_cache", "false");

		cfg.setProperty("hibernate.bytecode.use_reflection_optimizer", "true");
		cfg.setProperty("hibernate.bytecode.provider", "javassist");

		// set hibernate batch fetch size
		cfg.setProperty("hibernate.default_batch_fetch_size", "500");

		// load configuration from <session-factory ...> element in hibernate.cfg.xml
		try {
			// Any failure to load the file is only logged at debug level. The properties set below
			// come after it, so the file cannot override them: hbm2ddl stays off, and schema work
			// is left to generateSchema.
			cfg.configure("/hibernate.cfg.xml");
		} catch (final Throwable e) {
			log.debug("The hibernate.cfg.xml not found: " + e.getMessage());
		}

		// disable hbm2ddl tool schema execution
		cfg.setProperty("hibernate.hbm2ddl.auto", "none");

		// The file's factory class is saved before the standard key is overwritten. Example: if
		// the file names class X, X goes to the custom key, the standard key becomes
		// RegionFactoryWrapper, and createRegionFactory later instantiates X.
		final String cacheRegionFactory = cfg.getProperty("hibernate.cache.region.factory_class");
		if (cacheRegionFactory != null) {
			cfg.setProperty(FIVE9_CACHE_REGION_FACTORY, cacheRegionFactory);
		}

		// route session context, cache regions and connections through the per-partition wrappers
		cfg.setProperty("hibernate.current_session_context_class", JTASessionContextWrapper.class.getName());
		cfg.setProperty("hibernate.cache.region.factory_class", RegionFactoryWrapper.class.getName());
		cfg.setProperty("hibernate.connection.provider_class", ConnectionProviderWrapper.class.getName());

		for (Class<?> clazz: classes) {
			cfg.addAnnotatedClass(clazz);
		}

		// Pre/Post event listeners
		cfg.getEventListeners().setPreDeleteEventListeners(new PreDeleteEventListener[] { new PreDeleteEventListenerWrapper() });
		// Each delete listener array now holds only the wrapper, replacing whatever listeners were
		// registered before for those events.
		cfg.getEventListeners().setPostDeleteEventListeners(new PostDeleteEventListener[] { new PostDeleteEventListenerWrapper() });

		// Logs every effective property once at startup.
		final Properties props = cfg.getProperties();
		final StringBuilder sb = new StringBuilder(512);
		for (final Map.Entry<Object, Object> e : props.entrySet()) {
			sb.append("    ").append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
		}
		log.info("Hibernate configuration properties:\n" + sb);

		log.info("Building session factory...");
		// With the sentinel set, connections and region-factory calls made during the build go to
		// the application database and a no-cache factory. The id is cleared right afterwards so
		// this thread is not left on the sentinel.
		partitionIdLocal.set(partitionIdSpecialInitialization);
		sessionFactory = cfg.buildSessionFactory();
		partitionIdLocal.set(null);
		log.info("Session factory - " + sessionFactory);
		// Cached for Unit constructors, which read the cache flags and region prefix from it.
		settings = ((SessionFactoryImplementor) sessionFactory).getSettings();

		// init list of all tables to generate CREATE statements
		final Dialect dialect = Dialect.getDialect(props);
		final Mapping mapping = cfg.buildMapping();

		// collect CREATE statements per table
		for (Iterator<?> iter = cfg.getTableMappings(); iter.hasNext();) {
			// Tables with the same name share one entry: the last CREATE wins and later extra
			// statements are appended.
			final Table table = (Table) iter.next();
			// Non-physical tables have no CREATE to generate and are skipped.
			if (!table.isPhysicalTable()) {
				continue;
			}

			TableSchema ts = table2create.get(table.getName());
			if (ts == null) {
				ts = new TableSchema();
				table2create.put(table.getName(), ts);
			}

			final StringBuffer createSql = new StringBuffer(512);
			// Rewrites each inline unique clause into a named key. Example: " unique (a, b)"
			// captures "a, b", which splits into a and b, and becomes "UNIQUE KEY `uk_a_b` (a,
			// b)".
			final Matcher m = uniqueKeyPattern.matcher(table.sqlCreateString(dialect, mapping, null, null));
			while (m.find()) {
				final StringBuilder uk = new StringBuilder(128);
				uk.append("UNIQUE KEY `uk");
				final String cols = m.group(1);
				for (final String col: cols.split("\\s*,\\s*")) {
					uk.append('_').append(col);
				}
				uk.append("` (").append(cols).append(')');
				m.appendReplacement(createSql, uk.toString());
			}
			m.appendTail(createSql);
			ts.createSql = createSql.toString();

			// When the dialect cannot declare unique constraints inside CREATE TABLE, each is kept
			// as its own statement; a null statement is skipped.
			if (!dialect.supportsUniqueConstraintInCreateAlterTable()) {
				for (Iterator<?> subIter = table.getUniqueKeyIterator(); subIter.hasNext();) {
					final UniqueKey uk = (UniqueKey) subIter.next();
					final String constraintString = uk.sqlCreateString(dialect, mapping, null, null);
					if (constraintString != null) {
						ts.otherSqls.add(constraintString);
					}
				}
			}

			// Index statements are always kept as separate statements to run after the CREATE.
			for (Iterator<?> subIter = table.getIndexIterator(); subIter.hasNext();) {
				final Index index = (Index) subIter.next();
				ts.otherSqls.add(index.sqlCreateString(dialect, mapping, null, null));
			}

			// Foreign keys are added only when the dialect supports ALTER TABLE and only for
			// physical constraints.
			if (dialect.hasAlterTable()) {
				for (Iterator<?> fkIter = table.getForeignKeyIterator(); fkIter.hasNext();) {
					final ForeignKey fk = (ForeignKey) fkIter.next();
					if (fk.isPhysicalConstraint()) {
						ts.otherSqls.add(fk.sqlCreateString(dialect, mapping, null, null));
					}
				}
			}
		}
	}

	/**
	 * Returns the thread's partition id, or null when none is set.
	 */
	public static Long getPartitionIdLocal() {
		return partitionIdLocal.get();
	}

	/**
	 * Returns the previous id so a caller can restore it after scoped work, for example in a
	 * finally block.
	 */
	@SuppressWarnings("boxing")
	public static Long setPartitionIdLocal(Long partitionId) {
		final Long oldPartitionId = partitionIdLocal.get();
		partitionIdLocal.set(partitionId);
		return oldPartitionId;
	}

	/**
	 * One DAO per interface per partition, created on first request with the thread's partition id
	 * and reused after that.
	 */
	public static <DAO_IFC extends AbstractDao<POJO, ID>, DAO_IMPL extends AbstractDaoImpl<POJO, ID>, POJO, ID extends Serializable> AbstractDao<POJO, ID> getDaoForPartition(
			final Class<DAO_IFC> daoInterface, final Class<DAO_IMPL> daoImplementation) {
		// Keyed by the interface's simple name, so two interfaces with the same simple name in
		// different packages share one entry.
		final Map<String, AbstractDao<?, ?>> daoInstanceHolder = getCurrentUnit().daoInstances;
		synchronized (daoInstanceHolder) {
			@SuppressWarnings("unchecked")
			AbstractDao<POJO, ID> result = (AbstractDao<POJO, ID>) daoInstanceHolder.get(daoInterface.getSimpleName());
			if (result == null) {
				result = AbstractDaoImpl.create(daoInterface, daoImplementation, partitionIdLocal.get());
				daoInstanceHolder.put(daoInterface.getSimpleName(), result);
			}
			return result;
		}
	}

	/**
	 * The session itself is resolved from the thread's partition through JTASessionContextWrapper,
	 * so the thread id should already equal partitionId. The argument is used only for the
	 * commit-time synchronization and for logging.
	 */
	public static Session getCurrentSession(final Long partitionId) {
		try {
			final TransactionManager tm = TransactionUtils.getTransactionManager();
			final Transaction tx = tm.getTransaction();
			if (tx != null) {
				try {
					// Each call registers another synchronization; without an active transaction
					// nothing is registered. A rollback-only transaction refuses registration, and
					// that case is ignored.
					tx.registerSynchronization(new PartitionIdLocalSynchronization(partitionId));
				} catch (final RollbackException e) {
					// thrown if JTA transaction has been set for rollback only
				}
			}
		} catch (final Exception e) {
			log.error("Partition[" + partitionId + "]: unable to register tx syncronization", e);
			throw (e instanceof RuntimeException ? (RuntimeException) e : new HibernateException(e));
		}
		return sessionFactory.getCurrentSession();
	}

	/**
	 * Builds a partition's unit eagerly. With replace set, an existing unit is closed so the
	 * getUnit below rebuilds it, repeating the partition lookup; the build itself runs outside the
	 * global lock.
	 */
	public static void createUnit(final Long partitionId, final boolean replace) {
		UnitHolder uh;
		unitsHoldersLock.lock();
		try {
			uh = unitsHolders.get(partitionId);
			if (uh == null) {
				uh = new UnitHolder(partitionId);
				unitsHolders.put(partitionId, uh);
			} else if (replace) {
				uh.close();
			}
		} finally {
			unitsHoldersLock.unlock();
		}
		uh.getUnit();
	}

	/**
	 * Removes the holder under the global lock, then closes it outside it and reports whether the
	 * partition existed. A later getCurrentUnit for the same id starts a new holder.
	 */
	public static boolean destroyUnit(final Long partitionId) {
		UnitHolder uh;
		unitsHoldersLock.lock();
		try {
			uh = unitsHolders.remove(partitionId);
		} finally {
			unitsHoldersLock.unlock();
		}
		if (uh != null) {
			uh.close();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * getUnit builds any unit not yet built, so listing can run partition lookups and can throw.
	 * It does so while holding the global lock, which blocks other partitions' unit lookups
	 * meanwhile.
	 */
	public static String showPersistenceUnits() {
		final StringBuilder out = new StringBuilder(512);
		unitsHoldersLock.lock();
		try {
			out.append("Persistence Units [").append(unitsHolders.size()).append("] {\n");
			for (final UnitHolder uh: unitsHolders.values()) {
				final Unit u = uh.getUnit();
				out.append("    Partition[").append(u.partitionId).append("]: ").append(u.dbInfo).append("\n");
			}
			out.append("}\n");
		} finally {
			unitsHoldersLock.unlock();
		}
		return out.toString();
	}

	/**
	 * Creates only the entity tables the customer database lacks; an existing base table is left
	 * untouched. A view with an entity table's name is dropped and replaced by the table. Extra
	 * statements run only for tables absent from the first listing, and every CREATE runs before
	 * any of them so foreign keys find their targets. Any failure is wrapped in
	 * HibernateException, and statements already run are not undone here.
	 */
	public static void generateSchema(final DBInfo dbInfo) {
		Connection conn = null;
		final Map<String, Boolean> tables = new HashMap<String, Boolean>();
		try {
			conn = DBCon.getCustomerConnection(dbInfo);

			Statement stmt = null;
			try {
				// search tables
				stmt = conn.createStatement();
				final ResultSet rs = stmt.executeQuery("SHOW FULL TABLES");
				while (rs.next()) {
					// The second column of SHOW FULL TABLES is the table type; the map stores true
					// for views and false for base tables.
					tables.put(rs.getString(1), rs.getString(2).equals("VIEW"));
				}
			} finally {
				SqlUtil.close(stmt);
				stmt = null;
			}

			try {
				stmt = conn.createStatement();

				// create tables
				for (Map.Entry<String, TableSchema> e: table2create.entrySet()) {
					final String tableName = e.getKey();
					Boolean isView = tables.get(tableName);
					// A dropped view is removed from the map so the table is created and its extra
					// statements run as for a missing table.
					if ((isView != null) && isView.booleanValue()) {
						log.info("Dropping old view `" + tableName + "`...");
						stmt.executeUpdate("DROP VIEW `" + tableName + '`');
						tables.remove(tableName);
						isView = null;
					}

					if (isView == null) {
						final TableSchema ts = e.getValue();
						if (ts.createSql != null) {
							log.info("Creating table `" + tableName + "`:\n" + ts.createSql);
							stmt.executeUpdate(ts.createSql);
						}
					}
				}

				// apply other sqls
				for (Map.Entry<String, TableSchema> e: table2create.entrySet()) {
					final String tableName = e.getKey();
					// After the create loop, tables contains only objects that existed before and
					// were not dropped, so this picks out the tables just created.
					if (!tables.containsKey(tableName)) {
						final TableSchema ts = e.getValue();
						for (String sql: ts.otherSqls) {
							log.info("Executing statement for table `" + tableName + "`:\n" + sql);
							stmt.executeUpdate(sql);
						}
					}
				}
			} finally {
				SqlUtil.close(stmt);
			}
		} catch (final Exception e) {
			// Connection, SQL and naming failures alike reach callers as HibernateException.
			throw new HibernateException(e);
		} finally {
			SqlUtil.close(conn);
		}
	}

	/**
	 * Returns the static map's live key set, not a copy.
	 */
	public static Set<String> getListOfTables() {
		return table2create.keySet();
	}

	/**
	 * Wraps the lookup results into a CustomerInfoImpl.
	 */
	private static CustomerInfo createCustomerInfo(final Long partitionId, final String partitionName,
			final Long domainId, final String domainName, final DBInfo dbInfo) {
		return new CustomerInfoImpl(partitionId, partitionName, domainId, domainName, dbInfo);
	}

	/**
	 * Collects class names from a directory, or from a single file.
	 *
	 * @param pkgName
	 *            The package name to prefix the class names with.
	 * @param res
	 *            The directory (or file) to scan
	 * @param list
	 *            receives the found class names
	 */
	private static void getClassNamesFromFile(final String pkgName, final File res, final List<String> list) {
		String[] files = null;
		// Only direct entries are listed, with no recursion into subdirectories. For a plain file
		// its whole path string is taken as the name.
		if (res.isDirectory()) {
			files = res.list();
		} else {
			files = new String[] { res.getPath() };
		}

		if (files != null) {
			for (final String file: files) {
				if (file.endsWith(".class")) {
					// Strips the six characters of ".class". Example: "Order.class" gives
					// "pkg.Order", and a nested "Order$Line.class" gives "pkg.Order$Line".
					list.add(pkgName + '.' + file.substring(0, file.length() - 6));
				}
			} // end of for
		} // end of if
	}

	/**
	 * Takes only direct children of the package prefix. Example: with prefix "a/b/", "a/b/C.class"
	 * gives "C", while "a/b/d/E.class" still contains '/' and is skipped. try-with-resources
	 * closes the archive.
	 */
	private static void getClassNamesFromArchive(final String pkgName, final String prefix, final String filename,
			final List<String> list) throws IOException {
		log.info("Scanning archive " + filename + "...");
		try (final ZipFile zip = new ZipFile(filename)) {
			for (final Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				final ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory()) {
					final String name = entry.getName();
					if (name.startsWith(prefix) && name.endsWith(".class")) {
						final String fullName = name.substring(0, name.length() - 6);
						final String className = fullName.substring(prefix.length());
						if (className.indexOf('/') == -1) {
							list.add(pkgName + '.' + className);
						}
					}
				}
			}
		}
	}

	/**
	 * Lists only the direct children of the package directory in the server's virtual file system,
	 * keeping names that end in ".class".
	 */
	private static void getClassesFromVFS(final String pkgName, final List<String> list, final URL url)
			throws URISyntaxException {
		final VirtualFile packageRoot = VFS.getChild(url.toURI());
		for (final VirtualFile file: packageRoot.getChildren()) {
			final String filename = file.getName();
			if (filename.endsWith(".class")) {
				final String className = pkgName + '.' + filename.substring(0, filename.length() - 6);
				list.add(className);
			}
		}
	}

	/**
	 * Attempts to list all the class names in the specified package as determined by the context class loader
	 *
	 * @param pkgName
	 *            the package name to search
	 * @return a list of class names that exist within that package; empty if scanning fails
	 */
	public static List<String> getClassNames(final String pkgName) {
		// Every classpath root holding the package is scanned and the results are appended in
		// resource order; duplicate names are kept.
		log.info("Scanning package " + pkgName + "...");
		final List<String> list = new LinkedList<String>();
		try {
			// The context class loader is tried first; if it is absent the fallback is this
			// class's loader, and if that is absent too the empty list is returned.
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl == null) {
				// No context class loader... fall back on this class's loader
				cl = new EntityUtils().getClass().getClassLoader();
				if (cl == null) {
					log.error("Unable to get class loader\n");
					return list;
				}
			}

			final String path = pkgName.replace('.', '/');

			// get path info
			final Enumeration<URL> resources = cl.getResources(path);
			while (resources.hasMoreElements()) {
				final URL url = resources.nextElement();
				final String proto = url.getProtocol();
				// URL paths are percent-encoded, so they are decoded before being used as file
				// names.
				if (proto.equals("file")) { // standard file
					getClassNamesFromFile(pkgName, new File(URLDecoder.decode(url.getPath(), "UTF-8")), list);
				} else if (proto.equals("jar") || proto.equals("zip")) {
					// strip the in-archive part after '!' to get the archive path
					String res = URLDecoder.decode(url.getPath(), "UTF-8");
					// Example: "file:/x/app.jar!/com/syratec/datamodel/entities" is cut at '!' to
					// "file:/x/app.jar", and the "file:" prefix is stripped before opening.
					final int pos = res.lastIndexOf('!');
					if (pos != -1) {
						res = res.substring(0, pos);
					}
					// Only archives addressed with a file: URL are opened; other nested URLs are
					// skipped.
					if (res.startsWith("file:")) {
						getClassNamesFromArchive(pkgName, path + '/', res.substring(5), list);
					}
				} else if (proto.equals("vfs") || proto.equals("vfszip")) {
					// Server virtual-file-system URLs are handed to the VFS scanner.
					getClassesFromVFS(pkgName, list, url);
				}
			}

			final StringBuilder sb = new StringBuilder(1024);
			sb.append("\nFound classes for ").append(pkgName).append(":\n");
			for (final String className: list) {
				sb.append("    ").append(className).append('\n');
			}
			log.info(sb.toString());
		} catch (final Throwable e) {
			log.error("Unable to scan " + pkgName, e);
		}
		return list;
	}
}
