/*
 * Runs a finite state machine. Messages sent from any thread are queued, and a single handler run
 * on the executor drains them under a lock, passing each one through the schema to the current
 * state. A counter decides who schedules the drain: only the sender that raises it from zero
 * submits the invoker, and the drainer keeps polling until its own decrements bring it back to
 * zero, so messages for one context are handled one at a time. The state changes only through
 * transition, which calls onExit on the old state, swaps the field, then calls onEnter on the new
 * state.
 */
package com.syratec.cc.acd.impl.fsm;

import com.syratec.time.SystemTime;

import java.util.EnumSet;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * C is the concrete subclass itself, which lets transition pass this to state callbacks typed as
 * C.
 */
public abstract class FsmContext<M, S extends FsmState<M, S, C>, C extends FsmContext<M, S, C>>
{
    private static final Logger log = LoggerFactory.getLogger( FsmContext.class );

    @NotNull private final FsmSchema<M, S, C> schema;
    @NotNull private final Executor executor;
    @NotNull private final Lock lock;

    @NotNull private final Queue<M> messageQueue;
    /**
     * Counts messages offered but not yet finished; it is decremented after each message is
     * handled, not when it is polled, so a sender that sees 1 knows no drain loop is still
     * running.
     */
    @NotNull private final AtomicInteger queueSize;
    @NotNull private final Runnable asyncInvoker;

    @NotNull private final EnumSet<FsmOptions> options;
    @NotNull private S state;

    public FsmContext( @NotNull final FsmSchema<M, S, C> schema, @NotNull final Executor executor )
    {
        this( schema, executor, EnumSet.noneOf( FsmOptions.class ) );
    }

    public FsmContext( @NotNull final FsmSchema<M, S, C> schema,
                       @NotNull final Executor executor,
                       @NotNull final EnumSet<FsmOptions> options )
    {
        this.schema = schema;
        this.executor = executor;
        // Copies the set so later changes to the caller's EnumSet do not affect this context.
        this.options = EnumSet.copyOf( options );

        lock = new ReentrantLock();

        messageQueue = new ConcurrentLinkedQueue<M>();
        queueSize = new AtomicInteger( 0 );

        this.asyncInvoker = new Runnable()
        {
            public void run()
            {
                invokeHandler();
            }
        };

        // The machine starts in the schema's initial state without calling that state's onEnter.
        state = schema.getInitialState();
    }

    public final void sendMessage( @NotNull M message )
    {
        messageQueue.offer( message );
        // For example, three sends from idle give counts 1, 2 and 3, and only the first submits
        // asyncInvoker.
        int currentQueueSize = queueSize.incrementAndGet();

        if ( !( message instanceof FsmQuiet ) )
        {
            log.debug( "{} added message {} Queue size:{}", this, message, currentQueueSize );
        }

        // Only the first queued message schedules the handler; it drains the rest
        if ( currentQueueSize == 1 )
        {
            executor.execute( asyncInvoker );
        }
    }

    public final Logger getLog()
    {
        return log;
    }

    // Exposes the lock that serializes message handling, for callers that must act atomically with the FSM.
    @Deprecated
    public final Lock getLock()
    {
        return lock;
    }

    @NotNull
    protected S getState()
    {
        return state;
    }

    @NotNull
    protected final Executor getExecutor()
    {
        return executor;
    }

    protected final void transition( @NotNull final Class<? extends S> nextStateType )
    {
        transition( nextStateType, SystemTime.asMillis() );
    }

    /**
     * Moving to the current state's own class is ignored unless EXEC_ENTER_AND_EXIT_ON_LOOPS is
     * set; in that case onExit and onEnter both run on the same instance. If getState or onExit
     * throws, the state field is left unchanged.
     */
    protected final void transition( @NotNull final Class<? extends S> nextStateType, final long currentTimeMillis )
    {
        if ( state.getClass() == nextStateType && !options.contains( FsmOptions.EXEC_ENTER_AND_EXIT_ON_LOOPS ) )
        {
            log.debug( "{}: Loop ignored {}", this, state );
        }
        else
        {
            final S nextState = schema.getState( nextStateType );
            log.debug( "{}: {}->{}", this, state, nextState );

            final S prevState = state;

            // The unchecked cast relies on C being this context's own class.
            prevState.onExit( ( C ) this, nextState, currentTimeMillis );
            // The field is updated before onEnter, so getState inside onEnter already returns the
            // new state.
            state = nextState;
            nextState.onEnter( ( C ) this, prevState, currentTimeMillis );
        }
    }

    /**
     * Overridable hook the schema calls when no handler is registered for the message's exact
     * class.
     */
    protected void processUnexpectedMessage( @NotNull final M message, @NotNull final FsmState<M, S, C> state )
    {
        log.warn( "{}: Unexpected message {} in state {} queuSize {}", this, message, state, queueSize.get() );
    }

    /**
     * Overridable hook the schema calls when a handler throws; e is the handler's own exception.
     */
    protected void processHandlerFailed( @NotNull M message, @NotNull S state, @NotNull Throwable e )
    {
        log.error( "{}: Failed to process message {} in state {} queueSize {}", this, message, state, queueSize.get(), e );
    }

    /**
     * Runs on an executor thread, renaming it to include this context's toString while it drains
     * and restoring the name afterwards.
     */
    private void invokeHandler()
    {
        final String initialThreadName = Thread.currentThread().getName();
        lock.lock();
        try
        {
            Thread.currentThread().setName( initialThreadName + '/' + toString() );
            // The loop is bounded by the counter, not by queue emptiness, so messages sent during
            // the drain are handled by this same loop.
            int currQueueSize = queueSize.get();

            while ( currQueueSize > 0 )
            {
                final M message = messageQueue.poll();

                try
                {
                    if ( !( message instanceof FsmQuiet ) )
                    {
                        log.debug( "{}: Message received: {} State: {}", this, message, state );
                    }

                    // Handler exceptions are normally caught inside the schema and reported
                    // through processHandlerFailed; this catch covers anything that still escapes,
                    // such as an exception from those hooks.
                    schema.invokeHandler( message, state, this );
                }
                catch ( Throwable e )
                {
                    log.error( "Exception in FSM context {}", this, e );
                    // Completes a pending reply with null so that a thread waiting in FsmReply.get
                    // is released; a reply that is already done is left alone, because set may
                    // only be called once.
                    if ( message instanceof MessageWithReply )
                    {
                        final FsmReply<?> reply = ( ( MessageWithReply<?> ) message ).getFutureReply();
                        if ( reply != null && !reply.isDone() )
                        {
                            reply.set( null );
                        }
                    }
                }
                finally
                {
                    // The decrement is in finally so the count stays in step even when handling a
                    // message fails.
                    currQueueSize = queueSize.decrementAndGet();
                }
            }
        }
        finally
        {
            lock.unlock();
            Thread.currentThread().setName( initialThreadName );
        }
    }
}
