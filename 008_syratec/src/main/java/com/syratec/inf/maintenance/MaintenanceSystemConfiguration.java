/*
 * Works out which host to use as the telephony host for maintenance. It first looks up the
 * maintenance group by this host's key as telephony. If that finds nothing, it looks up the group
 * by this domain host's key as core. If that also fails with a naming or finder error, it uses
 * this host. The constructor runs the lookup, then logs and swallows any exception, so getTSHost
 * returns null when the lookup failed.
 */
package com.syratec.inf.maintenance;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocalHome;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class MaintenanceSystemConfiguration 
{

	private Logger log = Logger.getLogger(MaintenanceSystemConfiguration.class);

	/**
	 * Stays null if the lookup in the constructor threw.
	 */
	private HostLocal host = null;
	
    public MaintenanceSystemConfiguration(){
		try
		{
			setSysCfg();
		} catch (Exception e){
			log.warn("Exception during MaintenanceSystemConfiguration initialization.", e);
		}
	}

	public HostLocal getTSHost() 
	{
		return host;
	}

	private void setSysCfg1() throws Exception 
	{
		HostLocal thisHost = EJBUtils.getThisHost(false);
		MaintenanceGroupLocalHome mgh = LocalHomes.getMaintenanceGroupHome(false);
		try 
		{
			MaintenanceGroupLocal mg = mgh.findByMaintenanceTelephony((Long)thisHost.getPrimaryKey());
			host = mg.getMaintenanceTelephonyHost();
			return ;
		} catch (FinderException fe) {
			log.debug("MaintenanceGroup not found by telephony ( "+fe.getMessage()+" ), next attempt by core");
			try 
			{
				MaintenanceGroupLocal mg = mgh.findByMaintenanceCore((Long)EJBUtils.getThisDomainHost(false).getPrimaryKey());
				// Even when the group was found through the core, its telephony host is the one
				// taken.
				host = mg.getMaintenanceTelephonyHost();
				return ;
			} catch (NamingException | FinderException e) {
				log.debug("no luck with MaintenanceGroup by core as well ( "+e.getMessage()+" ), setting host to this");
				host = thisHost;
				return;
			}
		}		
	}
	
	
	public void setSysCfg() throws Exception{
		setSysCfg1();
			// Reads host.getName(), so it assumes setSysCfg1 returned normally and set host.
			log.info("Setting host to "+ host.getName());			
	}
	
}
