package com.syratec.cc.acd.impl.fsm;

import com.syratec.cc.acd.impl.util.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * @param <M> Finite state machine message
 * @param <S> Base state type
 * @param <C> Context type
 */
public abstract class FsmState<M, S extends FsmState<M, S, C>, C extends FsmContext<M, S, C>>
{
    public static final String MESSAGE_HANDLER = "onMessage";
    /**
     * The alias is computed once from the concrete class name and is used as the state's string
     * form.
     */
    private final String alias = StringUtil.camelToUpperCase( getClass().getSimpleName() );

    @Override
    public String toString()
    {
        return alias;
    }

    /**
     * The timed hooks delegate to the deprecated untimed ones, so subclasses that override either
     * hook are still called.
     */
    public void onEnter( @NotNull final C self, @NotNull final S prevState, final long currentTimeMillis )
    {
        onEnter( self, prevState );
    }

    /**
     * @deprecated avoid use pass timestamp to {@link #onEnter(FsmContext, FsmState, long)} instead.
     */
    @Deprecated
    public void onEnter( @NotNull final C self, @NotNull final S prevState )
    {
    }

    public void onExit( @NotNull final C self, @NotNull final S nextState, final long currentTimeMillis )
    {
        onExit( self, nextState );
    }

    /**
     * @deprecated avoid use pass timestamp to {@link #onExit(FsmContext, FsmState, long)} instead.
     */
    @Deprecated
    public void onExit( @NotNull final C self, @NotNull final S nextState )
    {
    }
}
