/*
 * Holds a user's per-media settings: one flag byte for each of voice, chat, social, email, video
 * and case, and a maximum count for each of chat, social, email and case. The counts start from
 * each MediaType's default and are stored in TINYINT columns. getSccUserConfig packs all ten
 * values into an SccUserConfigValue, and setSccUserConfig unpacks one back, reading each flag and
 * limit by MediaType.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.IdEntity;
import com.syratec.inf.interfaces.MediaType;
import com.syratec.inf.interfaces.SccUserConfigValue;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity @org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "scc_user_settings")
@NamedQueries(
    {
        // Gives the same result as a primary-key fetch, but as a named query.
        @NamedQuery(
        		name = SccUserSettings.FIND_BY_ID,
        		query = "SELECT o FROM SccUserSettings o WHERE o.id = :id"
        )
    }
)
public class SccUserSettings extends IdEntity {
	public static final String IDENTITY_NAME = "SccUserSettings";
	public static final String FIND_BY_ID = "SccUserSettings.findById";
	
	// The flag bytes start at 0 in Java, while the SQL default of the voice column is 1. Without
	// dynamicInsert, Hibernate inserts every column, so a new entity persisted without
	// setVoiceFlags writes 0.
	private byte voiceFlags;
	private byte chatFlags;
	private byte socialFlags;
	private byte emailFlags;
	private byte videoFlags;
	private byte caseFlags;
	
    // Rows inserted through this entity get the MediaType defaults, while SQL inserts that leave
    // out these columns get the column default of 1.
    private int maxChats = MediaType.CHAT.getDefaultMaxValue();
    private int maxSocials = MediaType.SOCIAL.getDefaultMaxValue();
    private int maxEmails = MediaType.EMAIL.getDefaultMaxValue();
    private int maxCases = MediaType.CASE.getDefaultMaxValue();

	@Transient	
    @Override
    public String getIdentityName() {
        return IDENTITY_NAME;
    }
    
    @Column(name = "voice_flags", nullable=false, columnDefinition="TINYINT NOT NULL DEFAULT 1")
	public byte getVoiceFlags() {
		return this.voiceFlags;
	}

	public void setVoiceFlags(byte voiceFlags) {
		this.voiceFlags = voiceFlags;
	}

    @Column(name = "chat_flags", nullable=false, columnDefinition="TINYINT NOT NULL DEFAULT 0")
	public byte getChatFlags() {
		return this.chatFlags;
	}

	public void setChatFlags(byte chatFlags) {
		this.chatFlags = chatFlags;
	}

    @Column(name = "social_flags", nullable=false, columnDefinition="TINYINT NOT NULL DEFAULT 0")
	public byte getSocialFlags() {
		return this.socialFlags;
	}

	public void setSocialFlags(byte socialFlags) {
		this.socialFlags = socialFlags;
	}

    @Column(name = "email_flags", nullable=false, columnDefinition="TINYINT NOT NULL DEFAULT 0")
	public byte getEmailFlags() {
		return this.emailFlags;
	}

	public void setEmailFlags(byte emailFlags) {
		this.emailFlags = emailFlags;
	}

    @Column(name = "video_flags", nullable=false, columnDefinition="TINYINT NOT NULL DEFAULT 0")
	public byte getVideoFlags() {
		return this.videoFlags;
	}

	public void setVideoFlags(byte videoFlags) {
		this.videoFlags = videoFlags;
	}

    @Column(name = "case_flags", nullable=false, columnDefinition="TINYINT NOT NULL DEFAULT 0")
	public byte getCaseFlags() {
		return this.caseFlags;
	}

	public void setCaseFlags(byte caseFlags) {
		this.caseFlags = caseFlags;
	}
    
	// The value is kept as an int in Java but stored as TINYINT, so it must fit in that column's
	// range.
	@Column(name = "max_chats", nullable=false, columnDefinition="TINYINT NOT NULL DEFAULT 1")
	public int getMaxChats() {
		return this.maxChats;
	}

	public void setMaxChats(int maxChats) {
		this.maxChats = maxChats;
	}

	@Column(name = "max_socials", nullable=false, columnDefinition="TINYINT NOT NULL DEFAULT 1")
	public int getMaxSocials() {
		return this.maxSocials;
	}

	public void setMaxSocials(int maxSocials) {
		this.maxSocials = maxSocials;
	}

	@Column(name = "max_emails", nullable=false, columnDefinition="TINYINT NOT NULL DEFAULT 1")
	public int getMaxEmails() {
		return this.maxEmails;
	}

	public void setMaxEmails(int maxEmails) {
		this.maxEmails = maxEmails;
	}

	@Column(name = "max_cases", nullable=false, columnDefinition="TINYINT NOT NULL DEFAULT 1")
	public int getMaxCases() {
		return this.maxCases;
	}

	public void setMaxCases(int maxCases) {
		this.maxCases = maxCases;
	}
	
	// Each limit is narrowed to a byte. A limit above 127 wraps around, so 200 becomes -56.
	@Transient
	public SccUserConfigValue getSccUserConfig() {
		return new SccUserConfigValue(
				getVoiceFlags(),
				getChatFlags(),
				getSocialFlags(),
				getEmailFlags(),
				getVideoFlags(),
				getCaseFlags(),
				(byte)getMaxChats(),
				(byte)getMaxSocials(),
				(byte)getMaxEmails(),
				(byte)getMaxCases());
	}
	
	// Overwrites all ten fields from the value. Voice and video supply only flags, because there
	// is no limit field for them.
	@Transient
	public void setSccUserConfig(SccUserConfigValue value) {
		setVoiceFlags(value.getFlags(MediaType.VOICE));
		setChatFlags(value.getFlags(MediaType.CHAT));
		setSocialFlags(value.getFlags(MediaType.SOCIAL));
		setEmailFlags(value.getFlags(MediaType.EMAIL));
		setVideoFlags(value.getFlags(MediaType.VIDEO));
		setCaseFlags(value.getFlags(MediaType.CASE));
		// The results of getMaxAllowed reach int setters, so the read widens without losing any
		// value.
		setMaxChats(value.getMaxAllowed(MediaType.CHAT));
		setMaxSocials(value.getMaxAllowed(MediaType.SOCIAL));
		setMaxEmails(value.getMaxAllowed(MediaType.EMAIL));
		setMaxCases(value.getMaxAllowed(MediaType.CASE));
	}

}
