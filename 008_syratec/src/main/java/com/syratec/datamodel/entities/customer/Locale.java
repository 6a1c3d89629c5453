/*
 * Maps a language tag configured for one domain's settings, together with the translations that
 * belong to it. The table's unique constraint allows each tag only once per domain_settings_fk.
 * The three named queries find locales by domain alone, by domain plus entity id, or by domain
 * plus tag. Translations point back through their locale property and follow this entity on
 * persist and remove.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.datamodel.entities.IdEntity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.ForeignKey;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "lang", uniqueConstraints = @UniqueConstraint(columnNames = { "domain_settings_fk", "locale_id" }))
@NamedQueries({
		// Each query filters on the domain settings' id through the domainId parameter. In the
		// second query, :localeId binds the entity id o.id; the tag stored in the locale_id column
		// is matched only by the languageTag parameter in the third query.
		@NamedQuery(name = Locale.FIND_BY_DOMAINID, query = "SELECT o FROM Locale o WHERE o.domainSettings.id = :"
				+ Locale.PARAMETER_DOMAIN_ID),
		@NamedQuery(name = Locale.FIND_BY_DOMAINID_LOCALEID,
				query = "SELECT o FROM Locale o WHERE o.domainSettings.id = :" + Locale.PARAMETER_DOMAIN_ID + " and o.id = :localeId"),
		@NamedQuery(name = Locale.FIND_BY_DOMAINID_LANGUAGETAG,
				query = "SELECT o FROM Locale o WHERE o.domainSettings.id = :" + Locale.PARAMETER_DOMAIN_ID + " and o.localeId = :" + Locale.PARAMETER_LANGUAGE_TAG) })
public class Locale extends IdEntity {

	public static final String IDENTITY_NAME = "Locale";
	public static final String FIND_BY_DOMAINID = IDENTITY_NAME + ".findByDomainId";
	public static final String FIND_BY_DOMAINID_LOCALEID = IDENTITY_NAME + ".findByDomainIdLocaleId";
	public static final String FIND_BY_DOMAINID_LANGUAGETAG = IDENTITY_NAME + ".findByDomainIdLanguageTag";
	public static final String PARAMETER_DOMAIN_ID = "domainId";
	public static final String PARAMETER_LANGUAGE_TAG = "languageTag"; // value of locale_id field

	private String localeId;
	private SatDomainSettings domainSettings;
	private Set<Translation> translations;

	@Override
	@Transient
	public String getIdentityName() {
		return IDENTITY_NAME;
	}

	@Transient
	public LocaleValue getLocaleValue() {
		// Carries only the id and the tag, and reads neither domainSettings nor translations, so
		// building it triggers no lazy load.
		return new LocaleValue(getId(), localeId);
	}

	@Column(name = "locale_id", nullable = false, length = 250)
	public String getLocaleId() {
		return localeId;
	}

	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "domain_settings_fk", nullable = false)
	@ForeignKey(name = "fk_domain_settings_lang")
	public SatDomainSettings getDomainSettings() {
		return domainSettings;
	}

	public void setDomainSettings(SatDomainSettings domainSettings) {
		this.domainSettings = domainSettings;
	}

	// Persisting or removing a Locale cascades to the translations in this set, so deleting a
	// locale deletes its translations, and a null set cascades nothing. Because the set is mapped
	// by Translation.locale, the link is written only from the translation side, so each
	// translation needs its locale set.
	@OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.PERSIST, CascadeType.REMOVE }, mappedBy = "locale")
	public Set<Translation> getTranslations() {
		return translations;
	}

	public void setTranslations(Set<Translation> translations) {
		this.translations = translations;
	}
}
