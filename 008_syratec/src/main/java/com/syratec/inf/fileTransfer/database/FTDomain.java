/*
 * Abstract base for a transfer domain. It fixes the id, name, pruner and batch hosts and active
 * state, and keeps the schedule text, credentials and delete-on-upload option changeable.
 * Campaigns, flags, transcript credentials and the DomainFtpValue are left to subclasses.
 */
package com.syratec.inf.fileTransfer.database;

import com.syratec.cc.interfaces.DomainFtpValue;
import com.syratec.inf.fileTransfer.common.FTCredentials;

public abstract class FTDomain {
	/**
	 * A one-argument function from A to T; FTDomainImpl uses it to build its campaigns from a
	 * CustomerInfo.
	 */
	public interface Evaluator<T, A> {
		public T evaluate( A argument );
	}
	
	public final long id;
	public final String name;
	public final String prunerHost;
	public final String batchHost;
	public String scheduleText;
	public FTCredentials credential;
	public final boolean isActive;
	/**
	 * recordings are deleted on upload
	 */
	public boolean deleteRecordingOnUpload = false;

	public FTDomain(long id, String name, String pruneIp, String batchIp, String scheduleText, FTCredentials credential, boolean isActive, boolean deleteRecordingOnUpload) {
		this.id = id;
		this.name = name;
		this.prunerHost = pruneIp;
		this.batchHost = batchIp;
		this.scheduleText = scheduleText;
		this.credential = credential;
		this.isActive = isActive;
		this.deleteRecordingOnUpload = deleteRecordingOnUpload;
	}

	abstract public FTCampaign[] getCampaigns();

	public FTCredentials getCredential() {
        return credential;
    }

	abstract public long getFlags();

	abstract public FTCredentials getTranscriptsCredential();

	abstract public DomainFtpValue getDomainFtpValue();

    abstract public void setDomainFtpValue(DomainFtpValue value);
}
