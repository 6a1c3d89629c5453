/*
 * Concrete domain whose campaign list is either given up front or computed once, on first request,
 * by an Evaluator applied to the stored CustomerInfo. getCampaigns guards that single evaluation
 * with a lock and turns a missing result into an empty array. The DomainFtpValue sits in an
 * AtomicReference so it can be read and replaced as a whole from several threads.
 */
package com.syratec.inf.fileTransfer.database;

import com.syratec.cc.interfaces.DomainFtpValue;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.fileTransfer.common.FTCredentials;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FTDomainImpl extends FTDomain {
	
	private AtomicReference<FTCampaign[]> campaigns;
	private final Evaluator<FTCampaign[], CustomerInfo> campaignsEvaluator;
	private final Lock evaluatorLock = new ReentrantLock();
	private final CustomerInfo custInfo;
	private long flags;
	private FTCredentials transcriptsCredential;
	private AtomicReference<DomainFtpValue> domainFtpValueAtomicRef = new AtomicReference<>();

	/**
	 * Eager form: no evaluator, flags 0, delete-on-upload off and no DomainFtpValue; a null
	 * campaigns array later reads as empty.
	 */
	public FTDomainImpl(long id, String name, String pruneIp, String batchIp, String scheduleText, FTCredentials credential, FTCampaign[] campaigns, CustomerInfo custInfo, boolean isActive) {
		super ( id, name, pruneIp, batchIp, scheduleText, credential , isActive, false);
		this.campaigns = new AtomicReference<FTCampaign[]> ( campaigns );
		this.campaignsEvaluator = null;
		this.custInfo = custInfo;
		this.flags = 0;
	}
	
	public FTDomainImpl( long id, CustomerInfo custInfo, String pruneIp, String batchIp, String scheduleText, FTCredentials credential, Evaluator<FTCampaign[], CustomerInfo> campaignsEvaluator, boolean isActive, boolean deleteRecordingOnUpload, DomainFtpValue domainFtpValue, long flags) {
		// Lazy form: the name is taken from custInfo, so custInfo must not be null here.
		super ( id, custInfo.getDomainName(), pruneIp, batchIp, scheduleText, credential, isActive, deleteRecordingOnUpload);
		this.campaigns = null;
		this.campaignsEvaluator = campaignsEvaluator;
		this.custInfo = custInfo;
		this.flags = flags;
		this.domainFtpValueAtomicRef.set(domainFtpValue);
	}

	@Override
	public FTCampaign[] getCampaigns() {
		if ( campaigns == null && campaignsEvaluator != null ){
			evaluatorLock.lock();
			try {
				// Rechecked under the lock so that threads passing the first check together run
				// the evaluator only once.
				if ( campaigns == null )
					campaigns = new AtomicReference<FTCampaign[]>( campaignsEvaluator.evaluate(custInfo) );
			} finally {
				evaluatorLock.unlock();
			}
		}
		// If the evaluator returned null, the field is no longer null, so the evaluator is not
		// called again and this domain keeps an empty array from then on.
		if ( campaigns == null || campaigns.get() == null ) {
			campaigns = new AtomicReference<FTCampaign[]> ( new FTCampaign[] {} );
		}
		return campaigns.get();
	}

	@Override
	public long getFlags() {
		return this.flags;
	}

	public FTCredentials getTranscriptsCredential() {
			return this.transcriptsCredential;
	}

	@Override
	public DomainFtpValue getDomainFtpValue() {
		return this.domainFtpValueAtomicRef.get();
	}

	@Override
	public void setDomainFtpValue(DomainFtpValue domainFtpValue) {
		this.domainFtpValueAtomicRef.set(domainFtpValue);
	}

	@Override
	public String toString() {
		return "{" +
				"Id=" + this.id +
				", name='" + this.name + '\'' +
				", prunerHost='" + this.prunerHost + '\'' +
				", batchHost='" + this.batchHost + '\'' +
				'}';
    }

}
