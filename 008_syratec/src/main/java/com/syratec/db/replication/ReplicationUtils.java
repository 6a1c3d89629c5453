/*
 * Static entry point that picks and builds the ReplicationWaitress for one direction (main to
 * main, main to customer, customer to customer, customer to report) and waits for main-to-customer
 * replication. Building a waitress is delegated to a replaceable RepWaitressFact held in a
 * volatile static field. Tests can replace the static suppliers that look up the position, the
 * main data source and the customer data source. A wait reads the current replication position,
 * compares the two data sources, builds a main-to-customer waitress and blocks on it. The
 * customer-to-customer path first resolves the effective data source name from a DSInfo, which may
 * require the local data center id.
 */
package com.syratec.db.replication;

import com.syratec.helper.FunctionEx;
import com.syratec.helper.SupplierEx;
import com.syratec.inf.DBInfo;
import com.syratec.inf.DSInfo;
import com.syratec.inf.ReplicationPos;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.ReplUtil;
import com.google.common.annotations.VisibleForTesting;

import javax.ejb.FinderException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

public class ReplicationUtils {
    private static final ReplicationUtils INSTANCE = new ReplicationUtils();
    /**
     * Supplies the position to wait for. A null result makes waitForMainToCustReplication return
     * without waiting.
     */
    private static SupplierEx<ReplicationPos, Exception> replicationPosSupplier = ReplUtil::getReplicationPos;
    /**
     * The main and customer data source suppliers are compared by reference in
     * waitForMainToCustReplication, so a wait is skipped when both return the same object.
     */
    private static SupplierEx<DataSource, NamingException> mainDSSupplier = () -> DBCon.getAppDS(true);
    private static FunctionEx<String, DataSource, NamingException> custDSSupplier =
            (dataSourceName) -> DBCon.getCustomerDS(dataSourceName);

    private ReplicationUtils() {
    }

    public static ReplicationUtils get() {
        return INSTANCE;
    }

    private static final RepWaitressFact defaultFactory = new RepWaitressFactImpl();

    /**
     * Volatile, so a factory installed by setRepWaitressFact is seen by threads that build
     * waitresses afterwards. Each static getter reads this field on every call.
     */
    private static volatile RepWaitressFact factory = defaultFactory;

    public static void setRepWaitressFact(RepWaitressFact factory) {
        ReplicationUtils.factory = factory;
    }

    /**
     * Restores the RepWaitressFactImpl that was created once when the class loaded.
     */
    public static void resetRepWaitressFact() {
        ReplicationUtils.factory = defaultFactory;
    }

    /**
     * Logs the main-to-customer delay for a data source and never throws. Any Throwable from
     * building the waitress or reading the delay is logged as two error lines instead.
     */
    public static void logDataSourceStatus(String dSName, Logger log) {

        try {
            Long delay = getMainToCustRepWaitress(dSName).getReplicationDelay();

            final String msg = String.format("datasource:%s replication status: delay is %d", dSName, delay);
            // A delay of 1 or more is logged at error level. A delay of 0 or below is logged at
            // info.
            if (delay >= 1) {
                log.error(msg);
            } else {
                log.info(msg);
            }

        } catch (Throwable throwable) {

            log.error("Cannot get " + dSName + " replication status", throwable);

            log.error(dSName + ": replication status: STOPPED");
        }
    }

    /**
     * Instance form of the static one-argument overload, reached through get(). Both pass null for
     * the master and slave data center ids.
     */
    public ReplicationWaitress getCustToCustRepWaitressThis(DSInfo dsInfo) throws ReplicationException {
        return getCustToCustRepWaitress(dsInfo, null, null);
    }

    public static ReplicationWaitress getCustToCustRepWaitress(DSInfo dsInfo) throws ReplicationException {
        return getCustToCustRepWaitress(dsInfo, null, null);
    }

    public static ReplicationWaitress getMainToMainRepWaitress() throws ReplicationException {
        return factory.getMain2MainReplWaitress();

    }

    private static boolean isMainDS(String dsName) {
        String mainDS = ReplicationWaitress.mainDSName;
        if (mainDS.equals(dsName)) {
            return true;
        }
        return false;
    }

    /**
     * Resolves which data source name a DSInfo currently stands for. A null DSInfo means the main
     * pool. With no alternate data center, the primary name is used. Otherwise the alternate name
     * is chosen when this data center is the alternate one. Example: with dsName a, altDsName b
     * and altDcId 7, a local id of 7 gives b and a local id of 3 gives a.
     */
    private static String getDSNameFromDSInfo(DSInfo dsInfo) throws FinderException {
        String dsName;
        if (dsInfo == null) {
            dsName = ReplicationWaitress.mainDSName;
        } else if (dsInfo.getAltDcId() == null) {
            dsName = dsInfo.getDsName();
        } else {
            // A missing local id is filled in from the data center lookup. The rebuilt DSInfo
            // exists only inside this method, so the caller's object keeps its null. A
            // FinderException from the lookup propagates.
            if (dsInfo.getThisDcId() == null) {
                Long thisDcId = EJBUtils.getThisDataCenter(false).getId();
                dsInfo = new DSInfo(dsInfo.getDsName(), dsInfo.getAltDsName(), thisDcId, dsInfo.getAltDcId());
            }
            if (dsInfo.getAltDcId().equals(dsInfo.getThisDcId())) {
                dsName = dsInfo.getAltDsName();
            } else {
                dsName = dsInfo.getDsName();
            }
        }
        return dsName;
    }

    /**
     * Returns a main-to-main waitress when the resolved name is the main pool. Returns a straight
     * cross waitress when the DSInfo names two different data sources and this data center is the
     * alternate one. Returns a plain customer-to-customer waitress otherwise. The cross case seen
     * from the non-alternate data center is rejected. Every failure, including a FinderException
     * from the data center lookup, reaches the caller wrapped in a ReplicationException.
     */
    public static ReplicationWaitress getCustToCustRepWaitress(DSInfo dsInfo, Long masterDataCenterId,
            Long slaveDataCenterId) throws ReplicationException {

        try {
            String dsName = getDSNameFromDSInfo(dsInfo);

            if (isMainDS(dsName)) {
                return getMainToMainRepWaitress();
            } else {
                // dsInfo cannot be null here, because a null DSInfo resolves to the main pool and
                // returns above. Example: dsName a with altDsName a is not cross, so it falls
                // through to a plain customer waitress for a.
                final boolean isCrossDs = (dsInfo.getDsName() != null && dsInfo.getAltDsName() != null
                        && dsInfo.getAltDcId() != null && !dsInfo.getDsName().equals(dsInfo.getAltDsName()));
                if (isCrossDs) {
                    // The local id is looked up again because the copy made in getDSNameFromDSInfo
                    // was never returned to this method.
                    if (dsInfo.getThisDcId() == null) {
                        Long thisDcId = EJBUtils.getThisDataCenter(false).getId();
                        dsInfo = new DSInfo(dsInfo.getDsName(), dsInfo.getAltDsName(), thisDcId, dsInfo.getAltDcId());
                    }
                    final boolean isAlt = dsInfo.getThisDcId().equals(dsInfo.getAltDcId());
                    if (isAlt) {
                        return factory.getStrightCrossCust2CustReplWaitress(dsInfo, masterDataCenterId,
                                slaveDataCenterId);
                    } else {
                        // Thrown inside the try, so the caller receives it as the cause of the
                        // ReplicationException built in the catch below.
                        throw new ReplicationException(
                                "Unsupported configuration in ReplicationUtils.getCustToCustRepWaitress(dsInfo = "
                                        + dsInfo + ", masterDataCenterId = " + masterDataCenterId
                                        + ", slaveDataCenterId = " + slaveDataCenterId + ")");
                    }
                } else {
                    return factory.getCust2CustReplWaitress(dsName);
                }
            }

        } catch (Throwable e) {
            // Catches Throwable, so errors and runtime exceptions are converted as well.
            throw new ReplicationException(e);
        }
    }

    public static ReplicationWaitress getMainToCustRepWaitress(String dsName) throws ReplicationException {
        return factory.getMain2CustRepWaitress(dsName);
    }

    public static ReplicationWaitress getCustToRepReplWaitress(String dsName) throws ReplicationException {
        return factory.getCust2RepReplWaitress(dsName);
    }

    @VisibleForTesting
    public static void setReplicationPosSupplier(SupplierEx<ReplicationPos, Exception> replicationPosSupplier) {
        ReplicationUtils.replicationPosSupplier = replicationPosSupplier;
    }

    @VisibleForTesting
    public static void setMainDSSupplier(SupplierEx<DataSource, NamingException> mainDSSupplier) {
        ReplicationUtils.mainDSSupplier = mainDSSupplier;
    }

    @VisibleForTesting
    public static void setCustDSSupplier(
            FunctionEx<String, DataSource, NamingException> custDSSupplier) {
        ReplicationUtils.custDSSupplier = custDSSupplier;
    }

    public static void waitForMainToCustReplication(DBInfo dbInfo) throws Exception {
        waitForMainToCustReplication(dbInfo.getDsName());
    }

    public static void waitForMainToCustReplication(String dsName) throws Exception {
        waitForMainToCustReplication(dsName, null);
    }

    /**
     * Returns without waiting when dsName is blank, when there is no replication position, or when
     * the main and customer data sources are the same object. Otherwise it waits on a fresh
     * main-to-customer waitress. Exceptions from the suppliers propagate unchanged, which is why
     * the method declares Exception.
     */
    public static void waitForMainToCustReplication(String dsName, Long timeout) throws Exception {
        if (StringUtils.isBlank(dsName)) {
            return;
        }

        // The position is read before the data sources are compared and the waitress is built, and
        // that position is the target the wait uses.
        ReplicationPos repPos = replicationPosSupplier.get();
        if (repPos == null) {
            return;
        }

        DataSource mainDS = mainDSSupplier.get();
        // Main and customer data source are the same: nothing to wait for
        if (mainDS == custDSSupplier.apply(dsName)) {
            return;
        } else {
            ReplicationWaitress rsl = getMainToCustRepWaitress(dsName);
            // Without an explicit timeout, the wait lasts twice the delay reported by the same
            // waitress. A delay of 5 gives a timeout of 10, and a delay of 0 gives 0.
            rsl.waitForReplication(repPos, timeout != null ? timeout : (rsl.getReplicationDelay() * 2));
        }
    }
}
