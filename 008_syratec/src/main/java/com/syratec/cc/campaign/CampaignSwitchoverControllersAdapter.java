/*
 * Exposes the campaign controller to switchover code. It gathers the switchover controllers of
 * running or created campaign managers, looks one up by campaign id, hands out the controller's
 * read lock, and force-stops campaigns. It also owns one composite listener that fans controller
 * events out to registered listeners, each called in isolation.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.campaign.impl.cc.interfaces.CampaignControllerListener;
import com.syratec.cc.campaign.impl.cc.interfaces.CampaignSwitchoverControllers;
import com.syratec.cc.campaign.impl.switchover.interfaces.CampaignSwithoverController;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException;
import com.syratec.cc.interfaces.IllegalCampaignStateException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

class CampaignSwitchoverControllersAdapter implements CampaignSwitchoverControllers {

	private final CCCampaignController campaignController;
	private final CampaignControllerListenerImpl campaignControllerListener;

	CampaignSwitchoverControllersAdapter(CCCampaignController campaignController) {
		this.campaignController = campaignController;
		this.campaignControllerListener = new CampaignControllerListenerImpl();
	}

	@Override
	public Set<CampaignSwithoverController> getRunningCampaignSwitchoverControllers() {
		final Collection<CampaignMgr> mgrs = campaignController.getRunningCampaigns();
		final Set<CampaignSwithoverController> campaignSwitchoverControllers = new HashSet<CampaignSwithoverController>(mgrs.size());
		
		for (CampaignMgr mgr : mgrs) {
			campaignSwitchoverControllers.add(mgr.getCampaignSwitchoverController());
		}
		
		return campaignSwitchoverControllers;
	}

	@Override
	public Set<CampaignSwithoverController> getAllCreatedCampaignSwithoverControllers() {
		final Set<CampaignMgr> mgrs = campaignController.getAllCreatedCampaigns();
		final Set<CampaignSwithoverController> campaignSwithoverControllers = new HashSet<CampaignSwithoverController>(mgrs.size());
		
		for (CampaignMgr mgr : mgrs) {
			campaignSwithoverControllers.add(mgr.getCampaignSwitchoverController());
		}
		
		return campaignSwithoverControllers;
	}

	@Override
	public CampaignSwithoverController getOrCreateCampaignSwithoverController(long campaignId) {
		final CampaignMgr mgr = campaignId > 0 ? campaignController.getCampaignMgr(campaignId) : null;
		return mgr != null ? mgr.getCampaignSwitchoverController() : null;
	}

	@Override
	public Releasable getLock() {
		return campaignController.lockForRead();
	}

	@Override
	public void forceToStopCampaign(long campaignId) throws CampaignDoesNotExistException,
			CanNotCreateCampaignMgrInstanceException {
		try {
			campaignController.stopCampaign(campaignId, true, true);
		} catch (IllegalCampaignStateException e) {
			// ignore . Campaign already stopped
			campaignController.log.debug("Campaign already stopped ", e);
		}
		final CampaignMgr cm = campaignController.getCampaign(campaignId);
		if (cm != null) {
			try {
				// waiting thread only on time to shutdown , and don't care if shutdown completed
				cm.waitForShutdownCompleted(60000);
			} catch (InterruptedException e) {
				// ignore
				campaignController.log.debug("waitForShutdownCompleted was interrupted");
			}
		}
	}
	
	@Override
	public void addCampaignControllerListener(CampaignControllerListener listener){
		campaignControllerListener.addCampaignControllerListener(listener);
	}
	
	@Override
	public void removeCampaignControllerListener(CampaignControllerListener listener){
		campaignControllerListener.removeCampaignControllerListener(listener);
	}
	
	/**
	 * Fans each controller event out to every registered listener. Throwable is caught per
	 * listener, so one failing listener neither stops the others nor reaches the caller.
	 */
	private class CampaignControllerListenerImpl implements CampaignControllerListener{

		private final Collection<CampaignControllerListener> campaignControllerListeners;
		
		CampaignControllerListenerImpl(){
			// A copy-on-write set lets listeners be added or removed while a notification loop is
			// running, and ignores duplicate registrations.
			this.campaignControllerListeners = new CopyOnWriteArraySet<CampaignControllerListener>();
		}
		
		@Override
		public void onBeforeStart() {
			campaignController.log.debug("Notify about onBeforeStart CC");
			for ( CampaignControllerListener listener : campaignControllerListeners ) {
				try{
					campaignController.log.debug("Notify listener " + listener + " about onBeforeStart CC");
					listener.onBeforeStart();
				}catch (Throwable th){
					campaignController.log.error("onBeforeStart: Can't notify listener " + listener, th);
				}
			}
		}

		@Override
		public void onForceToStoppedCampaign(long campaignId) {
			campaignController.log.debug("Notify about onForceToStoppedCampaign campaign " + campaignId);
			for ( CampaignControllerListener listener : campaignControllerListeners ) {
				try{
					campaignController.log.debug("Notify listener " + listener + " about onForceToStoppedCampaign");
					listener.onForceToStoppedCampaign(campaignId);
				}catch (Throwable th){
					campaignController.log.error("onForceToStoppedCampaign: Can't notify listener " + listener, th);
				}
			}
		}

		@Override
		public void onStarted() {
			campaignController.log.debug("Notify about onStarted CC");
			for ( CampaignControllerListener listener : campaignControllerListeners ) {
				try{
					campaignController.log.debug("Notify listener " + listener + " about onStarted CC");
					listener.onStarted();
				}catch (Throwable th){
					campaignController.log.error("onStarted: Can't notify listener " + listener, th);
				}
			}
		}
		
		void addCampaignControllerListener(CampaignControllerListener listener){
			this.campaignControllerListeners.add(listener);
		}
		
		void removeCampaignControllerListener(CampaignControllerListener listener){
			this.campaignControllerListeners.remove(listener);
		}
	}

	/**
	 * Gives the controller the composite listener so it can fire events to every listener
	 * registered through this adapter.
	 */
	CampaignControllerListener getCampaignControllerListener() {
		return campaignControllerListener;
	}
}
