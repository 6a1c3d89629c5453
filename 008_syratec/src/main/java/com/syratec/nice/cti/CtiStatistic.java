/*
 * Reports the subscribed IMM packages and link-down counts, either per package or overall.
 */
package com.syratec.nice.cti;

import com.syratec.nice.imm.ImmPackage;

import java.util.EnumSet;

public interface CtiStatistic {

	EnumSet<ImmPackage> getSubscribedPackages();

	int getLinkDownNumber(ImmPackage packageId);

	int getLinkDownNumber();

}
