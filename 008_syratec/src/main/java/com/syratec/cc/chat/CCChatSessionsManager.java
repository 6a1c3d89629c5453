package com.syratec.cc.chat;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.interfaces.ChatSessionValue;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.notification.PublishingService;
import com.syratec.sweeper.Sweepable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.jboss.logging.Logger;

/**
 * Class used to track the creation and termination of chat sessions across the
 * network
 */
public class CCChatSessionsManager implements Sweepable {

    private static final String RCSID = "$Id$";

    private final CallCenterService ccs;
    private final F9ThreadFactory threadFactory;
    private final ExecutorService executorService;
    private final Logger log;

    /**
     * The current pool of active chat sessions
     */
    private final List<ChatSessionValue> activeChatSessions = new ArrayList<ChatSessionValue>();

    public CCChatSessionsManager(CallCenterService ccs, F9ThreadFactory threadFactory)
    {
        this.ccs = ccs;
        this.threadFactory = threadFactory;
        // The pool keeps one core thread and grows without bound; the SynchronousQueue holds no
        // tasks, so every submit is handed straight to an idle thread or a new one, and threads
        // above the core count idle out after 300 seconds.
        this.executorService = new ThreadPoolExecutor(
                1,
                Integer.MAX_VALUE,
                300, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(false),
                this.threadFactory);
        this.log = ccs.getLogger();
    }

	/**
	 * Invoked when a chat session is created. The method will track the chat
	 * session and publice the chat created event across the network.
	 *
	 * @param chatId -
	 *            Chat id
	 * @param chatTopic -
	 *            Chat topic
	 * @param leader -
	 *            Chat creator
	 */
    public void chatCreated(CCSessionId sessionID, String chatId, Topic chatTopic, RoledId leader) {

        // build a new chat session
        ChatSessionValue csv = new ChatSessionValue(chatId, chatTopic, leader, new Date(System.currentTimeMillis()));
        if (log.isDebugEnabled()) log.debug("Attempting chatCreated - chatId: "+chatId+", chatTopic: "+chatTopic+", leader: "+leader);

        // notify the users that a new chat session was created
        ccs.notifyChatCreated(csv);

		// track the chat session (matching chatCreated with chatDestroyed
        synchronized(activeChatSessions) {
            activeChatSessions.add(csv);
        }
        log.info("Chat created - chatId: "+chatId+", chatTopic: "+chatTopic+", leader: "+leader);
    }

    /**
     * Invoked when a chat session is destroyed. The method will remove the chat
     * session from tracking and publish the chat destroyed event across the
     * network.
     *
     * @param chatId -
     *            Chat id
     */
    public void chatDestroyed(CCSessionId sessionID, String chatId) {
        if (log.isDebugEnabled()) log.debug("Attempting chatDestroyed(EXTERNAL) - chatId: "+chatId);
        chatDestroyed(chatId);
    }

    /**
     * Invoked internally when a chat session is destroyed. The method will
     * remove the chat session from tracking and publish the chat destroyed
     * event across the network.
     *
     * @param chatId -
     *            Chat id
     */
    private void chatDestroyed(String chatId) {
        if (log.isDebugEnabled()) log.debug("Attempting chatDestroyed - chatId: "+chatId);

        // Peers are notified even when no tracked session matches chatId, so a repeated or unknown
        // id still publishes a destroyed event.
        ccs.notifyChatDestroyed(chatId);

        synchronized(activeChatSessions) {

            // stop tracking the chat destroyed
            for (int i=0;i<activeChatSessions.size();i++) {
                ChatSessionValue csv = activeChatSessions.get(i);
                if (csv.getChatId().equals(chatId)) {
                    activeChatSessions.remove(i);
                    break;
                }
            }
        }
        
        log.info("Chat destroyed - chatId: "+chatId);
    }

    /**
     * Method used by Client to get the current list of active chat sessions
     *
     * @return A collection of active ChatSessionValue objects
     */
    public Collection<ChatSessionValue> getActiveChatSessionValues(CCSessionId sessionID) {
        if (log.isDebugEnabled()) log.debug("Attempting to getActiveChatSessionValues. Total="+activeChatSessions.size());
        
        // Hands out a copy taken under the list lock, so callers can iterate it safely.
        synchronized(activeChatSessions) {
            return new ArrayList<ChatSessionValue>(activeChatSessions);
        }
    }

    /**
     * When a user logs out, all records for him should be removed from chat management.
     *
     * @param leader
     */
	public void sweepChatSessionsForLeader(RoledId leader) {
		if (log.isDebugEnabled())
			log.debug("Attempting sweepChatSessionsForLeader for userId: " + leader.getUserId());

		/*
		 * Holds the list of object to be removed (strong reference)
		 */
		Collection<ChatSessionValue> toRemove = new java.util.ArrayList<ChatSessionValue>();
		synchronized (activeChatSessions) {
			for (Iterator<ChatSessionValue> it = activeChatSessions.iterator(); it.hasNext();) {
				final ChatSessionValue csv = it.next();
				if(log.isTraceEnabled())
					log.trace("cheking session"+ csv.getLeader());
				// Every session owned by this leader is removed, not just the first.
				if (csv.getLeader().equals(leader)) {
					toRemove.add(csv);

					it.remove();
				}
			}
		}

		for (ChatSessionValue v : toRemove) {
			ccs.notifyChatDestroyed(v.getChatId());
			log.info("Chat destroyed (logoutSweeper) - chatId: "+v.getChatId());
		}

	}

    /**
     * Run the sweeper for all active chat sessions - Any session that is no
     * longer valid will be removed from the active list of chat sessions
     */
    @Deprecated
    public void sweepChatSessions() { sweep(); }

    /**
     * Keyed by the session value, so at most one sweeping task per chat session is in flight at
     * any time.
     */
    private final Map<ChatSessionValue,ChatSessionSweeping> activeSweepings = new ConcurrentHashMap();
    /**
     * Sweeping is expected to start every 60000 ms, and one pass that takes longer only triggers a
     * warning.
     */
    public static final long SWEEPING_PERIOD = 60 * 1000L;
    public static final long CHAT_SWEEPING_DURATION_LIMIT = 30 * 1000L;

    @Override
    public void sweep() {
        final long sweepingBegin = System.currentTimeMillis();
        // Launch or check the per-chat tasks first, then prune the finished entries.
        sweepChatSessions2();
        sweepCompletedSweepings();
        final long sweepingEnd = System.currentTimeMillis();
        final long sweepingDuration = sweepingEnd - sweepingBegin;
        if (sweepingDuration > SWEEPING_PERIOD) {
            log.warn("Sweeping initiation takes too long - " + sweepingDuration +
                        "milliseconds , while the limit is " + SWEEPING_PERIOD + " milliseconds.");
        }
    }

    private void sweepChatSessions2() {
        if (log.isTraceEnabled()) {
            log.trace("Atttempting to sweep chat sessions - activeChatSessions.size=" + activeChatSessions.size());
        }

        // The copy lets the loop run without holding the list lock while tasks are submitted.
        Collection<ChatSessionValue> activeChats;
        synchronized (activeChatSessions) {
            activeChats = new ArrayList<>(activeChatSessions);
        }

        for (final ChatSessionValue csv: activeChats) {
            final String chatId = csv.getChatId();
            final Topic chatTopic = csv.getChatTopic();

            // Lookup, submit and put happen under one lock so two concurrent sweeps cannot start
            // two tasks for the same chat.
            synchronized (activeSweepings) {
                try {
                    ChatSessionSweeping sweeping = activeSweepings.get(csv);
                    if (null == sweeping) {
                        final Runnable sweepingTask = new Runnable() {
                            public void run() {
                                final Thread thread = Thread.currentThread();
                                final String nameOld = thread.getName();
                                thread.setName("Sweeping chatId=" + chatId + ", topicId=" + chatTopic);

                                if (log.isDebugEnabled())
                                    log.debug("Attempting to check status of chat - chatId: " + chatId + ", topic: " + chatTopic);
                                try {
                                    final PublishingService publishingService = ccs.getPublishingService();
                                    if (null != publishingService) {
                                        TopicSession ts = publishingService.getTopicSession();
                                        if (null != ts) {
                                            // Creating a subscriber on the chat topic serves as
                                            // the liveness probe; a JMSException is taken as proof
                                            // that the creator crashed, and the chat is destroyed.
                                            final TopicSubscriber sub = ts.createSubscriber(chatTopic);
                                            assert null != sub : "subscriber should not be null";
                                            // The close is serialized with other users of the
                                            // shared topic session.
                                            synchronized (ts) {
                                                sub.close();
                                            }
                                        }
                                    }
                                } catch (JMSException e) {
                                    log.info("Detected a system crash with user that created chat " + chatId);
                                    chatDestroyed(chatId);
                                }
                                // A RuntimeException from the probe skips this line, so the thread
                                // keeps the sweeping name.
                                thread.setName(nameOld);
                            }
                        };
                        // The task has no executor timeout; only the duration check below stops
                        // it.
                        final Future future = executorService.submit(sweepingTask);
                        activeSweepings.put(csv, new ChatSessionSweeping(csv, future));
                    } else {
                        final Future future = sweeping.getFuture();
                        if (null != future) {
                            // A finished task's entry is dropped here, so the next sweep probes
                            // the chat again.
                            if (future.isDone() || future.isCancelled()) {
                                //Sweeping completed
                                activeSweepings.values().remove(sweeping);
                            } else {
                                final long duration = System.currentTimeMillis() - sweeping.getTimestamp();
                                // With a 30000 ms limit and a 60000 ms sweep period, a hung probe
                                // is cancelled on the first sweep that sees it older than 30000
                                // ms.
                                if (duration > CHAT_SWEEPING_DURATION_LIMIT) {
                                    //Sweeping takes too long: cancel it and mark the chat as blocked
                                    future.cancel(true);
                                    // A null future keeps the entry for good, since neither this
                                    // branch nor sweepCompletedSweepings removes it, so a blocked
                                    // chat is never probed again.
                                    sweeping.setFuture(null);
                                    log.error("Chat " + chatId + " didn't die for " + CHAT_SWEEPING_DURATION_LIMIT + " milliseconds and marked as BLOCKED.");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    log.error("Error while checking status of active chat session: " + chatId, e);
                }
            }
        }
    }

    private void sweepCompletedSweepings() {
        activeSweepings.values().removeIf(
                value ->
                        Optional.of(value)
                                .map(ChatSessionSweeping::getFuture)
                                .map(future -> future.isDone() || future.isCancelled())
                                .orElse(false));
    }


    @Override
    public int totalSessions() {
        return activeChatSessions.size();
    }

    public void onStopCCService() {
        // Tracked sessions are dropped with no destroyed notifications; running probes are
        // interrupted.
        activeChatSessions.clear();
        try {
            executorService.shutdownNow();
        } catch (Throwable t) {
            log.warn("Exception:", t);
        }
    }
}
