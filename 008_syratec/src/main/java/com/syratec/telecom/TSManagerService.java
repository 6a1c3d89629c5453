/*
 * Runs maintenance commands on telephony boards, trunks, channels and channel groups, and keeps
 * channel registration in line with the core hosts that discovery reports. Each command becomes a
 * TSMOperationThread: the caller picks the registered ChannelProviders that own the target,
 * reserves the single operation slot, and starts the thread, which calls each provider in turn and
 * frees the slot when done. Only one such operation can be in flight at a time; a second request
 * while one runs fails with "TSManager busy". sync() loads registration groups per core host,
 * feeds ChannelRegistrar and subscribes this service to discovery, whose notifyHostUp callbacks
 * then allow registration for those groups.
 */
package com.syratec.telecom;

import com.syratec.constants.client.SystemConstants;
import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.discovery.HostDiscoveryServiceMBean;
import com.syratec.inf.ChannelServiceLoaderService;
import com.syratec.inf.ChannelServiceLoaderServiceMBean;
import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.DomainHostBean;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.TSMException;
import com.syratec.inf.interfaces.TSManagerOperations;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.jmx.MBeanUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.interfaces.ACBoardOperationType;
import com.syratec.telecom.interfaces.ChannelProvider;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.util.NASFileUtilImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.inject.Inject;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Registered as a service for the telephony roles and started after the EJB, Discovery and
 * ChannelServiceLoader services, so those injected services are ready when initializeService runs.
 */
@VccService(name = "TSManager", roles = {"telephony", "telephony-asterisk"}, dependsOn = {"EJB", "Discovery", "ChannelServiceLoader"})
@MBean(objectName = TSManagerService.OBJECT_NAME, description = "TS Manager Service.")
public class TSManagerService implements TSManagerServiceMBean, TSManagerOperations, HostDiscoveryListener {
    
    private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/telecom/TSManagerService.java#1 $";
    
    public static final String SERVICE_NAME = "TSManager";
    // JMX object name this service is exposed under; the MBean annotation below reads it.
    public static final String OBJECT_NAME = "five9.telecom:service=TSManager";

    @Inject
    private Logger log;

    @Inject
    private HostDiscoveryService discoveryService;
    
    @Inject
    private ChannelServiceLoaderService channelServiceLoaderService;

    // managers
    private ChannelRegistrar channelRegistrar = null;

    // Providers added by registerChannelProvider; the list is also the lock that guards it during
    // registration and lookup by board.
    private List<ChannelProvider> channelProviderList = new ArrayList<ChannelProvider>();

    // managed operations
    private TSMOperationThread operation = null;
    // Guards operation, the one in-flight TSMOperationThread; operation is null while the service
    // is idle.
    private Object operationLock = new Object();
    // Operation keys used by the String MBean operations; getOperationFromString matches them
    // ignoring case, so "START" and "start" give the same result.
    private String startString = "start";
    private String fcStopString = "forceStop";
    private String grStopString = "grStop";
    private String restartString = "restart";
    private String grRestartString = "grRestart";


    // Runs once after injection; the registrar singleton must be fetched before sync() because
    // sync() calls channelRegistrar.init.
    @PostConstruct
    protected void initializeService() {
        try {
            log.info("TSManager Service initialization");
            channelRegistrar = ChannelRegistrar.getInstance();

            // Loads registration groups and subscribes to discovery; a failure here is rethrown
            // below and stops the service from starting.
            sync();

            log.info("TS Manager service started");
        } catch (Throwable e) {
            log.error("Can not start TS Manager service: " + e.toString());
            // Wrapping in RuntimeException lets the container see the failed start; the "Ready"
            // log below is then never reached.
            throw new RuntimeException(e);
        }
        log.info("TSManager Service started. Ready to accept channel providers.");
    }

    @PreDestroy
    protected void destroyMBean() {

    }

    // Adds a provider under the list's own lock so it can't race with a lookup that iterates the
    // list; registering the same provider twice makes every operation call it twice.
    public void registerChannelProvider(ChannelProvider channelProvider) {
        synchronized (channelProviderList) {
            channelProviderList.add(channelProvider);
        }
    }

    // Worker that carries one operation: fields hold the target (board, channel, trunk or group)
    // and the providers to act on, and subclasses override runOnceOnStart and runForProvider. Its
    // setters must be called before start(), since the overrides read these fields from the worker
    // thread.
    class TSMOperationThread extends Thread {
        /**
         * This worker's own copy of the target providers, filled by the setters below; it starts
         * null so hasChannelProvider can tell that no provider was added.
         */
        List<ChannelProvider> channelProviderList = null;
        String boardName = null;
        String groupName = null;
        ChannelProvider.ChannelGroupType groupType = null;
        int channelId;
        int trunkId;
        OperationType operation;

        public TSMOperationThread(OperationType operation) {
            super("TSM operation thread");
            this.operation = operation;
        }

        public TSMOperationThread() {
            super("TSM operation thread");
        }

        /**
         * Copies every given provider into this worker's list, creating the list on first use.
         */
        void setChannelProviders(List<ChannelProvider> channelProviders) {
            if (channelProviderList == null) {
                channelProviderList = new ArrayList<ChannelProvider>();
            }
            channelProviderList.addAll(channelProviders);
        }

        void setChannelProvider(ChannelProvider channelProvider) {
            if (channelProviderList == null) {
                channelProviderList = new ArrayList<ChannelProvider>();
            }
            channelProviderList.add(channelProvider);
        }

        /**
         * True only when at least one provider was added; runTSMOperation refuses to start the
         * thread otherwise.
         */
        boolean hasChannelProvider() {
            return channelProviderList != null && channelProviderList.size() != 0;
        }


        void setGroupName(ChannelProvider.ChannelGroupType groupType, String groupName) {
            this.groupType = groupType;
            this.groupName = groupName;
        }

        /**
         * Rejects a null board so the board-level overrides never call a provider with no board
         * name.
         */
        void setBoardName(String boardName) throws TSMException {
            if (boardName == null) {
                throw new TSMException("boardName is null");
            }
            this.boardName = boardName;
        }

        void setChannelId(int channelId) throws TSMException {
            this.channelId = channelId;
        }

        void setTrunkId(int trunkId) {
            this.trunkId = trunkId;
        }


        /**
         * Calls runOnceOnStart once, then runForProvider for each provider, and keeps the first
         * exception seen. Each call has its own catch, so a failing provider doesn't stop the
         * rest: with three providers where the second throws, the third still runs and the thread
         * then ends with a RuntimeException wrapping the second one's exception.
         */
        @Override
        public void run() {
            Exception firstErr = null;
            try {
                try {
                    runOnceOnStart();
                } catch (Exception e) {
                    log.error("Exception during runOnceOnStart on TSM operation: ", e);
                    firstErr = e;
                }
                // Providers are called in the order they were added to this worker.
                for (ChannelProvider i : channelProviderList) {
                    try {
                        runForProvider(i);
                    } catch (Exception e) {
                        log.error("Exception during runForProvider on TSM operation: ", e);
                        if (firstErr == null) {
                            firstErr = e;
                        }
                    }
                }
            } catch (RuntimeException e) {
                log.error("RuntimeException during TSM operation: ", e);
                throw e;
            } catch (Error e) {
                log.error("Error during TSM operation: ", e);
                throw e;
            } finally {
                // Releases the slot before any rethrow, so a failed operation still lets the next
                // one be reserved.
                releaseTSMOperation();
                if (firstErr != null) {
                    // Ends the worker with the first recorded error; the caller of runTSMOperation
                    // has already returned, so this surfaces only through the thread's
                    // uncaught-exception handling.
                    throw new RuntimeException(firstErr);
                }
            }
            
        }

        /**
         * Per-provider step; empty here so subclasses override only the steps they need.
         */
        public void runForProvider(ChannelProvider channelProvider) throws TSMException, TelecomException {

        }

        /**
         * Step run once before any provider is called; empty by default.
         */
        public void runOnceOnStart() throws TSMException, TelecomException {

        }

    }

    // Claims the single operation slot; while another operation is set, a new request fails with
    // "TSManager busy" instead of waiting.
    private void reserveTSMOperation(TSMOperationThread newOperation) throws TSMException {
        synchronized (operationLock) {
            if (operation != null) {
                throw new TSMException("TSManager busy");
            }
            operation = newOperation;
        }
    }

    // Called from the worker's finally block, so the slot is freed whether the run succeeded or
    // failed.
    void releaseTSMOperation() {
        synchronized (operationLock) {
            operation = null;
        }
    }

    // Adds to the worker every provider whose boardBelongToProvider accepts the board; none
    // matching leaves the worker empty, which runTSMOperation later rejects.
    private void setChannelProviderByBoard(TSMOperationThread operation, String boardName) {
        synchronized (channelProviderList) {
            for (ChannelProvider i : channelProviderList) {
                if (i.boardBelongToProvider(boardName)) {
                    operation.setChannelProvider(i);
                }
            }
        }
    }
    
    // Exposes the key strings so JMX clients can see which operation names the String methods
    // accept.
    @MBeanAttribute(description = "A key for start operations.")
    public String getOperationStartString() {
        return startString;
    }

    @MBeanAttribute(description = "A key for gr. stop operations.")
    public String getOperationGrStopString() {
        return grStopString;
    }

    @MBeanAttribute(description = "A key for fc. stop operations.")
    public String getOperationFcStopString() {
        return fcStopString;
    }

    @MBeanAttribute(description = "A key for restart operations.")
    public String getOperationRestartString() {
        return restartString;
    }

    // Maps an operation key to an OperationType by case-insensitive match, for example "RESTART"
    // gives RESET and "grRestart" gives GR_RESET; null or any other text throws TSMException,
    // which the String wrappers turn into an "Operation failed" message.
    private OperationType getOperationFromString(String string) throws TSMException {
        if (restartString.equalsIgnoreCase(string)) {
            return OperationType.RESET;
        } else if (grStopString.equalsIgnoreCase(string)) {
            return OperationType.GR_STOP;
        } else if (fcStopString.equalsIgnoreCase(string)) {
            return OperationType.FORCE_STOP;
        } else if (startString.equalsIgnoreCase(string)) {
            return OperationType.START;
        } else if (grRestartString.equalsIgnoreCase(string)) {
            return OperationType.GR_RESET;
        } else throw new TSMException("Can not convert string to operation type");
    }

    // JMX-friendly wrapper: returns a status string instead of throwing. "OK" means only that the
    // worker was started; errors inside the worker appear in the log, not in this result.
    @MBeanOperation(description = "Performs operation on a board", impactType = MBeanOperation.ImpactType.ACTION)
    public String performOnBoard (
            @MBeanParameter(name = "operation", description = "start/forceStop/grStop/restart") String operation,
            @MBeanParameter(name = "boardName", description = "board name") String boardName) {
        StringBuffer sb = new StringBuffer();
        try {
            performOnBoard(getOperationFromString(operation), boardName);
            sb.append("Operation: OK");
        } catch (TSMException e) {
            sb.append("Operation failed: ").append(e.getMessage());
        }
        return sb.toString();
    }

    @Override
    @MBeanOperation(description = "do not use it", impactType = MBeanOperation.ImpactType.ACTION)
    public void shutdownBoard (
            @MBeanParameter(name = "boardName", description = "do not use") String boardName,
            @MBeanParameter(name = "timeout", description = "do not use") int timeout)
            throws TSMException {
        // These interface methods run the board command in the calling thread through the private
        // performOnBoard, without the operation slot or a worker thread.
        performOnBoard(boardName, ACBoardOperationType.STOP, timeout, null);
    }

    @Override
    @MBeanOperation(description = "do not use it", impactType = MBeanOperation.ImpactType.ACTION)
    public void restartBoard (
            @MBeanParameter(name = "boardName", description = "do not use") String boardName,
            @MBeanParameter(name = "timeout", description = "do not use") int timeout)
            throws TSMException {
        performOnBoard(boardName, ACBoardOperationType.RESTART, timeout, null);
    }

    @Override
    @MBeanOperation(description = "do not use it", impactType = MBeanOperation.ImpactType.ACTION)
    public void startBoard (
            @MBeanParameter(name = "boardName", description = "do not use") String boardName)
            throws TSMException {
        performOnBoard(boardName, ACBoardOperationType.START, 0, null);
    }

    @Override
    @MBeanOperation(description = "do not use it", impactType = MBeanOperation.ImpactType.ACTION)
    public void requestBoardStatus (
            @MBeanParameter(name = "boardName", description = "Board name") String boardName,
            @MBeanParameter(name = "hostId", description = "Host id for notification") String host)
            throws TSMException {
        performOnBoard(boardName, ACBoardOperationType.STATUS_REQUEST, 0, host);
    }

    @Override
    @MBeanOperation(description = "do not use it", impactType = MBeanOperation.ImpactType.ACTION)
    public void scheduleRestartForSwitchOver (
            @MBeanParameter(name = "boardName", description = "Board name") String boardName,
            @MBeanParameter(name = "timeout", description = "timeout") int timeout)
            throws TSMException {
        performOnBoard(boardName, ACBoardOperationType.GR_FOR_MNT, timeout, null);
    }

    @MBeanOperation(description = "do not use it", impactType = MBeanOperation.ImpactType.ACTION)
    public void performOnBoard (
            @MBeanParameter(name = "boardName", description = "do not use") String boardName,
            @MBeanParameter(name = "type", description = "do not use") String type,
            @MBeanParameter(name = "timeout", description = "do not use") int timeout,
            @MBeanParameter(name = "host", description = "do not use") String host)
            throws TSMException {
        // Enum.valueOf needs the exact constant name, so "start" fails where "START" works; an
        // unknown name raises IllegalArgumentException rather than TSMException.
        performOnBoard(boardName, Enum.valueOf(ACBoardOperationType.class, type), timeout, host);
    }

    // Synchronous path: every provider owning the board gets performBoardOperation with an empty
    // host list, or a one-element list when host is given. The first TelecomException is logged
    // and rethrown as TSMException, which stops the loop, so later providers owning the same board
    // are not called.
    private void performOnBoard (String boardName, ACBoardOperationType type, int timeout, String host)
            throws TSMException {
        log.info("performOnBoard " + boardName + " " + type + "timeout=" + timeout + " hosts=" + host);
        List<String> hosts = host == null ? new ArrayList<String>() : Arrays.asList(host);
        // The provider list stays locked while board operations run, so registerChannelProvider
        // blocks until they finish.
        synchronized (channelProviderList) {
            for (ChannelProvider i : channelProviderList) {
                if (i.boardBelongToProvider(boardName)) {
                    try {
                        i.performBoardOperation(boardName, type, timeout, hosts);
                    } catch (TelecomException e) {
                        log.error(e.getMessage(), e);
                        throw new TSMException(e.getMessage(), e);
                    }
                }
            }
        }
    }

    @Override
    @MBeanOperation(description = "do not use it", impactType = MBeanOperation.ImpactType.ACTION)
    public void performOnBoard (
                    @MBeanParameter(name = "operation", description = "do not use") OperationType operation,
                    @MBeanParameter(name = "boardName", description = "do not use") String boardName)
            throws TSMException {
        // Unlike the methods above, this path queues the command on a TSMOperationThread and
        // returns once it has started.
        log.info("Going to " + operation + " board " + boardName);
        TSMOperationThread command = new TSMOperationThread(operation) {
            @Override
            public void runForProvider(ChannelProvider channelProvider) throws TSMException, TelecomException {
                // Inside this anonymous subclass boardName resolves to the inherited field set by
                // setBoardName below, not to the method parameter. RESET is a forced shutdown
                // followed by a start; an operation with no case here, such as GR_RESET, makes no
                // provider call.
                switch (this.operation) {
                    case START:
                        channelProvider.startBoard(boardName);
                        break;
                    case FORCE_STOP:
                        channelProvider.shutdownBoard(boardName, true);
                        break;
                    case RESET:
                        channelProvider.shutdownBoard(boardName, true);
                        channelProvider.startBoard(boardName);
                        break;
                    case GR_STOP:
                        channelProvider.gracefulShutdownBoard(boardName);
                        break;
                }
            }
        };
        // Target fields and providers must be set before runTSMOperation starts the thread, since
        // runForProvider reads them there.
        command.setBoardName(boardName);
        setChannelProviderByBoard(command, boardName);
        runTSMOperation(command);
    }

    @MBeanOperation(description = "Performs operation on a single channel", impactType = MBeanOperation.ImpactType.ACTION)
    public String performOnChannel (
            @MBeanParameter(name = "operation", description = "start/forceStop/grStop/restart") String operation,
            @MBeanParameter(name = "boardName", description = "board name") String boardName,
            @MBeanParameter(name = "channelId", description = "channel id") int channelId) {
        StringBuffer sb = new StringBuffer();
        try {
            performOnChannel(getOperationFromString(operation), boardName, channelId);
            sb.append("Operation OK");
        } catch (TSMException e) {
            sb.append("Operation failed: ").append(e.getMessage());
        }
        return sb.toString();
    }

    // Queues a single-channel command; channelId is copied into the worker by setChannelId and
    // read there from the inherited field.
    @Override
    @MBeanOperation(description = "do not use it", impactType = MBeanOperation.ImpactType.ACTION)
    public void performOnChannel (
                    @MBeanParameter(name = "operation", description = "do not use") OperationType operation,
                    @MBeanParameter(name = "boardName", description = "do not use") String boardName,
                    @MBeanParameter(name = "channelId", description = "do not use") int channelId)
            throws TSMException {
        log.info("Going to " + operation + " channel " + channelId + " on " + boardName);
        TSMOperationThread command = new TSMOperationThread(operation) {
            @Override
            public void runForProvider(ChannelProvider channelProvider) throws TSMException, TelecomException {
                RegisterChannel ch;
                switch (this.operation) {
                    case START:
                        channelProvider.startChannel(boardName, channelId);
                        break;
                    // Forced stop needs the channel object, which only unregisterChannel returns;
                    // a null result means the provider does not know that channel, and the
                    // TSMException is recorded by run() as the worker's error.
                    case FORCE_STOP:
                        ch = channelProvider.unregisterChannel(boardName, channelId);
                        if (ch == null) {
                            throw new TSMException("Can not find channel on board");
                        }
                        channelProvider.shutdownChannel(ch);
                        // After the provider shuts the channel down, ChannelRegistrar stops the
                        // server it kept for that channel.
                        ChannelRegistrar.stopServerForChannel(ch);
                        break;
                    // RESET ignores the unregister result, so restartChannel is still called when
                    // the channel was not registered.
                    case RESET:
                        channelProvider.unregisterChannel(boardName, channelId);
                        channelProvider.restartChannel(boardName, channelId);
                        break;
                    case GR_STOP:
                        channelProvider.gracefulShutdownChannel(boardName, channelId);
                        break;
                }
            }
        };
        command.setChannelId(channelId);
        command.setBoardName(boardName);
        setChannelProviderByBoard(command, boardName);
        runTSMOperation(command);
    }

    @MBeanOperation(description = "Performs operation on a single trunk.", impactType = MBeanOperation.ImpactType.ACTION)
    public String performOnTrunk (
            @MBeanParameter(name = "operation", description = "start/forceStop/grStop/restart") String operation,
            @MBeanParameter(name = "boardName", description = "board name") String boardName,
            @MBeanParameter(name = "idTrunk", description = "trunk id") int idTrunk) {
        StringBuffer sb = new StringBuffer();
        try {
            performOnTrunk(getOperationFromString(operation), boardName, idTrunk);
            sb.append("Operation OK");
        } catch (TSMException e) {
            sb.append("Operation failed: ").append(e.getMessage());
        }
        return sb.toString();
    }

    // Queues a trunk command; idTrunk is stored with setTrunkId and read as the inherited trunkId
    // field inside runForProvider.
    @Override
    @MBeanOperation(description = "do not use it", impactType = MBeanOperation.ImpactType.ACTION)
    public void performOnTrunk (
                    @MBeanParameter(name = "operation", description = "do not use") OperationType operation,
                    @MBeanParameter(name = "boardName", description = "do not use") String boardName,
                    @MBeanParameter(name = "idTrunk", description = "do not use") int idTrunk)
            throws TSMException {
        log.info("Going to " + operation + " trunk " + idTrunk + " on " + boardName);
        TSMOperationThread command = new TSMOperationThread(operation) {
            @Override
            public void runForProvider(ChannelProvider channelProvider) throws TSMException, TelecomException {
                switch (this.operation) {
                    case START:
                        channelProvider.startTrunk(boardName, trunkId);
                        break;
                    case FORCE_STOP:
                        channelProvider.shutdownTrunk(boardName, trunkId);
                        break;
                    // Reset is shutdown, a 2.5 second pause, then start; a TelecomException from
                    // shutdown skips the pause and is only logged, and an interrupted pause is
                    // also only logged, so startTrunk is attempted in both cases.
                    case RESET:
                        try{
                            channelProvider.shutdownTrunk(boardName, trunkId);
                            Thread.sleep(2500);
                        }catch(TelecomException te)
                        {
                            log.warn(" Exception on trunk shutdown, please check logs on it cause; trunk reset will be continued");
                        }catch(InterruptedException ie)
                        {
                            log.warn(" trunk reset will be continued");
                        }
                        
                        channelProvider.startTrunk(boardName, trunkId);
                        break;
                    case GR_STOP:
                        channelProvider.gracefulShutdownTrunk(boardName, trunkId);
                        break;
                }
            }
        };
        command.setTrunkId(idTrunk);
        command.setBoardName(boardName);
        setChannelProviderByBoard(command, boardName);
        runTSMOperation(command);
    }

    @MBeanOperation(description = "Performs operation on all channels of some billing group", impactType = MBeanOperation.ImpactType.ACTION)
    public String performOnBillingChannelGroup (
            @MBeanParameter(name = "operation", description = "start/forceStop/grStop/restart") String operation,
            @MBeanParameter(name = "groupName", description = "group name") String groupName) {
        StringBuffer sb = new StringBuffer();
        try {
            performOnBillingChannelGroup(getOperationFromString(operation), groupName);
            sb.append("Operation OK");
        } catch (TSMException e) {
            sb.append("Operation failed: ").append(e.getMessage());
        }
        return sb.toString();
    }

    // Billing and registration group methods differ only in the group type passed to
    // performOperationByGroup.
    @Override
    @MBeanOperation(description = "do not use it", impactType = MBeanOperation.ImpactType.ACTION)
    public void performOnBillingChannelGroup (
                    @MBeanParameter(name = "operation", description = "do not use") OperationType operation,
                    @MBeanParameter(name = "groupName", description = "do not use") String groupName)
            throws TSMException {
        performOperationByGroup(operation, ChannelProvider.ChannelGroupType.BILLING, groupName);
    }

    @MBeanOperation(description = "Performs operation on all channels of some registration group", impactType = MBeanOperation.ImpactType.ACTION)
    public String performOnRegistrationChannelGroup (
            @MBeanParameter(name = "operation", description = "start/forceStop/grStop/restart") String operation,
            @MBeanParameter(name = "groupName", description = "group name") String groupName) {
        StringBuffer sb = new StringBuffer();
        try {
            performOnRegistrationChannelGroup(getOperationFromString(operation), groupName);
            sb.append("Operation OK");
        } catch (TSMException e) {
            sb.append("Operation failed: ").append(e.getMessage());
        }
        return sb.toString();
    }

    @Override
    @MBeanOperation(description = "do not use it", impactType = MBeanOperation.ImpactType.ACTION)
    public void performOnRegistrationChannelGroup (
                    @MBeanParameter(name = "operation", description = "do not use") OperationType operation,
                    @MBeanParameter(name = "groupName", description = "do not use") String groupName)
            throws TSMException {
        performOperationByGroup(operation, ChannelProvider.ChannelGroupType.REGISTER, groupName);
    }

    // Queues a group command on every registered provider rather than those owning one board,
    // because groups are not tied to a board.
    public void performOperationByGroup (
            OperationType operation,
            ChannelProvider.ChannelGroupType groupType,
            String groupName)
            throws TSMException {
        log.info("Going to " + operation + " " + groupType + " group " + groupName);
        TSMOperationThread command = new TSMOperationThread(operation) {
            @Override
            public void runForProvider(ChannelProvider channelProvider) throws TSMException, TelecomException {
                // START lets the provider start the group itself; the stop and reset cases instead
                // fetch the group's channels and act on each one.
                switch (this.operation) {
                    case START:
                        channelProvider.startChannelsByGroup(groupType, groupName);
                        break;
                    // Forced and graceful stop share this branch, so GR_STOP on a group shuts
                    // channels down the same way as FORCE_STOP.
                    case FORCE_STOP:
                    case GR_STOP:
                        List<RegisterChannel> channels = channelProvider.getChannelsByGroup(groupType, groupName);
                        // A null list means the group is unknown to this provider and is recorded
                        // as an error; an empty list simply does nothing.
                        if (channels == null) {
                            throw new TSMException("Can not find channels in group");
                        }
                        RegisterChannel ch;
                        for (Iterator iterator = channels.iterator(); iterator.hasNext(); ) {
                            ch = (RegisterChannel) iterator.next();
                            // Each channel is unregistered first, then shut down, then its
                            // registrar server stopped, the same order as the single-channel
                            // forced stop.
                            channelProvider.unregisterChannel(ch);
                            channelProvider.shutdownChannel(ch);
                            ChannelRegistrar.stopServerForChannel(ch);
                        }
                        break;
                    // Reuses the channels and ch variables declared in the stop branch; each
                    // channel is unregistered, then restarted.
                    case RESET:
                        channels = channelProvider.getChannelsByGroup(groupType, groupName);
                        if (channels == null) {
                            throw new TSMException("Can not find channels in group");
                        }
                        for (Iterator iterator = channels.iterator(); iterator.hasNext(); ) {
                            ch = (RegisterChannel) iterator.next();
                            channelProvider.unregisterChannel(ch);
                            channelProvider.restartChannel(ch);
                        }
                        break;
                }
            }
        };
        // Group type and name go into inherited fields that runForProvider reads on the worker
        // thread.
        command.setGroupName(groupType, groupName);
        // Copies all providers registered at this moment; providers registered later are not part
        // of this command.
        command.setChannelProviders(channelProviderList);
        runTSMOperation(command);
    }

    @MBeanOperation(description = "Performs operation on all channels on a board", impactType = MBeanOperation.ImpactType.ACTION)
    public String performOnAllChannelsOnBoard (
            @MBeanParameter(name = "operation", description = "start/forceStop/grStop/restart") String operation,
            @MBeanParameter(name = "boardName", description = "board name") String boardName) {
        StringBuffer sb = new StringBuffer();
        try {
            performOnAllChannelsOnBoard(getOperationFromString(operation), boardName);
            sb.append("Operation: OK");
        } catch (TSMException e) {
            sb.append("Operation failed: ").append(e.getMessage());
        }
        return sb.toString();
    }

    // Queues a command for all channels on one board, sent only to providers that own that board.
    @Override
    @MBeanOperation(description = "do not use it", impactType = MBeanOperation.ImpactType.ACTION)
    public void performOnAllChannelsOnBoard (
                    @MBeanParameter(name = "operation", description = "do not use") OperationType operation,
                    @MBeanParameter(name = "boardName", description = "board name") String boardName)
            throws TSMException {
        log.info("Going to " + operation + " all channels on board " + boardName);
        TSMOperationThread command = new TSMOperationThread(operation) {
            @Override
            public void runForProvider(ChannelProvider channelProvider) throws TSMException, TelecomException {
                RegisterChannel ch;
                List<RegisterChannel> channels;
                switch (this.operation) {
                    case START:
                        // START passes -1 as the channel id and leaves the whole board to the
                        // provider.
                        channelProvider.startChannel(boardName, -1);
                        break;
                    case FORCE_STOP:
                        channels = channelProvider.getChannelsForBoard(boardName);
                        if (channels == null) {
                            throw new TSMException("Can not find channels on board");
                        }
                        for (Iterator iterator = channels.iterator(); iterator.hasNext(); ) {
                            ch = (RegisterChannel) iterator.next();
                            channelProvider.unregisterChannel(ch);
                            channelProvider.shutdownChannel(ch);
                            ChannelRegistrar.stopServerForChannel(ch);
                        }
                        break;
                    case RESET:
                        channels = channelProvider.getChannelsForBoard(boardName);
                        if (channels == null) {
                            throw new TSMException("Can not find channels on board");
                        }
                        for (Iterator iterator = channels.iterator(); iterator.hasNext(); ) {
                            ch = (RegisterChannel) iterator.next();
                            channelProvider.unregisterChannel(ch);
                            channelProvider.restartChannel(ch);
                        }
                        break;
                    // Graceful stop is refused here; the TSMException is raised on the worker, so
                    // the String wrapper has already reported OK.
                    case GR_STOP:
                        throw new TSMException("Can not perform gr. stop for all channels on board");
                }
            }
        };
        command.setBoardName(boardName);
        setChannelProviderByBoard(command, boardName);
        runTSMOperation(command);
    }

    // Resyncs discovery, this service and the channel service loaders on the domain's core hosts,
    // then asks every provider to reassign its channels.
    @Override
    @MBeanOperation(description = "Reassigns channels on TS", impactType = MBeanOperation.ImpactType.ACTION)
    public void performOnAllChannelsReassign () throws TSMException {
        log.info("Going to reassign all channels on TS");
        TSMOperationThread command = new TSMOperationThread() {

            @Override
            public void runOnceOnStart() throws TSMException, TelecomException {
                NASFileUtilImpl.initIfNeed();

                // Soft discovery sync comes first, then this service's own sync, so registration
                // groups are reloaded before the core hosts are synced.
                discoveryService.softSync();
                sync();
                String host = null;
                ChannelServiceLoaderServiceMBean channelServiceLoader = null;
                try {
                    // sync discovery and channel service loader on every core host of this domain host
                    for (Object n : EJBUtils.getThisDomainHost(false).getMyCoreHostNames()) {
                        host = (String) n;
                        // The local host is synced through the injected services; other hosts are
                        // reached as JMX proxies by object name.
                        if (host.equals(PropUtil.getThisHostName())) {
                            discoveryService.sync();
                            channelServiceLoaderService.sync();
                        } else {
                            log.debug("Calling sync on five9.discovery:service=Discovery, on host " + host);
                            MBeanUtils.getInterface(host, "five9.discovery:service=Discovery",
                                    HostDiscoveryServiceMBean.class).sync();
                            
                            log.debug("Calling sync on five9.inf:service=ChannelServiceLoader, on host " + host);
                            channelServiceLoader = MBeanUtils.getInterface(host,
                                    "five9.inf:service=ChannelServiceLoader", ChannelServiceLoaderServiceMBean.class);
                            channelServiceLoader.sync();
                        }
                    }
                } catch (InstanceNotFoundException | MBeanException | ReflectionException ex) {
                    log.error("Error calling host " + host, ex);
                } catch (NamingException | FinderException ex) {
                    log.error("This host configuration error", ex);
                } catch ( RuntimeException | Error re) {
                    log.error("Error calling host " + host, re);
                    throw re;
                } catch (Exception ex) {
                    log.error("Error calling host " + host, ex);
                    throw new RuntimeException(ex);
                }
            }

            @Override
            public void runForProvider(ChannelProvider channelProvider) throws TSMException, TelecomException {
                // Each provider reassigns its own channels; this runs after runOnceOnStart has
                // resynced the hosts.
                channelProvider.reAssignChannels();
            }
        };

        // Every registered provider takes part; with none registered runTSMOperation rejects the
        // command.
        command.setChannelProviders(channelProviderList);
        runTSMOperation(command);
    }

    // Order matters: a command with no provider fails before the slot is reserved, so it can't
    // block later operations. Once reserved, start() launches the worker and this method returns
    // right away; results are known only to the worker.
    private void runTSMOperation(TSMOperationThread command) throws TSMException {
        if (!command.hasChannelProvider()) {
            throw new TSMException("Channel provider not found", new Exception());
        }
        reserveTSMOperation(command);
        try {
            command.start();
        } catch (Throwable e) {
            // Unwraps a TSMException cause when the failure carries one; otherwise the cause is
            // wrapped in a new TSMException.
            if (e.getCause() instanceof TSMException) {
                throw (TSMException)e.getCause();
            } else {
                throw new TSMException("Exception during TSManager operation:", e.getCause());
            }
        }
    }

    // core host name -> registration group names
    HashMap<String, HashSet<String>> regGroups = new HashMap<String, HashSet<String>>();

    // Returns the maintenance group when this host serves in a maintenance telephony role, else
    // null. Hosts with the asterisk telephony role always get null, and any finder exception is
    // swallowed and also gives null, so sync then treats the host as a normal one.
    private static MaintenanceGroupLocal getMaintenanceGroupForMaintenanceRole() {
        HostLocal thisHostLocal = EJBUtils.getThisHostEx(false);
        if(thisHostLocal.hasRole(HostRole.TELEPHONY_ASTERISK)) {
            return null;//no need to change anything for asterisk
        }
        MaintenanceGroupLocal result = null;
        try {
            Long thisId = thisHostLocal.getId();
            result = LocalHomes.getMaintenanceGroupHome(false).findByMaintenanceTelephony(thisId);
        } catch (Exception e){
        }
        return result;
    }

    @MBeanOperation(description = "Load CS configuration and forces channels to reregister.", impactType = MBeanOperation.ImpactType.ACTION)
    public void sync() throws TelecomException {
        log.info("TSM: sync started");
        try {
            //first check is this host works in the role of maintenance
            MaintenanceGroupLocal mgroup = getMaintenanceGroupForMaintenanceRole();
            HostLocal hl;
            // In maintenance role the groups are loaded for the group's primary telephony host
            // instead of this host.
            if (mgroup != null){
                log.info("Maintenance role for current host detected.");
                hl = mgroup.getPrimaryTelephonyHost();
            }
            else{
                hl = EJBUtils.getThisHost(false);
            }

            String thisHost = hl.getName();
            DomainHostLocal dhl = LocalHomes.getDomainHostHome(false).findByHostName(thisHost);
            Collection<DomainHostBean.RegisterGroup> rglCollection =  dhl.getRegisterGroupsUsed();

            HashMap<String,String> groupToHost = new HashMap<String, String>();
            log.info("TSM: loading group start");
            for (DomainHostBean.RegisterGroup rgl : rglCollection) {
                // Groups with no core host are skipped, so they get no registrar mapping and no
                // discovery subscription.
                if (rgl.getCoreHostName() == null) {
                    log.error("Registrar group " + rgl.getName() + " has NULL core host, skipped.");
                    continue;
                }
                log.info("TSM: loading group " + rgl.getName() + " for CS " + rgl.getCoreHostName());

                // In maintenance role every group is mapped to the maintenance core host instead
                // of its own one.
                String coreHost = checkMaintenance(mgroup, rgl.getName(), rgl.getCoreHostName());

                // Example: groups g1 and g2 on core host csA give regGroups {csA: {g1, g2}} and
                // groupToHost {g1: csA, g2: csA}.
                HashSet<String> groups = regGroups.get(coreHost);

                if (groups == null) {
                    groups = new HashSet<String>();
                    regGroups.put(coreHost, groups);
                }
                groups.add(rgl.getName());
                groupToHost.put(rgl.getName(), coreHost);
                log.info("TSM: loaded group " + rgl.getName() + " for CS " + coreHost);
            }

            // The registrar is initialised with this host's name even when the groups came from
            // the primary telephony host.
            channelRegistrar.init(groupToHost, EJBUtils.getThisHost(false).getName());

            for (String groupName : groupToHost.keySet()) {
                // Each subscription makes discovery call notifyHostUp on this service for that
                // group's core host.
                discoveryService.subscribeCSGroup(groupName, this);
            }
            if (discoveryService.getDefaultCsTsHostEnabled()) {
                // Default registration is allowed right away only when the default CS/TS host is
                // this JVM's domain host, as set in the system property.
                if (discoveryService.getDefaultCsTsHostName().equals(System.getProperty(SystemConstants.JVM_DOMAINHOST))) {
                    channelRegistrarDefaultAllow();
                }
                // Example: default host csD with no groups gives the entry {csD: null}; if csD
                // already had {g3}, the set becomes {g3, null}. notifyHostUp then allows the
                // default (null) group for csD in both cases.
                HashSet<String> groups = regGroups.get(discoveryService.getDefaultCsTsHostName());
                if (groups != null) {
                    groups.add(null);
                } else {
                    regGroups.put(discoveryService.getDefaultCsTsHostName(), null);
                }
                discoveryService.subscribeCS(discoveryService.getDefaultCsTsHostName(), this);
            }
        } catch (Exception e) {
            log.error("Can not load information about CSs", e);
            throw new TelecomException("Can not sync() TSManager", e);
        }
    }

    // Returns the core host to use for a group: unchanged when not in maintenance role, else the
    // maintenance group's core host for every group.
    private String checkMaintenance(MaintenanceGroupLocal mgroup, String rgroup, String coreHostName) {
        if (mgroup == null) return coreHostName;

        String result = mgroup.getMaintenanceCoreHost().getHostName();
        log.info("Current host is maintenance. Substitute core host for group " + rgroup + ": " + coreHostName + "->" + result);
        return result;
    }


    // Allows registration for each group mapped to the host that came up. For a host with no set
    // (or mapped to null), only the default group is allowed, and only when the default CS/TS host
    // is enabled; otherwise it is logged as an error.
    @Override
    public void notifyHostUp(String hostname, long type) {
        HashSet<String> groups = regGroups.get(hostname);

        if (groups == null) {
            if (discoveryService.getDefaultCsTsHostEnabled()) {
                channelRegistrarAllow(null);
                return;
            }
            log.error("notifyHostUp: No registrar groups for hostname: " + hostname);
            return;
        }
        for (String group : groups) {
            channelRegistrarAllow(group);
        }
    }

    // Host-down events are ignored; registration stays allowed until dropped through the MBean
    // operations below.
    @Override
    public void notifyHostDown(String hostname, long type) {
    }

    // Returns the whole registrar's status text; the group argument is not read.
    @MBeanOperation(description = "Channel registrar status", impactType = MBeanOperation.ImpactType.ACTION)
    public String getChannelRegistrarStatus(@MBeanParameter(name = "group", description = "registration group name") String group) {
        return ChannelRegistrar.getInstance().toString();
    }

    // Passing null allows the default group, the same as channelRegistrarDefaultAllow.
    @MBeanOperation(description = "Allows channel registration for group", impactType = MBeanOperation.ImpactType.ACTION)
    public void channelRegistrarAllow(@MBeanParameter(name = "grp", description = "group name") String grp) {
        ChannelRegistrar.getInstance().allowRegistration(grp);
    }

    @MBeanOperation(description = "Drops channel registration for group", impactType = MBeanOperation.ImpactType.ACTION)
    public void channelRegistrarDrop(@MBeanParameter(name = "grp", description = "group name") String grp) {
        ChannelRegistrar.getInstance().dropRegistration(grp);
    }

    @MBeanOperation(description = "Allows channel registration for default (null) group", impactType = MBeanOperation.ImpactType.ACTION)
    public void channelRegistrarDefaultAllow() {
        ChannelRegistrar.getInstance().allowRegistration(null);
    }

    // The no-argument overload drops registration for the default (null) group.
    @MBeanOperation(description = "Drops channel registration for default group", impactType = MBeanOperation.ImpactType.ACTION)
    public void channelRegistrarDrop() {
        ChannelRegistrar.getInstance().dropRegistration(null);
    }

    // Reads the registrar kept in the field by initializeService, which is the same instance the
    // operations above fetch from getInstance.
    @MBeanOperation(description = "Get registration statistic", impactType = MBeanOperation.ImpactType.ACTION)
    public String registrationStatistic() {
        return channelRegistrar.toString();
    }
}
