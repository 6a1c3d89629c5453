/*
 * Holds per-campaign list record counts taken at one timestamp, split by record state and by why
 * records could not be reached. Values are set once in the constructor and only read afterwards.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import lombok.Getter;
import lombok.ToString;

import java.io.Serializable;

/**
 * Snapshot of lists assigned to a campaign
 */
@Getter
@ToString
public class FdmSupervisorCampaignListValue implements Serializable
{
	/**
	 * Fields are not final, but only getters are generated, so nothing in this class changes them
	 * after construction.
	 */
	private long timeStamp;
	private int totalRecords;
	private int newRecords;
	private int finalRecords;
	private int inProgressRecords;
	private int unreachableCriteria;
	private int unreachableMaxAttempts;
	private int unreachableDNDDNC;
	private int unreachableDisableNumbers;


	/**
	 * Arguments are positional and the constructor does no validation, for example that the state
	 * counts add up to totalRecords.
	 */
	public FdmSupervisorCampaignListValue(long timeStamp, int totalRecords, int newRecords, int finalRecords, int inProgressRecords, int unreachableCriteria, int unreachableMaxAttempts, int unreachableDNDDNC, int unreachableDisableNumbers)
	{
		this.timeStamp = timeStamp;
		this.totalRecords = totalRecords;
		this.newRecords = newRecords;
		this.finalRecords = finalRecords;
		this.inProgressRecords = inProgressRecords;
		this.unreachableCriteria = unreachableCriteria;
		this.unreachableMaxAttempts = unreachableMaxAttempts;
		this.unreachableDNDDNC = unreachableDNDDNC;
		this.unreachableDisableNumbers = unreachableDisableNumbers;
	}
}
