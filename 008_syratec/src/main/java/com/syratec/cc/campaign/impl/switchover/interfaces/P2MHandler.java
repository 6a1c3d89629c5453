package com.syratec.cc.campaign.impl.switchover.interfaces;

import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.nlm.interfaces.DialedRecordInfo;
import com.syratec.cc.campaign.nlm.interfaces.DispositionedRecord;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;

import java.util.Collection;

/**
 * The interface contains the methods which are responsible for switchover states transformation and disposition communications between maker node and master node.
 * These methods work on Proxying nodes/instances.
 */
public interface P2MHandler {
    /**
     * Sets a disposition by using {@link CampaignReplicationController}.
     * {@link MM.setDisposition(DispositionedRecord)} can be referred here.
     * <p>
     * @param dispositionedRecord disposition settings
     * @return result disposition result
     */
    DispositionResult setDisposition(DispositionedRecord dispositionedRecord);

    /**
     * Made free a given disposition record by using {@link CampaignReplicationController}.
     * 
     * {@link MM.dialedRecordFree(DispositionedRecord)} can be referred here.
     * <p>
     * @param dispositionedRecord disposition settings
     * @return result disposition result
     */
    DispositionResult dialedRecordFree(DispositionedRecord dispositionedRecord); 

    /**
     * Updates state of the record by using {@link CampaignReplicationController}.
     * 
     * {@link MM.dialedRecordUpdateRecordState(DispositionedRecord)} can be referred here.
     * <p>
     * @param dispositionedRecord disposition settings
     * @return result disposition result
     */
    DispositionResult dialedRecordUpdateRecordState( DispositionedRecord dispositionedRecord);    
    
    /**
     * Sets given disposition by using {@link CampaignReplicationController}.
     * 
     * {@link MM.dialedRecordSetDisposition(DispositionedRecord)} can be referred here.
     * <p>
     * @param dispositionedRecord disposition settings
     * @return result disposition result
     */  
    DispositionResult dialedRecordSetDisposition(DispositionedRecord dispositionedRecord);
    
    /**
     * Sets POST call disposition with a given attached crm id and number by using {@link CampaignReplicationController}.
     * 
     * {@link MM. dialedRecordSetDisposition(DispositionedRecord, long, String)} can be referred here.
     * <p>
     * @param dispositionedRecord disposition settings
     * @param callId POST call id 
     * @param number POST to number
     * @return result disposition result
     */     
    DispositionResult dialedRecordSetDisposition(DispositionedRecord dispositionedRecord, long callId, String number);


    /**
     * Returns a dialing restriction for a record set on preview state  
     * <p>
     * @param campaignId Id of a given campaign 
     * @param crmId record crmId 
     * @param lastDialedNumberIdx last dialed number idx
     * @param crmModificationTime date of the last modification of crm
     * 
     * @return returns dialing restriction 
     */
    CRMRecordDialingRestriction getRecordRestrictionForPreview(long campaignId, long crmId, int lastDialedNumberIdx, long crmModificationTime);

    /**
     * Instructs proxy node to switch to listening state
     * <p>
     * @param proxedRecords records handled by the proxy node
     */
    void enterListeningState(Collection<DialedRecordInfo> proxedRecords);

    /**
     * Removes switchover state from proxy node
     */
    void onSwitchoverCompleted();
    
    /**
     * A signal for all records are handled (i.e. for DRH in listening state and for COPs in Proxying)
     */
    void onAllActiveRecordsDisposed();
    
    /**
     * A signal for slave node to inform master about dialed record states and its list states are transferred to master node
     */
    void onDialedRecordsAndListsStatesTransferred();
}
