/*
 * Wraps an AgentStateListener so that each event is queued and run later, in arrival order, on the
 * given executor. enqueue_ adds the event and increments size, and only the step from zero to one
 * submits the shared invoker. handler then drains while size stays above zero, so events added
 * during a drain are run by that same drain and at most one drain is pending at a time.
 * onAgentLoggedIn waits up to 500 ms for its event to run, the other events return at once, and
 * missed-call events are not passed on.
 */
package com.syratec.cc.acd;

import com.syratec.cc.acd.impl.AgentImpl;
import com.syratec.cc.acd.impl.AgentStateHolder;
import com.syratec.cc.acd.impl.fsm.FsmReply;
import com.syratec.inf.interfaces.AgentApplicationType;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentStateListenerASyncProxy implements AgentStateListener {
  private static final Logger log = LoggerFactory.getLogger(AgentStateListenerASyncProxy.class);
  private final AgentStateListener listener;
  private final Executor executor;
  private final Queue<Runnable> queue = new ConcurrentLinkedQueue<Runnable>();
  private final AtomicInteger size = new AtomicInteger(0);
  private final Runnable invoker;

  private void handler() {
    // Trace: one event makes size 1; it runs, decrementAndGet gives 0 and the loop stops. If a
    // second event arrives during the run, size is 2, the decrement gives 1 and the loop runs it
    // as well.
    for (int currSize = size.get(); currSize > 0; currSize = size.decrementAndGet()) {
      Runnable runnable = queue.poll();
      // Each event's exception is caught so the loop still decrements; if one escaped, size would
      // stay above zero and later enqueues would never submit the invoker again.
      try {
        runnable.run();
      } catch (Exception e) {
        log.error("error", e);
      }
    }
  }

  private void enqueue_(Runnable runnable) {
    // The offer comes before the increment, so when handler sees the higher count the event is
    // already in the queue.
    queue.offer(runnable);
    if (1 == size.incrementAndGet()) executor.execute(invoker);
  }

  public AgentStateListenerASyncProxy(AgentStateListener listener, Executor executor) {
    this.listener = listener;
    // A ScheduledExecutorService argument is replaced by CCACDManager.DIRECT_EXECUTOR; any other
    // executor is used as given.
    this.executor =
        (executor instanceof ScheduledExecutorService) ? CCACDManager.DIRECT_EXECUTOR : executor;

    this.invoker =
        new Runnable() {
          @Override
          public void run() {
            try {
              handler();
            } catch (Exception e) {
              log.error("error", e);
            }
          }
        };
  }

  @Override
  public void onAgentLoggedIn(final Long agentId, final Long timestamp, final AgentApplicationType appType) {
    // The queued event sets this reply once the wrapped listener has returned, which lets the
    // caller wait for the login to be handled.
    final FsmReply<Boolean> futureReply = new FsmReply<>();
    enqueue_(
        new Runnable() {
          @Override
          public void run() {
            listener.onAgentLoggedIn(agentId, timestamp, appType);
            futureReply.set(true);
          }
        });

    try {
      // On timeout the error is logged and the method returns, but the queued login event is not
      // removed and still runs later.
      Boolean result = futureReply.get(500L, TimeUnit.MILLISECONDS);
      if (null == result || !result) log.error("result is null of false here");
    } catch (TimeoutException e) {
      log.error("timeout", e);
    }
  }

  @Override
  public void onAgentLoggedOut(final AgentImpl ai) {
    enqueue_(
        new Runnable() {
          @Override
          public void run() {
            listener.onAgentLoggedOut(ai);
          }
        });
  }

  @Override
  public void onStateChanged(
      final AgentImpl ai, final AgentStateHolder prevState, final AgentStateHolder curState) {
    enqueue_(
        new Runnable() {
          @Override
          public void run() {
            listener.onStateChanged(ai, prevState, curState);
          }
        });
  }

  @Override
  public void onReasonCodeChanged(final AgentImpl ai, final AgentStateHolder curState) {
    enqueue_(
        new Runnable() {
          @Override
          public void run() {
            listener.onReasonCodeChanged(ai, curState);
          }
        });
  }

  @Override
  public void onSkillsChanged(
      final Long agentId, final Map<Long, Long> activeSkills, final boolean skillsInitialization) {
    enqueue_(
        () -> {
          listener.onSkillsChanged(agentId, activeSkills, skillsInitialization);
        });
  }

  /**
   * Empty body, so missed-call events are not forwarded to the wrapped listener.
   */
  @Override public void onAgentMissedCall(long agentId, Long cdrParticipantId, long timestamp) {

  }
}
