/*
 * Holds a one-shot reply that a message handler sets and a caller waits on. It is built on a
 * FutureTask whose callable returns the volatile value field. set stores the value and runs the
 * task, which completes the future and releases every thread blocked in get.
 */
package com.syratec.cc.acd.impl.fsm;

import com.google.common.base.Preconditions;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FsmReply<V>
{
    @NotNull private final FutureTask<V> impl =
            new FutureTask<V>( new Callable<V>()
            {
                @Override
                public V call() throws Exception
                {
                    return value;
                }
            }
            );
    /**
     * Written in set before impl.run, so the callable returns the value just set.
     */
    @Nullable private volatile V value;

    public V get()
    {
        try
        {
            return impl.get();
        }
        catch ( Exception e )
        {
            // An interrupted or failed wait is rethrown as an AssertionError with the cause
            // attached; the callable only returns a field.
            throw ( AssertionError ) new AssertionError( "Must never reach this point!" )
                    .initCause( e );
        }
    }

    public V get( final long timeout, @NotNull final TimeUnit unit ) throws TimeoutException
    {
        try
        {
            return impl.get( timeout, unit );
        }
        catch ( TimeoutException e )
        {
            // Timeouts pass through unchanged so callers can wait for a bounded time.
            throw e;
        }
        catch ( Exception e )
        {
            throw ( AssertionError ) new AssertionError( "Must never reach this point!" )
                    .initCause( e );
        }
    }

    public void set( @Nullable V value )
    {
        // A second call throws IllegalStateException.
        Preconditions.checkState( !impl.isDone(), "FSM reply value can be set only once" );
        this.value = value;
        impl.run();
    }

    public boolean isDone()
    {
        return impl.isDone();
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append( "FsmReply(value=" ).append( value ).append( ")" );
        return sb.toString();
    }
}
