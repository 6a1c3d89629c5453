/*
 * Runs a clustered GEO dataset service that fills and clears datasets in the background and
 * streams dataset exports back to callers through callbacks. Each public operation takes
 * serviceLock and hands off to the current importer and exporter. The service starts with an
 * inactive importer and has no exporter. activateService installs an active importer, which owns
 * the fill and cleanup executors, and an exporter wired to it. deactivateService cancels work,
 * shuts both down and installs a shutdown importer. The active importer allows one fill at a time,
 * and the exporter asks it which datasets are being filled before exporting them.
 */
package com.syratec.cc.geo.service;

import com.syratec.cc.geo.common.GenericException;
import com.syratec.cc.geo.common.OperationCancelledException;
import com.syratec.cc.geo.common.OperationIOException;
import com.syratec.cc.geo.common.ServiceNotAvailableException;
import com.syratec.cc.geo.dataset.CleanerSettings;
import com.syratec.cc.geo.dataset.DatasetFactory;
import com.syratec.cc.geo.dataset.DatasetNameRepository;
import com.syratec.cc.geo.dataset.DbOperationFactory;
import com.syratec.cc.geo.dataset.DefaultDatasetFactory;
import com.syratec.cc.geo.dataset.FillerSettings;
import com.syratec.cc.geo.dataset.JdbcDatasetNameRepository;
import com.syratec.cc.geo.dataset.NonBlockingRateLimiter;
import com.syratec.cc.geo.dataset.Operation;
import com.syratec.cc.geo.dataset.OperationFactory;
import com.syratec.cc.geo.db.DataSource;
import com.syratec.cc.geo.db.DbExecutor;
import com.syratec.cc.geo.db.SimpleQueryExecutor;
import com.syratec.cc.geo.export.Callback;
import com.syratec.cc.geo.export.DatasetResult;
import com.syratec.cc.geo.export.DbExporter;
import com.syratec.cc.geo.export.DefaultDbExporter;
import com.syratec.cc.geo.export.GeoDatasetExporter;
import com.syratec.cc.geo.export.StreamResult;
import com.syratec.cc.geo.progress.CancellationTokenSource;
import com.syratec.inf.HostRole;
import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.KnownException;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import com.syratec.util.ThreadPoolUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.naming.NamingException;

import net.jcip.annotations.GuardedBy;

import org.jboss.logging.BasicLogger;
import org.jboss.logging.Logger;

import static com.syratec.cc.geo.common.MessageConstants.datasetsModifiedRightNow;
import static com.syratec.cc.geo.common.MessageConstants.emptyParameter;
import static com.syratec.cc.geo.common.MessageConstants.internalDatasetRemoved;
import static com.syratec.cc.geo.data.IOUtils.closeQuietly;
import static com.syratec.concurrent.F9ThreadFactoryFactory.newThreadFactory;
import static com.google.common.base.Optional.fromNullable;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.util.concurrent.MoreExecutors.listeningDecorator;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;

@VccService(name = GeoDataServiceImpl.SERVICE_NAME, roles = GeoDataServiceImpl.SERVICE_ROLE, dependsOn = {"EJB", "DCComJGroups", "HostRole", "HAManager" })
@MBean(objectName = GeoDataServiceImpl.OBJECT_NAME, description = "GEO data service")
public class GeoDataServiceImpl extends VCCServiceSingletonSupport implements GeoDataService {

    // Answers whether an export over the given dataset ids may run. The key is the verdict and the
    // value holds the ids that block it.
    private interface DatasetStatusReporter {
        /**
         * Shared "allowed" answer: TRUE with an empty blocking set, returned whenever nothing
         * conflicts.
         */
        Map.Entry<Boolean, Set<Long>> OPERATION_ALLOWED =
                new AbstractMap.SimpleImmutableEntry<>(Boolean.TRUE, Collections.<Long>emptySet());
        Map.Entry<Boolean, Set<Long>> canRunExport(Set<Long> datasetIds);
    }

    // Common contract of the importer states (active, inactive, shut down) that the service swaps
    // under serviceLock.
    private interface DatasetImporter extends DatasetStatusReporter {
        ExecutionStatus fillDataset(FillerSettings details) throws RemoteException;
        ExecutionStatus clearDataset(CleanerSettings details) throws RemoteException;
        void shutdown();
        boolean canFillDataset();
    }

    // Live importer. It admits at most one fill, tracked in activeFiller. It runs fills on a
    // one-thread executor with no queue. Clears and the scheduled incomplete-dataset cleanup share
    // a separate single-thread scheduled executor, so they never run at the same time.
    private static class ActiveDatasetImporter implements DatasetImporter {
        /**
         * Listener for submissions that need no bookkeeping, used by clearDataset.
         */
        private enum NoOpSubmissionListener implements SubmissionListener {
            INSTANCE;
            @Override public void onSubmitted(ListenableFuture<?> future) { }
            @Override public void onFailedToSubmit(Throwable error) { }
        }

        /**
         * Lets the caller of doExecute react to whether the task reached the executor, so per-fill
         * state can be released either way.
         */
        private interface SubmissionListener {
            void onSubmitted(ListenableFuture<?> future);
            void onFailedToSubmit(Throwable error);
        }

        /**
         * Builds the importer and schedules its first cleanup. start must run before the instance
         * is used, or no cleanup is ever scheduled until an operation fails.
         */
        public static DatasetImporter createInstance(OperationFactory operationFactory) {
            ActiveDatasetImporter importer = new ActiveDatasetImporter(operationFactory);
            importer.start();
            return importer;
        }

        /**
         * One thread and a SynchronousQueue (capacity 0), so a submission while a fill is running
         * is rejected instead of queued.
         */
        private final ListeningExecutorService fillExecutor =
                listeningDecorator(newThreadPoolExecutor(getClass().getSimpleName(), 1, 0));

        /**
         * Single-thread scheduler. Its core thread may time out after 60 idle seconds.
         */
        private final ListeningScheduledExecutorService cleanupExecutor =
                listeningDecorator(newScheduledThreadPoolExecutor(getClass().getSimpleName(), 1));
        private final Logger logger = Logger.getLogger(getClass());

        private final Object cleanupSyncObj = new Object();

        /**
         * Pending incomplete-dataset cleanup. It is replaced whenever an async operation fails.
         */
        @GuardedBy("cleanupSyncObj")
        private Future<Void> cleanupFuture;

        private final OperationFactory operationFactory;

        private final Object activeFillerSyncObj = new Object();

        /**
         * Non-null exactly while a fill is admitted; set in fillDataset and reset when the fill
         * ends or fails to submit.
         */
        @GuardedBy("activeFillerSyncObj")
        private ActiveFiller activeFiller;

        private ActiveDatasetImporter(OperationFactory operationFactory) {
            this.operationFactory = operationFactory;
        }

        public void start() {
            // Truncating 30 times a value in [0,1) gives a whole delay of 0 to 29 minutes, e.g.
            // 0.73 gives 21. This is the one-shot first cleanup.
            final long randomDelayMin = (long) (30 * new SecureRandom().nextDouble());
            synchronized (cleanupSyncObj) {
                cleanupFuture = scheduleDatasetCleanup(randomDelayMin, MINUTES);
            }
        }

        /**
         * Schedules a single run, not a repeating one, of the clear-incomplete-datasets operation.
         * try-with-resources closes the operation even when execute throws.
         */
        private Future<Void> scheduleDatasetCleanup(long randomDelay, TimeUnit timeUnit) {
            logger.debug("scheduleDatasetCleanup");
            return cleanupExecutor.schedule(new Callable<Void>() {
                @Override public Void call() throws Exception {
                    doCleanupIncompleteDatasets();
                    return NOTHING;
                }

                private void doCleanupIncompleteDatasets() throws Exception {
                    try (Operation cleanupOperation = operationFactory.getClearIncompleteDatasetOperation()) {
                        cleanupOperation.execute();
                    }
                }
            }, randomDelay, timeUnit);
        }

        @Override
        public Map.Entry<Boolean, Set<Long>> canRunExport(Set<Long> datasetIds) {
            // While no fill is admitted every export is allowed; otherwise the active filler
            // decides from its own dataset id.
            synchronized (activeFillerSyncObj) {
                if (activeFiller == null) {
                    return OPERATION_ALLOWED;
                }
                return activeFiller.canRunExport(datasetIds);
            }
        }

        @Override
        public boolean canFillDataset() {
            synchronized (activeFillerSyncObj) {
                return activeFiller == null;
            }
        }

        @Override
        public ExecutionStatus fillDataset(final FillerSettings details) throws RemoteException {
            // The callable runs synchronously inside executeFillDataset, which closes the uploaded
            // stream if it throws and maps errors to a failed status.
            return executeFillDataset(details, logger, new Callable<ExecutionStatus>() {
                @Override
                public ExecutionStatus call() throws Exception {
                    CancellationTokenSource cts;
                    // The check and the allocation happen under one lock, so two concurrent fills
                    // cannot both pass. The loser closes its stream itself and gets busy.
                    synchronized (activeFillerSyncObj) {
                        if (activeFiller != null) {
                            logger.debug("Another fill operation is in progress. Respond with busy");
                            closeQuietly(details.getZippedInputStream());
                            return ExecutionStatus.busy();
                        }
                        logger.debug("Allocate filler for the operation.");
                        // Per-fill cancellation source, separate from the service-wide one, so
                        // clearDataset or shutdown can cancel just this fill.
                        cts = new CancellationTokenSource(new NonBlockingRateLimiter(1.0));
                        activeFiller = new ActiveFiller(details.getNewDatasetId(), details.getInternalDatasetId(), cts);
                    }
                    // Returns as soon as the fill is submitted. Its result only arrives later
                    // through the future listeners.
                    return doExecute(operationFactory.getFillDatasetOperation(details, cts.getToken()), fillExecutor,
                            new SubmissionListener() {
                                @Override
                                public void onSubmitted(ListenableFuture<?> future) {
                                    // The listener on the direct executor runs on the thread that
                                    // finishes the fill, successful or not, and frees the slot for
                                    // the next fill.
                                    future.addListener(new Runnable() {
                                        @Override
                                        public void run() {
                                            logger.debug("Fill operation completed. Reset current filler.");
                                            synchronized (activeFillerSyncObj) {
                                                activeFiller = null;
                                            }
                                        }
                                    }, MoreExecutors.directExecutor());
                                }

                                // The task never reached the executor, so no completion listener
                                // will reset the filler; it is reset here.
                                @Override
                                public void onFailedToSubmit(Throwable error) {
                                    logger.error("Failed to submit fill operation. Reset current filler.");
                                    synchronized (activeFillerSyncObj) {
                                        activeFiller = null;
                                    }
                                }
                            });
                }
            });
        }

        @Override
        public ExecutionStatus clearDataset(CleanerSettings details) throws RemoteException {
            // A null request fails immediately without touching the executors.
            if (Objects.isNull(details)) {
                return ExecutionStatus.failed(emptyParameter("details"));
            }
            // The running fill is told about the removal before the clear is submitted, so a fill
            // that targets or reads a removed dataset gets cancelled.
            synchronized (activeFillerSyncObj) {
                if (activeFiller != null) {
                    activeFiller.onDatasetIdsRemoved(details.getDatasetIds());
                }
            }
            try {
                // Runs the clear on the cleanup executor, so it waits behind any cleanup already
                // running there.
                doExecute(operationFactory.getClearDatasetOperation(details), cleanupExecutor, NoOpSubmissionListener.INSTANCE);
            } catch (Throwable t) {
                logger.error("Failed to remove import", t);
                return wrap(t);
            }
            return ExecutionStatus.ok();
        }

        /**
         * Submits the operation and returns ok once it is accepted. The operation is owned by the
         * submitted task, which always closes it after execute. If submission fails, the operation
         * is closed here instead, because the task will never run.
         */
        private ExecutionStatus doExecute(final Operation operation,
                                          ListeningExecutorService executorService,
                                          SubmissionListener submissionListener) throws Exception {
            final ListenableFuture<Void> future;
            try {
                future = executorService.submit(() -> {
                    try {
                        operation.execute();
                    } finally {
                        operation.close();
                    }
                    return NOTHING;
                });
                // The listener is attached after submit returns. A listener added to an
                // already-completed future still runs immediately.
                submissionListener.onSubmitted(future);
            } catch (RejectedExecutionException e) {
                logger.error("Rejected execution of " + operation, e);
                closeQuietly(operation);
                submissionListener.onFailedToSubmit(e);
                return ExecutionStatus.busy();
            } catch (Throwable th) {
                logger.error("Failed to submit " + operation, th);
                closeQuietly(operation);
                submissionListener.onFailedToSubmit(th);
                return wrap(th);
            }

            // The callback runs on the thread that completes the operation.
            Futures.addCallback(future, new FutureCallback<Void>() {
                // Success only logs. Failure also replaces the pending cleanup with a fresh one 30
                // minutes out, so leftover partial data from a failed operation is eventually
                // cleared.
                @Override
                public void onSuccess(Void result) {
                    logger.debug(operation + " async complete");
                }

                @Override
                public void onFailure(Throwable t) {
                    logger.error(operation + " async failed", t);
                    // cancel(false) drops a cleanup that has not started yet but lets a running
                    // one finish, because it does not interrupt it.
                    synchronized (cleanupSyncObj) {
                        if (cleanupFuture != null) {
                            cleanupFuture.cancel(false);
                        }
                        cleanupFuture = scheduleDatasetCleanup(30, MINUTES);
                    }
                }
            }, MoreExecutors.directExecutor());
            return ExecutionStatus.ok();
        }

        @Override
        public void shutdown() {
            logger.debug("shutdown DatasetImporter");
            // The fill is cancelled through its token first, so its code can stop on its own
            // before shutdownNow interrupts the threads.
            synchronized (activeFillerSyncObj) {
                if (activeFiller != null) {
                    activeFiller.cancel();
                }
            }
            fillExecutor.shutdownNow();
            cleanupExecutor.shutdownNow();
            try {
                // Waits for both executors within a 10-second limit. An interrupt during the wait
                // is re-asserted, not swallowed, so callers can still see it.
                boolean terminated = ThreadPoolUtils.awaitTermination(10L, SECONDS, fillExecutor, cleanupExecutor);
                logger.debug("executorService terminated? = " + terminated);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Describes the single admitted fill: the dataset being written, an optional internal
         * dataset it depends on, and the token that cancels it.
         */
        private static class ActiveFiller implements DatasetStatusReporter {
            private final long fillDatasetId;
            private final Optional<Long> internalDatasetId;
            private final CancellationTokenSource cts;

            private ActiveFiller(long fillDatasetId,
                                 Optional<Long> internalDatasetId,
                                 CancellationTokenSource cts) {
                this.fillDatasetId = fillDatasetId;
                this.internalDatasetId = internalDatasetId;
                this.cts = cts;
            }

            @Override
            public Map.Entry<Boolean, Set<Long>> canRunExport(Set<Long> datasetIds) {
                // An export touching the dataset being filled is refused, and the value holds that
                // one id. Other datasets, including the internal one, remain exportable.
                if (datasetIds.contains(fillDatasetId)) {
                    return new AbstractMap.SimpleImmutableEntry<>(Boolean.FALSE, ImmutableSet.of(fillDatasetId));
                }
                return OPERATION_ALLOWED;
            }

            /**
             * Removing the internal dataset takes precedence and cancels with a reason naming it.
             * For example, with fill 7, internal 3 and removed {3,7}, the reason cites 3. Removing
             * only 7 cancels without a reason, and other ids are ignored.
             */
            private void onDatasetIdsRemoved(Set<Long> removedDatasetIds) {
                boolean currentDatasetRemoved = removedDatasetIds.contains(fillDatasetId);
                boolean internalDatasetRemoved = internalDatasetId.isPresent() && removedDatasetIds.contains(internalDatasetId.get());
                if (internalDatasetRemoved) {
                    cts.cancelWith(OperationCancelledException.withReason(
                            internalDatasetRemoved(internalDatasetId.get())));
                } else if (currentDatasetRemoved) {
                    cts.cancel();
                }
            }

            public void cancel() {
                cts.cancel();
            }
        }
    }

    // Importer used while the service is not active. It refuses fills and clears with
    // notAvailable, reports that no fill is possible, and allows exports.
    private static class NotAvailableDatasetImporter implements DatasetImporter {
        private final Logger logger = Logger.getLogger(getClass());

        @Override
        public ExecutionStatus fillDataset(FillerSettings details) throws RemoteException {
            logger.debug("fillDataset details=" + details);
            // The uploaded stream is closed even though nothing reads it.
            closeQuietly(details.getZippedInputStream());
            return ExecutionStatus.notAvailable();
        }

        @Override
        public ExecutionStatus clearDataset(CleanerSettings details) throws RemoteException {
            logger.debug("clearDataset details=" + details);
            return ExecutionStatus.notAvailable();
        }

        @Override
        public void shutdown() {
            logger.debug("shutdown");
        }

        @Override
        public Map.Entry<Boolean, Set<Long>> canRunExport(Set<Long> datasetIds) {
            return OPERATION_ALLOWED;
        }

        @Override
        public boolean canFillDataset() {
            return false;
        }
    }

    // Importer before activation. Its fill failure says the service is not configured.
    private static class InactiveDatasetImporter extends NotAvailableDatasetImporter {
        @Override
        public ExecutionStatus fillDataset(FillerSettings details) throws RemoteException {
            super.fillDataset(details);
            return ExecutionStatus.failed(ServiceNotAvailableException.notConfigured().getMessage());
        }
    }

    // Importer after deactivation. Its fill failure says the service was shut down.
    private static class ShutdownDatasetImporter extends NotAvailableDatasetImporter {
        @Override
        public ExecutionStatus fillDataset(FillerSettings details) throws RemoteException {
            super.fillDataset(details);
            return ExecutionStatus.failed(ServiceNotAvailableException.shutdown().getMessage());
        }
    }


    public static final String SERVICE_ROLE = "geo-importer";
    public static final String SERVICE_NAME = "GeoDataService";
    public static final String OBJECT_NAME = "five9.cc.geo:service=" + SERVICE_NAME;
    // Return value for Callable<Void> tasks, which must return something of type Void.
    public static final Void NOTHING = null;

    // Runs a fill callable and turns every outcome into an ExecutionStatus. SQLException is
    // wrapped as an I/O failure, and other throwables go through wrap.
    private static ExecutionStatus executeFillDataset(FillerSettings details,
                                        BasicLogger logger,
                                        Callable<ExecutionStatus> callable) {
        if (Objects.isNull(details)) {
            return ExecutionStatus.failed(emptyParameter("details"));
        }
        // Stream ownership: when the callable returns normally, it (or the operation it built) is
        // responsible for the stream. On any exception the stream is closed in the finally block.
        boolean remoteStreamConsumed = false;
        try {
            final ExecutionStatus status = callable.call();
            remoteStreamConsumed = true;
            return status;
        } catch (SQLException e) {
            logger.error("The import is failed", e);
            return ExecutionStatus.failed(OperationIOException.create(e).getMessage());
        } catch (Throwable t) {
            logger.error("The import is failed", t);
            return wrap(t);
        } finally {
            // the uploaded stream is released here unless the call completed
            if (!remoteStreamConsumed) {
                closeQuietly(details.getZippedInputStream());
            }
        }
    }

    // Scheduled pool with idle timeout. checkArgument rejects sizes below 1 with
    // IllegalArgumentException.
    private static ScheduledExecutorService newScheduledThreadPoolExecutor(String name, int corePoolSize) {
        checkArgument(corePoolSize > 0);
        final ScheduledThreadPoolExecutor executor =
                new ScheduledThreadPoolExecutor(corePoolSize, five9ThreadFactory(name));
        executor.setKeepAliveTime(60, SECONDS);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    // A fixed-size pool where capacity 0 means direct handoff and anything else is a bounded
    // queue. For example, size 1 and capacity 10 run one task, queue ten and reject the next. Core
    // threads time out after 60 seconds.
    private static ExecutorService newThreadPoolExecutor(String name, int corePoolSize, int capacity) {
        checkArgument(corePoolSize > 0);
        final BlockingQueue<Runnable> workQueue = capacity == 0
                ? new SynchronousQueue<Runnable>()
                : new LinkedBlockingQueue<Runnable>(capacity);
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, corePoolSize,
                60, SECONDS,
                workQueue, five9ThreadFactory(name));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    // Thread names get the service class as prefix, e.g. "GeoDataServiceImpl.Exporter".
    private static ThreadFactory five9ThreadFactory(String name) {
        return newThreadFactory(GeoDataServiceImpl.class.getSimpleName() + '.' + name);
    }

    // Runs exports one at a time on its own pool. It checks with the importer that no requested
    // dataset is being filled, resolves ids to names, builds the streams, and reports the outcome
    // through the caller's callback, never by throwing.
    private static class Exporter {
        private final ListeningExecutorService executorService =
                listeningDecorator(newThreadPoolExecutor(getClass().getSimpleName(), 1, 10));

        private final DatasetStatusReporter datasetStatusReporter;
        private final Logger logger;
        private final DbExporter dbExporter;
        private final DatasetNameRepository datasetNameRepository;

        private Exporter(DbExecutor dbExecutor,
                         DatasetNameRepository datasetNameRepository,
                         DatasetStatusReporter datasetStatusReporter,
                         Logger logger) {
            this.datasetStatusReporter = datasetStatusReporter;
            this.logger = logger;
            this.dbExporter = new DefaultDbExporter(dbExecutor);
            this.datasetNameRepository = datasetNameRepository;
        }

        public void exportDatasetDiff(final long datasetId1,
                                      final long datasetId2,
                                      final Callback<StreamResult> callback) throws RemoteException {
            // A diff of a version against itself is refused through the callback before any
            // database work.
            if (Objects.equals(datasetId1, datasetId2)) {
                callback.onFinish(ExecutionStatus.failed("Cannot create diff between equal data set versions"), Optional.<StreamResult>absent());
                return;
            }
            // The status check is synchronous and happens before submission. A fill starting
            // afterwards is not seen by this export.
            Map.Entry<Boolean, Set<Long>> result = datasetStatusReporter.canRunExport(ImmutableSet.of(datasetId1, datasetId2));
            boolean isExportAllowed = result.getKey();
            if (!isExportAllowed) {
                Set<Long> inProgressDatasetIds = result.getValue();
                callback.onFinish(
                        ExecutionStatus.failed(datasetsModifiedRightNow(inProgressDatasetIds)),
                        Optional.<StreamResult>absent()
                );
                return;
            }
            exportAsync(new ExportFunc<StreamResult>() {
                @Override public StreamResult apply(Map<Long, String> datasetIdToName) throws Exception {
                    InputStream resultStream = GeoDatasetExporter
                            .diffDataset(datasetId1, datasetIdToName.get(datasetId1))
                            .toDataset(datasetId2, datasetIdToName.get(datasetId2))
                            .withDataExporter(dbExporter)
                            .export();
                    return StreamResult.fromStream(resultStream);
                }
            }, callback, ImmutableList.of(datasetId1, datasetId2));
        }

        public void exportDatasets(final Set<Long> geoSetIds,
                                   final Callback<DatasetResult> callback) throws RemoteException {
            if (geoSetIds.isEmpty()) {
                callback.onFinish(ExecutionStatus.failed(emptyParameter("geo dataset ids")), Optional.<DatasetResult>absent());
                return;
            }
            Map.Entry<Boolean, Set<Long>> result = datasetStatusReporter.canRunExport(geoSetIds);
            boolean isExportAllowed = result.getKey();
            if (!isExportAllowed) {
                Set<Long> inProgressDatasetIds = result.getValue();
                callback.onFinish(
                        ExecutionStatus.failed(datasetsModifiedRightNow(inProgressDatasetIds)),
                        Optional.<DatasetResult>absent()
                );
                return;
            }
            exportAsync(new ExportFunc<DatasetResult>() {
                @Override public DatasetResult apply(Map<Long, String> datasetIdToName) throws Exception {
                    DatasetResult datasetResult = DatasetResult.create();
                    // Each dataset is exported in the order the name map iterates. For example,
                    // with ids {1,2,3} and a failure on 3, the streams already made for 1 and 2
                    // are closed before the error propagates.
                    for (Map.Entry<Long, String> entry : datasetIdToName.entrySet()) {
                        try {
                            InputStream resultStream = GeoDatasetExporter.exportDataset(entry.getKey(), entry.getValue())
                                    .withDataExporter(dbExporter)
                                    .export();
                            datasetResult.add(entry.getKey(), entry.getValue(), resultStream);
                        } catch (IOException | SQLException e) {
                            close(datasetResult);
                            throw OperationIOException.create(e);
                        }
                    }
                    return datasetResult;
                }

                private void close(DatasetResult datasetResult) {
                    for (DatasetResult.Item item : datasetResult.getItems()) {
                        closeQuietly(item.getStream());
                    }
                }
            }, callback, geoSetIds);
        }

        /**
         * Exports corrections, which are tied to no dataset, so the name lookup gets an empty id
         * list.
         */
        public void exportCorrections(final Callback<StreamResult> callback) throws RemoteException {
            exportAsync(new ExportFunc<StreamResult>() {
                @Override public StreamResult apply(Map<Long, String> datasetIdToName) throws Exception {
                    InputStream resultStream = GeoDatasetExporter
                            .exportCorrections()
                            .withDataExporter(dbExporter)
                            .export();
                    return StreamResult.fromStream(resultStream);
                }
            }, callback, Collections.<Long>emptyList());
        }

        public void shutdown() {
            logger.debug("shutdown Exporter");
            executorService.shutdownNow();
            try {
                boolean terminated = executorService.awaitTermination(10L, SECONDS);
                logger.debug("diff executorService terminated? = " + terminated);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Submits the export and delivers its outcome through the callback. Submission errors are
         * reported on the caller's thread: rejection as busy, anything else through wrap.
         * Completion is reported on the export pool itself, because the callback is attached with
         * executorService.
         */
        private <T> void exportAsync(final ExportFunc<T> exportFunc,
                                     final Callback<T> callback,
                                     final Collection<Long> datasetIds) throws RemoteException {
            try {
                ListenableFuture<T> listenableFuture = executorService.submit(new Callable<T>() {
                    @Override public T call() throws Exception {
                        // Names are resolved on the worker, so a missing dataset fails the future
                        // and the caller learns of it through onFailure.
                        Map<Long, String> datasetIdToName = datasetNameRepository.getNamesOrThrow(datasetIds);
                        try {
                            return exportFunc.apply(datasetIdToName);
                        } catch (RemoteException e) {
                            logger.error("Remote client unavailable", e);
                            throw GenericException.create("Unknown reason");
                        } catch (IOException | SQLException e) {
                            throw OperationIOException.create(e);
                        }
                    }
                });
                Futures.addCallback(listenableFuture, new FutureCallback<T>() {
                    @Override public void onSuccess(T result) {
                        try {
                            // Names are looked up again after the export. If that throws a
                            // KnownException, the outcome is reported as a failure and the result
                            // is not delivered.
                            datasetNameRepository.getNamesOrThrow(datasetIds);
                        } catch (KnownException e) {
                            logger.error("Cannot lookup names of the datasets '" + datasetIds + '\'', e);
                            onFailure(e);
                            return;
                        }
                        // A client that cannot be reached only gets logged; the export itself is
                        // already finished.
                        try {
                            callback.onFinish(ExecutionStatus.ok(), Optional.of(result));
                        } catch (RemoteException e) {
                            logger.error("Remote client unavailable", e);
                        }
                    }

                    @Override public void onFailure(Throwable t) {
                        try {
                            callback.onFinish(wrap(t), Optional.<T>absent());
                        } catch (RemoteException e) {
                            logger.error("Remote client unavailable", e);
                        }
                    }
                }, executorService);
            } catch (RejectedExecutionException ignored) {
                callback.onFinish(ExecutionStatus.busy(), Optional.<T>absent());
            } catch (Throwable t) {
                callback.onFinish(wrap(t), Optional.<T>absent());
            }
        }

        private interface ExportFunc<T> {
            T apply(Map<Long, String> datasetIdToName) throws Exception;
        }
    }

    // Maps a throwable to a failed status. KnownException messages pass through unchanged, and
    // anything else is wrapped by GenericException first.
    private static ExecutionStatus wrap(Throwable t) {
        if (t instanceof KnownException) {
            return ExecutionStatus.failed(t.getMessage());
        }
        return ExecutionStatus.failed(GenericException.create(t).getMessage());
    }

    private final Logger logger;
    // Guards swapping importer and exporter against the public operations, so no call sees a
    // half-switched state.
    private final Object serviceLock = new Object();

    @GuardedBy("serviceLock")
    private DatasetImporter importer;

    @GuardedBy("serviceLock")
    private Exporter exporter;

    // Field initializers run before the constructor body, so the data source is built before
    // logger is assigned. Its getConnection reads logger only when called later.
    private final DbExecutor dbExecutor = new SimpleQueryExecutor(getMainDbDataSource());
    private final DatasetNameRepository datasetNameRepository = JdbcDatasetNameRepository.create(dbExecutor);
    private final DatasetFactory datasetFactory = new DefaultDatasetFactory();
    // Service-wide cancellation source. Its token goes to every operation factory built here, and
    // deactivateService cancels it.
    private final CancellationTokenSource cts = new CancellationTokenSource(new NonBlockingRateLimiter(1.0));
    private final Supplier<Collection<String>> serviceHostNameSupplier = GeoServiceHostNameSupplier.INSTANCE;

    // Each getConnection asks DBCon for an app connection. A NamingException is logged and
    // rethrown unchecked, because the signature only allows SQLException.
    private DataSource getMainDbDataSource() {
        return new DataSource() {
            @Override public Connection getConnection() throws SQLException {
                try {
                    return DBCon.getAppConnection(true);
                } catch (NamingException e) {
                    logger.warn("Failed to get app connection", e);
                    throw Throwables.propagate(e);
                }
            }
        };
    }

    @Inject
    public GeoDataServiceImpl(org.jboss.logging.Logger log) {
        this.logger = log;
        // Until activation, fills fail as "not configured" and exports report notAvailable,
        // because exporter stays null.
        synchronized (serviceLock) {
            importer = new InactiveDatasetImporter();
        }
    }

    @Override
    protected void activateService() throws Exception {
        logger.info("activateService");
        synchronized (serviceLock) {
            importer = ActiveDatasetImporter.createInstance(makeDbOperationFactory());
            // The exporter gets this importer as its status reporter, so its export checks see the
            // active fill.
            exporter = new Exporter(dbExecutor, datasetNameRepository, importer, logger);
        }
    }

    @Override
    protected void deactivateService() {
        logger.info("Stopping GeoDataServiceImpl.");
        // The token is cancelled before the executors shut down. This token is never reset, so
        // operations built by a later activation get an already-cancelled token.
        cts.cancel();
        synchronized (serviceLock) {
            if (exporter != null) {
                exporter.shutdown();
                exporter = null;
            }
            importer.shutdown();
            // After shutdown, fills fail with a shutdown message, and exporter stays null so
            // exports report notAvailable.
            importer = new ShutdownDatasetImporter();
        }
    }

    @Override
    protected Collection<String> getListOfAllowedHostsForActivating() {
        try {
            // A null host list or a RuntimeException from the supplier both yield an empty list.
            return MoreObjects.firstNonNull(serviceHostNameSupplier.get(), Collections.<String>emptyList());
        } catch (RuntimeException e) {
            logger.error("Exception when trying to get list of hosts with role " + HostRole.GEO_IMPORTER, e);
            return Collections.emptyList();
        }
    }

    @Override protected HostRole getHostRole() {
        return HostRole.GEO_IMPORTER;
    }

    @Override
    @MBeanOperation
    public boolean canFillDataset() {
        logger.info("canFillDataset");
        synchronized (serviceLock) {
            return importer.canFillDataset();
        }
    }

    @MBeanOperation
    @Override
    public ExecutionStatus fillDataset(final FillerSettings settings) throws RemoteException {
        logger.info("fillDataset " + settings);
        // Holding serviceLock here covers only the admission check and submission. The fill itself
        // runs on the importer's executor.
        synchronized (serviceLock) {
            return importer.fillDataset(settings);
        }
    }

    @MBeanOperation
    @Override
    public ExecutionStatus clearDataset(final CleanerSettings settings) throws RemoteException {
        logger.info("clearDataset " + settings);
        synchronized (serviceLock) {
            return importer.clearDataset(settings);
        }
    }

    @MBeanOperation
    @Override
    public void exportDatasets(final Set<Long> datasetIds, final Callback<DatasetResult> callback) throws RemoteException {
        logger.info("exportDatasets " + datasetIds);
        synchronized (serviceLock) {
            // With no exporter (before activation or after deactivation) the callback gets
            // notAvailable and no result.
            if (exporter != null) {
                exporter.exportDatasets(datasetIds, callback);
            } else {
                callback.onFinish(ExecutionStatus.notAvailable(), Optional.<DatasetResult>absent());
            }
        }
    }

    @MBeanOperation
    @Override
    public void exportCorrections(final Callback<StreamResult> callback) throws RemoteException {
        logger.info("exportCorrections");
        synchronized (serviceLock) {
            if (exporter != null) {
                exporter.exportCorrections(callback);
            } else {
                callback.onFinish(ExecutionStatus.notAvailable(), Optional.<StreamResult>absent());
            }
        }
    }

    @MBeanOperation
    @Override
    public void exportDatasetDiff(final long datasetId1,
                                  final long datasetId2,
                                  final Callback<StreamResult> callback) throws RemoteException {
        logger.info("exportDatasetDiff datasetId1=" + datasetId1 + "; datasetId2=" + datasetId2);
        synchronized (serviceLock) {
            if (exporter != null) {
                exporter.exportDatasetDiff(datasetId1, datasetId2, callback);
            } else {
                callback.onFinish(ExecutionStatus.notAvailable(), Optional.<StreamResult>absent());
            }
        }
    }

    @MBeanOperation
    @Override
    public Optional<String> getActiveHostName() throws RemoteException {
        // A null host becomes Optional.absent() for the caller.
        return fromNullable(getExpectedActiveOnHost());
    }

    // A new factory is built on each activation and shares this service's executor, cancellation
    // token, dataset factory and name repository.
    private DbOperationFactory makeDbOperationFactory() {
        return new DbOperationFactory(dbExecutor, cts.getToken(), datasetFactory, datasetNameRepository);
    }
}
