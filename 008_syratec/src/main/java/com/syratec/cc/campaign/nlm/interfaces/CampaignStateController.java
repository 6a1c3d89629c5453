package com.syratec.cc.campaign.nlm.interfaces;

import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.nlm.RecordStateController;
import com.syratec.cc.interfaces.DispositionSetting;

import java.util.Collection;

/**
 * Controller that describes interface for manipulations with records disposition and states.
 */
public interface CampaignStateController {

	DispositionResult setDisposition(DispositionSetting disposition, long recordId, String callKey);

	/**
	 * The ShouldChange and saveRecord arguments control whether the dial state changes and whether
	 * the record is persisted.
	 */
	DispositionResult setDisposition(DispositionSetting disposition, long recordId, String callKey,
			RecordStateController.ShouldChange dialStateChanged, boolean saveRecord);

	DispositionResult setDisposition(DispositionSetting disposition, long crmFk, int number);

	/**
	 * Takes a boxed crmFk, unlike the local overload; tryToPutIntoQueues asks for the record to be
	 * requeued right away.
	 */
	DispositionResult remoteSetDisposition(DispositionSetting disposition, Long crmFk, int number,
							 			   RecordStateController.ShouldChange shouldChange, boolean tryToPutIntoQueues);

	public void reset() throws Exception;

	/**
	 * Resets dispositions of loaded records in state DS_SKIPPED for some campaign
	 * @param contentPk Content PK
	 * @param daysBack Days back to evaluate skipped records
	 * @param campaignId Campaign id
	 * @throws Exception
	 */
	void resetCampaignDispositions(Collection<? extends Number> contentPk, Long daysBack, Long campaignId)
			throws Exception;

	/**
	 * Takes both the campaign and the content PK to find the record; implementations may reject
	 * unknown ids with IllegalArgumentException.
	 */
	void asapControl(long campaignId, long contentPk, long crmRecordFk, boolean enable) throws IllegalArgumentException;

	/**
	 * Like asapControl, unknown campaign, list or record ids may be reported through
	 * IllegalArgumentException.
	 */
	void scheduleRecord(long campaignId, long listId, long crmRecordFk) throws IllegalArgumentException;
	
	void checkCampaignDbTables();
	/**
	 * Drop training tables. Needed when we want to disable training 
	 */
	void dropTrainingDbTAbles();
}
