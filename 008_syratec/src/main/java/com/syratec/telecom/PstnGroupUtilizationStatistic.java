/*
 * Plain mutable counters for one PSTN group, which PstnChannelsUtilizationStatistic reads and
 * writes directly while holding its map lock.
 */
package com.syratec.telecom;

class PstnGroupUtilizationStatistic
{
	public int registeredNum = 0;           // зарегистрированных в группе
	public int allocatedRegisteredNum = 0;  // сколько юзается в данный момент
	public int maxAllocatedNum = 0;         // обнуляется вручную

	
	public int requestedInboundNum = 0;     // всего запросили
	public int requestedOutboundNum = 0; 
	
	public int rejectedInboundNum = 0;      // пришедшие в отказ
	public int limitedOutboundNum = 0; 
	
	
	/**
	 * Locks this object rather than the owning map, and prints one labelled counter per line.
	 */
	public synchronized String toString()
	{
		return "total:" + registeredNum + "\n" 
		+ "busy:" + allocatedRegisteredNum + "\n"
		+ "max_busy:" + maxAllocatedNum + "\n"
		+ "req_out:" + requestedOutboundNum + "\n"
		+ "rej_out_limit:" + limitedOutboundNum + "\n"
		+ "req_inb:" + requestedInboundNum + "\n"
		+ "rej_inb:" + rejectedInboundNum + "\n"
		;
	}
	
	/**
	 * Clears only the channel counts; the request and rejection totals and the peak stay as they
	 * are.
	 */
	public void processDrop() {
		registeredNum = 0;
		allocatedRegisteredNum = 0;
	}
}
