package com.syratec.cc.interfaces;

import lombok.Data;

/**
 * Value object for one scheduled multi-channel export.
 */
@Data
public class MultiChannelExportValue {

    /**
     * No status set yet.
     */
    public static final int STATUS_NONE = 0;
    /**
     * An error occurred during the export.
     */
    public static final int STATUS_ERROR = 1;
    /**
     * All entries were uploaded successfully
     */
    public static final int STATUS_UPLOAD_SUCCESSFUL = 2;
    /**
     * Waiting for file upload
     */
    public static final int STATUS_WAITING_FOR_UPLOAD = 3;

    private long id;
    private String sessionGuid;
    /**
     * Boxed, so null stands for no campaign, unlike the primitive id.
     */
    private Long campaignId;
    /**
     * Current status, one of the STATUS_ constants
     */
    private int status;
    private long queuedTs;
    private long transferStartedTs;
    private long lastErrorTs;
    private long errorCount;
    private long finishedTs;
    private Integer mediaTypeId;
    private String localFile;

}
