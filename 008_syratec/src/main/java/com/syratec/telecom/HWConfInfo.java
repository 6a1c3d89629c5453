/*
 * Pairs a hardware conference identifier with a count of reserved resources, which callers raise
 * and lower by any amount.
 */
package com.syratec.telecom;

class HWConfInfo {	
	private int hwConfID			= -1; 
	private int m_ulReservedResources = -1;

	HWConfInfo(int hwConfID, int reservedResources ) {
		this.hwConfID = hwConfID;
		this.m_ulReservedResources = reservedResources;
	}

	int getHWConfID()	{
		return hwConfID;
	}
	
	void setHWConfID(int hwConfID)	{
		this.hwConfID = hwConfID;
	}

	int getReservedResources()	{
		return m_ulReservedResources;
	}
	
	/**
	 * There is no lower bound, so subtracting more than is reserved leaves a negative count.
	 */
	void decReservedResources( int value )	{
		this.m_ulReservedResources -= value;
	}
	
	void incReservedResources( int value )	{
		this.m_ulReservedResources += value;
	}
	
	public String toString() {
		return "hwConfID:" + hwConfID + ",R:" + m_ulReservedResources;
	}
	
 }
