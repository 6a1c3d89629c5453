/*
 * Holds the scheduler, the QCB backup DAO and the other services a backup manager uses, assembled
 * through the Lombok builder. Every field is required: build() throws NullPointerException if any
 * field is left null. Only getters are generated, so a built object's fields cannot be reassigned
 * from outside.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.cm.monitoring.MonitorManager;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.datamodel.dao.interfaces.customer.QCBBackupDao;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.messenger.agent.AgentMessenger;

import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Supplier;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Builder
public class QcbBackupManagerImplEnv {

    @NonNull
    @Getter
    private ScheduledExecutorService scheduler;

    @NonNull
    @Getter
    private QCBBackupDao dao;

    @NonNull
    @Getter
    private CCConfigurationManager cfgMgr;

    @NonNull
    @Getter
    private CallManagerImpl callMgr;

    @NonNull
    @Getter
    private CCCampaignController campaignCtrl;

    @NonNull
    @Getter
    private MonitorManager monitorMgr;

    @NonNull
    @Getter
    private StatsManager statsMgr;

    @NonNull
    @Getter
    private AgentMessenger agentMessenger;

    /**
     * The call log is kept as a supplier, so a CallLog instance is obtained only when get() is
     * called.
     */
    @NonNull
    @Getter
    private Supplier<CallLog> callLog;

}
