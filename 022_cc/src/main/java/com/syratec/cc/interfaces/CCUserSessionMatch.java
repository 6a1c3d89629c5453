package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * A condition on user sessions that a client sends to the server, e.g. to say which supervisors
 * or administrators receive a help request. The server evaluates it with its matcher.
 */
public interface CCUserSessionMatch extends Serializable {

    /**
     * The condition is sent to the server, so every field of an implementation must be
     * serializable.
     */
    boolean doesMatch(CCUserSession session, CCUserSessionMatcher matcher);
}
