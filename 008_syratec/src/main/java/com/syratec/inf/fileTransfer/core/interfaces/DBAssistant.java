/*
 * Declares the database lookups the file-transfer core relies on: domains by id or partition id, a
 * domain's CustomerInfo, local domain data and file-request table, and names for users,
 * dispositions and skills. Campaign, recording, disposition and skill lookups take a CustomerInfo
 * as well as the id, which getCustomerInfoByDomainId returns for a domain id. Each of these
 * lookups may throw DatabaseException.
 */
package com.syratec.inf.fileTransfer.core.interfaces;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.FileRequestTable;
import com.syratec.db.DatabaseException;
import com.syratec.inf.fileTransfer.database.FTCampaign;
import com.syratec.inf.fileTransfer.database.FTDomain;
import com.syratec.inf.interfaces.DomainLocal;

public interface DBAssistant {
	FTDomain getDomainByPartitionId(Long partitionId) throws DatabaseException;
	Long getPartitionIdByDomainId(Long domainId) throws DatabaseException;
	FTDomain getDomainById(Long domainId) throws DatabaseException;
	CustomerInfo getCustomerInfoByDomainId(Long domainId) throws DatabaseException;
	DomainLocal getDomainLocalDB(Long domainId) throws DatabaseException;
	FileRequestTable getFileRequestTableByDomainId(Long domainId) throws DatabaseException;
	FTCampaign getCampaignById(CustomerInfo oFTCI, Long campaignId) throws DatabaseException;
	RecordingValue getRecordingById(CustomerInfo customerInfo, Long recordingId) throws DatabaseException;
	
	String getUsernameById(Long userId) throws DatabaseException;
	String getDispositionnameById(CustomerInfo customerInfo, Long dispositionId)
			throws DatabaseException;
	String getSkillnameById(CustomerInfo customerInfo, Long skillId)
			throws DatabaseException;
	
	/**
	 * invalidateDomain and reloadCampaign declare no checked exception, unlike every lookup and
	 * saveScheduleText.
	 */
	void invalidateDomain(Long domainId);
	void reloadCampaign(CustomerInfo customerInfo, Long campaignId);
	void saveScheduleText(FTDomain dom) throws DatabaseException;
}
