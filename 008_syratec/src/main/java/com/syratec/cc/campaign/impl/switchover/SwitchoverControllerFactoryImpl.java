/*
 * Singleton factory that builds a SwitchoverControllerImpl from partition and domain ids, campaign
 * and restriction controllers, a dependent workflow controller, a thread factory, database info
 * and a switchover manager.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.cc.campaign.impl.cc.interfaces.CampaignSwitchoverControllers;
import com.syratec.cc.campaign.impl.cc.interfaces.RestrictionsControllers;
import com.syratec.cc.campaign.impl.switchover.interfaces.SwitchoverController;
import com.syratec.cc.campaign.impl.switchover.interfaces.SwitchoverControllerFactory;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.DBInfo;
import com.syratec.inf.DSInfo;
import com.syratec.inf.maintenance.SwitchoverManager;

public class SwitchoverControllerFactoryImpl implements SwitchoverControllerFactory {

    /**
     * Created eagerly when the class loads, and get() returns this same instance each time.
     */
    private static final SwitchoverControllerFactory factory = new SwitchoverControllerFactoryImpl();

    public static SwitchoverControllerFactory get()
    {
        return factory;
    }

    @Override
    public SwitchoverController construct(final long partitionId,
                                          final long domainId,
                                          final CampaignSwitchoverControllers campaignSwitchoverControllers,
                                          final RestrictionsControllers restrictionsControllers,
                                          final com.syratec.cc.workflow.impl.switchover.interfaces.AbstractController dependentController,
                                          final F9ThreadFactory threadFactory,
                                          final DBInfo dbInfo,
                                          final DSInfo dsInfo,
                                          final SwitchoverManager switchoverManager) {
        // A new CcsEnvironmentImpl is built around the given SwitchoverManager for each
        // controller. The arguments are passed in a different order than they arrive, with that
        // environment placed before the thread factory.
        return new SwitchoverControllerImpl(
                partitionId, domainId, campaignSwitchoverControllers, restrictionsControllers,
                dependentController, new CcsEnvironmentImpl(switchoverManager), threadFactory, dbInfo, dsInfo);
    }
}
