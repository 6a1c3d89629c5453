/*
 * Immutable, serializable request to set a disposition on one number of one CRM record in a
 * campaign. The SwitchoverController disposition methods take it as their single argument. Its
 * fields mirror the parameters of CampaignStateController.remoteSetDisposition, with the campaign
 * id added.
 */
package com.syratec.cc.campaign.nlm.interfaces;

import com.syratec.cc.campaign.nlm.RecordStateController;
import com.syratec.cc.interfaces.DispositionSetting;

import java.io.Serializable;

public final class DispositionedRecord implements Serializable {
	public final long                campaignId;		 // campaign id
	public final DispositionSetting  dispositionSetting; // disposition setting to record
	public final long                crmFk;			 // record fk
	public final int                 number;		 	 // number to set disposition

	public final RecordStateController.ShouldChange shouldChange; // should record state to be changed
	public final boolean             tryToPutIntoQueues; // should record be retrieved immediately

	public DispositionedRecord(long                campaignId,
							   DispositionSetting  dispositionSetting,
							   long                crmFk,
							   int                 number,
							   RecordStateController.ShouldChange shouldChange,
							   boolean             tryToPutIntoQueues)
	{
		this.campaignId	   = campaignId;
		this.dispositionSetting = dispositionSetting;
		this.crmFk			   =crmFk ;
		this.number			   =number;
		this.shouldChange	   =shouldChange;
		this.tryToPutIntoQueues=tryToPutIntoQueues;
	}

	/**
	 * Starts with the runtime simple class name and lists all six fields, so a log line shows
	 * exactly which record number the disposition targets. The dispositionSetting appears through
	 * its own toString.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + " { " +
				"campaignId=" + campaignId + ", " +
				"crmFk=" + crmFk + ", " +
				"number=" + number + ", " +
				"shouldChange=" + shouldChange + ", " +
				"dispositionSetting=" + dispositionSetting + ", " +
				"tryToPutIntoQueues=" + tryToPutIntoQueues +
				" }";
	}
}
