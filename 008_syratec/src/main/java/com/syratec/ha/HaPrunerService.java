/*
 * Prunes old HA operation records and MGR events for the current data center, on a weekly schedule
 * and through JMX operations. Operations are removed by clearOperationsBefore. It first builds a
 * set of ids to keep: the latest operation per domain, backup group, data center, host and
 * provider; every operation referenced as a cause; and the latest one started by this data center.
 * It then removes each older operation not in that set, inside one transaction. MGR events are
 * deleted through the injected HaManagerService's state storage. Scheduled cleanup runs only when
 * isStarted holds, which depends on activation unless a JMX force flag overrides it.
 */
package com.syratec.ha;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.ha.interfaces.HAOperationLocal;
import com.syratec.ha.interfaces.HAOperationLocalHome;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccSchedule;
import com.syratec.service.annotations.VccService;
import com.syratec.util.CollectionDecorator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.ejb.ObjectNotFoundException;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name = HaPrunerService.SERVICE_NAME,
		dependsOn = {"Binding", "EJB", "DCComJGroups", "HAManager"}
	)
@MBean(objectName = HaPrunerService.OBJECT_NAME, description = "HA Pruner service.")
public class HaPrunerService extends VCCServiceSingletonSupport {

	private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/ha/HaPrunerService.java#1 $";
    
    public static final String SERVICE_NAME = "HaPruner";
	public static final String OBJECT_NAME = "five9.ha:service=HaPruner";
	
	@Inject private Logger log;
	
	@Inject private HaManagerService haManagerService;

	// Retention window for HA operations used by runRegularCleanup; 90 days is 7,776,000,000 ms.
	// The factors are long literals because as int the product would pass 2^31 and overflow. It
	// can be changed at runtime through setAgeInMs.
	private long ageInMs = 90L * 24L * 60L * 60L * 1000L; // 90 days
	// Retention window for MGR events, with the same 90-day default and long arithmetic as
	// ageInMs; it can be changed through setMgrEventsAgeInMs.
	private long mgrEventsAgeInMs = 90L * 24L * 60L * 60L * 1000L; // 90 days
	// Written by the activation callbacks and read by isStarted from scheduler and JMX threads, so
	// it is volatile to keep those reads current.
	private volatile boolean isActivated = false;
	
	@Override
	protected void activateService() throws Exception {
		log.info("Activating HaPrunerService.");
		
		isActivated = true;
		
		log.info("Activated HaPrunerService.");
	}
	
	@Override
	protected void deactivateService() {
		log.info("Deactivating HaPrunerService.");

		isActivated = false;
		
		log.info("Deactivated HaPrunerService.");
	}
	
	@MBeanAttribute(description = "Default age of HA Operations to leave in database.")
	public long getAgeInMs() {
		return ageInMs;
	}

	@MBeanOperation(description = "Set default age of HA Operations.", impactType = ImpactType.ACTION)
	public void setAgeInMs(@MBeanParameter(name = "ageInMs", description = "Default age in milliseconds.") long ageInMs) {
		this.ageInMs = ageInMs;
	}

	@MBeanAttribute(description = "Default age of MGR events to leave in database.")
	public long getMgrEventsAgeInMs() {
		return mgrEventsAgeInMs;
	}

	@MBeanOperation(description = "Set default age of MGR events.", impactType = ImpactType.ACTION)
	public void setMgrEventsAgeInMs(@MBeanParameter(name = "ageInMs", description = "Default age in milliseconds.") long ageInMs) {
		this.mgrEventsAgeInMs = ageInMs;
	}

	@MBeanOperation(description = "Removes all HA Operations except the latest.", impactType = ImpactType.ACTION)
	public String clearOperationsAll(@MBeanParameter(name = "typeYes", description = "Just type 'Yes' for operation confirmation.") String typeYes) {
		// Confirmation must be "yes" in any letter case, with surrounding whitespace ignored; null
		// or any other text returns "problem" and nothing is deleted.
		if (null == typeYes || !"yes".equalsIgnoreCase(typeYes.trim())) {
			return "problem";
		}

		try {
			// The cutoff is the current time, so every operation of this data center is a
			// candidate and only the keep set survives.
			final int count = clearOperationsBefore(System.currentTimeMillis(), EJBUtils.getThisDataCenter(false));
			String res = "Ok - " + count + " operations deleted.";
			log.info(res);
			return res;
		} catch (Exception e) {
			return "Error : " + e.getMessage();
		}
	}

	@MBeanOperation(description = "Removes all HA Operations older than specified time.", impactType = ImpactType.ACTION)
	public String clearOperationsOlder(@MBeanParameter(name = "ageInMs", description = "Type age of operations in milliseconds.") long ageInMs) {

		try {
			// Example: ageInMs 3,600,000 at a current time of 10,000,000 gives a cutoff of
			// 6,400,000. A negative age moves the cutoff into the future.
			final int count = clearOperationsBefore(System.currentTimeMillis() - ageInMs, EJBUtils.getThisDataCenter(false));
			String res = "Ok - " + count + " operations deleted.";
			log.info(res);
			return res;
		} catch (Exception e) {
			return "Error : " + e.getMessage();
		}
	}

	@MBeanOperation(description = "Removes all MGR events older than specified time.", impactType = ImpactType.ACTION)
	public String clearMgrEventsOlder(@MBeanParameter(name = "ageInMs", description = "Type age of MGR events in milliseconds.") long ageInMs) {

		try {
			// Uses the data center id as the key, and the reported count is whatever
			// deleteEventsBefore returns.
			final int count = haManagerService.getMgrStateStorage().deleteEventsBefore(System.currentTimeMillis() - ageInMs, EJBUtils.getThisDataCenter(false).getId());
			String res = "Ok - " + count + " MGR events deleted.";
			log.info(res);
			return res;
		} catch (Exception e) {
			return "Error : " + e.getMessage();
		}
	}

	// Returns only the number of operations removed; the total found and the keep-set size are
	// just logged. The transaction is committed after the whole loop and ended in finally on every
	// path.
	public int clearOperationsBefore(long timestampMs, DataCenterLocal dataCenter) throws Exception {
		int n = 0, t = 0; // total deleted and total found operations
		log.debug("Cleanning operations before timestamp " + timestampMs);
		Transaction tx = TransactionUtils.beginJoinableTransaction();
		try {
			HAOperationLocalHome operationHome = LocalHomes.getHAOperationHome(true);
			
			// The keep set is built before any removal. If it cannot be built, a RuntimeException
			// propagates before the loop and no operation is touched.
			ToKeepOperationsBucket toKeep = findHaOperationsToKeepInDatacenter(dataCenter);

			log.debug("The following operations should not be removed: " +toKeep.getCollection().toString());

			// Find and remove all operations
			Collection<HAOperationLocal> operations = CollectionDecorator.genericsCast(operationHome.findHAOperationsBefore(timestampMs, (Long) dataCenter.getPrimaryKey() ));

			Iterator<HAOperationLocal> i = operations.iterator();

			while (i.hasNext()) {
				t++;
				HAOperationLocal o = i.next();

				// Example: if 10 operations are found and 3 of them are in the keep set, t ends at
				// 10 and n at 7.
				if (!toKeep.getCollection().contains(o.getId())) {
					o.remove();
		
					n++;
				}
			}

			log.debug("Total "+t+" operations found in current DC, "+toKeep.getCollection().size() +" should be kept (in all DC), "+n+" will be removed");
						
			// The commit follows the loop, so an exception from any remove() reaches the finally
			// block without a commit.
			tx.commit();
 		}
		catch (ObjectNotFoundException e) { 
			// An ObjectNotFoundException is treated as nothing to delete: it is logged at debug,
			// no commit is made, and the count so far is returned.
			log.debug("No operations before timestamp " + timestampMs + " was found.");
		} 
		catch (Exception e) {
			throw e;
		} finally {
			tx.end();
		}

		return n;
	}
		
	// Collects ids of operations that must survive. It is the ResultSetHandler passed to
	// SqlUtil.execute, which hands it each query's results, and it also accepts single ids through
	// add.
	class ToKeepOperationsBucket implements SqlUtil.ResultSetHandler {
		/**
		 * Duplicates collapse, for example an operation that is the latest for both a domain and a
		 * host. The synchronized wrapper guards concurrent adds.
		 */
		Set<Long> ids = Collections.synchronizedSet(new HashSet<Long>(1024));

		/**
		 * Adds the ids of operations from the provided ResultSet to the collection
		 * @param rs
		 * @throws SQLException
		 */
		public void HandleResultSet(ResultSet rs) throws SQLException {
			while (rs.next()) {
				Long opId = rs.getLong(1);
				if (opId != null) {
					ids.add(opId);
				}
			}
		}
		
		/**
		 * Adds value to our collection
		 * @param opId
		 */
		public void add(Long opId) {
			ids.add(opId);
		}

		/**
		 * Returns read-only collection
		 * @return
		 */
		public Set<Long> getCollection() {
			// The view is read-only but wraps the live set, so ids added later still show through
			// it.
			return Collections.unmodifiableSet(ids);
		}
		
	}
	
	/**Finds the operations of the data center that should not be removed 
	 * and stores them to a ToKeepOperationsBucket object. 
	 * If an error occurs, it throws a runtime exception.
	 * 
	 * @param dataCenter
	 * @return
	 */
	private ToKeepOperationsBucket findHaOperationsToKeepInDatacenter(DataCenterLocal dataCenter) {
		// Each query below takes every distinct key in a link table and selects the id of this
		// data center's operation with the greatest timestamp_ms linked to that key.
		Long dcId = dataCenter.getId();
		
		// select the latest operation for each domain used		
		String domainsSql = "SELECT DISTINCT " +
				"(SELECT o.id FROM ha_operations AS o INNER JOIN ha_operation_domains AS d " +
				"ON d.operation_fk = o.id " +
				"WHERE d.domain_fk=dd.domain_fk AND o.data_center_fk="+dcId+" ORDER BY o.timestamp_ms DESC LIMIT 1) AS lastop_id " +
				"FROM ha_operation_domains dd " +
				"GROUP BY dd.domain_fk";

		// select the latest operation for each backup group used		
		String bgSql = "SELECT DISTINCT " +
				"(SELECT o.id FROM ha_operations AS o INNER JOIN ha_operation_backup_groups AS b " +
				"ON b.operation_fk = o.id " +
				"WHERE b.backup_group_fk=bb.backup_group_fk AND o.data_center_fk="+dcId+" ORDER BY o.timestamp_ms DESC LIMIT 1) AS lastop_id " +
				"FROM ha_operation_backup_groups bb " +
				"GROUP BY bb.backup_group_fk";

		// select the latest operation for each data center used
		String dcSql = "SELECT DISTINCT " +
				"(SELECT o.id FROM ha_operations AS o INNER JOIN ha_operation_data_centers AS c " +
				"ON c.operation_fk = o.id " +
				"WHERE c.data_center_fk=cc.data_center_fk AND o.data_center_fk="+dcId+" ORDER BY o.timestamp_ms DESC LIMIT 1) AS lastop_id " +
				"FROM ha_operation_data_centers cc " +
				"GROUP BY cc.data_center_fk";

		// select the latest operation for each host used
		String hostSql = "SELECT DISTINCT " +
				"(SELECT o.id FROM ha_operations AS o INNER JOIN ha_operation_hosts AS h " +
				"ON h.operation_fk = o.id " +
				"WHERE h.host_fk=hh.host_fk AND o.data_center_fk="+dcId+" ORDER BY o.timestamp_ms DESC LIMIT 1) AS lastop_id " +
				"FROM ha_operation_hosts hh " +
				"GROUP BY hh.host_fk";

		// select the latest operation for each provider used
		String prSql = "SELECT DISTINCT " +
				"(SELECT o.id FROM ha_operations AS o INNER JOIN ha_operation_providers AS p " +
				"ON p.operation_fk = o.id " +
				"WHERE p.provider_fk=pp.provider_fk AND o.data_center_fk="+dcId+" ORDER BY o.timestamp_ms DESC LIMIT 1) AS lastop_id " +
				"FROM ha_operation_providers pp " +
				"GROUP BY pp.provider_fk";

		// Keep referenced operations
		String causeSql = "SELECT DISTINCT cause_operation_fk FROM ha_operations WHERE cause_operation_fk IS NOT NULL";
			
		ToKeepOperationsBucket toKeep = new ToKeepOperationsBucket();
		
		try {
			// All six result sets go to the same bucket, so it ends with the union of their ids.
			SqlUtil.execute(Arrays.asList(new String[]{ domainsSql, bgSql, dcSql, hostSql, prSql, causeSql }), false, toKeep);
			
			// also keep the latest operation started by this source data center
			HAOperationLocal last = LocalHomes.getHAOperationHome(false).findLatestHAOperationBySourceDataCenterId((Long)dataCenter.getPrimaryKey());
			// The latest operation whose source is this data center is kept as well. If this
			// finder fails, the catches below turn it into a RuntimeException and pruning stops.
			toKeep.add(last.getId());
			
		} catch (SQLException e) {
			// if we can't find out which operations
			// we must keep, we must not delete any
			throw new RuntimeException("Error during obtaining operations to keep, cannot continue with risk of removing wrong operations.", e);
		} catch (Exception e) {
			// if we can't find out which operations
			// we must keep, we must not delete any
			throw new RuntimeException("Error during obtaining operations to keep, cannot continue with risk of removing wrong operations.", e);
		}
		
		return toKeep;
	}
	
	// Runs every seven days from the configured start time and can also be invoked through JMX.
	@VccSchedule(startDate="2009-01-01 23:15:00", period=7, unit=TimeUnit.DAYS)
	@MBeanOperation(description = "Perform regular cleanup.", impactType = ImpactType.ACTION)
	public void runRegularCleanup() {
		// Both cleanups are skipped unless isStarted, so an inactive or force-stopped pruner
		// deletes nothing on schedule.
		if (isStarted()) {
			if ( log.isDebugEnabled() ) log.debug( "Attempting runRegularCleanup" );

			// A zero age is replaced by 1000 ms, so the cutoff stays one second in the past rather
			// than at the current time. Errors come back only as result text and are logged at
			// debug.
			String result = clearOperationsOlder( ageInMs != 0 ? ageInMs : 1000 );
			log.debug(result);

			result = clearMgrEventsOlder( mgrEventsAgeInMs != 0 ? mgrEventsAgeInMs : 1000 );
			log.debug(result);
		}
	}

	//
	// Force start logic
	//
	
	private Boolean isStartForced = null;

	@MBeanAttribute(description = "Force start flag.")
	public Boolean getStartForced() {
		return isStartForced;
	}
	
	@MBeanOperation(description = "Specifies forced start flag value.", impactType = ImpactType.ACTION)
	public void setStartForced(@MBeanParameter(name = "isForced", description = "Force flag value.") boolean isForced,
						   @MBeanParameter(name = "isForcedStart", description = "True - for forced start.") boolean isForcedStart) {
		// isForced=false clears the override to null; otherwise isForcedStart becomes the
		// override. Example: (true, false) stores false, which stops scheduled cleanup even while
		// the service is activated.
		isStartForced = isForced ? isForcedStart : null; 
	}
	
	@MBeanAttribute(description = "Return true if pruner is running.")
	public boolean isStarted() {
		// A set override decides alone, with true for running and false for not; with no override
		// the result follows isActivated.
		return (null != isStartForced && isStartForced) || (null == isStartForced && isActivated);
	}
}
