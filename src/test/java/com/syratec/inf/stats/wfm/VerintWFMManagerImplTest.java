/*
 * Checks that the manager subscribes to campaign state changes when it is built, and that its
 * filter lets STARTING notifications through. The controller is a mock, so the registration is
 * captured with an ArgumentCaptor and the predicate is tested directly.
 */
package com.syratec.inf.stats.wfm;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.syratec.cc.campaign.CampaignsStateNotificationController;
import com.syratec.cc.campaign.common.CampaignState;
import com.syratec.cc.campaign.interfaces.CampaignStateNotification;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.inf.stats.CampaignStatsOptions;
import com.syratec.inf.wfm.interfaces.Settings;

import org.apache.commons.collections15.Predicate;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class VerintWFMManagerImplTest {

    @Test
    @SuppressWarnings("unchecked")
    void startingNotificationsReachTheListener() {
        CampaignsStateNotificationController controller = mock(CampaignsStateNotificationController.class);
        // Only the registration done during construction is needed, so the instance is not kept.
        new VerintWFMManagerImpl(mock(CustomerInfo.class), mock(CampaignStatsOptions.class), mock(DomainLocal.class),
                controller, mock(CCObjectsCache.class), null, mock(StatsManager.class), mock(Settings.class),
                mock(VerintWFMAbstractFactory.class));
        // Predicate.class is a raw type, which is why the test suppresses unchecked warnings to
        // give the captor a typed predicate.
        ArgumentCaptor<Predicate<CampaignStateNotification>> filter = ArgumentCaptor.forClass(Predicate.class);
        // verify fails unless addAsyncCampaignsStateListener was called exactly once.
        verify(controller).addAsyncCampaignsStateListener(any(), filter.capture());

        // A notification for campaign 7 in STARTING state must pass the filter.
        assertTrue(filter.getValue().evaluate(new CampaignStateNotification(7L, CampaignState.STARTING, false, 1000L)));
    }
}
