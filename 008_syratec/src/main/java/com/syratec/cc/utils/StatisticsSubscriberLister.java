package com.syratec.cc.utils;

import com.syratec.cc.interfaces.CCUserSession;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.users.CCUserSessionManager;
import com.syratec.inf.interfaces.StatsWindow;

import java.util.HashSet;

public final class StatisticsSubscriberLister {
	private static final String RCSID = "$Id$";

	/**
	 * Creates a HashSet of "subscribers" to the statistics window, i.e. the
	 * non-null stats windows of all current supervisor sessions.
	 */
	public static HashSet<StatsWindow> listSubscribers(final CCUserSessionManager sessionMgr) {
		// A set, so a stats window shared by several supervisor sessions is listed once.
		final HashSet<StatsWindow> subscr = new HashSet<StatsWindow>();
		for (CCUserSession sess : sessionMgr.getSupervisorSessions()) {
			try {
				// Only CCUserSessionImpl carries a stats window; a session of another type throws
				// here and is skipped by the catch.
				StatsWindow w = ((CCUserSessionImpl) sess).getStatsWindow();
				if (w != null)
					subscr.add(w);
			}
			catch (ClassCastException e) {
				// Sessions of other implementations have no stats window; skip them.
			}
		}
		return subscr;
	}
}
