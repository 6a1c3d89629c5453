package com.syratec.scheduler.sum;

import com.syratec.util.TimedExecutor;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * JMX interaction with Scheduled Update Manager Service
 */
public abstract class CommunicationUtils {

    private static final Logger LOG = Logger.getLogger(CommunicationUtils.class);

    /**
     * Check whether SUM service is active.
     *
     * @param sumMbean        SUM service mBean interface.
     * @param sumIdentifier   SUM identifier to log.
     * @param requestTimeout  Request timeout, msec to throw exception on call.
     * @return                Whether SUM is active; false on error or timeout.
     * @see TimedExecutor#execute
     */
    public static boolean sumIsActive(ScheduledUpdateManagerServiceMBean sumMbean, Object sumIdentifier, long requestTimeout) {
        // A null mBean means the SUM cannot be reached, so it counts as inactive and no call is
        // made.
        if (sumMbean == null) {
            return false;
        }
        try {
            LOG.trace(String.format("Attempting to check SUM %1$s activity in %2$d msec timeout", sumIdentifier, requestTimeout));
            // The call runs under TimedExecutor so that a hung remote mBean cannot block the
            // caller longer than requestTimeout.
            Boolean result = TimedExecutor.execute(mbean -> mbean.isActive(), sumMbean, requestTimeout);
            LOG.trace(String.format("SUM %1$s activity check complete: result is %2$s", sumIdentifier, result));
            // Boolean.TRUE.equals turns a null result into false instead of throwing on unboxing.
            return Boolean.TRUE.equals(result);
        } catch (TimedExecutor.ExecutionThrownException e) {
            LOG.warn(String.format("Exception while calling ScheduledUpdateManagerServiceMBean.isActive(): %2$s\n" +
                    "Possibly SUM %1$s and this server have different software versions deployed. " +
                    "Treating SUM %1$s as inactive.", sumIdentifier, e.toString()));
            LOG.trace("", e);
            return false;
        } catch (TimedExecutor.ExecutionFailedException e) {
            LOG.error(String.format("Unable to call ScheduledUpdateManagerServiceMBean.isActive() for SUM %1$s: execution failed: timeout (%2$d msec).", sumIdentifier, requestTimeout));
            LOG.trace("", e);
            return false;
        }
    }

    /**
     * Get set of partitions for which SUM service can process tasks.
     *
     * @param sumMbean        SUM service mBean interface.
     * @param sumName         SUM name for logging.
     * @param requestTimeout  Request timeout, msec to throw exception on call.
     * @return set of partitions for which SUM service can process tasks or null if error.
     * @see TimedExecutor#execute
     */
    public static Set<Long> getSumServedPartitions(ScheduledUpdateManagerServiceMBean sumMbean, String sumName, long requestTimeout) {
        // Null here and on every failure path, so callers must tell "unknown" (null) apart from an
        // empty set of partitions.
        if (sumMbean == null) {
            return null;
        }
        try {
            LOG.tracef("Attempting to get SUM %1$s served partitions in %2$d msec timeout", sumName, requestTimeout);
            // The returned set is passed through as is; an empty set means the SUM serves no
            // partitions.
            Set<Long> result = TimedExecutor.execute(ScheduledUpdateManagerServiceMBean::getServedPartitions, sumMbean, requestTimeout);
            LOG.tracef("SUM %1$s served partitions check complete: result is %2$s", sumName, result);
            return result;
        } catch (TimedExecutor.ExecutionThrownException e) {
            LOG.warnf(e, "Exception while calling ScheduledUpdateManagerServiceMBean.getServedPartitions(): %2$s\n" +
                    "Possibly SUM %1$s and this server have different software versions deployed.", sumName, e.toString());
            return null;
        } catch (TimedExecutor.ExecutionFailedException e) {
            LOG.errorf("Unable to call ScheduledUpdateManagerServiceMBean.getServedPartitions() for SUM %1$s: execution failed: timeout (%2$d msec). Exception: %3$s", sumName, requestTimeout, e.toString());
            return null;
        }
    }
}
