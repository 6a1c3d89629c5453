/*
 * Deploys and undeploys a domain by flipping the disabled bit in its partition flags, pushing the
 * changed config, and then blocking the caller until the domain reports a target state. Each
 * request first checks the domain's live state on its active host through a remote call. Deploy
 * also works out whether reaching the target data center needs a graceful HA move. A per-domain
 * DomainStateHolder in a shared map marks a request as running: state messages arriving through
 * onDCComMessage update that holder, and a thread from the cached pool waits on it under a
 * timeout. The map entry is removed in a finally block once the request ends.
 */
package com.syratec.ha.domain;

import com.syratec.cc.spi.DomainState;
import com.syratec.cc.spi.DomainStateInfo;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.ha.HaManagerService;
import com.syratec.ha.OperationType;
import com.syratec.ha.ReasonOperand;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.ha.interfaces.HAStatusLocalHome;
import com.syratec.inf.ConfigUpdateUtils;
import com.syratec.inf.RemoteUtils;
import com.syratec.inf.domain.DomainHostServiceMBean;
import com.syratec.inf.domain.DomainStateMessage;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.KnownException;
import com.syratec.util.FlagsUtil;
import com.google.common.annotations.VisibleForTesting;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HADomainDeployManager implements DCComMessageListener {

    private static final Logger LOG = LoggerFactory.getLogger(HADomainDeployManager.class);
    /**
     * Target values for the disabled bit: deploy writes false, which clears it, and undeploy
     * writes true, which sets it.
     */
    private static final boolean ENABLE_DOMAIN = false;
    private static final boolean DISABLE_DOMAIN = true;

    private final HaManagerService haManagerService;

    /**
     * Not final, so tests can shorten it. 120000 ms is two minutes, and the same value is both the
     * HA operation's timeout and the limit on waiting for a state.
     */
    @VisibleForTesting
    static long TIMEOUT_MILLIS = 120000;
    /**
     * Holds one entry per domain with a request in progress. A present key is what blocks a second
     * request, and only domains with an entry receive state updates.
     */
    private final Map<Long, DomainStateHolder> domainState = new ConcurrentHashMap<>();
    /**
     * Cached pool that runs the blocking waits, so the caller can bound them with Future.get;
     * destroy shuts it down.
     */
    private final ExecutorService domainStateAwait;

    public HADomainDeployManager(HaManagerService haManagerService, F9ThreadFactory threadFactory) {
        this.haManagerService = haManagerService;
        this.domainStateAwait = Executors.newCachedThreadPool(threadFactory);
    }


    /**
     * Request for the sequence of actions to deploy domain to specific data center
     *
     * @throws KnownException                                  in case of a known exception is occurred
     * @throws TaskIsAlreadyInProgressException                if other deploy/undeploy action on the same domain is currently in progress
     * @throws DomainInNotAllowedStateException                if domain is currently not in undeployed state
     * @throws DomainIsAlreadyDeployedException                if domain is currently deployed in some datacenter or contrary to given datacenter
     * @throws DomainStateAwaitTimeoutException                if a timeout is occurred while awaiting for deploy operation to complete
     * @throws AlienDomainException                            if domain in question can't be deployed in given data center
     * @throws UnexpectedPartitionDisabilityValueException     if partition state is not same as expected
     * @throws DomainIsNotConfiguredException                 if no primary data center is configured for a domain
     */
    public void deploy(Long dataCenterId, Long domainId) throws KnownException, DomainIsNotConfiguredException {
        LOG.info("Request received for deploying domain {} in datacenter {}", domainId, dataCenterId);

        // The domain lookup and the direction check run before the domain is registered, so their
        // failures need no cleanup. A null dataCenterId fails inside calculateDirection at the
        // equals call.
        final DomainLocal domain = getDomain(domainId);
        OperationType direction = calculateDirection(dataCenterId, domain);

        // Registering before any write matters: onDCComMessage updates only ids already in the
        // map, so a state message sent right after the config sync would otherwise be lost.
        DomainStateHolder domainStateHolder = startProcess(domainId);
        try {
            DomainHostLocal activeHost = getActiveHost(domain);
            // All checks, the flag check included, run before anything is written, so a rejected
            // request leaves the partition flags unchanged.
            checkDomainState(domainId, activeHost);
            long flags = alterDisableFlag(domain, ENABLE_DOMAIN);

            // UNKNOWN means the target is already the domain's active data center, so no HA
            // operation is created and only the flag change is applied.
            if (!OperationType.UNKNOWN_HA_OPERATION_TYPE.equals(direction)) {
                haManagerService.createProcessDomainHaOperation(Collections.singleton(domainId), direction, ReasonOperand.SAT, TIMEOUT_MILLIS, UUID.randomUUID().toString());
            }
            updateDomain(domain, flags);

            // Throws DomainStateAwaitTimeoutException on timeout or failure.
            domainStateHolder.awaitNextState(EnumSet.of(DomainState.DEPLOYED, DomainState.FAILED), domainStateAwait);
        } finally {
            LOG.info("Request completed for deploying domain {} in datacenter {}", domainId, dataCenterId);
            // Runs on every exit, so a failed or timed-out request does not leave the domain
            // blocked for later requests.
            stopProcess(domainId);
        }
    }

    /**
     * Request for the sequence of actions to undeploy domain from specific data center
     *
     * @throws DomainIsNotDeployedException if given domain is currently not in deployed state
     * @throws DataCenterNotAllowedException if domain is active in a data center other than the given one
     * @throws DomainIsNotConfiguredException if no primary data center is configured for a domain
     * @throws UnexpectedPartitionDisabilityValueException if partition state is not same as expected
     */
    public void undeploy(Long dataCenterId, Long domainId) throws KnownException, DomainIsNotConfiguredException {
        LOG.info("Request received for un deploying domain {} in datacenter {}", domainId, dataCenterId);

        final DomainLocal domain = getDomain(domainId);
        // Unlike deploy, no move direction is computed; the given id is only checked against the
        // active host, and a null id skips that check.
        DomainStateHolder domainStateHolder = startProcess(domainId);
        try {
            checkDomainState(dataCenterId, domainId, domain);
            long flags = alterDisableFlag(domain, DISABLE_DOMAIN);
            updateDomain(domain, flags);

            // Either state in the set ends the wait normally; if neither arrives within
            // TIMEOUT_MILLIS, the wait ends in DomainStateAwaitTimeoutException.
            domainStateHolder.awaitNextState(EnumSet.of(DomainState.UNDEPLOYED, DomainState.FAILED), domainStateAwait);
        } finally {
            LOG.info("Request completed for un deploying domain {} in datacenter {}", domainId, dataCenterId);
            stopProcess(domainId);
        }
    }

    /**
     * Feeds state reports into waiting requests. Messages of other types are ignored.
     * computeIfPresent changes nothing for a domain with no request in progress, and setState
     * returns the same holder, so the entry stays mapped.
     */
    @Override
    public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
        if (message instanceof DomainStateMessage) {
            final DomainStateInfo domainStateInfo = ((DomainStateMessage) message).getDomainStateInfo();
            long domainId = domainStateInfo.getDomainId();
            domainState.computeIfPresent(domainId, (k, v) -> v.setState(domainStateInfo.getState()));
        }
    }

    /**
     * Stops the wait pool from taking new tasks; shutdown does not interrupt waits that are
     * already running.
     */
    public void destroy() {
        domainStateAwait.shutdown();
    }

    /**
     * Deploy precondition: the live state must be UNDEPLOYED. DEPLOYED gets its own exception,
     * which carries the active data center; any other state, such as FAILED or UNKNOWN, is
     * reported as not allowed.
     */
    private void checkDomainState(Long domainId, DomainHostLocal activeHost) throws KnownException {
        DomainState currentState = getDomainState(activeHost, domainId);
        if (currentState == DomainState.DEPLOYED) {
            Long activeDC = getDataCenterId(activeHost);
            throw new DomainIsAlreadyDeployedException(domainId, activeDC);
        }
        if (currentState != DomainState.UNDEPLOYED) {
            throw new DomainInNotAllowedStateException(domainId, DomainState.UNDEPLOYED, currentState);
        }
    }

    /**
     * Undeploy precondition: the given data center must match the active host, and then the live
     * state must be DEPLOYED. UNDEPLOYED and every other state raise different exceptions.
     */
    private void checkDomainState(Long dataCenterId, Long domainId, DomainLocal domain) throws KnownException, DomainIsNotConfiguredException {
        final DomainHostLocal activeHost = getActiveHost(domain);
        checkDataCenter(dataCenterId, activeHost);
        LOG.info("Could not un deploy domain {} as it is not currently deployed in any {} data center", domainId, dataCenterId);
        DomainState currentState = getDomainState(activeHost, domainId);
        if (currentState == DomainState.UNDEPLOYED) {
            throw new DomainIsNotDeployedException(domainId);
        }
        if (currentState != DomainState.DEPLOYED) {
            throw new DomainInNotAllowedStateException(domainId, DomainState.DEPLOYED, currentState);
        }
    }

    /**
     * Asks a newly created HA status bean which domain host is active for the domain. A finder
     * failure means no host is configured for the domain; a create failure is rethrown unchecked.
     */
    private DomainHostLocal getActiveHost(DomainLocal domain) throws DomainIsNotConfiguredException {
        final DomainHostLocal activeHost;
        try {
            final HAStatusLocal haStatus = getHAStatusHome().create();
            activeHost = haStatus.getDomainHostForDomain(domain);
        } catch (CreateException e) {
            throw new RuntimeException(e);
        } catch (FinderException e) {
            throw new DomainIsNotConfiguredException(domain.getId(), e);
        }
        return activeHost;
    }

    /**
     * Only the first reported entry counts. An empty result is read as UNDEPLOYED, so a host that
     * reports nothing for the domain lets a deploy proceed.
     */
    private DomainState getDomainState(DomainHostLocal activeHost, Long domainId) throws KnownException {
        final Collection<DomainStateInfo> currentState = remoteCall(activeHost, domainId);
        return currentState.stream().findFirst().map(DomainStateInfo::getState).orElse(DomainState.UNDEPLOYED);
    }

    /**
     * Uses equals on the boxed ids, so equal values match even when they are separate Long
     * objects. Null means no data center was named, and nothing is checked. With given id 7 and
     * host id 3, the message reads expected 3 but was 7.
     */
    private void checkDataCenter(Long providedDataCenterId, DomainHostLocal activeHost) throws DataCenterNotAllowedException {
        if (providedDataCenterId == null) {
            return;
        }
        final Long hostDataCenterId = getDataCenterId(activeHost);
        if (!providedDataCenterId.equals(hostDataCenterId)) {
            throw new DataCenterNotAllowedException(providedDataCenterId, hostDataCenterId);
        }
    }

    /**
     * Writes the new flags to the domain's partition, then requests a config sync for just this
     * domain id.
     */
    private void updateDomain(DomainLocal domainLocal, long flags) {
        domainLocal.getPartition().setFlags(flags);
        sync(domainLocal);
    }


    /**
     * Returns the new flags without writing them. The bit must currently differ from the target.
     * For example, a deploy (expected false) on flags 0b1 clears the bit to 0b0, while on flags
     * 0b0 it throws because the domain is already enabled.
     */
    private long alterDisableFlag(DomainLocal domain, boolean expected) throws UnexpectedPartitionDisabilityValueException {
        long flags = domain.getPartition().getFlags();
        // bit 0 of the partition flags is the DISABLED flag
        if (expected == FlagsUtil.isSet(flags, 0)) {
            throw new UnexpectedPartitionDisabilityValueException(expected);
        }
        flags = FlagsUtil.set(flags, 0, expected);
        return flags;
    }

    private boolean isDomainInWork(Long domainId) {
        return domainState.containsKey(domainId);
    }

    /**
     * Starts the holder in UNKNOWN, which is in neither awaited set, so a wait ends only on a
     * reported state. A domain that already has an entry is rejected.
     */
    private DomainStateHolder startProcess(Long domainId) throws TaskIsAlreadyInProgressException {
        if (isDomainInWork(domainId)) {
            throw new TaskIsAlreadyInProgressException(domainId);
        }
        DomainStateHolder domainStateHolder = new DomainStateHolder(DomainState.UNKNOWN);
        domainState.put(domainId, domainStateHolder);
        return domainStateHolder;
    }

    private void stopProcess(Long domainId) {
        domainState.remove(domainId);
    }

    /**
     * Picks the HA operation that moves the domain to the target. Take active DC 1, primary 1 and
     * backup 2 with backup enabled: target 1 gives UNKNOWN (no move), target 2 gives
     * DOMAIN_GRACEFUL_TO_BACKUP, and target 3 throws AlienDomainException listing 1,2. With active
     * DC 2, target 1 gives DOMAIN_GRACEFUL_TO_PRIMARY.
     */
    private OperationType calculateDirection(Long targetDataCenterId, DomainLocal domain) throws AlienDomainException, DomainIsNotConfiguredException {
        try {
            HAStatusLocal haStatus = getHAStatusHome().create();
            long domainDataCenterId = getDataCenterId(haStatus.getDomainHostForDomain(domain));
            if (targetDataCenterId.equals(domainDataCenterId)) {
                return OperationType.UNKNOWN_HA_OPERATION_TYPE;
            }
            OperationType direction;
            DomainHostLocal host = domain.getDomainHost();
            Long primaryDCId = getDataCenterId(host);
            if (targetDataCenterId.equals(primaryDCId)) {
                direction = OperationType.DOMAIN_GRACEFUL_TO_PRIMARY;
            } else {
                final boolean isDomainBdcEnabled = haStatus.isDomainBdcEnabled(domain);
                // Stays null when the backup is disabled; AlienDomainException drops nulls, so
                // only the primary is listed.
                Long backupDCId = null;
                if (isDomainBdcEnabled) {
                    host = domain.getBackupDCDomainHost();
                    backupDCId = getDataCenterId(host);
                    if (targetDataCenterId.equals(backupDCId)) {
                        direction = OperationType.DOMAIN_GRACEFUL_TO_BACKUP;
                    } else {
                        throw new AlienDomainException(domain.getName(), targetDataCenterId, Arrays.asList(primaryDCId, backupDCId));
                    }
                } else {
                    throw new AlienDomainException(domain.getName(), targetDataCenterId, Arrays.asList(primaryDCId, backupDCId));
                }
            }
            return direction;
        } catch (FinderException fe) {
            throw new DomainIsNotConfiguredException(domain.getId(), fe);
        } catch (CreateException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves a domain host's data center through its host and the host's provider.
     */
    private Long getDataCenterId(DomainHostLocal host) {
        return host.getHost().getProvider().getDataCenter().getId();
    }

    /**
     * Rethrows a finder failure as the unchecked DomainNotFoundException, so callers need not
     * declare FinderException.
     */
    private DomainLocal getDomain(Long domainId) {
        DomainLocal domain;
        try {
            domain = getDomainHome().findByPrimaryKey(domainId);
        } catch (FinderException e) {
            throw new DomainNotFoundException(domainId, e);
        }
        return domain;
    }

    /**
     * Package-visible so tests can replace the config push.
     */
    @VisibleForTesting
    void sync(DomainLocal domainLocal) {
        ConfigUpdateUtils.syncDomainsConfig("", new long[]{domainLocal.getId()});
    }

    /**
     * Package-visible so tests can supply their own HA status home.
     */
    @VisibleForTesting
    HAStatusLocalHome getHAStatusHome() {
        return LocalHomes.getHAStatusHome();
    }

    /**
     * Package-visible so tests can supply their own domain home.
     */
    @VisibleForTesting
    DomainLocalHome getDomainHome() {
        return LocalHomes.getDomainHome(true);
    }

    /**
     * Queries the active host's DomainHost MBean for the state of this one domain; getDomainState
     * reads the result.
     */
    @VisibleForTesting
    Collection<DomainStateInfo> remoteCall(DomainHostLocal activeHost, Long domainId) throws KnownException {
        return RemoteUtils.remoteCall(activeHost.getHostName(), "five9.inf:service=DomainHost",
                DomainHostServiceMBean.class,
                service -> service.getDomainsState(Collections.singletonList(domainId)));
    }

    /**
     * Pairs a domain's last reported state with a lock and a condition, so the thread that writes
     * a new state can wake the thread waiting for one. The state is volatile and is also written
     * under the lock.
     */
    private static final class DomainStateHolder {
        private volatile DomainState state;
        private final Lock domainLevelLock;
        private final Condition stateUpdate;

        private DomainStateHolder(DomainState state) {
            this.domainLevelLock = new ReentrantLock();
            this.stateUpdate = domainLevelLock.newCondition();
            this.state = state;
        }

        /**
         * Runs the wait on a pool thread so it can be bounded: the caller blocks in future.get for
         * at most TIMEOUT_MILLIS. On a timeout, an interruption or a failed task, it cancels the
         * task with interruption, which breaks the pool thread out of await, and reports
         * DomainStateAwaitTimeoutException instead.
         */
        private DomainState awaitNextState(EnumSet<DomainState> desireState, ExecutorService executor) throws DomainStateAwaitTimeoutException {
            DomainState resultingState;
            Future<DomainState> future = null;
            try {
                future = executor.submit(() -> {
                    domainLevelLock.lock();
                    try {
                        // Checks the state before waiting, so an update sent before the wait
                        // starts is not missed.
                        while (!desireState.contains(state)) {
                            stateUpdate.await();
                        }
                        return state;
                    } catch (InterruptedException e) {
                        // Cancelling the future interrupts this thread; wrapping the exception
                        // lets the task end, and the finally block still releases the lock.
                        throw new RuntimeException(e);
                    } finally {
                        domainLevelLock.unlock();
                    }
                });
                resultingState = future.get(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                if (!desireState.contains(resultingState)) {
                    throw new DomainStateAwaitTimeoutException(desireState, TIMEOUT_MILLIS);
                }
            } catch (InterruptedException | ExecutionException | TimeoutException ex) {
                if (future != null) {
                    future.cancel(true);
                }
                if (ex instanceof InterruptedException) {
                    // Restores the caller's interrupt status, which was cleared when the exception
                    // was caught.
                    Thread.currentThread().interrupt();
                }
                LOG.debug("An error occurred during waiting of Domain State value change", ex);
                throw new DomainStateAwaitTimeoutException(desireState, TIMEOUT_MILLIS);
            }
            return resultingState;
        }

        /**
         * Called from onDCComMessage. signal wakes one waiter, which rechecks the new state
         * against its awaited set. Returning this keeps the map entry under computeIfPresent.
         */
        private DomainStateHolder setState(DomainState state) {
            domainLevelLock.lock();
            try {
                this.state = state;
                stateUpdate.signal();
            } finally {
                domainLevelLock.unlock();
            }
            return this;
        }
    }
}
