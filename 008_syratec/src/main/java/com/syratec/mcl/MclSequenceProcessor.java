package com.syratec.mcl;

import com.syratec.mcl.api.MclJsonObject;
import com.syratec.mcl.fsm.MclContext;
import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.function.Consumer;

import org.jboss.logging.Logger;

/**
 * Class processes incoming MCL events and forwards them to user's application in correct order.
 * In case of missed sequence number process waits some time to wait the missed packet.
 */
public class MclSequenceProcessor {

    static final Logger log = Logger.getLogger(MclSequenceProcessor.class);

    // What is the maximum time to wait for missing events
    // before assuming it is gone and move on
    static final long MAX_SEQUENCE_DELAY = 500;


    private final String logName;
    /**
     * This is the next sequence number expected. It only moves forward, in parseBuffer or on a
     * timeout skip.
     */
    private long sequenceNum = 1;
    private final Consumer<List<MclJsonObject>> timeoutListener;
    private MclContext lock;

    /**
     * This holds events that arrived out of order, keyed by sequence number. Its first key is the
     * lowest pending sequence, which timeout recovery relies on.
     */
    SortedMap<Long,MclJsonObject> buffer = new ConcurrentSkipListMap<>();
    private MclSequenceProcessor.TimeoutTask task = null;
    private State state;
    final String eventType;
    final ExecutorService executor;
    final Timer timer;

    enum SequenceCheckResult {
        IN_SEQUENCE,
        TO_PROCESS,
        TO_SKIP,
    }

    MclSequenceProcessor(String eventType, ExecutorService executor, Timer timer, String logName,
            Consumer<List<MclJsonObject>> listener, MclContext lock) {
        this.eventType = eventType;
        this.executor = executor;
        this.timer = timer;
        this.logName = logName + ":" + eventType + " ";
        timeoutListener = listener;
        this.state = State.REGULAR;
        this.lock = lock;
    }

    public SequenceCheckResult isInSequence(MclJsonObject obj) {
        if (StrUtils.isEmpty(obj.optString(eventType)))
            return SequenceCheckResult.TO_SKIP;

        int sequence = obj.getSequenceNum();

        // Sequence 0 means the event is not sequenced, so it bypasses ordering.
        if (sequence == 0)
            return SequenceCheckResult.TO_SKIP;
        else if (sequence == sequenceNum && buffer.isEmpty()) {
            sequenceNum++;
            return SequenceCheckResult.IN_SEQUENCE;
        }
        else {
            return SequenceCheckResult.TO_PROCESS;
        }
    }

    List<MclJsonObject> process(MclJsonObject obj) {
        int sequence = obj.getSequenceNum();

        setState(sequence, obj);

        return parseBuffer();
    }

    /*
     * Removes from the buffer all consecutive events starting at the current sequence number
     * and returns them in order, advancing the current sequence number past them.
     * Returns an empty list if the event with the current sequence number is not buffered.
     */
    private  List<MclJsonObject> parseBuffer() {
        if ( buffer.containsKey(sequenceNum) ) {
            List<MclJsonObject> events = new ArrayList<>();
            MclJsonObject rec = buffer.get(sequenceNum);
            // rec starts non-null, so the loop runs at least once. It ends at the first gap,
            // leaving later events buffered. For example, with a buffer of {3,4,6} and sequenceNum
            // 3, events 3 and 4 are returned and sequenceNum becomes 5.
            while (rec != null) {
                //Check to see if the next event is in the buffer.
                // If so, add it to events, then loop.
                // Otherwise, exit with the events
                rec = buffer.get(sequenceNum);
                if (rec != null) {
                    MclJsonObject jsonObject = buffer.remove(sequenceNum++);
                    events.add(jsonObject);
                }
            }
            return events;
        } else {
            log.info( logName + "no data on process buffer size=" + buffer.size() );
            return Collections.emptyList();
        }
    }

    void onTimeout(long sequence) {
        // Timeouts run on the executor thread, so they take the same context lock as event
        // processing to avoid racing with process on the buffer and state.
        Lock heldLock = lock.lock();
        try {
            log.info( logName + "timeout on " + sequence );

            State oldState = state;
            state = state.onTimeout(this, sequence);
            if ( oldState != state )
                log.debug( logName + " onTimeout: switching from " + oldState + " to " + state );

            List<MclJsonObject> result = parseBuffer();

            log.debug( logName + "onTimeout: event list size=" + result.size());

            if (!result.isEmpty())
                timeoutListener.accept(result);
        }
        finally {
            heldLock.unlock();
        }
    }
    private void setState(long sequence, MclJsonObject obj) {
        State oldState = state;

        state = state.onEvent(this, sequence, obj);
        if ( oldState != state )
            log.debug( logName + " onEvent: switching from " + oldState + " to " + state );
    }
    /**
     * Only one timeout is pending at a time. Each new gap cancels the previous one and restarts
     * the full MAX_SEQUENCE_DELAY.
     */
    private void startTimer(long l) {
        cancelTimeout();

        task = new TimeoutTask(l);
        log.debug("Starting TimeoutTimer" + l);
        timer.schedule(task,MAX_SEQUENCE_DELAY);
    }

    protected long cancelTimeout() {
        long sequence = -1L;

        if (task != null) {
            sequence = task.getSequence();
            task.cancel();
            task = null;
        }
        return sequence;
    }

    enum State {
        REGULAR {
            @Override
            State onEvent(MclSequenceProcessor ctx, long sequence, MclJsonObject obj) {
                ctx.cancelTimeout();

                if (sequence == ctx.sequenceNum) {
                    ctx.buffer.put(sequence, obj);

                    return REGULAR;
                } else if (sequence > ctx.sequenceNum) {
                    ctx.startTimer(sequence);

                    ctx.buffer.put(sequence, obj);

                    return WAITING_FOR_MISSED_EVENT;
                } else {
                    ctx.log.error(ctx.logName + "ignoring event with sequence=" + sequence +
                        ", current sequence=" + ctx.sequenceNum);

                    return REGULAR;
                }
            }

            @Override
            State onTimeout(MclSequenceProcessor ctx, long sequence) {
                ctx.log.warn( ctx.logName + " timeout occur with sequence=" + sequence );
                ctx.cancelTimeout();

                return REGULAR;
            }
        },
        WAITING_FOR_MISSED_EVENT {
            @Override
            State onEvent(MclSequenceProcessor ctx, long sequence, MclJsonObject obj) {
                long oldSequence = ctx.cancelTimeout();

                if (sequence == ctx.sequenceNum) {
                    ctx.buffer.put(sequence, obj);

                    return REGULAR;
                } else if (sequence > ctx.sequenceNum) {
                    ctx.buffer.put(sequence, obj);
                    ctx.startTimer(sequence);

                    return WAITING_FOR_MISSED_EVENT;
                } else {
                    ctx.log.error(ctx.logName + " WAIT_FOR_MISSED_EVENT: ignoring event with " +
                        "sequence=" + sequence + ", current sequence=" + ctx.sequenceNum );
                    // An old event must not reset the wait, so the timer is re-armed with the
                    // previous sequence. If no timer was pending, this re-arms with -1, which the
                    // timeout then ignores.
                    ctx.startTimer(oldSequence);
                }

                return WAITING_FOR_MISSED_EVENT;
            }

            @Override
            State onTimeout(MclSequenceProcessor ctx, long sequence) {
                if (sequence > ctx.sequenceNum) {
                    ctx.log.error( ctx.logName + "event " + ctx.sequenceNum + " skipped ");
                    // Assumes the buffer is non-empty, which holds when the state entered waiting
                    // by buffering a later event. Skipping to the lowest buffered key drops every
                    // missing sequence in between. For example, with a buffer of {7,9} and
                    // sequenceNum 5, sequenceNum becomes 7.
                    ctx.sequenceNum = ctx.buffer.firstKey();
                }
                else if (sequence < ctx.sequenceNum) {
                    ctx.log.error( ctx.logName + "Timeout on WAIT_FOR_MISSED_EVENT: ignoring " +
                        "event with sequence=" + sequence + ", current sequence=" +
                        ctx.sequenceNum);
                }

                return REGULAR;
            }
        };

        abstract State onEvent(MclSequenceProcessor ctx, long sequence, MclJsonObject obj);
        abstract State onTimeout(MclSequenceProcessor ctx, long sequence);
    }

    class TimeoutTask extends TimerTask {
        private final long sequence;
        private boolean terminated = false;
        TimeoutTask(long sequence) {
            this.sequence = sequence;
        }

        public long getSequence() {
            return sequence;
        }
        @Override
        public void run() {
            // The timer thread only hands off to the executor. The terminated flag is checked
            // there because cancel may happen after the task has fired but before the executor
            // runs it.
            executor.execute( () -> {
                if (!terminated)
                    onTimeout(sequence);
            });
        }
        @Override
        public boolean cancel() {
            terminated = true;
            log.debug(logName + "terminating timer " + sequence);
            return super.cancel();
        }
    }
}
