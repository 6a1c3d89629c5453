package com.syratec.scheduler.sum;

import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.ScheduleCreationException;
import com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException;
import com.syratec.cc.spi.CallCenterServiceMBean;
import com.syratec.inf.domain.DomainHostService;
import com.syratec.jmx.MBeanUtils;
import com.syratec.util.ExceptionUtils;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.management.ObjectName;
import javax.naming.ServiceUnavailableException;

/**
 * Interface to interact with the Core Host.
 */
class CoreHostInteraction {

    private final VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache;

    public CoreHostInteraction(VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache) {
        this.vccObjectsInfoCache = vccObjectsInfoCache;
    }

    /**
     * Create schedule on the Core Host.
     *
     * @param schedule SUM schedule to create.
     * @param partitionId Id of the partition (to get the target domain from).
     * @return the created schedule.
     * @throws ServiceUnavailableException
     * @throws java.rmi.RemoteException
     * @throws ScheduleCreationException
     * @throws com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException
     */
    public SumAppClasses.SumSchedule createSchedule(SumAppClasses.SumSchedule schedule, Long partitionId) throws
            ServiceUnavailableException, RemoteException, ScheduleCreationException,
            ScheduleInvalidCrmFieldException {

        // Failing to reach the service is reported as ServiceUnavailableException, kept apart from
        // failures of the creation itself.
        CallCenterServiceMBean ccs;
        try {
            ccs = getCallCenterService(partitionId);
        } catch (Exception e) {
            SumUtils.error("Can't obtain CallCenterService interface to create schedule %1$s", e, schedule.debugName());
            throw new ServiceUnavailableException("Unable to obtain CallCenterService interface");
        }

        try {
            // The schedule is sent wrapped in a holder and replaced by the one the Core Host
            // returns, so the caller receives the created copy.
            schedule = ccs.createSumSchedule(new SumScheduleHolder(schedule)).schedule;

            // A null result is turned into ScheduleCreationException so that callers never receive
            // null as a created schedule.
            if (schedule == null) {
                throw new ScheduleCreationException(null, "Call Center service returns null instead of just created schedule");
            }

            SumUtils.info("Schedule %1$s has been successfully created.", schedule.debugName());
            return schedule;
        } catch (Exception e) {
            // The schedule may already be null here, so the log argument guards against it.
            SumUtils.error("Can't create schedule %1$s", e, (schedule == null) ? "<null>" : schedule.debugName());
            // Declared checked exceptions are rethrown as they are; anything else is wrapped as
            // unchecked.
            ExceptionUtils.throwIfInstance(e, RemoteException.class, ScheduleCreationException.class, ScheduleInvalidCrmFieldException.class);
            throw ExceptionUtils.wrapRuntime(e);
        }
    }

    /**
     * Remove a schedule on the Core Host.
     * 
     * @param scheduleId Id of the schedule to remove
     * @param partitionId Id of the partition (to get the target domain from)
     * @param ignoreStatus Is it necessary to ignore events processing?
     * @param debugName Schedule name (for logging)
     * @return Whether removal has been succeeded or not.
     */
    public boolean removeSchedule(Long scheduleId, Long partitionId, boolean ignoreStatus, String debugName) {

        // A missing name falls back to the id, for example "#42", so log lines always identify the
        // schedule.
        if (debugName == null) {
            debugName = "#" + scheduleId;
        }

        // Removal never throws: every failure is logged and reported as false.
        CallCenterServiceMBean ccs;
        try {
            ccs = getCallCenterService(partitionId);
        } catch (Exception e) {
            SumUtils.error("Can't obtain CallCenterService interface to remove schedule " + debugName, e, debugName);
            return false;
        }

        try {
            ccs.removeSumSchedule(scheduleId, ignoreStatus);

            SumUtils.info("Schedule %1$s has been successfully removed.", debugName);
            return true;
        } catch (Exception e) {
            SumUtils.error("Can't remove schedule %1$s", e, debugName);
            return false;
        }
    }

    /**
     * Remove schedule
     * @param schedule Schedule to remove
     * @param ignoreStatus Is it necessary to ignore events processing?
     * @return Whether removal has been succeeded or not.
     */
    public boolean removeSchedule(SumAppClasses.SumSchedule schedule, boolean ignoreStatus) {
        return removeSchedule(schedule.getId(), schedule.getPartitionId(), ignoreStatus, schedule.debugName());
    }

    /**
     * Create a dialing list
     *
     * @param listName Name of the list
     * @param partitionId Id of the partition (to get the target domain from)
     * @throws ServiceUnavailableException
     * @throws java.rmi.RemoteException
     * @throws com.syratec.cc.interfaces.NameUniquenessException
     * @throws javax.ejb.CreateException
     */
    public void createList(String listName, Long partitionId) throws 
            ServiceUnavailableException, RemoteException, NameUniquenessException, CreateException {

        CallCenterServiceMBean ccs;
        try {
            ccs = getCallCenterService(partitionId);
        } catch (Exception e) {
            SumUtils.error("Can't obtain CallCenterService interface to create call list \"%1$s\"", e, listName);
            throw new ServiceUnavailableException("Unable to obtain CallCenterService interface");
        }

        try {
            // Checked failures keep their type so that callers can react to a duplicate list name;
            // others become unchecked.
            ccs.createList(listName);

            SumUtils.info("Call list \"%1$s\" has been successfully created.", listName);
        } catch (Exception e) {
            SumUtils.error("Can't create call list \"%1$s\"", e, listName);
            ExceptionUtils.throwIfInstance(e, RemoteException.class, NameUniquenessException.class, CreateException.class);
            throw ExceptionUtils.wrapRuntime(e);
        }
    }

    /**
     * Resolves the partition to its domain and domain host, then returns that host's
     * CallCenterService mBean proxy.
     */
    private CallCenterServiceMBean getCallCenterService(Long partitionId) throws Exception {
        VccObjectsInfo info = vccObjectsInfoCache.getInfoByPartition(partitionId);

        // Both the domain name and the host name are needed to address the mBean, so either one
        // missing fails the lookup.
        if (info.domainName == null) {
            throw new IllegalArgumentException(String.format("Domain with id=%1$d has unassigned (null) name", info.domainId));
        }
        if (info.domainHostName == null) {
            throw new IllegalStateException(String.format("Domain \"%s\" (id %d) doesn't belong to any domain host", info.domainName, info.domainId));
        }

        ObjectName domainServiceName = DomainHostService.getObjectName(info.domainId, info.domainName);
        return MBeanUtils.getInterface(info.domainHostName, domainServiceName, CallCenterServiceMBean.class);
    }
}
