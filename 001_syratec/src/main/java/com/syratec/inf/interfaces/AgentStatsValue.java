/*
 * Holds one agent's call-centre statistics as running sums and counters, extending StatsValue with
 * time totals, charges, breaks, and three counter maps keyed by call type, disposition and
 * campaign. Averages are not stored but computed on read by dividing a sum by a count taken either
 * from the inherited total call count, the number of breaks, or from entries selected out of the
 * counter maps. addStats merges another value into this one field group by field group and then
 * calls updateComplexStats to recompute the stored occupancy and utilization ratios from the
 * merged sums. equals and hashCode cover every field declared here on top of the superclass's own
 * fields.
 */
package com.syratec.inf.interfaces;

import com.syratec.util.IntIntMap;
import com.syratec.util.LongIntMap;

import java.util.Iterator;

public class AgentStatsValue extends StatsValue {

	private double	totalCallCharges;
	private long sumCallTime;
	private long sumSessionTime;
	private long sumWrapTime;
	private int numBreaks;
	private long sumBreakTime;
	/**
	 * Maps a call type code to a call count; getIntCalls reads key 6, getPreviewCallCount sums
	 * keys with bit 0x200 set and getVMCallCount sums keys matching a masked 0x100 pattern.
	 */
	private IntIntMap callTypeCounter;
	/**
	 * Maps a disposition id to a call count; getAvgWrapTime sums all entries except key 0 to get
	 * its divisor.
	 */
	private LongIntMap dispositionCounter;
	private LongIntMap campaignCounter;
	private long userId;
	private long sumIdleTime;
	/**
	 * Stored ratio, rewritten by updateComplexStats from the time sums rather than accumulated by
	 * addStats.
	 */
	private double occupancy;
	private double utilization;
	/**
	 * Summed by addStats only inside the break/idle block; updateComplexStats ignores it and
	 * derives its own login total from the other sums.
	 */
	private long loginTime;
	private long sumInternalCallTime;
	private long sumVmProcessingTime;
	private long sumVmReadyTime;
	private long processedVMsCount;
	private long sumHoldTime;
	private long sumPreviewTime;
	private int callsSkippedInPreview;
	
	public AgentStatsValue() {	}
	
	public AgentStatsValue(Long id, int windowType, int hourOffset, long resetTime, int totalCalls,
			double totalCallCharges, long sumCallTime, long sumSessionTime, long sumWrapTime, int numBreaks, 
			long sumBreakTime, IntIntMap callTypeCounter, LongIntMap dispositionCounter, 
			LongIntMap campaignCounter, long userId, long sumIdleTime, double occupancy, 
			double utilization, long loginTime, long sumInternalCallTime, long sumVmProcessingTime, 
			long sumVmReadyTime, long processedVMsCount, long sumHoldTime, long sumPreviewTime, int callsSkippedInPreview, Long partitionId){
		// The identity, window and call-count fields live in StatsValue; the three counter maps
		// below are kept as the very references passed in.
		super(id, windowType, hourOffset, resetTime, totalCalls, partitionId);
		this.totalCallCharges = totalCallCharges;
		this.sumCallTime = sumCallTime;
		this.sumInternalCallTime = sumInternalCallTime;
		this.sumSessionTime = sumSessionTime;
		this.sumWrapTime = sumWrapTime;
		this.sumPreviewTime = sumPreviewTime;
		this.sumHoldTime = sumHoldTime;
		this.numBreaks = numBreaks;
		this.sumBreakTime = sumBreakTime;
		this.sumIdleTime = sumIdleTime;
		this.occupancy = occupancy;
		this.utilization = utilization;
		this.loginTime = loginTime;
		this.sumVmProcessingTime = sumVmProcessingTime;
		this.sumVmReadyTime = sumVmReadyTime;
		this.processedVMsCount = processedVMsCount;
		this.callsSkippedInPreview = callsSkippedInPreview;
		this.callTypeCounter = callTypeCounter;
		this.dispositionCounter = dispositionCounter;
		this.campaignCounter = campaignCounter;
		this.userId = userId;
	}
	

	//Copy Constructor
	public AgentStatsValue(AgentStatsValue otherValue) {
		this.setId(otherValue.getId());
		this.setWindowType(otherValue.getWindowType());
		this.setHourOffset(otherValue.getHourOffset());
		this.setResetTime(otherValue.getResetTime());
		this.setTotalCalls(otherValue.getTotalCalls());
		this.setPartitionId(otherValue.getPartitionId());
		
		this.totalCallCharges = otherValue.totalCallCharges;
		this.sumCallTime = otherValue.sumCallTime;
		this.sumInternalCallTime = otherValue.sumInternalCallTime;
		this.sumSessionTime = otherValue.sumSessionTime;
		this.sumWrapTime = otherValue.sumWrapTime;
		this.sumPreviewTime = otherValue.sumPreviewTime;
		this.sumHoldTime = otherValue.sumHoldTime;
		this.numBreaks = otherValue.numBreaks;
		this.sumBreakTime = otherValue.sumBreakTime;
		this.sumIdleTime = otherValue.sumIdleTime;
		this.occupancy = otherValue.occupancy;
		this.utilization = otherValue.utilization;
		this.loginTime = otherValue.loginTime;
		this.sumVmProcessingTime = otherValue.sumVmProcessingTime;
		this.sumVmReadyTime = otherValue.sumVmReadyTime;
		this.processedVMsCount = otherValue.processedVMsCount;
		this.callsSkippedInPreview = otherValue.callsSkippedInPreview;
		
		this.callTypeCounter = otherValue.callTypeCounter;
		this.dispositionCounter = otherValue.dispositionCounter;
		this.campaignCounter = otherValue.campaignCounter;
		this.userId = otherValue.userId;
		
		// The maps are replaced with new instances built from the source's maps by their
		// constructors, so later addStats merges on this copy do not go through the source's map
		// objects; a null map stays null.
		this.callTypeCounter = (otherValue.callTypeCounter==null ? null : new IntIntMap(otherValue.callTypeCounter));
		this.dispositionCounter = (otherValue.dispositionCounter==null ? null : new LongIntMap(otherValue.dispositionCounter));
		this.campaignCounter = (otherValue.campaignCounter==null ? null : new LongIntMap(otherValue.campaignCounter));
	}
	
	
	/**
	 * Integer division truncates: sumCallTime 1000 over 3 calls gives 333; zero calls gives 0
	 * instead of dividing by zero.
	 */
	public long getAvgCallTime() {
		final int totalCalls = this.getTotalCalls();
		return totalCalls==0 ? 0 : this.getSumCallTime() / totalCalls;
	}

	public double getTotalCallCharges() {
		return totalCallCharges;
	}

	public void setTotalCallCharges(double totalCallCharges) {
		this.totalCallCharges = totalCallCharges;
	}

	public long getSumCallTime() {
		return sumCallTime;
	}

	public void setSumCallTime(long sumCallTime) {
		this.sumCallTime = sumCallTime;
	}
	
	public long getAvgInternalCallTime() {
		final int intCalls = getIntCalls();
		return intCalls==0 ? 0 : this.getSumInternalCallTime() / intCalls;
	}

	public Integer getIntCalls(){
		// Key 6 of the call type map holds the internal call count; a null map, or a get result
		// equal to Integer.MIN_VALUE, is read as zero.
		return (getCallTypeCounter() == null) ? 0 : (getCallTypeCounter().get(6) == Integer.MIN_VALUE) ? 0 : getCallTypeCounter().get(6);
	}
	
	public long getSumInternalCallTime() {
		return sumInternalCallTime;
	}

	public void setSumInternalCallTime(long sumInternalCallTime) {
		this.sumInternalCallTime = sumInternalCallTime;
	}

	public long getAvgSessionTime() {
		final int totalCalls = this.getTotalCalls();
		return totalCalls==0 ? 0 : this.getSumSessionTime() / totalCalls;
	}

	public long getSumSessionTime() {
		return sumSessionTime;
	}

	public void setSumSessionTime(long sumSessionTime) {
		this.sumSessionTime = sumSessionTime;
	}

//	agentSumTalkTime = (agentSumHandleTime - agentSumACWTime - agentSumHoldTime)
	public long getSumTalkTime() {
		// Talk time is what remains of session time after wrap and hold time; if those exceed it,
		// e.g. session 100, wrap 30, hold 80 giving -10, the result is clamped to 0.
		long talkTime = sumSessionTime - sumWrapTime - sumHoldTime;
		talkTime = talkTime >= 0 ? talkTime : 0;
		return talkTime;
	}
	
	public long getAvgTalkTime() {
		final int totalCalls = this.getTotalCalls();
		return totalCalls == 0 ? 0 : this.getSumTalkTime() / totalCalls;
	}

	public long getAvgWrapTime() {
		// The divisor is not the total call count but the sum of disposition counts, leaving out
		// key 0: for {0:2, 5:3, 7:1} it is 4, so a sumWrapTime of 400 averages to 100.
		int counter = 0;
		if (getDispositionCounter() != null) {
			//skip dispositionId=0 in counting number of calls
			for (Iterator iterator = getDispositionCounter().iterator(); iterator.hasNext(); ) {
				final LongIntMap.Entry entry = (LongIntMap.Entry)iterator.next();
				if (0L != entry.getKey())
					counter += entry.getValue();
			}
		}
		return counter==0 ? 0 : getSumWrapTime() / counter;
	}

	public long getSumWrapTime() {
		return sumWrapTime;
	}

	public void setSumWrapTime(long sumWrapTime) {
		this.sumWrapTime = sumWrapTime;
	}
	
	public int getPreviewCallCount()
	{
		IntIntMap ctc = getCallTypeCounter();
		if (ctc == null)
			return 0;
		int calls = 0;
		for (Iterator<IntIntMap.Entry> i = ctc.iterator(); i.hasNext(); ) {
			final IntIntMap.Entry entry = i.next();
			// A key counts as a preview call when bit 0x200 is set, whatever its other bits: 0x201
			// counts, 0x101 does not.
			if ((entry.getKey() & 0x200) == 512)
				calls += entry.getValue();
		}
		return calls;
	}
	
	public long getAvgPreviewTime() {
		int previewCallCount = getPreviewCallCount();
		return previewCallCount == 0 ? 0 : this.getSumPreviewTime() / getPreviewCallCount();
	}

	public long getSumPreviewTime() {
		return sumPreviewTime;
	}

	public void setSumPreviewTime(long sumPreviewTime) {
		this.sumPreviewTime = sumPreviewTime;
	}

	public long getAvgHoldTime() {
		final int totalCalls = getTotalCalls();
		return totalCalls == 0 ? 0 : this.getSumHoldTime() / totalCalls;
	}

	public long getSumHoldTime() {
		return sumHoldTime;
	}

	public void setSumHoldTime(long sumHoldTime) {
		this.sumHoldTime = sumHoldTime;
	}

	public int getNumBreaks() {
		return numBreaks;
	}

	public void setNumBreaks(int numBreaks) {
		this.numBreaks = numBreaks;
	}

	public long getAvgBreakTime() {
		final int numBreaks = getNumBreaks();
		return numBreaks==0 ? 0 : this.getSumBreakTime() / numBreaks;
	}

	public long getSumBreakTime() {
		return sumBreakTime;
	}

	public void setSumBreakTime(long sumBreakTime) {
		this.sumBreakTime = sumBreakTime;
	}

	public long getAvgIdleTime() {
		final int totalCalls = getTotalCalls();
		// Unlike the other averages, no calls yields the whole idle sum rather than 0.
		return totalCalls == 0 ? this.getSumIdleTime() : this.getSumIdleTime() / totalCalls;
	}
	
	public long getSumIdleTime() {
		return sumIdleTime;
	}

	public void setSumIdleTime(long sumIdleTime) {
		this.sumIdleTime = sumIdleTime;
	}
	
	public double getOccupancy()
	{
		return occupancy;
	}
	
	public void setOccupancy(double occupancy)
	{
		this.occupancy = occupancy;
	}

	public double getUtilization()
	{
		return utilization;
	}
	
	public void setUtilization(double utilization)
	{
		this.utilization = utilization;
	}
	
	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public int getVMCallCount()
	{
		IntIntMap ctc = getCallTypeCounter();
		if (ctc == null)
			return 0;
		int calls = 0;
		for (Iterator<IntIntMap.Entry> i = ctc.iterator(); i.hasNext(); ) {
			final IntIntMap.Entry entry = i.next();
			// The mask keeps bits 8 to 23, which must equal exactly 0x100, so bit 8 set and bits 9
			// to 23 clear: 0x105 counts, while 0x305 does not because it also has the preview bit
			// 0x200.
			if ((entry.getKey() & 0xFFFF00) == 256)
				calls += entry.getValue();
		}
		return calls;
	}
	
	public long getAvgVmProcessingTime() {
		int vmCallCount = getVMCallCount();
		return vmCallCount == 0 ? 0 : this.getSumVmProcessingTime() / vmCallCount;
	}

	public long getSumVmProcessingTime() {
		return sumVmProcessingTime;
	}

	public void setSumVmProcessingTime(long sumVmProcessingTime) {
		this.sumVmProcessingTime = sumVmProcessingTime;
	}

	public long getAvgVmReadyTime() {
		final int totalCalls = getVMCallCount();
		// As with idle time, a zero VM call count returns the whole ready-time sum rather than 0.
		return totalCalls == 0 ? this.getSumVmReadyTime() : this.getSumVmReadyTime() / totalCalls;
	}
	
	public long getSumVmReadyTime() {
		return sumVmReadyTime;
	}

	public void setSumVmReadyTime(long sumVmReadyTime) {
		this.sumVmReadyTime = sumVmReadyTime;
	}

	public long getProcessedVMsCount() {
		return processedVMsCount;
	}

	public void setProcessedVMsCount(long processedVMsCount) {
		this.processedVMsCount = processedVMsCount;
	}
	
	public int getCallsSkippedInPreview() {
		return callsSkippedInPreview;
	}

	public void setCallsSkippedInPreview(int callsSkippedInPreview) {
		this.callsSkippedInPreview = callsSkippedInPreview;
	}

	public IntIntMap getCallTypeCounter() {
		return callTypeCounter;
	}

	public void setCallTypeCounter(IntIntMap callTypeCounter) {
		this.callTypeCounter = callTypeCounter;
	}

	public LongIntMap getDispositionCounter() {
		return dispositionCounter;
	}

	public void setDispositionCounter(LongIntMap dispositionCounter) {
		this.dispositionCounter = dispositionCounter;
	}

	public LongIntMap getCampaignCounter() {
		return campaignCounter;
	}

	public void setCampaignCounter(LongIntMap campaignCounter) {
		this.campaignCounter = campaignCounter;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	
	/**
	 * Merges src into this value and returns true if any field group was updated or the id was
	 * adopted; src itself is only read.
	 */
	public boolean addStats(AgentStatsValue src) {

		// The call counts are read before any merge so the gates below depend only on src, not on
		// this value's state.
		int srcCalls = src.getTotalCalls(), srcIntCalls = src.getIntCalls(), srcVMCalls = src.getVMCallCount();
		
		boolean modified = false;
		// The core call sums, counter maps, charges and skipped-preview count are merged only when
		// src shows at least one ordinary, internal or VM call; a src with all three at zero
		// contributes none of them even if its sums are non-zero.
		if ( srcCalls + srcIntCalls + srcVMCalls > 0 ) {
			this.setSumCallTime(this.getSumCallTime() + src.getSumCallTime());
			this.setSumHoldTime(this.getSumHoldTime() + src.getSumHoldTime());
			this.setSumSessionTime(this.getSumSessionTime() + src.getSumSessionTime());
			this.setSumWrapTime(this.getSumWrapTime() + src.getSumWrapTime());
			
			this.setCallTypeCounter(computeCounterMapSumInt(this.getCallTypeCounter(), src.getCallTypeCounter()));
			this.setDispositionCounter(computeCounterMapSumLong(this.getDispositionCounter(), src.getDispositionCounter()));
			this.setCampaignCounter(computeCounterMapSumLong(this.getCampaignCounter(), src.getCampaignCounter()));
			
			// Only src's ordinary total is added here; internal and VM calls are counted through
			// the call type map merged above.
			this.setTotalCalls(this.getTotalCalls() + srcCalls);
			
			this.setCallsSkippedInPreview(this.getCallsSkippedInPreview() + src.getCallsSkippedInPreview());
			this.setTotalCallCharges(this.getTotalCallCharges() + src.getTotalCallCharges());
			modified = true;
		}
		
		// Preview time is merged only when src has preview-typed calls, so a src carrying preview
		// time with no preview call entries adds nothing.
		if ( src.getPreviewCallCount() > 0) {
			this.setSumPreviewTime(this.getSumPreviewTime() + src.getSumPreviewTime());
			modified = true;
		}
		
		if ( srcIntCalls > 0 ) {
			this.setSumInternalCallTime(this.getSumInternalCallTime() + src.getSumInternalCallTime());
			// After internal calls are merged the call type map must exist, so an empty one is
			// created if the merge above left it null.
			if ( this.getCallTypeCounter() == null)
				this.setCallTypeCounter(new IntIntMap());
			modified = true;
		}
		
		if ( srcVMCalls > 0 ) {//VM
			this.setSumVmProcessingTime(this.getSumVmProcessingTime() + src.getSumVmProcessingTime());
			modified = true;
		}
		
		long newSumVmReadyTime = this.getSumVmReadyTime() + src.getSumVmReadyTime();
		// The second test is true exactly when src's ready time is non-zero, so ready time merges
		// even when src reports no processed messages; the processed counts are each cast to int
		// before adding.
		if ( src.getProcessedVMsCount() > 0 || newSumVmReadyTime != this.getSumVmReadyTime() ) {//VM
			this.setSumVmReadyTime(newSumVmReadyTime);
			this.setProcessedVMsCount((int)this.getProcessedVMsCount() + (int)src.getProcessedVMsCount());
			modified = true;
		}
		
		int dstBreaks = getNumBreaks();
		int srcBreaks = src.getNumBreaks();
		long newSumBreakTime = this.getSumBreakTime() + src.getSumBreakTime();
		long newSumIdleTime = this.getSumIdleTime() + src.getSumIdleTime();
		long newLoginTime = this.getLoginTime() + src.getLoginTime();
		
		// Break time, break count, idle time and login time move together, and only when src has
		// breaks or non-zero break or idle time.
		if(srcBreaks > 0 || newSumBreakTime != this.getSumBreakTime() || newSumIdleTime != this.getSumIdleTime()) {
			this.setSumBreakTime(newSumBreakTime);
			this.setNumBreaks(dstBreaks + srcBreaks);
			this.setSumIdleTime(newSumIdleTime);
			this.setLoginTime(newLoginTime);
			modified = true;
		}
		
		// Runs after every sum is merged so the ratios reflect the combined totals.
		if( updateComplexStats() )
			modified = true;

		long srcType = src.getWindowType();
		long dstType = getWindowType();
		// The id is taken from src only when this value has none (null or 0), both share the same
		// window type, and src has a real id, so an existing id is never overwritten.
		if( (getId() == null || getId() == 0) && srcType == dstType && src.getId() != null && src.getId() != 0) {
			this.setId(src.getId());
			modified = true;
		}
		
		return modified;
	}

	
	/**
	 * Recomputes occupancy and utilization from the current sums and returns true only when either
	 * stored ratio changes, compared as exact doubles.
	 */
	public boolean updateComplexStats() {
		boolean modified = false;
		// With userId 0 both ratios are forced to zero and false is returned even if they held
		// other values before.
		if(this.getUserId() == 0){
			this.setOccupancy(0);
			this.setUtilization(0);
			return false;
		}

		long breakTime = getSumBreakTime();
		long idleTime = getSumIdleTime();
		long handleTime = getSumSessionTime();
		long internalCallTime = getSumInternalCallTime();
		// offBreakTime adds handle, internal call and idle time; this local loginTime adds break
		// time on top and is not the loginTime field.
		long offBreakTime = handleTime + internalCallTime + idleTime;
		long loginTime = offBreakTime + breakTime;


		// Example: handle 300, internal 100, idle 100, break 500 gives offBreak 500 and login
		// 1000, so occupancy is 400/1000 = 0.4 and utilization is 400/500 = 0.8; safeDiv makes a
		// zero total give 0 for either.
		final double occupancy = safeDiv(handleTime + idleTime, loginTime);
		final double utilization = safeDiv(handleTime + internalCallTime, offBreakTime);

		if(occupancy != getOccupancy() || utilization != getUtilization())
		{
			this.setOccupancy(occupancy);
			this.setUtilization(utilization);
			modified = true;
		}
		return modified;
	}

	/**
	 * Safe division based on long type.
	 * Safe means that returns 0 if denominator is less than or equal to 0
	 */
	public static double safeDiv(long n1, long n2)
	{
		// Example: safeDiv(5, 2) gives 2.5 as a floating division, unlike the truncating averages
		// above; any negative denominator also gives 0.
		if( n2 <= 0)
			return 0;
		else
			return ((double)n1)/n2;
	}

	@Override
	public String toString()
	{
		StringBuffer str = new StringBuffer("{AgentStats: ");
		// The identity, reset time and call total come from the StatsValue getters; the counter
		// maps print through their own toString, and null maps print as null.
		str.append(
				"id="+getId()
				+" resetTime="+getResetTime()
				+" totalCalls="+getTotalCalls()
				+" totalCallCharges="+getTotalCallCharges()				
				+" sumCallTime="+getSumCallTime()
				+" sumInternalCallTime="+getSumInternalCallTime()
				+" sumSessionTime="+getSumSessionTime()
				+" sumWrapTime="+getSumWrapTime()
				+" sumPreviewTime="+getSumPreviewTime()
				+" sumHoldTime="+getSumHoldTime()
				+" numBreaks="+getNumBreaks()
				+" sumBreakTime="+getSumBreakTime()
				+" sumIdleTime="+getSumIdleTime()
				+" occupancy="+getOccupancy()
				+" utilization="+getUtilization()
				+" sumVmProcessingTime="+getSumVmProcessingTime()
				+" sumVmReadyTime="+getSumVmReadyTime()
				+" processedVMsCount="+getProcessedVMsCount()
				+" callsSkippedInPreview="+getCallsSkippedInPreview()
				+" callTypeCounter="+getCallTypeCounter()
				+" dispositionCounter="+getDispositionCounter()
				+" campaignCounter="+getCampaignCounter()
				+" userId="+getUserId()
			);

		str.append('}');
		return str.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Folds in the superclass hash first so the fields compared by super.equals also take
		// part; long fields are folded by XOR of their high and low halves.
		int result = super.hashCode();
		result = prime * result
				+ ((callTypeCounter == null) ? 0 : callTypeCounter.hashCode());
		result = prime * result + callsSkippedInPreview;
		result = prime * result
				+ ((campaignCounter == null) ? 0 : campaignCounter.hashCode());
		result = prime
				* result
				+ ((dispositionCounter == null) ? 0 : dispositionCounter
						.hashCode());
		result = prime * result + (int) (loginTime ^ (loginTime >>> 32));
		result = prime * result + numBreaks;
		long temp;
		// Doubles are hashed through their raw bit patterns, matching the doubleToLongBits
		// comparisons in equals.
		temp = Double.doubleToLongBits(occupancy);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (int) (processedVMsCount ^ (processedVMsCount >>> 32));
		result = prime * result + (int) (sumBreakTime ^ (sumBreakTime >>> 32));
		result = prime * result + (int) (sumCallTime ^ (sumCallTime >>> 32));
		result = prime * result + (int) (sumHoldTime ^ (sumHoldTime >>> 32));
		result = prime * result + (int) (sumIdleTime ^ (sumIdleTime >>> 32));
		result = prime
				* result
				+ (int) (sumInternalCallTime ^ (sumInternalCallTime >>> 32));
		result = prime * result
				+ (int) (sumPreviewTime ^ (sumPreviewTime >>> 32));
		result = prime * result
				+ (int) (sumSessionTime ^ (sumSessionTime >>> 32));
		result = prime
				* result
				+ (int) (sumVmProcessingTime ^ (sumVmProcessingTime >>> 32));
		result = prime * result
				+ (int) (sumVmReadyTime ^ (sumVmReadyTime >>> 32));
		result = prime * result + (int) (sumWrapTime ^ (sumWrapTime >>> 32));
		temp = Double.doubleToLongBits(totalCallCharges);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (int) (userId ^ (userId >>> 32));
		temp = Double.doubleToLongBits(utilization);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The superclass check runs before the class check, so the inherited fields decide first;
		// the exact getClass test means a subclass instance never equals an AgentStatsValue.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		AgentStatsValue other = (AgentStatsValue) obj;
		// A null counter map equals only another null map; otherwise the map's own equals decides.
		if (callTypeCounter == null) {
			if (other.callTypeCounter != null)
				return false;
		} else if (!callTypeCounter.equals(other.callTypeCounter))
			return false;
		if (callsSkippedInPreview != other.callsSkippedInPreview)
			return false;
		if (campaignCounter == null) {
			if (other.campaignCounter != null)
				return false;
		} else if (!campaignCounter.equals(other.campaignCounter))
			return false;
		if (dispositionCounter == null) {
			if (other.dispositionCounter != null)
				return false;
		} else if (!dispositionCounter.equals(other.dispositionCounter))
			return false;
		if (loginTime != other.loginTime)
			return false;
		if (numBreaks != other.numBreaks)
			return false;
		// Comparing bit patterns makes NaN equal to NaN but 0.0 unequal to -0.0, which keeps
		// equals consistent with hashCode.
		if (Double.doubleToLongBits(occupancy) != Double
				.doubleToLongBits(other.occupancy))
			return false;
		if (processedVMsCount != other.processedVMsCount)
			return false;
		if (sumBreakTime != other.sumBreakTime)
			return false;
		if (sumCallTime != other.sumCallTime)
			return false;
		if (sumHoldTime != other.sumHoldTime)
			return false;
		if (sumIdleTime != other.sumIdleTime)
			return false;
		if (sumInternalCallTime != other.sumInternalCallTime)
			return false;
		if (sumPreviewTime != other.sumPreviewTime)
			return false;
		if (sumSessionTime != other.sumSessionTime)
			return false;
		if (sumVmProcessingTime != other.sumVmProcessingTime)
			return false;
		if (sumVmReadyTime != other.sumVmReadyTime)
			return false;
		if (sumWrapTime != other.sumWrapTime)
			return false;
		if (Double.doubleToLongBits(totalCallCharges) != Double
				.doubleToLongBits(other.totalCallCharges))
			return false;
		if (userId != other.userId)
			return false;
		if (Double.doubleToLongBits(utilization) != Double
				.doubleToLongBits(other.utilization))
			return false;
		return true;
	}
	
	
}
