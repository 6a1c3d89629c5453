/*
 * Maps one per-language prompt row: the path of its file on disk, optional TTS markup, its
 * duration, file size and language, and lazy links to a default Prompt and a DomainSystemPrompt.
 * The mapping annotations sit on the getters. LanguagePromptValue is the transfer form:
 * getLanguagePromptValue packs the id and the scalar columns, and setLanguagePromptValue copies
 * the scalars back. When onPostRemove runs, it deletes the file named by filename, so that column
 * must hold a usable path for the cleanup to reach the file.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.LanguagePromptValue;
import com.syratec.datamodel.CallbackSource;
import com.syratec.datamodel.PostRemoveCallback;
import com.syratec.datamodel.entities.IdEntity;

import java.io.File;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "domain_language_prompt")
@NamedQueries({
		// Binds the named parameter :id against the entity id.
		@NamedQuery(name = LanguageFilePrompt.FIND_BY_ID, query = "SELECT o FROM LanguageFilePrompt o WHERE o.id = :id"), })
public class LanguageFilePrompt extends IdEntity implements PostRemoveCallback {

	public static final String IDENTITY_NAME = "LanguageFilePrompt";
	public static final String FIND_BY_ID = IDENTITY_NAME + ".findById";

	private String filename;
	private String ttsXml;
	private Long duration;
	private Long fileSize;
	private String language;
	private Prompt defaultPrompt;
	private DomainSystemPrompt systemPrompt;
	// Starts at construction time, so a new prompt has a timestamp even if the setter is never
	// called.
	private Date modifyDate = new Date();

	public LanguageFilePrompt() {
	}

	public LanguageFilePrompt(long id) {
		super(id);
	}

	@Override
	@Transient
	public String getIdentityName() {
		return IDENTITY_NAME;
	}

	@Override
	@Transient
	public void onPostRemove(CallbackSource callbackSource) {
		// A null filename skips deletion, and a relative name is resolved against the process
		// working directory. File.delete reports failure by returning false rather than throwing,
		// so a file that is already gone does not interrupt the callback.
		String filename = getFilename();
		if (filename != null) {
			// Remove the prompt file from disk once the entity is gone
			new File(filename).delete();
		}
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "prompt_fk")
	@ForeignKey(name = "fk_default_prompt")
	public Prompt getDefaultPrompt() {
		return defaultPrompt;
	}

	public void setDefaultPrompt(Prompt prompt) {
		this.defaultPrompt = prompt;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "system_prompt_fk")
	@ForeignKey(name = "fk_system_domain_prompt")
	public DomainSystemPrompt getSystemPrompt() {
		return systemPrompt;
	}

	public void setSystemPrompt(DomainSystemPrompt systemPrompt) {
		this.systemPrompt = systemPrompt;
	}

	@Column(name = "filename")
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Column(name = "tts_xml", columnDefinition = "MEDIUMTEXT")
	public String getTtsXml() {
		return ttsXml;
	}

	public void setTtsXml(String ttsXml) {
		this.ttsXml = ttsXml;
	}

	@Column(name = "duration")
	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	@Column(name = "file_size")
	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	@Column(name = "language")
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	// updatable=false keeps this column out of Hibernate UPDATE statements, so after the insert
	// only the database's ON UPDATE CURRENT_TIMESTAMP changes it. The value held in memory can
	// therefore lag behind the row until the entity is reloaded.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "modified", updatable = false, columnDefinition = "TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP")
	public Date getModifyDate() {
		// Both the getter and the setter copy the Date, so callers cannot change the stored value
		// in place; null passes through as null.
		return modifyDate == null ? null : new Date(modifyDate.getTime());
	}

	public void setModifyDate(final Date modifyDate) {
		this.modifyDate = modifyDate == null ? null : new Date(modifyDate.getTime());
	}

	@Transient
	public LanguagePromptValue getLanguagePromptValue() {
		return new LanguagePromptValue(getId(), getFilename(), getTtsXml(), getDuration(),
				getFileSize(), getLanguage());
	}

	@Transient
	public void setLanguagePromptValue(Session session, LanguagePromptValue value) {
		setFilename(value.getFilename());
		setTtsXml(value.getTtsXml());
		setDuration(value.getDuration());
		setFileSize(value.getFileSize());
		setLanguage(value.getLanguage());
	}
}
