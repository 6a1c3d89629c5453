/*
 * Builds the AC system configuration for the host this code runs on. setSysCfg resolves this host
 * and its domain host, and switches connect mode on when the host belongs to a maintenance group,
 * in which case it also keeps that group's primary telephony host. It then sets the TFTP server
 * from the current host's provider and calls updateNases to load that host's NASes into acSysCfg.
 * hL, dHL and eHL stay null until setSysCfg runs, so getCurrentHost and updateNases rely on it
 * having been called first.
 */
package com.syratec.telecom.ac;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.telecom.NasCfgImpl;
import com.syratec.telecom.ac.data.ACSysCfg;
import com.syratec.telecom.interfaces.NasCfg;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.jboss.logging.Logger;

public class ACSystemConfiguration {
	/**
	 * Filled by setSysCfg and updateNases and handed out unchanged by getAcSysCfg.
	 */
	private final ACSysCfg acSysCfg;
	private final Logger log;
	private HostLocal hL = null;
	private HostLocal eHL = null;
	private DomainHostLocal dHL = null;

	ACSystemConfiguration(Logger logger) {
		this.acSysCfg = new ACSysCfg();
		this.log = logger;
	}

	ACSysCfg getAcSysCfg() {
		return acSysCfg;
	}
	
	/**
	 * Returns eHL while MaintenanceUtils reports this host in maintenance mode, and hL otherwise.
	 */
	HostLocal getCurrentHost() {
		if(MaintenanceUtils.isCurrentHostInMaintenanceMode()) {
			return eHL;
		}
		else {
			return hL;
		}
	}

	/**
	 * Runs in a joinable transaction. A TelecomException for one NAS is logged and that NAS is
	 * skipped. Any other exception is logged and the transaction ends without a commit.
	 */
	void updateNases() {
		Transaction tx = TransactionUtils.beginJoinableTransaction();

		try {
			Collection<NASLocal> nases = new ArrayList<>();
			nases.addAll(hL.getNases());

			Long mainNasId = hL.getMainNas().getId();

			if (!nases.isEmpty()) {
				for (NASLocal nas : nases) {
					try {
						// Only NASes with flag bit 16 or 17 set are added to acSysCfg; the others
						// are skipped without logging.
						if (FlagsUtil.isSet(nas.getFlags(), 16) || FlagsUtil.isSet(nas.getFlags(), 17)) {
							Long fk = Long.valueOf(nas.getId().longValue());

							// A null NFS version, auth type, UID or GID is passed as 0.
							NasCfg cfg =
									new NasCfgImpl(nas.getAddress(), nas.getRootPath(), nas.getHttpExportPath(),
											nas.getMountPoint(), nas.getNFSVersion() == null ? 0 : nas.getNFSVersion(),
											nas.getAuthType() == null ? 0 : nas.getAuthType(),
											nas.getUID() == null ? 0 : nas.getUID(),
											nas.getGID() == null ? 0 : nas.getGID());

							acSysCfg.addNas(fk, cfg);

							// The main NAS id is recorded only if the main NAS itself passed the
							// flag check above.
							if (fk.compareTo(mainNasId) == 0) {
								acSysCfg.setMainNasId(mainNasId);
								log.info("setting Main NAS ID to " + mainNasId.longValue());
							}

							log.info("adding id=" + fk + ", NAS:" + cfg);
						}
					}
					catch (TelecomException te) {
						log.error("error adding NAS to acSysCfg", te);
					}
				}
			}
			else {
				log.warn("No NAS has been configured for this domain host: " + hL.getDomainHost().getHost().getName());
			}

			if(log.isDebugEnabled()) {
				log.debug("Configuring NASes");
			}
			tx.commit();
		}
		catch (Exception e) {
			log.error("exception during configuring NASes", e);
		}
		finally {
			// end() runs after both a commit and a failure.
			tx.end();
		}
	}

	/**
	 * Must run before getCurrentHost or updateNases is used, since it fills hL, dHL and eHL. Any
	 * exception, including one from updateNases, is rethrown wrapped in a TelecomException.
	 */
	void setSysCfg() throws TelecomException {
		try {
			hL = EJBUtils.getThisHost(false);
			log.info("Setting host to " + hL.getName());

			dHL = hL.getDomainHost();
			log.info("Setting domain host to " + dHL.getHost().getName());
			
			MaintenanceGroupLocal mgroup = MaintenanceUtils.getMaintenanceGroupByHost(hL);
			if(mgroup != null) {
				eHL = mgroup.getPrimaryTelephonyHost();
				log.info(" Using configuration for " + eHL.getName()
					+ " TS while maintenance");
				
				acSysCfg.setConnectMode(true);
				log.info(" - enabling CONNECT mode");
			}
			else {
				acSysCfg.setConnectMode(false);
				log.info(" - disabling CONNECT mode");
			}
			
			// Goes through getCurrentHost, so in maintenance mode the TFTP server comes from the
			// primary telephony host's provider.
			acSysCfg.setTftpServer(getCurrentHost().getProvider().getTftpServer());

			updateNases();

		}
		catch (Exception e) {
			throw new TelecomException(" Error configuring service: ", e);
		}
	}
}
