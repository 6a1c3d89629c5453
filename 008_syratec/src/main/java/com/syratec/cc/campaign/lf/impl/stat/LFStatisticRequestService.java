/*
 * Configures and runs list-filtering statistic requests. create reads six limits from the given
 * property sources, each described by a default, a minimum, a maximum and a property name. It
 * wraps them in a reader cached against the service clock and passes that supplier to the
 * LFRequestService base. For each config, buildTask wires an LFStatTask inside an
 * LFSingleRequestTask, and both share one request id. The completion hooks publish either the
 * statistic or the request state as admin messages through the context's publisher.
 */
package com.syratec.cc.campaign.lf.impl.stat;

import com.syratec.cc.campaign.lf.LFStatisticResponse;
import com.syratec.cc.campaign.lf.ListFilteringConfig;
import com.syratec.cc.campaign.lf.impl.DurationProperty;
import com.syratec.cc.campaign.lf.impl.IntegerProperty;
import com.syratec.cc.campaign.lf.impl.LFBaseDbTask;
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

public class LFStatisticRequestService extends LFRequestService<LFStatisticResponse, ListFilteringConfig> {
    public static final String VCC_CFG_ROOT = "com.syratec.cc.campaign.lf.stat";
    /**
     * The queue capacity defaults to 10 within the range 1 to 20; workers default to 3 within 1 to
     * 5.
     */
    static final IntegerProperty AWAIT_QUEUE_CAPACITY = IntegerProperty.builder()
            .def(10)
            .min(1)
            .max(20)
            .propertyName("requests_queue")
            .build();
    static final IntegerProperty EXECUTORS = IntegerProperty.builder()
            .def(3)
            .min(1)
            .max(5)
            .propertyName("workers")
            .build();
    /**
     * Not a separate setting: it reads the same workers property, so it also defaults to 3 within
     * 1 to 5.
     */
    static final IntegerProperty KEEP_RESULTS_CAPACITY = EXECUTORS;
    /**
     * The await time defaults to 4 minutes, execution to 3 and holding results to 5, each within 1
     * to 10 minutes.
     */
    static final DurationProperty AWAIT_EXECUTION_TIME = DurationProperty.builder()
            .def(Duration.ofMinutes(4))
            .min(Duration.ofMinutes(1))
            .max(Duration.ofMinutes(10))
            .propertyName("await_for_execution_time")
            .build();
    static final DurationProperty EXECUTION_TIME = DurationProperty.builder()
            .def(Duration.ofMinutes(3))
            .min(Duration.ofMinutes(1))
            .max(Duration.ofMinutes(10))
            .propertyName("max_execution_time")
            .build();
    static final DurationProperty KEEP_RESULTS_TIME = DurationProperty.builder()
            .def(Duration.ofMinutes(5))
            .min(Duration.ofMinutes(1))
            .max(Duration.ofMinutes(10))
            .propertyName("holding_results_time")
            .build();

    public static LFStatisticRequestService create(
            LFServiceContext svcContext,
            Logger logger,
            List<? extends Function<String, String>> propertiesSource) {
        // Each limit is bound to its property description and to the same list of sources.
        LFLimitsFromSuppliers reader = LFLimitsFromSuppliers.builder()
                .awaitExecutionTime(AWAIT_EXECUTION_TIME, propertiesSource)
                .awaitQueueCapacity(AWAIT_QUEUE_CAPACITY, propertiesSource)
                .executionTime(EXECUTION_TIME, propertiesSource)
                .executors(EXECUTORS, propertiesSource)
                .keepResultsCapacity(KEEP_RESULTS_CAPACITY, propertiesSource)
                .keepResultsTime(KEEP_RESULTS_TIME, propertiesSource)
                .build();
        // Wraps the reader so limits are cached against the service clock; every get on the
        // returned supplier goes through this cache.
        Supplier<LFLimits> limitsSupplier = LFLimitsCachedReader.builder()
                .reader(reader)
                .timeProvider(svcContext.getTimeProvider()::currentTimeMillis)
                .logger(logger)
                .build();
        return new LFStatisticRequestService(svcContext, logger, limitsSupplier);
    }

    /**
     * Package-private, so code in this package can pass a limits supplier directly instead of
     * property sources.
     */
    LFStatisticRequestService(
            LFServiceContext svcContext,
            Logger logger,
            Supplier<LFLimits> limitsSupplier) {
        super(svcContext, logger, limitsSupplier);
    }

    @Override
    protected LFRequestTask<LFStatisticResponse> buildTask(ListFilteringConfig cfg) {
        // One id is generated per request and given to both the database task and the wrapping
        // request task, so the statistic and the request state carry the same id.
        String requestId = generateRequestId();
        long cmpId = cfg.getCampaignId();
        LFBaseDbTask<LFStatisticResponse> dbTask = LFStatTask.builder()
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
        // The keep-results time is read from the supplier when the task is built, so a later
        // limits change affects only tasks built afterwards.
        return LFSingleRequestTask.<LFStatisticResponse>builder()
                .config(cfg)
                .requestId(requestId)
                .dbTask(dbTask)
                .resultAvailableTimeout(limitsSupplier.get().getKeepResultsTime())
                .timeProvider(svcCntxt.getTimeProvider())
                .build();
    }

    /**
     * Closes the task before publishing the statistic in an AdminMessage with code 13.
     */
    @Override
    protected void onRequestCompleted(LFStatisticResponse statistic, LFRequestTask<LFStatisticResponse> task) {
        logger.debug("Send result ", statistic);
        task.close();
        svcCntxt.getMsgPublisher().accept(new AdminMessage(13, statistic));
    }

    /**
     * Without a result, publishes the task's generated request state in an AdminMessage with code
     * 12 instead.
     */
    @Override
    protected void onRequestCompletedWithoutResult(LFRequestTask<LFStatisticResponse> task) {
        svcCntxt.getMsgPublisher().accept(
                new AdminMessage(12,
                        task.generateRequestState()));
    }

}
