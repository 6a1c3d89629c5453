/*
 * Stores up to three icon images for an IVR script in a row that shares its primary key with that
 * script. The id column is also the foreign key, and @MapsId makes Hibernate take the key value
 * from the associated IvrScript. dynamicUpdate limits UPDATE statements to changed columns, so an
 * untouched blob is not rewritten.
 */
package com.syratec.datamodel.entities.customer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.MapsId;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "ivr_script_icon")
public class IvrScriptIcon {

	@Id
	@Column(name = "ivr_script_id_fk")
	private long id;

	/**
	 * Each size is a separate nullable MEDIUMBLOB, so any one icon may be absent while the others
	 * are present.
	 */
	@Lob
	@Column(name = "small_icon", columnDefinition = "MEDIUMBLOB")
	private byte[] smallIcon;

	@Lob
	@Column(name = "medium_icon", columnDefinition = "MEDIUMBLOB")
	private byte[] mediumIcon;

	@Lob
	@Column(name = "large_icon", columnDefinition = "MEDIUMBLOB")
	private byte[] largeIcon;

	@MapsId
	@OneToOne
	@JoinColumn(name = "ivr_script_id_fk")
	private IvrScript ivrScript;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public byte[] getSmallIcon() {
		return smallIcon;
	}

	public void setSmallIcon(byte[] smallIcon) {
		this.smallIcon = smallIcon;
	}

	public byte[] getMediumIcon() {
		return mediumIcon;
	}

	public void setMediumIcon(byte[] mediumIcon) {
		this.mediumIcon = mediumIcon;
	}

	public byte[] getLargeIcon() {
		return largeIcon;
	}

	public void setLargeIcon(byte[] largeIcon) {
		this.largeIcon = largeIcon;
	}

	public IvrScript getIvrScript() {
		return ivrScript;
	}

	public void setIvrScript(IvrScript ivrScript) {
		this.ivrScript = ivrScript;
	}
}
