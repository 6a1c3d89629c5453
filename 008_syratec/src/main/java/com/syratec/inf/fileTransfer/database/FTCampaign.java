/*
 * Holds one campaign's transfer settings: its fixed id, name and owning domain id, two flag words,
 * and the credentials for recordings and for transcripts. Each boolean accessor checks one
 * position in flags or flags2 through FlagsUtil. Only the two credentials can be replaced after
 * construction.
 */
package com.syratec.inf.fileTransfer.database;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.util.FlagsUtil;

public class FTCampaign {
    /**
	 * campId
	 */
	public final long id;
	public final String name;
	/**
	 * Positions 23 and 25 of this word are read with FlagsUtil.isSet, while positions 68 to 72 of
	 * flags2 are read with isSet2.
	 */
	private final long flags;
	public FTCredentials credential = null;
	public final long domainId;
	
	/**Transcript Stuff*/
	private final long flags2;
	private FTCredentials transcriptsCredentials = null;

	public FTCampaign(long id, String name, long flags, FTCredentials credential, long domainId, long flags2, FTCredentials transcriptsCredentials) {
		super();
		this.id = id;
		this.name = name;
		this.flags = flags;		
		this.credential = credential;
		this.domainId = domainId;
		this.flags2 = flags2;
		this.transcriptsCredentials = transcriptsCredentials;
	}

	public boolean hasOwnFTP() {
		return FlagsUtil.isSet(flags, 23);
	}
	
	public boolean hasHumanReadbleRecordingName() {
		// The sense is inverted: this returns true when position 25 is not set, so a flags value
		// of 0 gives human-readable names.
		return FlagsUtil.isNotSet(flags, 25);
	}
	
	public FTCredentials getCredential() {
		return credential;
	}

	public void setCredential(FTCredentials credential) {
		this.credential = credential;
	}
	
	/**
	 * Transcript export is on and at least one of chat, email or social transcripts is selected.
	 */
	public boolean isExportTranscripts() {
	    // Same as isExportTranscriptsPerCampaign() combined with any of the three per-type checks;
	    // e.g. positions 68 and 70 set gives true, and 68 alone gives false.
	    return (FlagsUtil.isSet2(flags2, 68) &&
	            (FlagsUtil.isSet2(flags2, 69) || FlagsUtil.isSet2(flags2, 70) ||
	             FlagsUtil.isSet2(flags2, 71)));
	}
	
	public boolean isExportChatTranscripts() {
		return FlagsUtil.isSet2(flags2, 69);
	}
	
	public boolean isExportEmailTranscripts() {
		return FlagsUtil.isSet2(flags2, 70);
	}
	
	public boolean isExportSocialTranscripts() {
		return FlagsUtil.isSet2(flags2, 71);
	}
	
	public boolean isExportTranscriptsPerCampaign() {
		return FlagsUtil.isSet2(flags2, 68);
	}
	
	public boolean isExportTranscriptsAsSID() {
		return FlagsUtil.isSet2(flags2, 72);
	}

	public FTCredentials getTranscriptsCredentials() {
		return transcriptsCredentials;
	}

	public void setTranscriptsCredentials(FTCredentials transcriptsCredentials) {
		this.transcriptsCredentials = transcriptsCredentials;
	}

	@Override
	public String toString() {
		// Prints the derived flag results rather than the raw flag words; HR is
		// hasHumanReadbleRecordingName().
		return "FTCampaign [id=" + id + ", credential=" + credential + ", domainId=" + domainId + ", name=" + name
				+ ", hasOwnFTP=" + hasOwnFTP() + ", HR=" + hasHumanReadbleRecordingName() + ""
				+ ", transcriptsCredentials=" + transcriptsCredentials + ", isExportTranscripts=" + isExportTranscripts() + ", isExportTranscriptsAsSID=" + isExportTranscriptsAsSID() + "]";
	}
}
