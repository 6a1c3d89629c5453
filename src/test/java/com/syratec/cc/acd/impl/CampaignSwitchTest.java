/*
 * Uses a direct executor so each stop and completion runs on the test thread, and checks the
 * controller right after each call.
 */
package com.syratec.cc.acd.impl;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.common.util.concurrent.MoreExecutors;
import com.syratec.cc.acd.QCBBackupManager;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.interfaces.CallManager;

/**
 * Stopping a campaign waits for its pending callback tasks and then reports them completed.
 */
class CampaignSwitchTest {

	private static AgentTask task(String id) {
		AgentTask task = mock(AgentTask.class);
		when(task.getId()).thenReturn(id);
		return task;
	}

	@Test
	void stopWithNothingPendingForgetsTasksOfAnEarlierStop() {
		CCCampaignController controller = mock(CCCampaignController.class);
		CampaignSwitch campaignSwitch = new CampaignSwitch(5L, controller, mock(CallManager.class),
				MoreExecutors.newDirectExecutorService(), mock(QCBBackupManager.class));

		// Stop 1 leaves task b pending; stop 2 with no tasks must still report at once, and b must
		// not carry over to hold stop 3, which completes when c alone finishes.
		campaignSwitch.stop(1, List.of(task("a"), task("b")), false);
		campaignSwitch.taskCompleted("a");
		campaignSwitch.stop(2, List.of(), false);
		verify(controller).onSpawnedTasksCompleted(5L, 2);

		campaignSwitch.stop(3, List.of(task("c")), false);
		campaignSwitch.taskCompleted("c");
		verify(controller).onSpawnedTasksCompleted(5L, 3);
	}
}
