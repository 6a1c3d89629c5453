/*
 * Supplies the FreedomDashboardSession that callers should use.
 */
package com.syratec.inf.dashboard.freedom;

public interface FreedomDashboardProvider {

	FreedomDashboardSession fetchSession();

}
