/*
 * A step run for its side effect that may throw E.
 */
package com.syratec.rr.util;

public interface ExecutablePhase<E extends Exception> {
    void execute() throws E;
}
