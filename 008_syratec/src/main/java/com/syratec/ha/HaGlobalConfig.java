package com.syratec.ha;

class HaGlobalConfig
{
    private static final String RCSID = "$Id$";

    /**
     * 5 min = 300000 ms; half of it is the default database polling period.
     */
    private static final long DEFAULT_BDC_SWITCHOVER_TIMEOUT_MS = 5 * 60 * 1000; //5min

    //time of host start period / domain deployment duration
    private static final double DEFAULT_HOST_START_EXTRA_DURATION_COEFF = 0.25;

    //time of host stop period / domain undeployment duration
    private static final double DEFAULT_HOST_STOP_EXTRA_DURATION_COEFF = 0.25;

    private static final double DEFAULT_GRACEFUL_REPLICATION_TIMEOUT_COEFF = 3.;

    public long getDefaultBdcSwitchoverTimeoutMs()
    {
        return DEFAULT_BDC_SWITCHOVER_TIMEOUT_MS;
    }

    public long getDatabaseMonitoringPeriodMs()
    {
        return getDefaultBdcSwitchoverTimeoutMs() / 2;
    }

    public double getHostStopDurationCoeff()
    {
        return DEFAULT_HOST_STOP_EXTRA_DURATION_COEFF;
    }

    public double getHostStartDurationCoeff()
    {
        return DEFAULT_HOST_START_EXTRA_DURATION_COEFF;
    }

    /**
     * With both coefficients at 0.25 this gives 1 - 0.25 - 0.25 = 0.5 for replication.
     */
    public double getDbReplicationWaitCoeff()
    {
        // "time left" part for database replication gets deducted from other coeffs
        return 1. - getHostStopDurationCoeff() - getHostStartDurationCoeff();
    }

    public double getGracefulReplicationTimeoutCoeff()
    {
        return DEFAULT_GRACEFUL_REPLICATION_TIMEOUT_COEFF;
    }
}
