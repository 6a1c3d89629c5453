/*
 * Runs preview requests for list-filtering configurations. It creates its limits from property
 * definitions that each carry a default, a minimum and a maximum, and reads them through a cached
 * supplier. For each request, buildTask builds an LFPreviewTask for the configured campaign and
 * list and wraps it in a single-request task that keeps its result for the configured holding
 * time. Completion with or without a result publishes the same admin message carrying the task's
 * request state. Queueing, execution and result holding live in LFRequestService.
 */
package com.syratec.cc.campaign.lf.impl.preview;

import com.syratec.cc.campaign.lf.LFRecordsPreviewResponse;
import com.syratec.cc.campaign.lf.ListFilteringConfig;
import com.syratec.cc.campaign.lf.impl.DurationProperty;
import com.syratec.cc.campaign.lf.impl.IntegerProperty;
import com.syratec.cc.campaign.lf.impl.LFCampaignDialSettingsImpl;
import com.syratec.cc.campaign.lf.impl.LFLimits;
import com.syratec.cc.campaign.lf.impl.LFLimitsCachedReader;
import com.syratec.cc.campaign.lf.impl.LFLimitsFromSuppliers;
import com.syratec.cc.campaign.lf.impl.LFRequestService;
import com.syratec.cc.campaign.lf.impl.LFRequestTask;
import com.syratec.cc.campaign.lf.impl.LFServiceContext;
import com.syratec.cc.campaign.lf.impl.LFSingleRequestTask;
import com.syratec.inf.notification.messages.AdminMessage;
import com.syratec.util.interfaces.Logger;

import java.time.Duration;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public class LFPreviewRequestService extends LFRequestService<LFRecordsPreviewResponse, ListFilteringConfig> {
    public static final String VCC_CFG_ROOT = "com.syratec.cc.campaign.lf.preview";
    /**
     * Default 10, bounded to 1 through 20, for the property "requests_queue".
     */
    static final IntegerProperty AWAIT_QUEUE_CAPACITY = IntegerProperty.builder()
            .def(10).min(1).max(20).propertyName("requests_queue")
            .build();
    /**
     * Default 3 workers, bounded to 1 through 5.
     */
    static final IntegerProperty EXECUTORS = IntegerProperty.builder()
            .def(3).min(1).max(5).propertyName("workers")
            .build();
    static final IntegerProperty KEEP_RESULTS_CAPACITY = IntegerProperty.builder()
            .def(10).min(1).max(20).propertyName("holding_results")
            .build();
    /**
     * Default four minutes, bounded to one through ten minutes; the other durations below use the
     * same bounds with defaults of three and five minutes.
     */
    static final DurationProperty AWAIT_EXECUTION_TIME = DurationProperty.builder()
            .def(Duration.ofMinutes(4)).min(Duration.ofMinutes(1)).max(Duration.ofMinutes(10))
            .propertyName("await_for_execution_time")
            .build();
    static final DurationProperty EXECUTION_TIME = DurationProperty.builder()
            .def(Duration.ofMinutes(3)).min(Duration.ofMinutes(1)).max(Duration.ofMinutes(10))
            .propertyName("max_execution_time")
            .build();
    static final DurationProperty KEEP_RESULTS_TIME = DurationProperty.builder()
            .def(Duration.ofMinutes(5)).min(Duration.ofMinutes(1)).max(Duration.ofMinutes(10))
            .propertyName("holding_results_time")
            .build();

    /**
     * Every limit is read from the same list of property sources; the resulting reader is then
     * wrapped in a cached supplier before being passed to the service.
     */
    public static LFPreviewRequestService create(LFServiceContext svcContext, Logger logger, List<? extends Function<String, String>> propertiesSource) {
        LFLimitsFromSuppliers reader = LFLimitsFromSuppliers.builder()
                .awaitExecutionTime(AWAIT_EXECUTION_TIME, propertiesSource)
                .awaitQueueCapacity(AWAIT_QUEUE_CAPACITY, propertiesSource)
                .executionTime(EXECUTION_TIME, propertiesSource)
                .executors(EXECUTORS, propertiesSource)
                .keepResultsCapacity(KEEP_RESULTS_CAPACITY, propertiesSource)
                .keepResultsTime(KEEP_RESULTS_TIME, propertiesSource)
                .build();
        Supplier<LFLimits> limitsSupplier = LFLimitsCachedReader.builder()
                .reader(reader).timeProvider(svcContext.getTimeProvider()::currentTimeMillis).logger(logger)
                .build();

        return new LFPreviewRequestService(svcContext, logger, limitsSupplier);
    }

    /**
     * Package-private so a limits supplier can be passed in directly instead of being built from
     * properties.
     */
    LFPreviewRequestService(LFServiceContext svcContext, Logger logger, Supplier<LFLimits> limitsSupplier) {
        super(svcContext, logger, limitsSupplier);
    }

    @Override
    protected LFRequestTask<LFRecordsPreviewResponse> buildTask(ListFilteringConfig cfg) {
        // One id is shared by the database task and the request wrapper, so a result and its
        // request state refer to the same request.
        String requestId = generateRequestId();
        long cmpId = cfg.getCampaignId();

        LFPreviewTask dbTask = LFPreviewTask.builder()
                .campaignId(cmpId)
                .cmpSettings(new LFCampaignDialSettingsImpl(cfg))
                .connectionProvider(svcCntxt.getDbConnectionProvider())
                .crmFieldInfoProvider(svcCntxt.getCrmFieldInfoProvider())
                .currTimeProvider(svcCntxt.getTimeProvider())
                .domainInfoProvider(svcCntxt.getDomainInfoProvider())
                .logger(logger)
                .requestId(requestId)
                .listId(cfg.getListId())
                .dbExecutorsWiper(svcCntxt.getDbExecutorsWiper())
                .build();

        return LFSingleRequestTask.<LFRecordsPreviewResponse>builder()
                .config(cfg)
                .requestId(requestId)
                .dbTask(dbTask)
                .resultAvailableTimeout(limitsSupplier.get().getKeepResultsTime())
                .timeProvider(svcCntxt.getTimeProvider())
                .build();
    }

    @Override
    protected void onRequestCompleted(LFRecordsPreviewResponse response, LFRequestTask<LFRecordsPreviewResponse> task) {
        svcCntxt.getMsgPublisher().accept(new AdminMessage(12, task.generateRequestState()));
    }

    /**
     * Publishes the same message as a successful completion, so listeners see the request state in
     * either case.
     */
    @Override
    protected void onRequestCompletedWithoutResult(LFRequestTask<LFRecordsPreviewResponse> task) {
        svcCntxt.getMsgPublisher().accept(new AdminMessage(12, task.generateRequestState()));
    }
}
