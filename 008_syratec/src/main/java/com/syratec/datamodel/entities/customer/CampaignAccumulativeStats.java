/*
 * Stores per-campaign running counters in the campaign_acc_stats table: dialing attempts, skipped,
 * answered and dispositioned calls, and calls skipped in preview. Each row is tied to one
 * PDCampaign. The counters are copied out to and in from CampaignAccumulativeStatsValue, with the
 * campaign carried across only as its id.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.CampaignAccumulativeStatsValue;
import com.syratec.datamodel.entities.IdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Table(name = "campaign_acc_stats")
public class CampaignAccumulativeStats extends IdEntity {

	public static final String IDENTITY_NAME = "CampaignAccumulativeStats";

	/**
	 * Plain counters with no bounds checks; they start at 0 on a new instance, and every column is
	 * declared non-null.
	 */
	private int dialingAttempts;
	private int skipped;
	private int answered;
	private int dispositioned;
	private int callsSkippedInPreview;

	private PDCampaign campaign;

	public CampaignAccumulativeStats() {
	}

	public CampaignAccumulativeStats(long id) {
		super(id);
	}


	@Override
	@Transient
	public String getIdentityName() {
		return IDENTITY_NAME;
	}


	@Column(name="dialing_attempts", nullable=false)
	public int getDialingAttempts() {
		return dialingAttempts;
	}

	public void setDialingAttempts(int dialingAttempts) {
		this.dialingAttempts = dialingAttempts;
	}

	@Column(name="skipped", nullable=false)
	public int getSkipped() {
		return skipped;
	}

	public void setSkipped(int skipped) {
		this.skipped = skipped;
	}

	@Column(name="answered", nullable=false)
	public int getAnswered() {
		return answered;
	}

	public void setAnswered(int answered) {
		this.answered = answered;
	}

	@Column(name="dispositioned", nullable=false)
	public int getDispositioned() {
		return dispositioned;
	}

	public void setDispositioned(int dispositioned) {
		this.dispositioned = dispositioned;
	}

	/**
	 * The column definition adds a database default of 0, so rows inserted without this value
	 * still hold 0.
	 */
	@Column(name="calls_skipped_in_preview", nullable=false, columnDefinition="int(11) NOT NULL DEFAULT 0")
	public int getCallsSkippedInPreview() {
		return callsSkippedInPreview;
	}

	public void setCallsSkippedInPreview(int callsSkippedInPreview) {
		this.callsSkippedInPreview = callsSkippedInPreview;
	}

	/**
	 * Lazy one-to-one whose foreign key campaign_fk sits in this table; no cascade is declared, so
	 * the campaign has to be saved on its own.
	 */
	@OneToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="campaign_fk")
	@ForeignKey(name="fk_campagin_acc_stats_pd_campagin")
	public PDCampaign getCampaign() {
		return campaign;
	}

	public void setCampaign(PDCampaign campaign) {
		this.campaign = campaign;
	}

	/**
	 * Returns null when no campaign is linked, otherwise the linked campaign's id.
	 */
	@Transient
	public Long getCampaignId() {
		PDCampaign relation = getCampaign();
		return relation != null ? relation.getId() : null;
	}

	/**
	 * Builds a PDCampaign holding only the id, and null clears the link. For example, 42 becomes
	 * new PDCampaign(42), and the row then refers to campaign 42 through campaign_fk.
	 */
	@Transient
	public void setCampaignId(Long campaignId) {
		setCampaign(campaignId != null ? new PDCampaign(campaignId) : null);
	}

	@Transient
	public CampaignAccumulativeStatsValue getCampaignAccumulativeStatsValue() {
		return new CampaignAccumulativeStatsValue(getId(), getDialingAttempts(), getSkipped(), getAnswered(), getDispositioned(), getCallsSkippedInPreview(), getCampaignId());
	}

	/**
	 * Copies every counter and the campaign link from the value, so a null campaign id unlinks the
	 * campaign. The value's own id is not applied, so the entity keeps its id.
	 */
	@Transient
	public void setCampaignAccumulativeStatsValue(Session session , CampaignAccumulativeStatsValue value) {
		setDialingAttempts(value.getDialingAttempts());
		setSkipped(value.getSkipped());
		setAnswered(value.getAnswered());
		setDispositioned(value.getDispositioned());
		setCallsSkippedInPreview(value.getCallsSkippedInPreview());
		setCampaignId(value.getCampaignId());
	}


}
