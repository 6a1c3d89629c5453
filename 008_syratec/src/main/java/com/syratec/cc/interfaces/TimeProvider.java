package com.syratec.cc.interfaces;

/**
 * Source of current time plus a forward offset, both in milliseconds.
 */
public interface TimeProvider {

    /**
     * Current time, try to return value as close as possible to getTimeInMillis() from gregorian calendar
     * @return value from gregorian calendar in milliseconds.
     */
    long getTimeInMillis();

    /**
     * Step to the future relative to current time
     * @return time step to the future in milliseconds
     */
    long getStepToFutureInMillis();
}
