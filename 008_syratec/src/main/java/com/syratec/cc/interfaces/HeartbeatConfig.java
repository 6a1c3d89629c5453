/*
 * Immutable heartbeat settings in which each of the three fields may be null, meaning unset. merge
 * fills unset fields from a lower-priority config, and the getters then resolve a final value from
 * this config, an optional local value and a default. When both this config and the local value
 * are set, vccConfigHasHighPriority chooses between them, and only an explicit FALSE lets the
 * local value win.
 */
package com.syratec.cc.interfaces;

import com.syratec.helper.Supplier;

import java.io.Serializable;

public final class HeartbeatConfig implements Serializable  {

	private static final long DEFAULT_PONG_TIMEOUT_MSEC = 2000;
	private static final long MIN_PONG_TIMEOUT_MSEC = 2000;

	private final Long pongTimeoutMSec;
	private final Boolean waitForPong;
	private final Boolean vccConfigHasHighPriority;
	
	public HeartbeatConfig() {
		this.pongTimeoutMSec = null;
		this.waitForPong = null;
		this.vccConfigHasHighPriority = null;
	}

	public HeartbeatConfig(Long pongTimeoutMSec, Boolean waitForPong, Boolean vccConfigHasHighPriority) {
		this.pongTimeoutMSec = pongTimeoutMSec;
		this.waitForPong = waitForPong;
		this.vccConfigHasHighPriority = vccConfigHasHighPriority;		
	}

	/**
	 * Example: config 500 with no local value resolves to 500, then the 2000 floor raises it to
	 * 2000; config 5000 over local 3000 stays 5000 unless priority is explicitly FALSE.
	 */
	public long getPongTimeoutMSec(Long localConfigPongTimeoutMSec) {
		return Math.max(MIN_PONG_TIMEOUT_MSEC, getConfigValue(pongTimeoutMSec, localConfigPongTimeoutMSec, DEFAULT_PONG_TIMEOUT_MSEC));
	}
	
	public boolean getWaitForPong() {
		return getConfigValue(waitForPong, null, Boolean.TRUE);
	}
	
	/**
	 * Returns this unchanged, without calling the supplier, when all fields are set; otherwise the
	 * supplier must return a non-null config, and fields already set here win over supplied ones.
	 */
	public HeartbeatConfig merge(Supplier<HeartbeatConfig> configSupplier) {
		if (pongTimeoutMSec != null && waitForPong != null && vccConfigHasHighPriority != null) {
			return this;
		}
		
		HeartbeatConfig configToMerge = configSupplier.get();
		
		Long mergedPongTimeoutMSec = merge(pongTimeoutMSec, configToMerge.pongTimeoutMSec);
		Boolean mergedWaitForPong = merge(waitForPong, configToMerge.waitForPong);
		Boolean mergedVccConfigHasHighPriority = merge(vccConfigHasHighPriority, configToMerge.vccConfigHasHighPriority);
	
		return new HeartbeatConfig(mergedPongTimeoutMSec, mergedWaitForPong, mergedVccConfigHasHighPriority);
	}
				
	private static <T> T merge(T highPriorityValue, T lowPriorityValue) {
		return (highPriorityValue != null) ? highPriorityValue : lowPriorityValue;
	}
	
	@Override
	public String toString() {
		return "HeartbeatConfig [pongTimeoutMSec=" + pongTimeoutMSec + ", waitForPong=" + waitForPong 
				+ ", vccConfigHasHighPriority=" + vccConfigHasHighPriority + "]";
	}

	private <T> T getConfigValue(T vccConfigValue, T localConfigValue, T defaultValue) {
		if (vccConfigValue == null && localConfigValue == null){
			return defaultValue;
		} else if (vccConfigValue == null) {
			return localConfigValue;
		} else if (localConfigValue == null) {
			return vccConfigValue;			
		}

		return Boolean.FALSE.equals(vccConfigHasHighPriority) ? localConfigValue : vccConfigValue;
	}
}
