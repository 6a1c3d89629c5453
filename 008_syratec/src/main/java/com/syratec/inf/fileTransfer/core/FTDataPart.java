package com.syratec.inf.fileTransfer.core;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * Tells the file transfer service which part of the settings or data of a domain or a campaign has
 * changed.
 */
public class FTDataPart implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The object that has changed.
	 */
	public enum Major {
		Domain,
		Campaign
	}

	/**
	 * What of it has changed.
	 */
	public enum Part {
		/** the rows to transfer */
		RowSet,
		/** the rows to transfer of the domain and of every campaign */
		RowSetEveryCampaign,
		Credentials,
		Flags,
		Schedule,
		/** the path pattern of the remote files */
		Pattern,
		DataSource
	}

	private final Major major;
	private final Long domainId;
	private final Long campaignId;
	/**
	 * Stored and returned as given, not copied, so the caller must not change the set after
	 * passing it.
	 */
	private final EnumSet<Part> parts;

	/**
	 * Private, so instances come only from domain() or campaign(). A Domain instance therefore
	 * always has a null campaign id.
	 */
	private FTDataPart(Major major, Long domainId, Long campaignId, EnumSet<Part> parts) {
		this.major = major;
		this.domainId = domainId;
		this.campaignId = campaignId;
		this.parts = parts;
	}

	public static FTDataPart domain(Long domainId, EnumSet<Part> parts) {
		return new FTDataPart(Major.Domain, domainId, null, parts);
	}

	public static FTDataPart campaign(Long domainId, Long campaignId, EnumSet<Part> parts) {
		return new FTDataPart(Major.Campaign, domainId, campaignId, parts);
	}

	public Major getMajor() {
		return major;
	}

	public Long getDomainId() {
		return domainId;
	}

	public Long getCampaignId() {
		return campaignId;
	}

	public EnumSet<Part> getParts() {
		return parts;
	}

	@Override
	public String toString() {
		return "FTDataPart[" + major + ", domain#" + domainId + (campaignId != null ? ", campaign#" + campaignId : "")
				+ ", parts=" + parts + "]";
	}
}
