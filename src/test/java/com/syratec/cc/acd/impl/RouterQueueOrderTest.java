/*
 * Queues calls through a helper that builds a route config for the skill, hands it to the router
 * and waits for the routing thread. It makes agents ready through a second helper that logs them
 * in and sets their presence for every task type. Assertions then read the skill group's queue and
 * each agent's offered task directly. Because every step waits for the routing thread to go idle,
 * each check sees all routing caused by the calls before it.
 */
package com.syratec.cc.acd.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.MoreExecutors;
import com.syratec.cc.acd.AcdRouteConfig;
import com.syratec.cc.acd.AcdTaskListener;
import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.AgentStateListener;
import com.syratec.cc.acd.QCBBackupManager;
import com.syratec.cc.acd.SkillTransferAlgorithm;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.StateUpdateSource;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.cc.prompt.PromptManager;
import com.syratec.cc.rec.RecordingManager;

/**
 * ACD routing of calls for a skill: with no ready agent a call waits in the skill's queue (targeted
 * calls first, then by priority, equal priorities first come first served); an agent of the skill
 * getting ready takes the head of the queue, and a call arriving while such an agent is ready goes
 * straight to it. Telephony (station, call manager), CDR, campaign and EJB edges are mocked; router,
 * agents, tasks and skill groups are the real ones, run on the router's own single routing thread.
 */
class RouterQueueOrderTest {

	private static final long SKILL = 7L;

	/**
	 * Created per test instance and shut down after each test, so no routing work carries over
	 * between tests.
	 */
	private final ExecutorService routingThread = Executors.newSingleThreadExecutor();
	private RouterImpl router;
	private SkillGroupImpl skill;

	@BeforeEach
	void setUp() {
		// Work the router hands to this executor runs on the calling thread, so only the routing
		// thread needs waiting for.
		ExecutorService direct = MoreExecutors.newDirectExecutorService();
		CDREventProcessorFactory cdr = mock(CDREventProcessorFactory.class);
		// Each create returns a new deep-stub processor, so any call chain on it returns mocks
		// instead of null.
		when(cdr.create(any())).thenAnswer(inv -> mock(CDREventProcessor.class, RETURNS_DEEP_STUBS));
		router = new RouterImpl("test", direct, routingThread, mock(ScheduledExecutorService.class),
				mock(AgentStateListener.class), mock(ACDManager.class), mock(CCCampaignController.class),
				mock(CallManagerImpl.class), cdr, Optional::empty, mock(QCBBackupManager.class),
				mock(PromptManager.class), mock(RecordingManager.class));
		skill = new SkillGroupImpl(SKILL);
		// The skill must be registered before calls targeting SKILL can be queued.
		router.addSkillGroup(SKILL, skill);
	}

	@AfterEach
	void tearDown() {
		routingThread.shutdownNow();
	}

	/** Waits until the router's single routing thread has run everything handed to it so far. */
	private void drain() throws Exception {
		// The routing thread runs tasks in submission order, so once this empty task finishes,
		// everything submitted before it has run.
		routingThread.submit(() -> { }).get();
	}

	private AgentTask queue(String id, int priority, boolean targeted) throws Exception {
		AcdRouteConfig config = AcdRouteConfig.builder()
				.setTargetSkill(ImmutableList.of(SKILL), new SkillTransferAlgorithm())
				.setIgnorePresence(targeted)
				.build();
		TransferParams params = new TransferParams(config, priority, new CallInfo("s-" + id, 1, "5550100", "5550199"));
		// queueTask must accept the call; the routing it triggers is then waited for before the
		// task is looked up.
		assertEquals(true, router.queueTask(AcdTaskType.CALL, mock(AcdTaskListener.class), id, null, params));
		drain();
		return router.findInActiveTasks(id);
	}

	@Test
	void queuedCallsWaitByTargetingThenPriorityThenArrival() throws Exception {
		// Arrival order is first, urgent, second, targeted. The expected order puts targeted first
		// despite priority 0, then urgent (5), then first before second because both have priority
		// 1.
		AgentTask first = queue("first", 1, false);
		AgentTask urgent = queue("urgent", 5, false);
		AgentTask second = queue("second", 1, false);
		AgentTask targeted = queue("targeted", 0, true);

		List<String> order = new ArrayList<>();
		for (AgentTask t : skill.getAgentTasksInQueue(AcdTaskType.CALL.ordinal())) {
			order.add(t.getId());
		}
		assertEquals(List.of("targeted", "urgent", "first", "second"), order);
		// Queue positions are 1-based.
		assertEquals(1, skill.queuePositionOf(targeted));
		assertEquals(2, skill.queuePositionOf(urgent));
		assertEquals(3, skill.queuePositionOf(first));
		assertEquals(4, skill.queuePositionOf(second));
		// Queues are kept per task type, indexed by ordinal, so calls leave the voicemail queue
		// empty.
		assertEquals(0, skill.queueSize(AcdTaskType.VOICEMAIL.ordinal()));
	}

	private AgentImpl readyAgent(long id, Long skillId) throws Exception {
		// With a null skillId the user has no skill levels, so it belongs to no skill group.
		UserValue user = new UserValue(id, "agent" + id, new boolean[64], null, null, null, null, null, null, null);
		if (skillId != null) {
			user.setUserSkillLevels(List.of(new UserSkillLevelValue(skillId, id, 1L)));
		}
		AgentImpl agent = router.addAgent(user, mock(AgentMessenger.class), null);
		// Login and the presence change are each drained so that the agent is fully ready before
		// the next step.
		agent.onLoggedIn(user, mock(StationAdaptor.class, RETURNS_DEEP_STUBS), AgentApplicationType.JAVA_AGENT);
		drain();
		agent.onPresenceChanged(EnumSet.allOf(AcdTaskType.class), EnumSet.allOf(AcdTaskType.class), 0L, StateUpdateSource.AGENT);
		drain();
		return agent;
	}

	@Test
	void agentGettingReadyInTheSkillIsGivenTheHeadOfItsQueue() throws Exception {
		AgentTask low = queue("low", 1, false);
		AgentTask high = queue("high", 3, false);

		// A ready agent without the skill must not take any of the skill's calls.
		AgentImpl other = readyAgent(41L, null);
		assertNull(other.getOfferedTask(AcdTaskType.CALL));
		assertEquals(List.of(high, low), skill.getAgentTasksInQueue(AcdTaskType.CALL.ordinal()));

		// The first agent of the skill to become ready takes the higher-priority call, leaving
		// only the lower one queued.
		AgentImpl agent = readyAgent(42L, SKILL);
		assertEquals(high, agent.getOfferedTask(AcdTaskType.CALL));
		assertEquals(List.of(low), skill.getAgentTasksInQueue(AcdTaskType.CALL.ordinal()));
	}

	@Test
	void callArrivingForTheSkillGoesToItsReadyAgentInsteadOfWaiting() throws Exception {
		AgentImpl other = readyAgent(41L, null);
		AgentImpl agent = readyAgent(42L, SKILL);

		// Both agents are ready before the call arrives; only the skill's agent receives it and
		// the queue stays empty.
		AgentTask call = queue("call", 1, false);

		assertEquals(call, agent.getOfferedTask(AcdTaskType.CALL));
		assertNull(other.getOfferedTask(AcdTaskType.CALL));
		assertEquals(0, skill.queueSize(AcdTaskType.CALL.ordinal()));
	}
}
