/*
 * Periodic task that reapplies the active roles to a BDC buffer group and then rereads its
 * buffers. setTimer schedules one run after rescanPeriod milliseconds, and each run reschedules
 * itself in finally. Once setTimer has been called the first time, the cycle continues even when a
 * run throws.
 */
package com.syratec.inf.fileTransfer.core.taskBuffers;

import com.syratec.inf.fileTransfer.core.FTCommonInterface;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId;

import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

public class RescanBDCBuffers implements Runnable {
	
	private final FTCommonInterface ci;
	private static Logger log = Logger.getLogger(RescanBDCBuffers.class);
	private FTBDCBuffers bdcBuffers = null;
	
	public RescanBDCBuffers(FTCommonInterface ci, FTBDCBuffers buffers) {
		this.ci = ci;
		bdcBuffers = buffers;
	}
	
	public void sendRescanMessage(FTTaskBufferId bufferId){
		ci.rereadBuffer(bufferId, null, null);
	}
	
	public void setTimer() {
		ci.getDefaultAssistant().schedule(this, bdcBuffers.rescanPeriod, TimeUnit.MILLISECONDS);
	}
	
	@Override
	public void run() {
		try{
			bdcBuffers.applyRoles(ci.getActiveRoles());
			bdcBuffers.rereadBuffers();
		}
		catch(Exception th){
			log.warn("failed to apply roles", th);
		}
		finally{
			setTimer();
		}
	}

}
