/*
 * Shared switchover state built on volatile flags and two CountDownLatch gates. One latch signals
 * that dialed record states were transferred, and the other counts active sets flushed on the
 * primary. Each method copies the volatile latch field into a local first, so the null check and
 * the await or countDown act on the same latch even if another thread replaces it.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.cc.campaign.impl.switchover.interfaces.SwitchoverState;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class SwitchoverStateImpl implements SwitchoverState{
	
	private volatile CountDownLatch mCCStarted;
	private volatile boolean isMaintenanceCampaignControllerStarted;	
    private volatile boolean isPrimary;
    private volatile boolean isStarted;
    private volatile boolean isCompletedOnPrimary;
    private volatile CountDownLatch allRecordsFlushedOnPrimary;

	boolean waitForAllDialedRecordStatesTransferred(long timeout, TimeUnit timeUnit) throws InterruptedException{
		// Throws IllegalStateException when no latch exists; otherwise it returns false on
		// timeout.
		CountDownLatch mCCStarted = this.mCCStarted;
		if (mCCStarted != null){
			return mCCStarted.await(timeout, timeUnit);
		}else{
			throw new IllegalStateException("No synchronization object");
		}
	}
	
	boolean isAllDialedRecordStatesTransferred(){
		CountDownLatch mCCStarted = this.mCCStarted;
		return mCCStarted != null && mCCStarted.getCount() == 0;
	}
	
	/**
	 * Either argument counts down the current latch, waking any waiter with true. false also
	 * installs a fresh count-1 latch: for example, init counts down the old latch to 0 and leaves
	 * a new latch at count 1.
	 */
	void setAllDialedRecordStatesTransferred(boolean isAllDialedRecordStatesTransferred){
		CountDownLatch mCCStarted = this.mCCStarted;
		if (mCCStarted != null)
			mCCStarted.countDown();

		if (!isAllDialedRecordStatesTransferred){
			this.mCCStarted = new CountDownLatch(1);
		}
	}

	boolean waitForAllRecordsFlushedOnPrimary(long timeout, TimeUnit timeUnit) throws InterruptedException{
		CountDownLatch allRecordsFlushedOnPrimary = this.allRecordsFlushedOnPrimary;
		if (allRecordsFlushedOnPrimary != null){
			return allRecordsFlushedOnPrimary.await(timeout, timeUnit);
		}else{
			throw new IllegalStateException("No synchronization object");
		}
	}

	/**
	 * For example, with activeSetsCount 3, the wait returns true after three calls to
	 * setAllRecordsFlushedOnPrimary. With 0 it returns true at once.
	 */
	void initAllRecordsFlushedOnPrimary(int activeSetsCount){
		allRecordsFlushedOnPrimary = new CountDownLatch(activeSetsCount);
	}

	void resetAllRecordsFlushedOnPrimary(){
		// After a reset, waiting throws IllegalStateException and setAllRecordsFlushedOnPrimary
		// does nothing.
		allRecordsFlushedOnPrimary = null;
	}

	void setAllRecordsFlushedOnPrimary(){
		CountDownLatch allRecordsFlushedOnPrimary = this.allRecordsFlushedOnPrimary;
		if (allRecordsFlushedOnPrimary != null){
			allRecordsFlushedOnPrimary.countDown();
		}
	}

    @Override
    public boolean isMaintenanceCampaignControllerStarted() {
		return isMaintenanceCampaignControllerStarted;
	}
	
	public void setMaintenanceCampaignControllerStarted(boolean isMaintenanceCampaignControllerStarted) {
		this.isMaintenanceCampaignControllerStarted = isMaintenanceCampaignControllerStarted;
	}
    
    @Override
	public boolean isPrimary() {
		return isPrimary;
	}

	void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	@Override
	public boolean isStarted() {
		return isStarted;
	}

	void setStarted(boolean isStarted) {
		this.isStarted = isStarted;
	}

	@Override
	public boolean isCompletedOnPrimary() {
		return isCompletedOnPrimary;
	}

	void setCompletedOnPrimary(boolean isCompletedOnPrimary) {
		this.isCompletedOnPrimary = isCompletedOnPrimary;
	}

}
