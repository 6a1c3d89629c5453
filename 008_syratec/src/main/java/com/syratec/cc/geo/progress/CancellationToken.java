package com.syratec.cc.geo.progress;

/**
 * The read side of a {@link CancellationTokenSource}: operations check it and stop when a
 * cancellation was requested.
 */
public final class CancellationToken {

    private final CancellationTokenSource source;

    /**
     * Tokens are only made from their source. Every call reads the source's current state, so a
     * cancellation requested later is still seen.
     */
    CancellationToken(CancellationTokenSource source) {
        this.source = source;
    }

    public boolean isCancellationRequested() {
        return source.isCancellationRequested();
    }

    /**
     * Throws the reason of the cancellation, if one was requested.
     */
    public void throwIfCancellationRequested() throws Exception {
        source.throwIfCancellationRequested();
    }

    @Override
    public String toString() {
        return "CancellationToken[" + source + "]";
    }
}
