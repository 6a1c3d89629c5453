/*
 * Describes a state machine once. For each message type it finds, by reflection, the public void
 * onMessage method taking that message and the context type, declared on the base state class, and
 * it creates one instance of each state class. Contexts start in its initial state, look up state
 * instances by class when they transition, and send each message through invokeHandler, which
 * calls the handler on the current state instance. A bad handler signature or a state class that
 * cannot be instantiated raises IllegalArgumentException while the schema is built, not when a
 * message arrives.
 */
package com.syratec.cc.acd.impl.fsm;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.jetbrains.annotations.NotNull;

public final class FsmSchema<M, S extends FsmState<M, S, C>, C extends FsmContext<M, S, C>>
{
    /**
     * Keyed by exact class, so a subclass of a registered message type finds no handler and is
     * treated as unexpected.
     */
    @NotNull private final ImmutableMap<Class<? extends M>, Method> messageHandlers;
    @NotNull private final ImmutableMap<Class<? extends S>, S> states;
    @NotNull private final S initialState;

    public static <M, S extends FsmState<M, S, C>, C extends FsmContext<M, S, C>> FsmSchema<M, S, C> of(
            @NotNull final ImmutableSet<Class<? extends M>> messageTypes,
            @NotNull final Class<S> baseStateType,
            @NotNull final Class<? extends S> initialStateType,
            @NotNull final ImmutableSet<Class<? extends S>> otherStateTypes,
            @NotNull final Class<C> contextType )
    {
        return new FsmSchema<M, S, C>( messageTypes, baseStateType, initialStateType, otherStateTypes, contextType );
    }

    private FsmSchema( @NotNull final ImmutableSet<Class<? extends M>> messageTypes,
                       @NotNull final Class<S> baseStateType,
                       @NotNull final Class<? extends S> initialStateType,
                       @NotNull final ImmutableSet<Class<? extends S>> otherStateTypes,
                       @NotNull final Class<C> contextType )
    {
        final ImmutableMap.Builder<Class<? extends M>, Method> messageHandlersBuilder = ImmutableMap.builder();
        for ( final Class<? extends M> messageType : messageTypes )
        {
            messageHandlersBuilder.put( messageType, createMessageHandler( contextType, baseStateType, messageType ) );
        }

        messageHandlers = messageHandlersBuilder.build();

        final ImmutableMap.Builder<Class<? extends S>, S> statesBuilder = ImmutableMap.builder();

        // The initial state is added here only when otherStateTypes does not contain it, because
        // building an ImmutableMap fails on duplicate keys; for example, initial A with others {A,
        // B} yields A and B once each.
        if ( !otherStateTypes.contains( initialStateType ) )
        {
            try
            {
                // Each state class needs an accessible no-arg constructor; a failure is reported
                // as IllegalArgumentException naming the class.
                statesBuilder.put( initialStateType, initialStateType.newInstance() );
            }
            catch ( Exception e )
            {
                throw new IllegalArgumentException( "Failed to instantiate state " + initialStateType, e );
            }
        }

        for ( final Class<? extends S> stateType : otherStateTypes )
        {
            try
            {
                statesBuilder.put( stateType, stateType.newInstance() );
            }
            catch ( Exception e )
            {
                throw new IllegalArgumentException( "Failed to instantiate state " + stateType, e );
            }
        }

        // One instance per class is kept and returned for every transition into that state.
        states = statesBuilder.build();
        initialState = states.get( initialStateType );
    }

    @NotNull
    /* package */ S getInitialState()
    {
        return initialState;
    }

    @NotNull
    /* package */ S getState( @NotNull final Class<? extends S> stateType )
    {
        // An unregistered class throws IllegalArgumentException, so a transition to it fails
        // before onExit runs.
        final S state = states.get( stateType );
        if ( state == null )
        {
            throw new IllegalArgumentException( "Unknown state type: " + stateType );
        }
        return state;
    }

    /* package */ void invokeHandler( @NotNull final M message,
                                      @NotNull final S state,
                                      @NotNull final FsmContext<M, S, C> context )
    {
        final Method messageHandlerInvoker = messageHandlers.get( message.getClass() );
        if ( messageHandlerInvoker == null )
        {
            context.processUnexpectedMessage( message, state );
        }
        else
        {
            try
            {
                // Method.invoke dispatches virtually, so the override of onMessage in the current
                // state's class is the one that runs.
                messageHandlerInvoker.invoke( state, message, context );
            }
            catch ( InvocationTargetException e )
            {
                // Unwraps the reflection wrapper so the hook receives the handler's own exception.
                context.processHandlerFailed( message, state, e.getTargetException() );
            }
            catch ( Exception e )
            {
                // Handler signatures are checked when the schema is built, so this is not expected;
                // anything else is reported as a handler failure.
                context.processHandlerFailed( message, state, e );
            }
        }
    }

    @NotNull
    private Method createMessageHandler( @NotNull final Class<C> contextType,
                                         @NotNull final Class<S> baseStateType,
                                         @NotNull final Class<? extends M> messageType )
    {
        try
        {
            // Searches only the base state class, not its superclasses, and the parameter types
            // must be exactly the message class and the context class.
            final Method handler = baseStateType.getDeclaredMethod( "onMessage", messageType, contextType );

            // Rejects any handler whose throws clause declares any exception type.
            if ( handler.getExceptionTypes().length != 0 )
            {
                throw new IllegalArgumentException( "Handler for " + messageType + " should not throw exceptions" );
            }
            // Compares the return type's name with "void".
            if ( !"void".equals( handler.getReturnType().getName() ) )
            {
                throw new IllegalArgumentException( "Handler for " + messageType + " should be void" );
            }
            if ( !Modifier.isPublic( handler.getModifiers() ) )
            {
                throw new IllegalArgumentException( "Handler for " + messageType + " is not public" );
            }

            return handler;
        }
        catch ( NoSuchMethodException e )
        {
            // Every message type must have a handler in the base state type
            throw new IllegalArgumentException( "Handler for " + messageType + " is missing", e );
        }
        catch ( SecurityException e )
        {
            throw new IllegalArgumentException( "Handler signature for " + messageType + " is incorrect", e );
        }
    }
}
