/*
 * Serializable Lombok data holder for one backlog entry: remote file details, scheduling and
 * transfer fields, the last error message and an error count, and a run id.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

import lombok.Data;

@Data
public class TranscriptBacklogValue implements Serializable {
	private static final long serialVersionUID = 20210525111301L;
	
	private long id;
	private String sessionGuid;
	/**
	 * campaignId and mediaTypeId are boxed, so they can be null; the primitive fields default to
	 * zero instead.
	 */
	private Long campaignId;
	private long fileTransferCredentialsId;
	private Integer mediaTypeId;
	private String jsonFile;
	private String remoteFile;
	private String remoteFileAsSID;
	private long flags;
	private long remoteFileTs;
	private String remoteUrl;
	private long remoteSize;
	private long nextAttemptTs;
	private long queuedTs;
	private long transferStartedTs;
	private long transferFinishedTs;
	private long lastErrorTs;
	private String lastErrorMessage;
	private long errorCount;
	private long deadline;
	private long runId;
}
