/*
 * Builds a router whose two executor services run tasks on the calling thread and whose other
 * collaborators are Mockito mocks. It then checks that asking for queued non-callback calls, over
 * a skill set that includes a skill with no group, returns false rather than failing.
 */
package com.syratec.cc.acd.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.Mockito.mock;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.jupiter.api.Test;

import com.google.common.util.concurrent.MoreExecutors;
import com.syratec.cc.acd.AgentStateListener;
import com.syratec.cc.acd.QCBBackupManager;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.prompt.PromptManager;
import com.syratec.cc.rec.RecordingManager;

class RouterImplTest {

	@Test
	void skillWithoutGroupIsSkippedWhenLookingForQueuedCalls() {
		// Direct executor services make any work the router submits run synchronously inside the
		// test, and Optional::empty fills the functional argument.
		RouterImpl router = new RouterImpl("test", MoreExecutors.newDirectExecutorService(),
				MoreExecutors.newDirectExecutorService(), mock(ScheduledExecutorService.class),
				mock(AgentStateListener.class), mock(ACDManager.class), mock(CCCampaignController.class),
				mock(CallManagerImpl.class), mock(CDREventProcessorFactory.class), Optional::empty,
				mock(QCBBackupManager.class), mock(PromptManager.class), mock(RecordingManager.class));

		// skill 0 is the default group; skill 42 has no group (removed or never created)
		assertFalse(router.hasCallsInSkillQueueExceptCallbacks(Set.of(0L, 42L)));
	}
}
