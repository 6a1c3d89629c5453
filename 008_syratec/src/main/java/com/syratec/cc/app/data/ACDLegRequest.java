/*
 * Holds one of two request variants, chosen by which constructor is called. Base carries priority,
 * timeout and the presence, filtering and busy flags; Campaign wraps TransferParams.
 * isCampaignRequest tells the two apart. Only the Base variant supplies a timeout.
 */
package com.syratec.cc.app.data;

import com.syratec.cc.acd.TransferParams;

/**
 * Data class holding ACD leg request
 * Request could be base or campaign
 */
public class ACDLegRequest extends LegRequest {
	/**
	 * Has no setters, so the values are fixed once constructed; the constructor overwrites the
	 * false field defaults.
	 */
	public static class Base {
		private int priority;
		private int timeout;
		private boolean ignorePresence = false;
		private boolean ignoreFiltering = false;
		private boolean dontWaitIfBusy = false;
		
		/**
		 * The two flags come before priority and timeout, which differs from the field order, so
		 * callers must keep the argument order straight.
		 */
		public Base(boolean ignorePresence, boolean ignoreFiltering, int priority, int timeout, boolean dontWaitIfBusy) {
			this.ignorePresence = ignorePresence;
			this.ignoreFiltering = ignoreFiltering;
			this.priority = priority;
			this.timeout = timeout;	
			this.dontWaitIfBusy = dontWaitIfBusy;
		}

		public int getPriority() {
			return priority;
		}
		
		public int getTimeout() {
			return timeout;
		}

		public boolean getIgnorePresence() {
			return ignorePresence;
		}

		public boolean getIgnoreFiltering() {
			return ignoreFiltering;
		}

		public boolean isDontWaitIfBusy() {
			return dontWaitIfBusy;
		}

		@Override
		public String toString() {
			return "priority:"+priority+", timeout:"+timeout+", ignorePresence:"+ignorePresence+", ignoreFiltering:"+ignoreFiltering+"dontWaitIfBusy: "+dontWaitIfBusy;
		}
	}
	
	public static class Campaign {
		private TransferParams params;
		
		public Campaign(TransferParams params) {
			this.params = params;
		}

		public TransferParams getTransferParams() {
			return params;
		}

		@Override
		public String toString() {
			return "params:"+params;
		}
		
	}
	
	/**
	 * Each constructor sets one variant and leaves the other null; a null argument leaves both
	 * null, and toString then prints "no request is set".
	 */
	private Base baseReq = null;
	private Campaign cmpReq = null;
	
	public ACDLegRequest(Base baseReq) {
		this.baseReq = baseReq;
	}
	
	public ACDLegRequest(Campaign cmpReq) {
		this.cmpReq = cmpReq;
	}

	public Base getBaseReq() {
		return baseReq;
	}
	
	public Campaign getCampaignReq() {
		return cmpReq;
	}

	public boolean isCampaignRequest() {
		return cmpReq != null;
	}
	
	@Override
	public int getTimeout() {
		// Campaign requests report 0 here; the TransferParams are not consulted for a timeout.
		return baseReq != null ? baseReq.getTimeout() : 0;
	}
	
	@Override
	public String toString() {
		return super.toString()+", "+(baseReq != null ? baseReq : (cmpReq != null ? cmpReq : "no request is set"));
	}
}
