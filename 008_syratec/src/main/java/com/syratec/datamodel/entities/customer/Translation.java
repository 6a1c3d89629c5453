/*
 * Maps one translated text for a text key in a locale to the translation table, and declares named
 * queries that load translations by domain and locale plus a bulk delete by text key ids. A text
 * key with no app is a configuration-object key, and one with an app is an app UI key.
 * getConfigTranslationValue and getAppTranslationValue each return a value only for their own
 * kind, so at most one is non-null for a given row. Both read the lazily fetched textKey
 * association, so it must be loadable when they are called.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.AppTranslationValue;
import com.syratec.cc.interfaces.ConfigTranslationValue;
import com.syratec.datamodel.entities.IdEntity;
import com.syratec.i18n.ObjectTextKey;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;

/**
  *			@table translation
  */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Table(name="translation")
@NamedQueries({
	// Every select binds :domainId twice, once against the text key's domain and once against the
	// locale's domain, so a row matches only when key and locale share that domain. Config queries
	// require textKey.app IS NULL, while app queries match textKey.app.name, which mirrors the
	// split in the two value getters. The DELETE is a bulk JPQL statement: it runs in the database
	// directly and does not change Translation objects already loaded in the persistence context.
	@NamedQuery(name=Translation.FIND_CONFIG_BY_LOCALEID_DOMAINID,
		query="SELECT o FROM Translation o "
			+ "WHERE o.textKey.app IS NULL "
			+ "AND o.textKey.domainSettings.id = :domainId "
			+ "AND o.locale.domainSettings.id = :domainId "
			+ "AND o.locale.id = :localeId" ),
	@NamedQuery(name=Translation.FIND_CONFIG_BY_LOCALEID_DOMAINID_OBJECTTYPES,
		query="SELECT o FROM Translation o "
			+ "WHERE o.textKey.app IS NULL "
			+ "AND o.textKey.domainSettings.id = :domainId "
			+ "AND o.textKey.objectType in (:objectTypes) "
			+ "AND o.locale.domainSettings.id = :domainId "
			+ "AND o.locale.id = :localeId" ),
	@NamedQuery(name=Translation.FIND_APP_BY_LOCALEID_DOMAINID,
		query="SELECT o FROM Translation o "
			+ "WHERE o.textKey.app.name = :appName "
			+ "AND o.textKey.domainSettings.id = :domainId "
			+ "AND o.locale.domainSettings.id = :domainId "
			+ "AND o.locale.id = :localeId" ),
	@NamedQuery(name=Translation.FIND_CONFIG_BY_LOCALEID_DOMAINID_OBJECTIDS,
		query="SELECT o FROM Translation o "
			+ "WHERE o.textKey.app IS NULL "
			+ "AND o.textKey.domainSettings.id = :domainId "
			+ "AND o.locale.domainSettings.id = :domainId "
			+ "AND o.locale.id = :localeId "
			+ "AND o.textKey.objectType = :objectType "
			+ "AND o.textKey.objectField = :objectField "
			+ "AND o.textKey.objectId = :objectId"),
	@NamedQuery(name=Translation.DELETE_BY_TEXT_KEYIDS,
		query="DELETE FROM Translation o WHERE o.textKey.id in (:textKeyIds)"),
	@NamedQuery(name=Translation.FIND_APP_BY_LOCALEID_DOMAINID_APPKEY,
		query="SELECT o FROM Translation o "
				+ "WHERE o.textKey.app.name = :appName "
				+ "AND o.textKey.domainSettings.id = :domainId "
				+ "AND o.textKey.uiKey = :appKey "
				+ "AND o.locale.domainSettings.id = :domainId "
				+ "AND o.locale.id = :localeId")
})
public class Translation extends IdEntity {

	public static final String	IDENTITY_NAME="Translation";

	public static final String FIND_CONFIG_BY_LOCALEID_DOMAINID		= "Translation.findConfigByLocaleIdDomainId";
	public static final String FIND_CONFIG_BY_LOCALEID_DOMAINID_OBJECTTYPES				= "Translation.findConfigByLocaleIdDomainIdObjectTypes";
	public static final String FIND_APP_BY_LOCALEID_DOMAINID		= "Translation.findAppByLocaleIdDomainId";
	public static final String FIND_CONFIG_BY_LOCALEID_DOMAINID_OBJECTIDS			= "Translation.findConfigByLocaleIdDomainIdObjectIds";
	public static final String FIND_APP_BY_LOCALEID_DOMAINID_APPKEY	= "Translation.findAppByLocaleIdDomainIdAppkey";
	public static final String DELETE_BY_TEXT_KEYIDS		= "Translation.deleteByTextKeyIds";

	public Translation() {
		super();
	}

	@Override
	@Transient
	public String getIdentityName() {
		return IDENTITY_NAME;
	}

	// Builds a config value only when the key has no app, and returns null for app keys. The key's
	// object id is unboxed with longValue, so a config key must carry a non-null object id here.
	// Unlike the app variant, previous_value is not passed along.
	@Transient
	public ConfigTranslationValue getConfigTranslationValue() {

		ConfigTranslationValue ctv = null;
		if( textKey.getApp() == null ) {
			ctv = new ConfigTranslationValue( getId(), 
					new ObjectTextKey( textKey.getObjectType(), textKey.getObjectField(), textKey.getObjectId().longValue() ),
					value,
					textKey.getComment() );
		}	
		return ctv;
	}

	// Counterpart of getConfigTranslationValue: it returns null for config keys. For app keys it
	// packs the id, UI key, current and previous value and the key's comment. getId is unboxed, so
	// the entity must already have an id.
	@Transient
	public AppTranslationValue getAppTranslationValue() {
		AppTranslationValue atv = null;
		if( textKey.getApp() != null ) {
			atv = new AppTranslationValue( getId().longValue(), textKey.getUiKey(), value, previous_value, textKey.getComment() );
		}
		return atv;
	}

	// Nothing in this class copies value into previous_value, so whoever changes value decides
	// whether to keep the old text. Both text columns allow up to 10240 characters.
	@Column(name="previous_value", length=10240)
	public String getPreviousValue() {
		return previous_value;
	}
	public void setPreviousValue( String value ) {
		this.previous_value = value;
	}
	private String previous_value;

	
	@Column(name="value", length=10240)
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	private String value;

	
	// A primitive long with a database default of 0, so an unset audit field is written as 0
	// rather than null. The same holds for the three audit columns below.
	@Column( name="insert_time", nullable=false, columnDefinition="bigint(20) DEFAULT '0'" )
	public long getInsertTime()	{
		return this.insertTime;
	}
	public void setInsertTime(long value) {
		this.insertTime = value;
	}
	private long insertTime;

	
	@Column( name="insert_by_user_id", nullable=false, columnDefinition="bigint(20) DEFAULT '0'" )
	public long getInsertByUserId()	{
		return this.insertByUserId;
	}
	public void setInsertByUserId(long value) {
		this.insertByUserId = value;
	}
	private long insertByUserId;

	
	@Column( name="update_time", nullable=false, columnDefinition="bigint(20) DEFAULT '0'" )
	public long getUpdateTime()	{
		return this.updateTime;
	}
	public void setUpdateTime(long value) {
		this.updateTime = value;
	}
	private long updateTime;


	@Column( name="update_by_user_id", nullable=false, columnDefinition="bigint(20) DEFAULT '0'" )
	public long getUpdateByUserId()	{
		return this.updateByUserId;
	}
	public void setUpdateByUserId(long value) {
		this.updateByUserId = value;
	}
	private long updateByUserId;


	// A required lazy association; the value getters dereference it without a null check.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name="text_key_fk", nullable=false)
	@ForeignKey(name="translation_text_key_fk")
	public TextKey getTextKey() {
		return this.textKey;
	}
	public void setTextKey(TextKey value) {
		this.textKey = value;
	}
	private TextKey textKey;


	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name="lang_fk", nullable=false)
	@ForeignKey(name="translation_lang_fk")
	public Locale getLocale() {
		return this.locale;
	}
	public void setLocale(Locale value) {
		this.locale = value;
	}
	private Locale locale;
}
