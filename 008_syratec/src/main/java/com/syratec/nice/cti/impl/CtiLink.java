/*
 * A CTI connector that also accepts state and subscription listeners, sends messages per IMM
 * package, reports its packages and accepts a statistic collector.
 */
package com.syratec.nice.cti.impl;

import com.syratec.nice.cti.CtiConnector;
import com.syratec.nice.imm.ImmPackage;

import java.util.EnumSet;

public interface CtiLink extends CtiConnector {

    void bind(CtiConnectionStateListener ctiConnectionStateListener);

    void bind(CtiSubscriptionListener ctiSubscriptionListener);

    /**
     * The affinity value is passed through untouched to the link that handles the package.
     */
    void notify( String message, ImmPackage immPackage, long affinity ) throws IllegalArgumentException;

    EnumSet<ImmPackage> getSupportedPackages();

    void setStatisticCollector(CtiStatisticCollector ctiStatistic);

}
