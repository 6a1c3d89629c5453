/*
 * Local view of one run of a file export rule in a domain: its state with an interruption reason,
 * a from/to time window, markers for the last CDR session handled and last exported timestamp,
 * counters of records to export against records exported, a processed flag, and a value-object
 * form.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;
import com.syratec.inf.interfaces.FileExportRuleRunValue;

public interface FileExportRuleRunLocal  extends EntityLocal<Long> {
	
	 void setState(FileExportRuleRunValue.FileExportRuleRunState state, FileExportRuleRunValue.InterruptionReason reason);
	  
	FileExportRuleRunValue.FileExportRuleRunState getState();
	    
	void updateLastCDRSession(Long latestId, String latestUid);
	
	void updateLastExportedCDRSessionTimestamp(long timestamp);
	
	FileExportRuleRunValue toDto();

	Long getDomainId();
	    
	Long getRuleId();
	    
	Long getFromTime();
	
	Long getLastExportedCDRSessionTimestamp();
	    
	Long getToTime();

	boolean isProcessed();
	
	void setProcessed();
	
	Long getRecordsToExport();
	
	void addRecordsToExport(Long value);
	
	Long getExportedRecords();
	
	void incrementExportedRecords();
	
	boolean isExportCompleted();
	    
}
