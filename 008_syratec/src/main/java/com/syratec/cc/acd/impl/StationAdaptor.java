/*
 * Shares one Station between callers through a message-driven state machine. Public calls
 * (acquire, release, isConnected) and background jobs (dialing, disconnecting and the dial timer)
 * all post messages, and State subclasses handle them, calling back the single
 * StationAdaptorListener that holds or wants the station. A station that is already connected is
 * handed over at once. Otherwise the caller is told the station is reserved, the station is dialed
 * within the requested time, and the caller then gets acquired or unavailable. Teardown waits for
 * both a reconnect result and a disconnect confirmation before the station is reused, and an
 * Acquire arriving during teardown is queued as a new dial.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.impl.fsm.FsmContext;
import com.syratec.cc.acd.impl.fsm.FsmReply;
import com.syratec.cc.acd.impl.fsm.FsmSchema;
import com.syratec.cc.acd.impl.fsm.FsmState;
import com.syratec.inf.cdr.interfaces.AgentStationInfo;
import com.syratec.inf.station.Station;
import com.syratec.time.SystemTime;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The adaptor is its own FSM context: every handler receives it as self and reads or writes its
 * private fields directly.
 */
public class StationAdaptor extends FsmContext<StationAdaptor.Message, StationAdaptor.State, StationAdaptor> {
    private static final Logger log = Logger.getLogger(StationAdaptor.class);

    @SuppressWarnings( {"UnusedDeclaration"})
    /* Reconnect result meaning that dialing is still in progress; no reconnect result is reported for it */
    @VisibleForTesting
    public static final int TEST_DIALING_IN_PROGRESS = Integer.MIN_VALUE;

    /**
     * Upper bound, 3,600,000 ms, on the timeout passed to station.reconnect.
     */
    static final int MAX_DIAL_TIMEOUT = 3600 * 1000;
    /**
     * An Acquire whose timeout is at or below 2000 ms is refused with CANNOT_MAKE_IT whenever a
     * dial would be needed.
     */
    static final int MIN_DIAL_TIMEOUT = 2 * 1000;
    private static final long WAIT_FOR_REPLY_TIMEOUT_DEFAULT_MSEC = 10000;

    /**
     * Read once per instance from a system property, falling back to 10000 ms; it bounds how long
     * isConnected blocks.
     */
    private final long waitForReplyTimeoutMsec = Long.getLong("com.syratec.cc.acd.impl.StattionAdaptor.wait.for.reply.timeout", WAIT_FOR_REPLY_TIMEOUT_DEFAULT_MSEC);

    public interface Message {
        /**
         * The timeout is in milliseconds, as setupConnectTimer schedules it.
         */
        @Data public final class Acquire implements Message {
            @NonNull private final StationAdaptorListener listener;
            private final int timeout;
        }

        @Data public final class Release implements Message {
            @NonNull private final StationAdaptorListener listener;
        }

        /**
         * The handling state fills futureReply, and the caller of isConnected waits on it.
         */
        @Data @ToString(exclude = "futureReply") public final class CheckConnection implements Message {
            @NonNull private final FsmReply<Boolean> futureReply;
        }

        /**
         * A null stationResult means the dial succeeded; any value is the failure reason.
         */
        @Data public final class ReconnectResult implements Message {
            @Nullable private final StationResult stationResult;

            public boolean isConnected() {
                return (stationResult == null);
            }
        }

        /**
         * A stateless singleton; equality is by class only.
         */
        @EqualsAndHashCode @ToString public final class DialTimeout implements Message {
            public static final DialTimeout INSTANCE = new DialTimeout();
        }

        @EqualsAndHashCode @ToString public final class Disconnected implements Message {
            public static final Disconnected INSTANCE = new Disconnected();
        }
    }

    /**
     * Defaults for states that do not override a handler: CheckConnection answers false and every
     * other message goes to processUnexpectedMessage.
     */
    public abstract static class State extends FsmState<Message, State, StationAdaptor> {
        public void onMessage(@NotNull Message.CheckConnection msgCheckConnection, @NotNull StationAdaptor self) {
            msgCheckConnection.getFutureReply().set(false);
        }

        public void onMessage(@NotNull Message.Acquire msgAcquire, @NotNull StationAdaptor self) {
            self.processUnexpectedMessage(msgAcquire, this);
        }

        public void onMessage(@NotNull Message.ReconnectResult msgReconnectResult, @NotNull StationAdaptor self) {
            self.processUnexpectedMessage(msgReconnectResult, this);
        }

        public void onMessage(@NotNull Message.DialTimeout msgDialTimeout, @NotNull StationAdaptor self) {
            self.processUnexpectedMessage(msgDialTimeout, this);
        }

        public void onMessage(@NotNull Message.Release msgRelease, @NotNull StationAdaptor self) {
            self.processUnexpectedMessage(msgRelease, this);
        }

        public void onMessage(@NotNull Message.Disconnected msgDisconnected, @NotNull StationAdaptor self) {
            self.processUnexpectedMessage(msgDisconnected, this);
        }


        public static final class Idle extends State {
            /* It's handy to check station connection state, so, override this method: */
            @Override
            public void onMessage(@NotNull Message.CheckConnection msgCheckConnection, @NotNull StationAdaptor self) {
                msgCheckConnection.getFutureReply().set(self.station.isConnected());
            }

            @Override
            public void onMessage(@NotNull Message.Acquire msgAcquire, @NotNull StationAdaptor self) {
                self.listener = msgAcquire.getListener();
                // If allocation fails, NO_STATION is reported, although the listener has already
                // been stored.
                if (!self.station.allocate()) {
                    self.listener.onStationUnavailable(StationResult.NO_STATION);
                } else if (self.station.isConnected()) {
                    self.reconnected = false;
                    self.transition(Acquired.class);
                } else if (msgAcquire.getTimeout() <= MIN_DIAL_TIMEOUT) {
                    self.listener.onStationUnavailable(StationResult.CANNOT_MAKE_IT);
                } else {
                    // Reserved is reported before the timer starts and before Wait4Connect.onEnter
                    // begins dialing.
                    self.listener.onStationReserved();
                    self.setupConnectTimer(msgAcquire.getTimeout());
                    self.transition(Wait4Connect.class);
                }
            }
        }

        public static final class Wait4Connect extends State {
            @Override
            public void onEnter(@NotNull final StationAdaptor self, @NotNull State prevState) {
                // Dialing runs on the executor so that handlers are not blocked; its outcome comes
                // back as a ReconnectResult message.
                self.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Dials only for the time left before connectBy. Example: 5000 ms left
                        // gives 5000; a deadline already past gives 0; anything over
                        // MAX_DIAL_TIMEOUT is capped.
                        int effectiveTimeout = Math.min(Math.max((int) (self.connectBy - SystemTime.asMillis()), 0), MAX_DIAL_TIMEOUT);
                        try {
                            int reconnectResult = self.station.reconnect(effectiveTimeout);
                            // A negative result is a failure: the test sentinel posts nothing, -3
                            // maps to NO_ANSWER, and any other negative maps to DIAL_ERROR. Zero
                            // or above posts success.
                            if (reconnectResult < 0) {
                                switch (reconnectResult) {
                                    case TEST_DIALING_IN_PROGRESS: break;
                                    case -3:
                                        self.onReconnectResult(StationResult.NO_ANSWER);
                                        break;
                                    default:
                                        self.onReconnectResult(StationResult.DIAL_ERROR);
                                }
                            } else {
                                self.onReconnectResult(null);
                            }
                        } catch (RuntimeException ex) {
                            self.getLog().error(self + ": Failed to reconnect station: ", ex);
                            self.onReconnectResult(StationResult.DIAL_ERROR);
                        }
                    }
                });
            }

            @Override
            public void onExit(@NotNull StationAdaptor self, @NotNull State nextState) {
                // Cancelling on every exit keeps a DialTimeout from this dial from reaching a
                // later state in most cases; a late one hits the default unexpected-message
                // handler.
                self.cancelConnectTimer();
            }

            @Override
            public void onMessage(@NotNull Message.Acquire msgAcquire, @NotNull StationAdaptor self) {
                // Only the new caller is refused; the current holder and the dial in progress are
                // untouched.
                msgAcquire.getListener().onStationUnavailable(StationResult.OCCUPIED);
                self.processUnexpectedMessage(msgAcquire, this);
            }

            @Override
            public void onMessage(@NotNull Message.ReconnectResult msgReconnectResult, @NotNull StationAdaptor self) {
                if (msgReconnectResult.isConnected()) {
                    self.reconnected = true;
                    self.transition(Acquired.class);
                } else {
                    // On failure, nothing is connected, so the machine returns straight to Idle
                    // without a disconnect.
                    self.listener.onStationUnavailable(msgReconnectResult.getStationResult());
                    self.transition(Idle.class);
                }
            }

            @Override
            public void onMessage(@NotNull Message.DialTimeout msgDialTimeout, @NotNull StationAdaptor self) {
                self.listener.onStationUnavailable(StationResult.NO_ANSWER);
                // The timer has already fired, so it is nulled rather than cancelled in onExit.
                // The dial job is still running, so teardown goes through Wait4Disconnect.
                self.connectTimer = null;
                self.transition(Wait4Disconnect.class);
            }

            @Override
            public void onMessage(@NotNull Message.Release msgRelease, @NotNull StationAdaptor self) {
                // Only the listener that acquired the station may release it; the check compares
                // by identity.
                if (msgRelease.getListener() == self.listener) {
                    self.listener.onStationReleased();
                    self.transition(Wait4Disconnect.class);
                } else {
                    self.processUnexpectedMessage(msgRelease, this);
                }
            }
        }

        public static final class Wait4Disconnect extends State {
            @Override
            public void onEnter(@NotNull final StationAdaptor self, @NotNull State prevState) {
                // Coming back from Wait4Reconnect, the earlier teardown and its confirmations are still pending.
                if (prevState instanceof Wait4Reconnect) {
                    return;
                }
                // Teardown runs on the executor. Disconnected is posted even when cancelReconnect
                // throws.
                self.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            self.station.cancelReconnect();
                        } catch (RuntimeException ex) {
                            self.getLog().warn(self + ": Failed to disconnect station: ", ex);
                        }
                        self.sendMessage(Message.Disconnected.INSTANCE);
                    }
                });
                // Two confirmations are needed, in either order: Disconnected from the job above
                // and the ReconnectResult from the dial started in Wait4Connect.
                self.disconnectHalfConfirmed = false;
            }

            @Override
            public void onMessage(@NotNull Message.Acquire msgAcquire, @NotNull StationAdaptor self) {
                // A new holder during teardown gets its own deadline counted from now; dialing is
                // deferred through Wait4Reconnect until teardown completes.
                if (msgAcquire.getTimeout() <= MIN_DIAL_TIMEOUT) {
                    msgAcquire.getListener().onStationUnavailable(StationResult.CANNOT_MAKE_IT);
                } else {
                    self.listener = msgAcquire.getListener();
                    self.setupConnectTimer(msgAcquire.getTimeout());
                    self.listener.onStationReserved();
                    self.transition(Wait4Reconnect.class);
                }
            }

            @Override
            public void onMessage(@NotNull Message.ReconnectResult msgReconnectResult, @NotNull StationAdaptor self) {
                // The first confirmation only sets the flag; the second one frees the station.
                if (self.disconnectHalfConfirmed) {
                    self.transition(Idle.class);
                } else {
                    self.disconnectHalfConfirmed = true;
                }
            }

            @Override
            public void onMessage(@NotNull Message.Disconnected msgDisconnected, @NotNull StationAdaptor self) {
                if (self.disconnectHalfConfirmed) {
                    self.transition(Idle.class);
                } else {
                    self.disconnectHalfConfirmed = true;
                }
            }
        }

        /**
         * Teardown is still pending while a new holder waits. Once both confirmations arrive,
         * Wait4Connect dials with whatever time remains before connectBy.
         */
        public static final class Wait4Reconnect extends State {
            @Override
            public void onMessage(@NotNull Message.Acquire msgAcquire, @NotNull StationAdaptor self) {
                msgAcquire.getListener().onStationUnavailable(StationResult.OCCUPIED);
                self.processUnexpectedMessage(msgAcquire, this);
            }

            @Override
            public void onMessage(@NotNull Message.DialTimeout msgDialTimeout, @NotNull StationAdaptor self) {
                self.listener.onStationUnavailable(StationResult.NO_ANSWER);
                // Back in Wait4Disconnect, onEnter skips a second teardown, so the flag and the
                // pending confirmations carry over.
                self.connectTimer = null;
                self.transition(Wait4Disconnect.class);
            }

            @Override
            public void onMessage(@NotNull Message.Release msgRelease, @NotNull StationAdaptor self) {
                if (msgRelease.getListener() == self.listener) {
                    self.listener.onStationReleased();
                    // Cancelled here explicitly because this state has no onExit.
                    self.cancelConnectTimer();
                    self.transition(Wait4Disconnect.class);
                } else {
                    self.processUnexpectedMessage(msgRelease, this);
                }
            }

            @Override
            public void onMessage(@NotNull Message.ReconnectResult msgReconnectResult, @NotNull StationAdaptor self) {
                if (self.disconnectHalfConfirmed) {
                    // The timer set by the queued Acquire keeps running and is cancelled by
                    // Wait4Connect.onExit.
                    self.transition(Wait4Connect.class);
                } else {
                    self.disconnectHalfConfirmed = true;
                }
            }

            @Override
            public void onMessage(@NotNull Message.Disconnected msgDisconnected, @NotNull StationAdaptor self) {
                if (self.disconnectHalfConfirmed) {
                    self.transition(Wait4Connect.class);
                } else {
                    self.disconnectHalfConfirmed = true;
                }
            }
        }

        public static final class Acquired extends State {
            @Override
            public void onEnter(@NotNull StationAdaptor self, @NotNull State prevState) {
                // reconnected is false when the station was already connected at Acquire, and true
                // after a successful dial.
                self.listener.onStationAcquired(self.reconnected);
            }

            @Override
            public void onExit(@NotNull StationAdaptor self, @NotNull State nextState) {
                // The release notice is sent on exit, so the Release handler below does not send
                // it itself.
                self.listener.onStationReleased();
                self.listener = null;
            }

            @Override
            public void onMessage(@NotNull Message.CheckConnection msgCheckConnection, @NotNull StationAdaptor self) {
                // Reports the station's live connection state rather than a cached flag.
                msgCheckConnection.getFutureReply().set(self.station.isConnected());
            }

            @Override
            public void onMessage(@NotNull Message.Acquire msgAcquire, @NotNull StationAdaptor self) {
                msgAcquire.getListener().onStationUnavailable(StationResult.OCCUPIED);
                self.processUnexpectedMessage(msgAcquire, this);
            }

            @Override
            public void onMessage(@NotNull Message.Release msgRelease, @NotNull StationAdaptor self) {
                if (msgRelease.getListener() == self.listener)
                    self.transition(Idle.class);
                else
                    self.processUnexpectedMessage(msgRelease, this);
            }
        }

    } // State

    /**
     * Declares the six message types and five states; Idle is given apart from the other four.
     */
    private static final FsmSchema<Message, State, StationAdaptor> FSM = FsmSchema.of(
        ImmutableSet.<Class<? extends Message>>of(
            Message.CheckConnection.class,
            Message.Acquire.class,
            Message.ReconnectResult.class,
            Message.DialTimeout.class,
            Message.Release.class,
            Message.Disconnected.class),
        State.class, State.Idle.class,
        ImmutableSet.<Class<? extends State>>of(
            State.Wait4Connect.class,
            State.Wait4Disconnect.class,
            State.Wait4Reconnect.class,
            State.Acquired.class),
        StationAdaptor.class
    );

    private final String alias;
    private final ScheduledExecutorService scheduler;
    private final Station station;
    private final AgentStationInfo cdrInfo;

    /**
     * The current holder or waiter. It is set by Acquire and cleared when Acquired is left.
     */
    private StationAdaptorListener listener;
    /**
     * The absolute dial deadline in milliseconds, written by setupConnectTimer.
     */
    private long connectBy;
    private boolean reconnected;
    /**
     * Set once the first of the two teardown confirmations has arrived; reset when a teardown
     * starts.
     */
    private boolean disconnectHalfConfirmed;
    private ScheduledFuture<?> connectTimer;

    public StationAdaptor(@NotNull Station station, @NotNull Executor executor, @NotNull ScheduledExecutorService scheduler) {
        super(FSM, executor);
        this.station = station;
        this.scheduler = scheduler;
        reconnected = false;
        // Example: type name "SIP" and station name "101" give "{STATION-SIP-101}", used in logs
        // through toString.
        alias = "{STATION-" + station.getStationType().getName() + '-' + station.getStationName() + '}';
        cdrInfo = new AgentStationInfo(station.getStationName(), station.getStationType().getName());
    }

    public Station getStation() {
        return station;
    }

    public AgentStationInfo getCdrInfo() {
        return cdrInfo;
    }

    public void acquire(@NotNull StationAdaptorListener listener, int timeout) {
        sendMessage(new Message.Acquire(listener, timeout));
    }

    public void release(@NotNull StationAdaptorListener listener) {
        sendMessage(new Message.Release(listener));
    }

    /**
     * Blocks the caller until a state answers. Waiting states answer false, and a timeout is
     * logged and also returns false.
     */
    public boolean isConnected() {
        FsmReply<Boolean> futureReply = new FsmReply<Boolean>();
        sendMessage(new Message.CheckConnection(futureReply));
        try {
            return futureReply.get(waitForReplyTimeoutMsec, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            log.error("Timout during station connected state obtaining", e);
            return false;
        }
    }

    @VisibleForTesting
    void onReconnectResult(@Nullable StationResult failureReason) {
        // Called from the dial job; null means connected.
        sendMessage(new Message.ReconnectResult(failureReason));
    }

    @Override
    public String toString() {
        return alias;
    }

    /**
     * Stores the deadline for Wait4Connect's dial and posts DialTimeout after timeout
     * milliseconds.
     */
    private void setupConnectTimer(int timeout) {
        connectBy = SystemTime.asMillis() + timeout;
        connectTimer = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                sendMessage(Message.DialTimeout.INSTANCE);
            }
        }, timeout, TimeUnit.MILLISECONDS);
    }

    private void cancelConnectTimer() {
        if (connectTimer != null) {
            connectTimer.cancel(false); /* note: Job can be already scheduled and can be running now */
            connectTimer = null; /* note: There is no race coz this code is always invoked from FSM thread context */
        }
    }
}
