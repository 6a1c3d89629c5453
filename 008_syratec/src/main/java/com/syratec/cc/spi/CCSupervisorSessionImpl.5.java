package com.syratec.cc.spi;
import com.syratec.cc.interfaces.CCSupervisorSession;

public class CCSupervisorSessionImpl extends CCUserSessionImpl
        implements CCSupervisorSession {

    // Throws any throwable unchecked by erasing its type.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t)
            throws T {
        // Erasure turns the cast into a no-op, so the checked throwable propagates without
        // wrapping; the declared return type lets callers write "throw rethrow$(t)".
        throw (T) t;
    }

    /**
     * Exposes the superclass implementation so an override here can still reach it.
     */
    private boolean super$logoutUnchecked(long first, long second) {
        return super.logoutUnchecked(first, second);
    }

    private int super$restartStation() {
        return super.restartStation();
    }
}
