package com.syratec.cc.interfaces;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Matches the sessions that all of the given conditions match (every session when there are none).
 */
public class CCUserSessionMatchAll implements CCUserSessionMatch {

    private static final long serialVersionUID = 1L;

    private final ArrayList<CCUserSessionMatch> matches;

    public CCUserSessionMatchAll(Collection<CCUserSessionMatch> matches) {
        // Copied into an ArrayList so the condition stays serializable whatever collection is
        // passed, and later changes to that collection are not seen.
        this.matches = new ArrayList<>(matches);
    }

    @Override
    public boolean doesMatch(CCUserSession session, CCUserSessionMatcher matcher) {
        return matcher.matchAll(session, matches.toArray(new CCUserSessionMatch[0]));
    }

    @Override
    public String toString() {
        return "all" + matches;
    }
}
