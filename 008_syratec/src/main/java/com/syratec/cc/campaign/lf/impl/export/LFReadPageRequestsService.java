/*
 * Request service for the read-page stage. buildTask turns each page request into a single
 * database task. The completion hooks pass the request id to onFlowTerminated once reading stops,
 * either because the response has no next page or because the task ended without a result.
 */
package com.syratec.cc.campaign.lf.impl.export;

import com.syratec.cc.campaign.lf.LFRecordsExportResponse;
import com.syratec.cc.campaign.lf.ListFilteringConfig;
import com.syratec.cc.campaign.lf.impl.LFCampaignDialSettingsImpl;
import com.syratec.cc.campaign.lf.impl.LFLimits;
import com.syratec.cc.campaign.lf.impl.LFRequestService;
import com.syratec.cc.campaign.lf.impl.LFRequestTask;
import com.syratec.cc.campaign.lf.impl.LFServiceContext;
import com.syratec.cc.campaign.lf.impl.LFSingleRequestTask;
import com.syratec.util.interfaces.Logger;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class LFReadPageRequestsService extends LFRequestService<LFRecordsExportResponse, LFReadPageRequestConfig> {

    /**
     * Receives the request id when the flow ends; create passes the temp-table service's
     * closeRequest here.
     */
    private final Consumer<String> onFlowTerminated;

    public LFReadPageRequestsService(LFServiceContext svcContext, Logger logger, Supplier<LFLimits> limitsSupplier, Consumer<String> onFlowTerminated) {
        super(svcContext, logger, limitsSupplier);
        this.onFlowTerminated = onFlowTerminated;
    }

    @Override
    protected LFRequestTask<LFRecordsExportResponse> buildTask(LFReadPageRequestConfig rpLfcfg) {

        String requestId = rpLfcfg.getRequestId();
        ListFilteringConfig cfg = rpLfcfg.getLfCfg();
        long cmpId = cfg.getCampaignId();

        // The connection provider is a reference to the config getter, so the task uses the
        // connection that came with the page request.
        LFReadPageTask dbTask = LFReadPageTask.builder()
                .campaignId(cmpId)
                .cmpSettings(new LFCampaignDialSettingsImpl(cfg))
                .connectionProvider(rpLfcfg::getConnection)
                .crmFieldInfoProvider(svcCntxt.getCrmFieldInfoProvider())
                .currTimeProvider(svcCntxt.getTimeProvider())
                .domainInfoProvider(svcCntxt.getDomainInfoProvider())
                .logger(logger)
                .requestId(requestId)
                .listId(cfg.getListId())
                .dbExecutorsWiper(svcCntxt.getDbExecutorsWiper())
                .pageSize(rpLfcfg.getPageSize())
                .build();

        // The keep-results time is read from the limits each time a task is built; with the limits
        // set up by create, it is zero.
        return LFSingleRequestTask.<LFRecordsExportResponse>builder()
                .config(cfg)
                .requestId(requestId)
                .dbTask(dbTask)
                .resultAvailableTimeout(limitsSupplier.get().getKeepResultsTime())
                .timeProvider(svcCntxt.getTimeProvider())
                .build();
    }

    @Override
    protected void onRequestCompleted(LFRecordsExportResponse response, final LFRequestTask<LFRecordsExportResponse> task) {
        // A page that reports a next one leaves the flow open, so processNextChildTask can request
        // it.
        if (!response.isNextAvailable()) {
            logger.debug("Page reading completed ", task.getId(), " nextAvailable=false");
            onFlowTerminated.accept(task.getId());
        } else {
            logger.debug("Page reading completed ", task.getId(), " nextAvailable=true");
        }
    }

    @Override
    protected void onRequestCompletedWithoutResult(LFRequestTask<LFRecordsExportResponse> task) {
        logger.debug("Page reading failed ", task.getId());
        // A failed read also ends the flow, so under the wiring in create the temp-table request
        // is closed just as after the last page.
        onFlowTerminated.accept(task.getId());
    }
}
