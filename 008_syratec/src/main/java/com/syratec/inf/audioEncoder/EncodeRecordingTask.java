/*
 * Looks up a stored recording for a customer and supplies its audio file as encoder input. It
 * builds tag properties from the recording's creation time, number and type. When encoding
 * finishes it points the recording at the new file. The recording is fetched again from the
 * customer's recording table in getInputFile, onComplete and getFileTags rather than kept in a
 * field, and getOutputFile stays null until onComplete has run.
 */
package com.syratec.inf.audioEncoder;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.rec.RecordingType;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.util.NASFile;
import com.syratec.util.ObjectPlus;

import java.io.File;
import java.util.Calendar;
import java.util.Properties;

import javax.ejb.FinderException;

class EncodeRecordingTask extends EncodingTask {
    public EncodeRecordingTask(CustomerInfo custInfo, Long recordId, 
        int priority, long order, ObjectPlus callback)
    {
        super(priority, order, callback);
        this.custInfo = custInfo;
        this.recordId = recordId;
    }
    public Long getRecordId() { return recordId; }
    
    /**
     * Any failure of the lookup, including a runtime error, is logged and rethrown as a
     * FinderException naming the record id.
     */
    public File getInputFile() throws FinderException {
        RecordingValue recVal;
        try {
            recVal = custInfo.getRecordingTable().findById(recordId);
        } catch (Throwable e) {
            log.error("error while looking up recording " + recordId, e);
            throw new FinderException(
                "Could not locate voicemail or recording: " + recordId);
        }
        return recVal.getNasFile().getFile();
    }
    
    /**
     * Returns only what onComplete stored, so it is null before the switch has been attempted.
     */
    public File getOutputFile() throws FinderException {
        return outputFileName;
    }
    
    public void onComplete(String encodedFile) {
        //switch record to this filename
        try {
            if (log.isDebugEnabled()) {
                log.debug("going to switch recording " + recordId + " to "
                + encodedFile);
            }
            RecordingValue recVal = 
                custInfo.getRecordingTable().findById(recordId);
            // The NAS file is captured before updateFilename so that the original audio, not the
            // new encoding, is the file later handed to the delayed remover.
            NASFile file = recVal.getNasFile();
            // This field is set before the table update, so if updateFilename throws,
            // getOutputFile already returns the new file although the recording still points at
            // the old one.
            outputFileName = new File(encodedFile);
            custInfo.getRecordingTable().updateFilename(recordId, encodedFile);
            
            if (log.isInfoEnabled()) {
                log.info("switched recording " + recordId);
            }
            // The original file is queued for deletion one hour later rather than removed at once;
            // putToQueue takes the delay in seconds.
            DelayedFileRemover.putToQueue(file.getFile(), 
                AudioEncoderConstants.TIMEOUT_BEFORE_DELETING_ENCODED_FILE / 1000);
            if(log.isDebugEnabled()) 
                log.debug("file " + file.toString() + " planned for deleting");
        } catch (Throwable e) {
            log.error("can't switch record to encoded file, recording " + 
                recordId, e);
        }
    }
    
    public Properties getFileTags() {
        Properties props = super.getFileTags();
        RecordingValue recValue = null;
        try {
            recValue = custInfo.getRecordingTable().findById(recordId);
        } catch (Throwable e) {
            log.error("can't get record for fetching tags, recording " + 
                recordId, e);
            // On a failed lookup the caller still gets the inherited tags, such as genre, but no
            // year, author or title.
            return props;
        }
        
        // Created is read as epoch milliseconds, and only its calendar year in the default time
        // zone becomes the year tag.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(recValue.getCreated());
        
        props.setProperty("year", Long.toString(cal.get(Calendar.YEAR)));
        props.setProperty("author", "number " + recValue.getNumber());
        String title = "";
        if (recValue.getType() == RecordingType.VOICEMAIL_BODY)
            title += "voicemail ";
        else
            title += "recording ";
        
        props.setProperty("title", title);
        return props;
    }

    public String toString() {
        return "recordId = " + recordId + ", " + super.toString();
    }
    private CustomerInfo custInfo;
    private Long recordId;
    private File outputFileName = null;
}
