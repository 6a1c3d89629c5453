/*
 * Runs one pass of upgrading this domain's stored IVR scripts that need a version update, as
 * scheduled daily by IvrExecutorMgr.init. Each script is handled under a dependency lock and
 * upgraded through the manager's getLatestVersionIvrScript; a failure on one script is logged and
 * the loop moves on.
 */
package com.syratec.inf.ivr;

import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.IvrScriptLocal;
import com.syratec.cc.interfaces.IvrScriptLocalHome;
import com.syratec.cc.interfaces.IvrScriptUtil;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.FlagsUtil;

import java.util.Collection;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public class IvrVersionCorrectTask implements Runnable {

	private final CallCenterService ccs;

	private final Logger log;

	public IvrVersionCorrectTask(CallCenterService ccs, Logger log) {
		this.ccs = ccs;
		this.log = log;
	}

	@Override
	public void run() {
		log.info("Starting to execute IvrVersionCorrectTask");
		Collection<IvrScriptLocal> scriptsToConvert;
		try {
			IvrScriptLocalHome ivrScriptLocalHome = IvrScriptUtil.getLocalHome(ccs.getPartitionId());
			// A lookup failure ends this run early and returns normally, so the next scheduled run
			// still happens.
			scriptsToConvert = ivrScriptLocalHome.findIvrScriptsNeedVersionUpdate(ccs.getDomainId());
		} catch (FinderException e) {
			log.error("Error occurred when finding scripts to update version", e);
			return;
		}

		if (scriptsToConvert.size() == 0) {
			log.info("There are no scripts requested to update version");
			return;
		}

		log.info("Updating scripts to latest version: " + scriptsToConvert.size() + " scripts to update found");
		for (IvrScriptLocal local : scriptsToConvert) {
			// The lock is taken per script and released in finally, even when the update throws.
			Releasable lock = ccs.getDependManager().lock(ObjectType.IVR, 14);
			try {
				// clear flag bit 0 before the version update
				local.setFlags(FlagsUtil.set(local.getFlags(), 0, false));
				try {
					ccs.getConfigManager().getIvrExecutorMgr().getLatestVersionIvrScript(local);
				} catch (Exception e) {
					log.warn("Error occured while updating IVR script version", e);
				}
			} finally {
				lock.release();
			}
		}
		log.info("IvrVersionCorrectTask has finished");
	}
}
