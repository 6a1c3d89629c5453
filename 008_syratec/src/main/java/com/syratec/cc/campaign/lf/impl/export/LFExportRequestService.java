/*
 * Runs a list-filtering export as two chained request stages: a temp-table stage that prepares the
 * filtered records, and a read-page stage that reads them out a page at a time over the connection
 * the first stage returns. Both stages share one request id, which requestAsync hands out and
 * processNextChildTask reuses for each page. Each stage has its own limits, read from the same
 * property sources, and the read-page stage is wired to close the temp-table request once reading
 * stops. Cancel, close, shutdown and attribute-wide cancels go to the read-page stage first and
 * then to the temp-table stage, while request state comes from the temp-table stage alone.
 */
package com.syratec.cc.campaign.lf.impl.export;

import com.syratec.cc.campaign.lf.LFRecordsExportResponse;
import com.syratec.cc.campaign.lf.ListFilteringConfig;
import com.syratec.cc.campaign.lf.RequestOperationException;
import com.syratec.cc.campaign.lf.RequestState;
import com.syratec.cc.campaign.lf.impl.DurationProperty;
import com.syratec.cc.campaign.lf.impl.IntegerProperty;
import com.syratec.cc.campaign.lf.impl.LFLimits;
import com.syratec.cc.campaign.lf.impl.LFLimitsCachedReader;
import com.syratec.cc.campaign.lf.impl.LFLimitsFromSuppliers;
import com.syratec.cc.campaign.lf.impl.LFRequestService;
import com.syratec.cc.campaign.lf.impl.LFService;
import com.syratec.cc.campaign.lf.impl.LFServiceContext;
import com.syratec.util.BasicLogger;
import com.syratec.util.interfaces.Logger;
import com.google.common.collect.ImmutableList;

import java.time.Duration;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public class LFExportRequestService implements LFService<LFRecordsExportResponse, ListFilteringConfig> {

    public static final String VCC_CFG_ROOT = "com.syratec.cc.campaign.lf.export";

    /**
     * Each property carries a default, a min and max range, and a name looked up in the property
     * sources; for example, the queue capacity defaults to 5 within a range of 1 to 20.
     */
    final static IntegerProperty AWAIT_QUEUE_CAPACITY = IntegerProperty.builder()
            .def(5).min(1).max(20).propertyName("requests_queue").build();
    final static IntegerProperty EXECUTORS = IntegerProperty.builder()
            .def(1).min(1).max(5).propertyName("workers").build();
    /**
     * This is the same property object as EXECUTORS, so the keep-results capacity is read from the
     * workers property, with its default of 1 and range of 1 to 5, and matches the worker count.
     */
    final static IntegerProperty KEEP_RESULTS_CAPACITY = EXECUTORS;
    final static DurationProperty AWAIT_EXECUTION_TIME = DurationProperty.builder()
            .def(Duration.ofMinutes(15)).min(Duration.ofMinutes(1)).max(Duration.ofMinutes(50))
            .propertyName("await_for_execution_time").build();

    final static DurationProperty CRT_TBL_SVC_EXECUTION_TIME = DurationProperty.builder()
            .def(Duration.ofMinutes(6)).min(Duration.ofMinutes(1)).max(Duration.ofMinutes(20))
            .propertyName("max_prepare_results_time").build();
    final static DurationProperty CRT_TBL_SVC_KEEP_RESULTS_TIME = DurationProperty.builder()
            .def(Duration.ofMinutes(10)).min(Duration.ofMinutes(1)).max(Duration.ofMinutes(30))
            .propertyName("holding_prepared_results_time").build();

    final static DurationProperty READ_SVC_EXECUTION_TIME = DurationProperty.builder()
            .def(Duration.ofSeconds(60)).min(Duration.ofSeconds(10)).max(Duration.ofSeconds(180))
            .propertyName("max_read_page_time").build();
    /**
     * Default, min and max are all zero, so the only value in range is zero.
     */
    final static DurationProperty READ_SVC_KEEP_RESULTS_TIME = DurationProperty.builder()
            .def(Duration.ofMinutes(0)).min(Duration.ofMinutes(0)).max(Duration.ofMinutes(0))
            .propertyName("holding_read_results_time").build();

    final static Duration AWAIT_FOR_EXECUTION_TIME = Duration.ofMinutes(15);
    final static Duration MAX_CREATE_TBL_EXECUTION_TIME = Duration.ofMinutes(6);
    final static Duration MAX_READ_PAGE_EXECUTION_TIME = Duration.ofSeconds(60);
    final static Duration CREATE_TBL_RESULT_AVLB_TIME = Duration.ofMinutes(10);
    static final Duration READ_PAGE_RESULT_AVLB_TIME = Duration.ofHours(0);

    private final LFRequestService<LFCreateTmpTableResponse, LFCreateTmpTableRequestConfig> tmpTblService;
    private final LFRequestService<LFRecordsExportResponse, LFReadPageRequestConfig> readPageService;
    protected final Logger logger;

    /**
     * Both stages get their own logger, tagged TmpTable or ReadPage, built on the caller's
     * underlying logger.
     */
    public static LFExportRequestService create(LFServiceContext svcContext, Logger logger, final List<? extends Function<String, String>> propertiesSource) {
        Logger tmpTableLogger = new BasicLogger(logger.getLogger());
        tmpTableLogger.setSubCompName("TmpTable");

        // The temp-table limits share the await time, queue capacity, workers and keep capacity
        // with the read stage. They differ in the longer prepare time (default 6 minutes) and in
        // how long the prepared table is held (default 10 minutes).
        LFLimitsFromSuppliers crtTblLimitsReader = LFLimitsFromSuppliers.builder()
                .awaitExecutionTime(AWAIT_EXECUTION_TIME, propertiesSource)
                .awaitQueueCapacity(AWAIT_QUEUE_CAPACITY, propertiesSource)
                .executionTime(CRT_TBL_SVC_EXECUTION_TIME, propertiesSource)
                .executors(EXECUTORS, propertiesSource)
                .keepResultsCapacity(KEEP_RESULTS_CAPACITY, propertiesSource)
                .keepResultsTime(CRT_TBL_SVC_KEEP_RESULTS_TIME, propertiesSource)
                .build();

        // Limits reach each service through a Supplier driven by the context clock, so a service
        // calls get() when it needs them, as the read-page buildTask does for each task.
        Supplier<LFLimits> crtTblLimitsSupplier = LFLimitsCachedReader.builder()
                .reader(crtTblLimitsReader)
                .timeProvider(svcContext.getTimeProvider()::currentTimeMillis)
                .logger(tmpTableLogger)
                .build();

        LFCreateTmpTableRequestsService tmpTblService = new LFCreateTmpTableRequestsService(svcContext, tmpTableLogger, crtTblLimitsSupplier);

        Logger readPageLogger = new BasicLogger(logger.getLogger());
        readPageLogger.setSubCompName("ReadPage");

        // The read-page limits differ in execution time (default 60 seconds per page) and in keep
        // time. The keep time's source answers PT0M, zero minutes, for every property name, so
        // configured values are never consulted for it.
        LFLimitsFromSuppliers readPageLimitsReader = LFLimitsFromSuppliers.builder()
                .awaitExecutionTime(AWAIT_EXECUTION_TIME, propertiesSource)
                .awaitQueueCapacity(AWAIT_QUEUE_CAPACITY, propertiesSource)
                .executionTime(READ_SVC_EXECUTION_TIME, propertiesSource)
                .executors(EXECUTORS, propertiesSource)
                .keepResultsCapacity(KEEP_RESULTS_CAPACITY, propertiesSource)
                .keepResultsTime(READ_SVC_KEEP_RESULTS_TIME, ImmutableList.of(propName -> "PT0M"))
                .build();

        Supplier<LFLimits> readPageLimitsSupplier = LFLimitsCachedReader.builder()
                .reader(readPageLimitsReader)
                .timeProvider(svcContext.getTimeProvider()::currentTimeMillis)
                .logger(readPageLogger)
                .build();

        // Passing tmpTblService::closeRequest lets the read-page stage close the temp-table
        // request when a read ends with no next page or fails.
        LFReadPageRequestsService readPageService = new LFReadPageRequestsService(svcContext, readPageLogger, readPageLimitsSupplier, tmpTblService::closeRequest);

        return new LFExportRequestService(logger, tmpTblService, readPageService);
    }

    LFExportRequestService(
            Logger logger,
            LFRequestService<LFCreateTmpTableResponse, LFCreateTmpTableRequestConfig> tmpTblService,
            LFRequestService<LFRecordsExportResponse, LFReadPageRequestConfig> readPageService
    ) {
        this.logger = logger;
        this.tmpTblService = tmpTblService;
        this.readPageService = readPageService;
    }

    /**
     * Reads the next page of an export started by requestAsync. Without a temp-table result for
     * the id, it logs and returns null. Otherwise it submits a read-page request with the same id,
     * the original filter config, batch as the page size and the temp-table connection, then
     * returns readPageService.getResult for that id.
     */
    public LFRecordsExportResponse processNextChildTask(String requestId, final int batch) throws RequestOperationException {
        logger.debug("processNextChildTask ", requestId, " page size ", batch);
        LFCreateTmpTableResponse response = tmpTblService.getResult(requestId);
        if (response != null) {
            readPageService.requestAsync(new LFReadPageRequestConfig(response.getCfg().getLfCfg(), requestId, batch, response.getConnection()), response.getCfg().getAttribute());
            return readPageService.getResult(requestId);
        } else {
            logger.info("Request ", requestId, " is not registered");
            return null;
        }
    }

    @Override
    public String requestAsync(ListFilteringConfig cfg, Object attribute) throws RequestOperationException {
        return tmpTblService.requestAsync(new LFCreateTmpTableRequestConfig(cfg, attribute), attribute);
    }

    @Override
    public LFRecordsExportResponse getResult(String requestId) throws RequestOperationException {
        return readPageService.getResult(requestId);
    }

    @Override
    public RequestState getRequestState(String requestId) {
        return tmpTblService.getRequestState(requestId);
    }

    @Override
    public void cancelRequest(String requestId) {
        logger.info("cancelRequest ", requestId);
        // The finally makes the temp-table stage cancel even if cancelling the read-page stage
        // throws; that exception still propagates afterward.
        try {
            readPageService.cancelRequest(requestId);
        } finally {
            tmpTblService.cancelRequest(requestId);
        }
    }

    @Override
    public void closeRequest(String requestId) {
        logger.info("closeRequest ", requestId);
        // The read stage closes first because its requests use the temp-table connection; the
        // finally still closes the temp-table stage if that step throws.
        try {
            readPageService.closeRequest(requestId);
        } finally {
            tmpTblService.closeRequest(requestId);
        }
    }

    @Override
    public void onShutdown() {
        logger.info("onShutdown");
        readPageService.onShutdown();
        tmpTblService.onShutdown();
    }

    @Override
    public void cancelRequests(Object attribute) {
        logger.info("cancelRequests with attr: ", attribute);
        readPageService.cancelRequests(attribute);
        tmpTblService.cancelRequests(attribute);
    }
}
