/*
 * Exposes list filtering as a facade over three request services, for statistics, records preview
 * and records export, and forwards each call to one of them. create builds the services, each with
 * its own sub-component logger and with property sources for its config root. In those sources the
 * domain-specific one comes before the global one. Shutdown and cancellation by attribute go to
 * all three services, in the same order.
 */
package com.syratec.cc.campaign.lf.impl;

import com.syratec.cc.campaign.lf.LFRecordsExportResponse;
import com.syratec.cc.campaign.lf.LFRecordsPreviewResponse;
import com.syratec.cc.campaign.lf.LFStatisticResponse;
import com.syratec.cc.campaign.lf.ListFilteringConfig;
import com.syratec.cc.campaign.lf.ListFilteringService;
import com.syratec.cc.campaign.lf.RequestOperationException;
import com.syratec.cc.campaign.lf.RequestState;
import com.syratec.cc.campaign.lf.impl.export.LFExportRequestService;
import com.syratec.cc.campaign.lf.impl.preview.LFPreviewRequestService;
import com.syratec.cc.campaign.lf.impl.stat.LFStatisticRequestService;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.VccConfig;
import com.syratec.inf.interfaces.VccConfigLocalHome;
import com.syratec.util.BasicLogger;
import com.syratec.util.interfaces.Logger;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.function.Supplier;

public class ListFiltering implements ListFilteringService {
    private final LFStatisticRequestService statsService;
    private final LFPreviewRequestService previewService;
    private final LFExportRequestService exportService;


    /**
     * The logger is named from the prefix and this class's simple name; each service gets its own
     * BasicLogger over the same underlying logger, tagged Stat, Prev or Expt.
     */
    public static ListFiltering create(LFServiceContext svcContext, String loggerPrefix) {
        final Logger logger = new BasicLogger(org.jboss.logging.Logger
                .getLogger(loggerPrefix, ListFiltering.class.getSimpleName()));

        return new ListFiltering(
                createStat(svcContext, logger),
                createPreview(svcContext, logger),
                createExport(svcContext, logger)
        );
    }

    private static LFStatisticRequestService createStat(LFServiceContext svcContext, Logger logger) {
        final Logger statLog = new BasicLogger(logger.getLogger());
        statLog.setSubCompName("Stat");

        final List<VccConfigPropertiesSource> vccCfgProps = createVccConfigs(
                "com.syratec.cc.campaign.lf.stat",
                svcContext.getDomainInfoProvider().getDomainId()
        );
        return LFStatisticRequestService.create(svcContext, statLog, vccCfgProps);
    }

    private static LFPreviewRequestService createPreview(LFServiceContext svcContext, Logger logger) {
        final Logger prewLog = new BasicLogger(logger.getLogger());
        prewLog.setSubCompName("Prev");

        final List<VccConfigPropertiesSource> vccCfgProps = createVccConfigs(
                "com.syratec.cc.campaign.lf.preview",
                svcContext.getDomainInfoProvider().getDomainId()
        );
        return LFPreviewRequestService.create(svcContext, prewLog, vccCfgProps);
    }

    private static LFExportRequestService createExport(LFServiceContext svcContext, Logger logger) {
        final Logger exptLog = new BasicLogger(logger.getLogger());
        exptLog.setSubCompName("Expt");

        final List<VccConfigPropertiesSource> vccCfgProps = createVccConfigs(
                "com.syratec.cc.campaign.lf.export",
                svcContext.getDomainInfoProvider().getDomainId()
        );
        return LFExportRequestService.create(svcContext, exptLog, vccCfgProps);
    }

    /**
     * When the list is read through Property.readValue, its order is the lookup order: a valid
     * domain-level value wins, then the global one, then the property's default. The local home is
     * passed as a supplier rather than looked up here.
     */
    private static List<VccConfigPropertiesSource> createVccConfigs(String root, Long domainId) {
        final Supplier<VccConfigLocalHome> localHomeSup = () -> LocalHomes.getVccConfigHome(false);

        final VccConfigPropertiesSource domainLevelCfg = new VccConfigPropertiesSource(
                VccConfig.createDomainSpecificConfig(root, domainId, localHomeSup)
        );
        final VccConfigPropertiesSource globalCfg = new VccConfigPropertiesSource(
                new VccConfig(root, localHomeSup)
        );
        return ImmutableList.of(domainLevelCfg, globalCfg);
    }

    /**
     * All three request kinds follow one pattern: requestAsync returns an id, which is then used
     * to read the state, fetch the result or cancel.
     */
    @Override
    public String requestStatisticAsync(ListFilteringConfig cfg, Object attribute) throws RequestOperationException {
        return statsService.requestAsync(cfg, attribute);
    }

    @Override
    public LFStatisticResponse getStatistic(String requestId) throws RequestOperationException {
        return statsService.getResult(requestId);
    }

    @Override
    public RequestState getStatisticRequestState(String requestId) {
        return statsService.getRequestState(requestId);
    }

    @Override
    public void cancelStatistic(String requestId) {
        statsService.cancelRequest(requestId);
    }

    @Override
    public String requestRecordsExportAsync(ListFilteringConfig cfg, Object attribute) throws RequestOperationException {
        return exportService.requestAsync(cfg, attribute);
    }

    @Override
    public LFRecordsExportResponse getNextRecords(String requestId, int batchSize) throws RequestOperationException {
        // Export results are pulled in batches: each call asks the export service to process the
        // request's next child task with the given batchSize.
        return exportService.processNextChildTask(requestId, batchSize);
    }

    @Override
    public RequestState getRecordsExportRequestState(String requestId) {
        return exportService.getRequestState(requestId);
    }

    @Override
    public void cancelRecordsExport(String requestId) {
        exportService.cancelRequest(requestId);
    }

    @Override
    public String requestRecordsPreviewAsync(ListFilteringConfig cfg, Object attribute) throws RequestOperationException {
        return previewService.requestAsync(cfg, attribute);
    }

    /**
     * A preview result comes back whole from getResult, unlike export, which is pulled in batches.
     */
    @Override
    public LFRecordsPreviewResponse getPreviewRecords(String requestId) throws RequestOperationException {
        return previewService.getResult(requestId);
    }

    @Override
    public RequestState getRecordsPreviewRequestState(String requestId) {
        return previewService.getRequestState(requestId);
    }

    @Override
    public void cancelRecordsPreview(String requestId) {
        previewService.cancelRequest(requestId);
    }

    @Override
    public void onShutdown() {
        statsService.onShutdown();
        previewService.onShutdown();
        exportService.onShutdown();
    }

    @Override
    public void cancelRequests(Object attribute) {
        statsService.cancelRequests(attribute);
        previewService.cancelRequests(attribute);
        exportService.cancelRequests(attribute);
    }

    /**
     * Public so the three services can be supplied directly, without the logger and config wiring
     * done by create.
     */
    public ListFiltering(LFStatisticRequestService statsService,
                         LFPreviewRequestService previewService,
                         LFExportRequestService exportService) {
        this.statsService = statsService;
        this.previewService = previewService;
        this.exportService = exportService;
    }
}
