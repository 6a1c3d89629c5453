/*
 * Static helpers that read host configuration. They find the boards assigned to this host, or to
 * its maintenance group's primary telephony host, and report whether any exist and whether this
 * host has the Asterisk telephony role. The boolean checks log failures and return false.
 */
package com.syratec.telecom;

import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.telecom.interfaces.BoardCfgLocal;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.jboss.logging.Logger;

public final class TelecomUtils {
	private static final Logger LOGGER = Logger.getLogger(TelecomUtils.class);

	/**
	 * Throws so that even reflective instantiation fails.
	 */
	private TelecomUtils() {
		throw new IllegalStateException("Utility class");
	}	

	@SuppressWarnings("unchecked")
	public static Collection<BoardCfgLocal> getAssignedBoards() throws TelecomException {
		try {
			HostLocal hL = EJBUtils.getThisHost(false);
			MaintenanceGroupLocal mgroup = MaintenanceUtils.getMaintenanceGroupByHost(hL);
			// When the host belongs to a maintenance group, that group's primary telephony host
			// supplies the configuration instead.
			if (mgroup != null) {
				hL = mgroup.getPrimaryTelephonyHost();
			}
			LOGGER.debug("Using " + hL.getName() + " host configuration");

			Collection<BoardCfgLocal> boards = new ArrayList<>(2);
			// boards of manufacturer 2 that do not have flag bit 0 set
			for (BoardCfgLocal brd : (Collection<BoardCfgLocal>) LocalHomes.getBoardCfgHome(false).findBoardsByManuf(hL.getId(),
					2)) {
				if (FlagsUtil.isNotSet(brd.getFlags(), 0)) {
					boards.add(brd);
				}
			}
			return boards;
		} catch (Exception e) {
			// Any failure during the lookup, including a null host reached at getName, is wrapped
			// in TelecomException.
			throw new TelecomException("Error getting boards configuration", e);
		}
	}

	/**
	 * Returns false both when no boards are assigned and when the lookup fails.
	 */
	public static boolean isAudioCodesServiceConfigured() {
		try {
			boolean ret = !getAssignedBoards().isEmpty();
			LOGGER.info("AudioCodes service configured:" + ret);
			return ret;
		} catch (TelecomException te) {
			LOGGER.error("Error checking AudioCodesService", te);
			return false;
		}
	}

	public static boolean isSimulator() {
		try {
			HostLocal hL = EJBUtils.getThisHost(false);
			boolean ret = hL.hasRole(HostRole.TELEPHONY_ASTERISK);
			LOGGER.info("Asterisk role:" + ret);
			return ret;
		} catch (Exception e) {
			LOGGER.error("Error checking for Asterisk role", e);
			return false;
		}
	}
}
