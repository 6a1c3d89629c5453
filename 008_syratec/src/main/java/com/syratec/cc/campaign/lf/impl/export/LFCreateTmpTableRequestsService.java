/*
 * Turns a temp table creation request into a runnable task and reports how it ends. buildTask
 * builds an LFCreateTmpTableTask from the list filtering config and the shared service context,
 * then wraps it in a single request task. Completion with or without a result publishes the same
 * kind of admin message carrying the task's request state.
 */
package com.syratec.cc.campaign.lf.impl.export;

import com.syratec.cc.campaign.lf.ListFilteringConfig;
import com.syratec.cc.campaign.lf.impl.LFCampaignDialSettingsImpl;
import com.syratec.cc.campaign.lf.impl.LFLimits;
import com.syratec.cc.campaign.lf.impl.LFRequestService;
import com.syratec.cc.campaign.lf.impl.LFRequestTask;
import com.syratec.cc.campaign.lf.impl.LFServiceContext;
import com.syratec.cc.campaign.lf.impl.LFSingleRequestTask;
import com.syratec.inf.notification.messages.AdminMessage;
import com.syratec.util.interfaces.Logger;

import java.util.function.Supplier;

public class LFCreateTmpTableRequestsService extends LFRequestService<LFCreateTmpTableResponse, LFCreateTmpTableRequestConfig> {

    public LFCreateTmpTableRequestsService(LFServiceContext svcContext, Logger logger,
                                           Supplier<LFLimits> limitsSupplier) {
        super(svcContext, logger, limitsSupplier);
    }

    @Override
    protected LFRequestTask<LFCreateTmpTableResponse> buildTask(LFCreateTmpTableRequestConfig ctCfg) {
        // One id is given to both the database task and the request task that wraps it, so both
        // report under the same id.
        String requestId = generateRequestId();
        ListFilteringConfig cfg = ctCfg.getLfCfg();
        long cmpId = cfg.getCampaignId();
        // The request config is passed in as resultPayload so the finished task's response can
        // return it alongside the connection.
        LFCreateTmpTableTask dbTask = LFCreateTmpTableTask.builder()
                .campaignId(cmpId)
                .cmpSettings(new LFCampaignDialSettingsImpl(cfg))
                .connectionProvider(svcCntxt.getDbConnectionProvider())
                .crmFieldInfoProvider(svcCntxt.getCrmFieldInfoProvider())
                .currTimeProvider(svcCntxt.getTimeProvider())
                .domainInfoProvider(svcCntxt.getDomainInfoProvider()).logger(logger)
                .requestId(requestId).listId(cfg.getListId())
                .dbExecutorsWiper(svcCntxt.getDbExecutorsWiper())
                .resultPayload(ctCfg)
                .build();
        // Limits are read once here, so the keep-results time a task gets is fixed when it is
        // built.
        return LFSingleRequestTask.<LFCreateTmpTableResponse>builder()
                .config(cfg).requestId(requestId)
                .dbTask(dbTask).resultAvailableTimeout(limitsSupplier.get().getKeepResultsTime())
                .timeProvider(svcCntxt.getTimeProvider())
                .build();
    }

    @Override
    protected void onRequestCompleted(LFCreateTmpTableResponse result, LFRequestTask<LFCreateTmpTableResponse> task) {
        logger.debug("Tmp table was cretaed ", task.getId());
        svcCntxt.getMsgPublisher().accept(new AdminMessage(12, task.generateRequestState()));
    }

    @Override
    protected void onRequestCompletedWithoutResult(LFRequestTask<LFCreateTmpTableResponse> task) {
        logger.debug("Failed to create tmp table ", task.getId());
        // Publishes the same admin message as the success path, built from the task's current
        // request state.
        svcCntxt.getMsgPublisher().accept(new AdminMessage(12, task.generateRequestState()));
    }

    @Override
    protected void onGetResult(LFRequestTask<LFCreateTmpTableResponse> task) {

    }
}
