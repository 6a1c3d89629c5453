/*
 * Immutable, serializable description of one dialed record: its id, list, state change time, cycle
 * number, cyclic virtual list flag and source queue type. It is the unit passed to
 * DialingController.uploadDialedRecord and SwitchoverController.enterListeningState, and the
 * element that OnEnterProxyingStateResult carries. Two instances are equal only when all six
 * fields match, so duplicates collapse in sets.
 */
package com.syratec.cc.campaign.nlm.interfaces;

import com.syratec.cc.campaign.nlm.queues.MultiListQueue;

import java.io.Serializable;

public class DialedRecordInfo implements Serializable {
	public final long id;
	public final long listId;
	public final long stateChangeTime;
	public final long cycleNumber;
	public final boolean isCyclicVirtualList;
	public final MultiListQueue.MultiListQueueType source;
	
	public DialedRecordInfo(long id, long listId,  long stateChangeTime, long cycleNumber, boolean isCyclicVirtualList, MultiListQueue.MultiListQueueType source) {
		this.id = id;
		this.listId =listId;
		this.stateChangeTime = stateChangeTime;
		this.cycleNumber = cycleNumber;
		this.isCyclicVirtualList = isCyclicVirtualList;
		this.source = source;
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder("DialedRecordInfo [");
		builder.append("id=").append(id)
			.append(", listId=").append(listId)
			.append(", stateChangeTime=").append(stateChangeTime)
			.append(", cycleNumber=").append(cycleNumber)
			.append(", isCyclicVirtualList=").append(isCyclicVirtualList)
			.append(", source=").append(source)
			.append(']');

		return builder.toString();
	}
	
	/**
	 * Each long is folded into an int by XORing its high and low 32 bits. For example, id
	 * 4294967301 (high word 1, low word 5) contributes 1 ^ 5 = 4. The boolean contributes 1231 or
	 * 1237, and a null source contributes 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (cycleNumber ^ (cycleNumber >>> 32));
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + (isCyclicVirtualList ? 1231 : 1237);
		result = prime * result + (int) (listId ^ (listId >>> 32));
		result = prime * result + ((source == null) ? 0 : source.hashCode());
		result = prime * result + (int) (stateChangeTime ^ (stateChangeTime >>> 32));

		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		DialedRecordInfo other = (DialedRecordInfo) obj;
		if (cycleNumber != other.cycleNumber) {
			return false;
		}
		
		if (id != other.id) {
			return false;
		}
		
		if (isCyclicVirtualList != other.isCyclicVirtualList) { 
			return false;
		}
		
		if (listId != other.listId) {
			return false;
		}
		
		// The source is compared by reference, so two infos match only when they hold the same
		// source instance or both hold null.
		if (source != other.source) {
			return false;
		}
		
		if (stateChangeTime != other.stateChangeTime) {
			return false;
		}

		return true;
	}
}
