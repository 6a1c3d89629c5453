package com.syratec.cc.campaign.impl.switchover.interfaces;

import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.nlm.interfaces.DispositionedRecord;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;

/**
 * Contains the methods of {@link P2MHandler} which store data to a new database
 * and states in a {@link CampaignReplicationController} by calling suitable methods
 * in {@link MM} which is considered as a delegate.
 * <p>
 * Calling the methods means called same method on the delegate.
 */
public interface P2MProxy {
    /**
     * Sets a disposition
     * 
     * The method stores data to a new database and states in a CampaignReplicationController by calling setDisposition(DispositionedRecord) in MM
     * <p>
     * @param dispositionedRecord disposition settings
     * @return result disposition result
     */
    DispositionResult setDisposition(DispositionedRecord dispositionedRecord);

    /**
     * Made free a given disposition record
     * 
     * The method stores data to a new database and states in a CampaignReplicationController by calling dialedRecordFree(DispositionedRecord) in MM
     * <p>
     * @param dispositionedRecord disposition settings
     * @return result disposition result
     */
    DispositionResult dialedRecordFree(DispositionedRecord dispositionedRecord); 

    /**
     * Updates state of the record
     * 
     * The method stores data to a new database and states in a CampaignReplicationController by calling dialedRecordUpdateRecordState(DispositionedRecord) in MM
     * <p>
     * @param dispositionedRecord disposition settings
     * @return result disposition result
     */
    DispositionResult dialedRecordUpdateRecordState( DispositionedRecord dispositionedRecord);    
    
    /**
     * Sets given disposition
     * 
     * The method stores data to a new database and states in a CampaignReplicationController by calling dialedRecordSetDisposition(DispositionedRecord) in MM
     * <p>
     * @param dispositionedRecord disposition settings
     * @return result disposition result
     */  
    DispositionResult dialedRecordSetDisposition(DispositionedRecord dispositionedRecord);
    
    /**
     * Sets POST call disposition with a given attached crm id and number 
     * 
     * The method stores data to a new database and states in a CampaignReplicationController by calling dialedRecordSetDisposition(DispositionedRecord, long, String) in MM
     * <p>
     * @param dispositionedRecord disposition settings
     * @param callId POST call id 
     * @param number POST to number
     * @return result disposition result
     */     
    DispositionResult dialedRecordSetDisposition(DispositionedRecord dispositionedRecord, long callId, String number);


    /**
     * Returns a dialing restriction for a record set on preview state  
     * 
     * The method stores data to a new database and states in a CampaignReplicationController by calling getRecordRestrictionForPreview(long, long, int, long) in MM
     * <p>
     * @param campaignId Id of a given campaign 
     * @param crmId record crmId 
     * @param lastDialedNumberIdx last dialed number idx
     * @param crmModificationTime date of the last modification of crm
     * @return returns dialing restriction 
     */
    CRMRecordDialingRestriction getRecordRestrictionForPreview(long campaignId, long crmId, int lastDialedNumberIdx, long crmModificationTime);
    
    
	/**
	 * A signal for all records are handled
	 * 
	 * The method stores data to a new database and states in a CampaignReplicationController by calling onAllActiveRecordsDisposed() in MM
	 */
	void onAllActiveRecordsDisposed(long campaignId);
}
