/*
 * Declares a statistic source that reports the IMM packages it controls and can be bound to a
 * CtiLink.
 */
package com.syratec.nice.cti.impl;

import com.syratec.nice.cti.CtiStatistic;
import com.syratec.nice.imm.ImmPackage;

import java.util.EnumSet;

/** Gathers various statistics about this connection. */
public interface CtiStatisticCollector extends CtiStatistic {
	EnumSet<ImmPackage> getPackageUnderControl();

	void bind(CtiLink ctiLink);
}
