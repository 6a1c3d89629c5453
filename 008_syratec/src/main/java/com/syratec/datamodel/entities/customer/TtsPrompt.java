/*
 * Persists a named, flagged text-to-speech prompt for a domain, holding a filename and an XML
 * description. The entity converts to and from TtsPromptValue. After the entity is removed,
 * onPostRemove deletes its file from disk. Named queries find prompts or their ids by domain, by
 * id within a domain, and by name within a domain.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.TtsPromptValue;
import com.syratec.datamodel.CallbackSource;
import com.syratec.datamodel.PostRemoveCallback;
import com.syratec.datamodel.entities.FlaggedNamedIdEntity;

import java.io.File;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.Index;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Table(name="tts_prompt")
@NamedQueries({
	// The id-and-domain queries return nothing when the id belongs to another domain, so they also
	// serve as an ownership check.
	@NamedQuery(name=TtsPrompt.FIND_IDS_BY_DOMAINID,
		query="SELECT o.id FROM TtsPrompt o WHERE o.domainId = :domainId"),
	@NamedQuery(name=TtsPrompt.FIND_BY_DOMAINID,
		query="SELECT o FROM TtsPrompt o WHERE o.domainId = :domainId"),
	@NamedQuery(name=TtsPrompt.FIND_ID_BY_ID_DOMAINID, 
        query="SELECT o.id FROM TtsPrompt o WHERE o.id = :id AND o.domainId = :domainId"),
	@NamedQuery(name=TtsPrompt.FIND_BY_ID_DOMAINID, 
        query="SELECT o FROM TtsPrompt o WHERE o.id = :id AND o.domainId = :domainId"),
		@NamedQuery(name=TtsPrompt.FIND_ID_BY_DOMAINID_NAME, 
			query="SELECT o.id FROM TtsPrompt o WHERE o.domainId = :domainId AND o.name = :name")
})
public class TtsPrompt extends FlaggedNamedIdEntity implements PostRemoveCallback {

	public static final String	IDENTITY_NAME="TtsPrompt";

	public TtsPrompt() {
	}

	public TtsPrompt( long id ) {
		super(id);
	}
	
	public static final String	FIND_IDS_BY_DOMAINID = "TtsPrompt.findIdsByDomainId";
	public static final String	FIND_BY_DOMAINID = "TtsPrompt.findByDomainId";
	public static final String	FIND_ID_BY_ID_DOMAINID = "TtsPrompt.findIdByIdDomainId";
	public static final String	FIND_BY_ID_DOMAINID = "TtsPrompt.findByIdDomainId";
	public static final String	FIND_ID_BY_DOMAINID_NAME = "TtsPrompt.findIdByDomainIdName";

	@Override
	@Transient
	public String getIdentityName() {
		return IDENTITY_NAME;
	}

	@Override 
	@Transient
	public void onPostRemove( CallbackSource cbSource ) {
		// The file is deleted only after the row has been removed. The boolean result of
		// File.delete is ignored, so a missing file raises no error.
		String fname = getFilename();
		if( fname != null ) {
			new File( fname ).delete();
		}
	}

	@Column(name="filename")
	public String getFilename() {
		return this.filename;
	}
	public void setFilename( String filename ) {
		this.filename = filename;
	}
	private volatile String filename;

	@Column(name="tts_xml", columnDefinition="MEDIUMTEXT" )
	public String getTtsXml() {
		return this.ttsXml;
	}
	public void setTtsXml( String ttsXml ) {
		this.ttsXml = ttsXml;
	}
	private String ttsXml;

	@Column(name="domain_fk")
	@Index(name="domain_fk")
	public Long getDomainId() {
		return this.domainId;
	}

	public void setDomainId( Long domainId ) {
		this.domainId = domainId;
	}
	private Long domainId;

	@Transient
	public TtsPromptValue getTtsPromptValue() {
		return new TtsPromptValue( getId(), getName(), getFlags(), getFilename(), getTtsXml() );
	}

	@Transient
	public void setTtsPromptValue( Session session, TtsPromptValue tpv ) {

		setName( tpv.getName() );
		setFlags( tpv.getFlags() );
		setFilename( tpv.getFilename() );
		setTtsXml( tpv.getTtsXml() );
	}
}
