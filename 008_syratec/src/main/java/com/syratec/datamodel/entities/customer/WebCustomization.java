/*
 * Maps a table row that gives a domain and application pair its own script and stylesheet
 * locations plus an enabled flag. The unique constraint allows at most one row for each domain and
 * application key. The two named queries look rows up either by domain or by application.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.IdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "web_customizations", uniqueConstraints = { @UniqueConstraint(columnNames = { "domain_fk",
		"application_key" }) })
@NamedQueries({
		// Because of the unique pair, a domain lookup yields at most one row per application, and
		// an application lookup at most one per domain.
		@NamedQuery(name = WebCustomization.FIND_BY_DOMAIN_ID, query = "SELECT wc FROM WebCustomization wc WHERE wc.domainId = :domainId"),
		@NamedQuery(name = WebCustomization.FIND_BY_APPLICATION, query = "SELECT wc FROM WebCustomization wc WHERE wc.applicationId = :applicationId") })
public class WebCustomization extends IdEntity {
	private static final long serialVersionUID = -1069216142461004205L;

	public static final String FIND_BY_DOMAIN_ID = "WebCustomization.findByDomainId";

	public static final String FIND_BY_APPLICATION = "WebCustomization.findByApplication";

	public static final String IDENTITY_NAME = "WebCustomization";

	@Override
	@Transient
	public String getIdentityName() {
		return IDENTITY_NAME;
	}

	private Long domainId;

	private Integer applicationId;

	private String jsUrl;

	private String cssUrl;

	private Boolean enabled;

	// The domain is stored as a plain id column rather than a relation, so the queries compare it
	// directly with a bound value.
	@Column(name = "domain_fk", nullable = false)
	public Long getDomainId() {
		return domainId;
	}

	@Column(name = "application_key", nullable = false)
	public Integer getApplicationId() {
		return applicationId;
	}

	// Both locations may be null, since neither column is declared non-null.
	@Column(name = "js_url")
	public String getJsUrl() {
		return jsUrl;
	}

	@Column(name = "css_url")
	public String getCssUrl() {
		return cssUrl;
	}

	// Declared non-null in the mapping, so the boxed flag must be set before the row is saved.
	@Column(name = "enabled", nullable = false)
	public Boolean getEnabled() {
		return enabled;
	}

	public void setDomainId(Long domainId) {
		this.domainId = domainId;
	}

	public void setApplicationId(Integer applicationId) {
		this.applicationId = applicationId;
	}

	public void setJsUrl(String jsUrl) {
		this.jsUrl = jsUrl;
	}

	public void setCssUrl(String cssUrl) {
		this.cssUrl = cssUrl;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

}
