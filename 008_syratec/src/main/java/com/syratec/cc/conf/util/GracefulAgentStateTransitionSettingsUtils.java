/*
 * Checks that a graceful agent state transition timeout lies within the inclusive range 0 to 59
 * and throws a range exception otherwise. validate wraps the settings in a private Validator and
 * chains its lower and upper bound checks, each of which returns the validator so the next check
 * can follow.
 */
package com.syratec.cc.conf.util;

import com.syratec.cc.interfaces.GracefulAgentStateTransitionSettings;
import com.syratec.cc.interfaces.GracefulAgentStateTransitionTimeoutOutOfRangeException;

public class GracefulAgentStateTransitionSettingsUtils {

    public static final int MIN_TRANSITION_TIMEOUT = 0;
    public static final int MAX_TRANSITION_TIMEOUT = 59;

    public static final int DEFAULT_TRANSITION_TIMEOUT = 30;

    public static void validate(GracefulAgentStateTransitionSettings settings) throws GracefulAgentStateTransitionTimeoutOutOfRangeException {
        // The lower bound is checked before the upper bound, and both throw the same exception
        // type, so a caller cannot tell which bound was crossed.
        new Validator(settings)
                .min().max();
    }

    private static class Validator {

        private final GracefulAgentStateTransitionSettings settings;

        Validator(GracefulAgentStateTransitionSettings settings) {
            this.settings = settings;
        }

        Validator min() throws GracefulAgentStateTransitionTimeoutOutOfRangeException {
            if (settings.getTransitionTime() < MIN_TRANSITION_TIMEOUT) {
                throw new GracefulAgentStateTransitionTimeoutOutOfRangeException();
            }
            return this;
        }

        Validator max() throws GracefulAgentStateTransitionTimeoutOutOfRangeException {
            if (settings.getTransitionTime() > MAX_TRANSITION_TIMEOUT) {
                throw new GracefulAgentStateTransitionTimeoutOutOfRangeException();
            }
            return this;
        }

    }
}
