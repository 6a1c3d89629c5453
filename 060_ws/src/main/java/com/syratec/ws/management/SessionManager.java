package com.syratec.ws.management;

import com.syratec.ws.exceptions.InvalidAccountException;
import com.syratec.ws.exceptions.ServerException;
import com.syratec.ws.exceptions.ServiceUnavailableException;
import com.syratec.ws.exceptions.SessionClosedException;
import com.syratec.ws.exceptions.UserAlreadyLoggedInException;
import com.syratec.ws.management.limits.CallCounterState;

import java.util.Collection;
import java.util.Map;

/**
 * The sessions of the users of a web service, one per user name.
 */
public interface SessionManager<TSession extends Session, TSessionAttributes extends SessionAttributes<TSessionAttributes>> {

    /**
     * One session per user name: the same user gets the same session, unless it is bound to
     * another client.
     */
    TSession getSession(String userName, String clientId)
            throws SessionClosedException, InvalidAccountException, UserAlreadyLoggedInException, ServiceUnavailableException;

    TSession getSession(String userName, TSessionAttributes sessionAttributes, String clientId)
            throws SessionClosedException, InvalidAccountException, UserAlreadyLoggedInException, ServiceUnavailableException;

    /** Closes the user's session; returns a description of what was closed. */
    String closeSession(String userName);

    /** Closes the user's session when it belongs to the client. */
    String closeSession(String userName, String clientId);

    /**
     * Throws UserAlreadyLoggedInException when the user's session belongs to another client.
     */
    long getDomainId(String userName, String clientId) throws SessionClosedException, UserAlreadyLoggedInException;

    /**
     * Keyed like CallCountersHolder.getCountersState: window length in seconds to the states of
     * that window.
     */
    Map<Long, Collection<CallCounterState>> getCountersState(String userName) throws InvalidAccountException,
            UserAlreadyLoggedInException, ServiceUnavailableException, ServerException, SessionClosedException;
}
