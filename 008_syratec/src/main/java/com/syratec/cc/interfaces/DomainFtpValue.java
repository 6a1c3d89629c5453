/*
 * Holds a domain's file-transfer settings: separate credentials for recordings, reports and
 * transcripts, flags for deleting recordings after upload and for exporting chat, email and social
 * transcripts, a transcript time zone, file-name pattern lists and a transcript modification time.
 * The non-deprecated getters and setters for object values store and return references directly,
 * so callers share the objects they pass in or read out. The static copy method builds separate
 * credentials, lists and time zone for the destination, and the copy constructor relies on it.
 * Deprecated flat accessors map host, user and password onto the recording and report credentials,
 * creating an empty credentials object on first write.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.fileTransfer.common.FTCredentials;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Function;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Holds domain FTP settings
 */
@EqualsAndHashCode
public class DomainFtpValue implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 2016051701L;
    /**
     * Null until set directly or until a deprecated recording setter creates it; the deprecated
     * recording getters return null while it is null.
     */
    private FTCredentials recordingCredentials = null;
    private boolean isDeleteRecordingsOnFTPUpload;
    private FTCredentials reportCredentials = null;
    private List<RecordingFileNameItem> recordingPattern;
    /**
     * Package-private unlike the other fields, so classes in the same package can read and write
     * it without the accessors; toString leaves it out, but Lombok's generated equals and hashCode
     * still include it.
     */
    boolean ftpCustomization = false;
    private FTCredentials transcriptsCredentials;
    private boolean isExportChatTranscripts;
    private boolean isExportEmailTranscripts;
    private boolean isExportSocialTranscripts;
    private TimeZone transcriptsTimeZone;
    /**
     * The three transcript pattern lists start null, and copy keeps a null list null rather than
     * turning it into an empty one.
     */
    private List<TranscriptFileNameItem> transcriptPattern = null;
    private List<TranscriptFileNameItem> transcriptPatternAvailable = null;
    private List<TranscriptFileNameItem> transcriptPatternDefault = null;
    /** When the transcript export settings last changed, in milliseconds since the epoch; 0 if unknown. */
    private long transcriptMtime;
    

    public DomainFtpValue() {
    }

    /**
     * Gives this object its own credentials, lists and time zone taken from another; a null
     * argument fails in copy with a NullPointerException.
     */
    public DomainFtpValue(DomainFtpValue another) {
        copy(another, this);
    }

    public static void copy(@NonNull DomainFtpValue source, @NonNull DomainFtpValue dest){
        dest.recordingCredentials = createIfNotNull(source.recordingCredentials, FTCredentials::new);
        dest.isDeleteRecordingsOnFTPUpload = source.isDeleteRecordingsOnFTPUpload;
        dest.reportCredentials = createIfNotNull(source.reportCredentials, FTCredentials::new);
        dest.recordingPattern = createIfNotNull(source.recordingPattern, ArrayList::new);
        dest.ftpCustomization = source.ftpCustomization;
        dest.transcriptsCredentials = createIfNotNull(source.transcriptsCredentials, FTCredentials::new);
        dest.isExportChatTranscripts = source.isExportChatTranscripts;
        dest.isExportEmailTranscripts = source.isExportEmailTranscripts;
        dest.isExportSocialTranscripts = source.isExportSocialTranscripts;
        // TimeZone is mutable, so cloning keeps a later setRawOffset or setID on one object from
        // changing the other.
        dest.transcriptsTimeZone = source.transcriptsTimeZone == null? null : (TimeZone)source.transcriptsTimeZone.clone();
        dest.transcriptPattern = createIfNotNull(source.transcriptPattern, ArrayList::new);        
        dest.transcriptPatternAvailable = createIfNotNull(source.transcriptPatternAvailable, ArrayList::new);        
        dest.transcriptPatternDefault = createIfNotNull(source.transcriptPatternDefault, ArrayList::new);        
        dest.transcriptMtime = source.transcriptMtime;
    }
    
    /**
     * Applies copyConstructor only to a non-null source, so null fields stay null in the copy
     * instead of raising NullPointerException; for example a null recordingPattern yields null,
     * while a two-element list yields a new two-element ArrayList.
     */
    private static <T> T createIfNotNull(T source, Function<T,T> copyConstructor){
        return source == null? null : copyConstructor.apply(source);
    }

    /**
     * Lazily creates a credentials object with all three constructor arguments null, so the
     * deprecated setters can write one part without the caller building the whole object; the new
     * object is stored and returned on later calls too.
     */
    private FTCredentials getNotNullRecordingCredentials(){
        if(recordingCredentials == null){
            recordingCredentials = new FTCredentials(null,null,null);
        }
        return recordingCredentials;
    }
    private FTCredentials getNotNullReportCredentials(){
        if(reportCredentials == null){
            reportCredentials = new FTCredentials(null,null,null);
        }
        return reportCredentials;
    }

    /**
     * Returns the stored reference, possibly null; changes made through it affect this object.
     */
    public FTCredentials getFtRecordingCredentials() {
        return recordingCredentials;
    }

    public void setFtRecordingCredentials(FTCredentials credentials) {
        this.recordingCredentials = credentials;
    }

    public boolean isDeleteRecordingsOnFTPUpload() {
        return isDeleteRecordingsOnFTPUpload;
    }

    public void setDeleteRecordingsOnFTPUpload(boolean isDeleteRecordingsOnFTPUpload) {
        this.isDeleteRecordingsOnFTPUpload = isDeleteRecordingsOnFTPUpload;
    }

    public FTCredentials getFtReportCredentials() {
        return reportCredentials;
    }

    public void setFtReportCredentials(FTCredentials credentials) {
        this.reportCredentials = credentials;
    }

    public FTCredentials getFtTranscriptsCredentials() {
        return transcriptsCredentials;
    }

    public void setFtTranscriptsCredentials(FTCredentials credentials) {
        this.transcriptsCredentials = credentials;
    }

    public boolean isExportChatTranscripts() {
        return isExportChatTranscripts;
    }

    public void setExportChatTranscripts(boolean isExportChatTranscripts) {
        this.isExportChatTranscripts = isExportChatTranscripts;
    }

    public boolean isExportEmailTranscripts() {
        return isExportEmailTranscripts;
    }

    public void setExportEmailTranscripts(boolean isExportEmailTranscripts) {
        this.isExportEmailTranscripts = isExportEmailTranscripts;
    }

    public long getTranscriptMtime() {
        return transcriptMtime;
    }

    public void setTranscriptMtime(long transcriptMtime) {
        this.transcriptMtime = transcriptMtime;
    }

    public boolean isExportSocialTranscripts() {
        return isExportSocialTranscripts;
    }

    public void setExportSocialTranscripts(boolean isExportSocialTranscripts) {
        this.isExportSocialTranscripts = isExportSocialTranscripts;
    }

    /**
     * Reads the host without creating the recording credentials; on a new instance it returns
     * null, and after setFtpHostName it returns the host stored on the credentials that call
     * created.
     */
    @Deprecated
    public String getFtpHostName() {
        if(recordingCredentials == null) {
            return null;
        }
        return recordingCredentials.getHost();
    }

    @Deprecated
    public void setFtpHostName(String ftpHostName) {
        // Creates the recording credentials if absent, so afterwards getFtRecordingCredentials is
        // no longer null even though only the host was supplied.
        getNotNullRecordingCredentials().setHost(ftpHostName);
    }

    @Deprecated
    public String getFtpPassword() {
        if(recordingCredentials == null) {
            return null;
        }
        return recordingCredentials.getPassword();
    }

    @Deprecated
    public void setFtpPassword(String ftpPassword) {
        getNotNullRecordingCredentials().setPassword(ftpPassword);
    }

    @Deprecated
    public String getFtpUserName() {
        if(recordingCredentials == null) {
            return null;
        }
        return recordingCredentials.getUser();
    }

    @Deprecated
    public void setFtpUserName(String ftpUserName) {
        getNotNullRecordingCredentials().setUser(ftpUserName);
    }

    /**
     * The report accessors mirror the recording ones, reading without creating and writing through
     * getNotNullReportCredentials, but act on reportCredentials.
     */
    @Deprecated
    public String getReportFtpHostName() {
        if(reportCredentials == null) {
            return null;
        }
        return reportCredentials.getHost();
    }

    @Deprecated
    public void setReportFtpHostName(String ftpReportHostName) {
        getNotNullReportCredentials().setHost(ftpReportHostName);
    }

    @Deprecated
    public String getReportFtpPassword() {
        if(reportCredentials == null) {
            return null;
        }
        return reportCredentials.getPassword();
    }

    @Deprecated
    public void setReportFtpPassword(String ftpReportPassword) {
        getNotNullReportCredentials().setPassword(ftpReportPassword);
    }

    @Deprecated
    public String getReportFtpUserName() {
        if(reportCredentials == null) {
            return null;
        }
        return reportCredentials.getUser();
    }

    @Deprecated
    public void setReportFtpUserName(String ftpReportUserName) {
        getNotNullReportCredentials().setUser(ftpReportUserName);
    }

    /**
     * Returns the recordingPattern list itself, not a copy, despite the different accessor name.
     */
    public List<RecordingFileNameItem> getFileNameParts() {
        return recordingPattern ;
    }

    public void setFileNameParts(List<RecordingFileNameItem> recordingPattern) {
        this.recordingPattern = recordingPattern;
    }
    
    public boolean isFtpCustomization() {
        return ftpCustomization;
    }

    public void setFtpCustomization(boolean ftpCustomization) {
        this.ftpCustomization = ftpCustomization;
    }
    
    /**
     * @param transcriptsTimeZone the transcriptsTimeZone to set
     */
    public void setTranscriptsTimeZone(TimeZone transcriptsTimeZone) {
        // Stores the caller's TimeZone as is; only copy makes a clone.
        this.transcriptsTimeZone = transcriptsTimeZone;
    }

    /**
     * @return the transcriptsTimeZone
     */
    public TimeZone getTranscriptsTimeZone() {
        return transcriptsTimeZone;
    }
 
    /**
     * Stores the list reference as given; null is allowed and copy preserves it.
     */
    public void setTranscriptPattern(List<TranscriptFileNameItem> transcriptPattern) {
        this.transcriptPattern = transcriptPattern;
    }

    public List<TranscriptFileNameItem> getTranscriptPattern() {
        return transcriptPattern;
    }
    
    public void setTranscriptPatternAvailable(List<TranscriptFileNameItem> transcriptPatternAvailable) {
        this.transcriptPatternAvailable = transcriptPatternAvailable;
    }

    public List<TranscriptFileNameItem> getTranscriptPatternAvailable() {
        return transcriptPatternAvailable;
    }    
    
    public void setTranscriptPatternDefault(List<TranscriptFileNameItem> transcriptPatternDefault) {
        this.transcriptPatternDefault = transcriptPatternDefault;
    }

    public List<TranscriptFileNameItem> getTranscriptPatternDefault() {
        return transcriptPatternDefault;
    }      
    
    @Override
    public String toString() {
        // Prints every field except ftpCustomization and transcriptMtime, formatting nested
        // credentials, lists and the time zone with their own toString; null fields print as
        // "null".
        return getClass().getSimpleName() + "{"
                + " recordingCredentials=" + recordingCredentials
                + ", isDeleteRecordingsOnFTPUpload=" + isDeleteRecordingsOnFTPUpload
                + ", recordingPattern=" + recordingPattern
                + ", reportCredentials=" + reportCredentials
                + ", transcriptsCredentials=" + transcriptsCredentials             
                + ", isExportChatTranscripts=" + isExportChatTranscripts
                + ", isExportEmailTranscripts=" + isExportEmailTranscripts
                + ", isExportSocialTranscripts=" + isExportSocialTranscripts
                + ", transcriptsTimeZone=" + transcriptsTimeZone                
                + ", transcriptPattern=" + transcriptPattern                
                + ", transcriptPatternAvailable=" + transcriptPatternAvailable                
                + ", transcriptPatternDefault=" + transcriptPatternDefault                
                + " }";
    }
}
