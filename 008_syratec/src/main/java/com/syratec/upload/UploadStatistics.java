/*
 * Keeps running counts, minimum, maximum and average upload time and speed for one ftpInfo, and
 * records each job's outcome. onUpload is synchronized, so concurrent transfers can report to one
 * object. A recording's transfer result is written back into its flags in the recording table.
 * Other uploads are kept in a list that toUploadListString prints.
 */
package com.syratec.upload;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.upload.interfaces.UploadDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Upload timing and speed statistics for one ftpInfo.
 */
public class UploadStatistics implements Serializable{
	private static final Logger log = Logger.getLogger(UploadStatistics.class);
	 /**
	  * Time values are in seconds, as toString labels them, and speeds are in kbps; averages are
	  * integer running means.
	  */
	 int uploadCount;
	 int successCount;
	 int maxUploadTime;
	 int minUploadTime;
	 int avgUploadTime;
	 int avgKbps;
	 int maxKbps;
	 int minKbps;
	 String ftpInfo;

	// uploads which are not recordings
    ArrayList uploadList = new ArrayList();

	UploadStatistics(String ftpInfo){
		  this.ftpInfo = ftpInfo;
		  uploadCount = 0;
		  successCount = 0;
		  maxUploadTime=0;
		  minUploadTime=0;
		  avgUploadTime=0;
          avgKbps=0;
          maxKbps=0;
          minKbps=0;
	 }

	 // updates the statistics; for recordings the transfer result bit is stored in the recording flags
	 public synchronized void onUpload(UploadDetails uploadDetails, int uploadTime, int kbps) {
  	  	 if (log.isDebugEnabled()) {
			log.debug("Attempting UploadStatistics::onUpload - uploadTime="+uploadTime+", kbps="+kbps);
	  	 }

         try {
             // The first sample sets the average, minimum and maximum all to its own values.
             if (++uploadCount==1) {
                 avgUploadTime = uploadTime;
                 minUploadTime = uploadTime;
                 maxUploadTime = uploadTime;
                 avgKbps = kbps;
                 minKbps = kbps;
                 maxKbps = kbps;
             } else {
                 if (uploadTime > maxUploadTime) {
                     maxUploadTime = uploadTime;
                 }
                 // A stored minimum of 0 counts as unset, so a later nonzero sample replaces it
                 // even though 0 is smaller.
                 if (uploadTime < minUploadTime || minUploadTime==0) {
                     minUploadTime = uploadTime;
                 }
                 if (kbps > maxKbps) {
                     maxKbps = kbps;
                 }
                 if (kbps < minKbps || minKbps==0) {
                     minKbps = kbps;
                 }
                 // Integer running mean: with an average of 10 over one upload, a second upload of
                 // 15 gives (10*1+15)/2 = 12, because the fraction is dropped.
                 avgUploadTime = (avgUploadTime*(uploadCount-1)+uploadTime)/uploadCount;
                 avgKbps = (avgKbps*(uploadCount-1)+kbps)/uploadCount;
             }
         }
        finally {
        	if (uploadDetails.context.getTransferResult() == TransferStatus.OK) {
				++successCount;
	        }
	        if (uploadDetails.uploadingObject!=null) {
		        if(uploadDetails.uploadingObject instanceof RecordingValue){
		        	log.debug("instance of Recording Value");
		        	RecordingValue recVal = (RecordingValue)uploadDetails.uploadingObject;
		            CustomerInfo custInfo = uploadDetails.custInfo;
			        try {
				        // The recording is reloaded by id, the result's bit is set in its current
				        // flags, and the flags are written back; a FinderException is logged and
				        // the flags are left as they were.
				        RecordingValue newRecVal = custInfo.getRecordingTable().findById(recVal.getId());
		                long flg = FlagsUtil.set(newRecVal.getFlags(),uploadDetails.context.getTransferResult().getBit());
				        custInfo.getRecordingTable().updateFlags(newRecVal.getId(), flg);
			        } catch (FinderException e) {
				        log.error("during onUpload status = " + recVal.getId(),e);
			        }
	            }else
	            {
		            // Jobs whose object is not a recording, or that have no object at all, are
		            // kept in uploadList, which grows with each such upload.
		            uploadList.add(uploadDetails);
		            log.error("UploadingObject Type is not known " + uploadDetails);
	            }
	        }else {
	            uploadList.add(uploadDetails);
            }
        }
     }

    public String toUploadListString(){
        if (log.isDebugEnabled()) {
            log.debug("Attempting UploadStatistics::toUploadListString...");
        }
        StringBuffer sbuf = new StringBuffer("List Status :: ");
        Iterator iter = uploadList.iterator();

        while( iter.hasNext() ){

            sbuf.append("\n"+ iter.next());
        }

        return sbuf.toString();
    }

	/**
	 * Returns the live list itself, so the caller sees later additions.
	 */
	public ArrayList getUploadList(){
	 return uploadList;
	}

	public String toString(){
        if (log.isDebugEnabled()) {
            log.debug("Attempting UploadStatistics::toString...");
        }
		StringBuffer buf = new StringBuffer();
		buf.append(ftpInfo+"\n");
		buf.append("     Total uploads="+uploadCount+", Successful="+successCount+", AvgUploadTime="+avgUploadTime+"s, MaxUploadTime="+maxUploadTime+"s, MinUploadTime="+minUploadTime+"s\n");
		buf.append("     AvgKbps="+avgKbps+", MaxKbps="+maxKbps+", MinKbps="+minKbps);
		return buf.toString();
 	 }

}
