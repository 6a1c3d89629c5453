/*
 * Defines the single meta object for account profiles, naming the entity "AccountProfile" with the
 * label "Account Profile". It registers one meta field per loggable property. The private
 * constructor runs once, when the class initializes META_OBJECT, and the logger factory reads the
 * fields from that instance.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class AccountProfileBeanMetaObject extends MetaObject<AccountProfileLocal> {
	/**
	 * The only instance; the private constructor keeps other code from creating more.
	 */
	public static final AccountProfileBeanMetaObject META_OBJECT = new AccountProfileBeanMetaObject();

	public final MetaField<AccountProfileLocal> ID_META_FIELD ;
	public final MetaField<AccountProfileLocal> ENTITYVERSION_META_FIELD ;
	public final MetaField<AccountProfileLocal> NAME_META_FIELD ;
	public final MetaField<AccountProfileLocal> DECIMALS_META_FIELD ;
	public final MetaField<AccountProfileLocal> MAXBALANCE_META_FIELD ;
	public final MetaField<AccountProfileLocal> AGENTUNITCOST_META_FIELD ;
	public final MetaField<AccountProfileLocal> INBOUNDLINEUNITCOST_META_FIELD ;
	public final MetaField<AccountProfileLocal> DIALPLAN_META_FIELD ;
	public final MetaField<AccountProfileLocal> BACKUPDCDIALPLAN_META_FIELD ;

	/**
	 * Instance initializers run before the rest of the constructor body, so this null is in place
	 * when each field label is generated.
	 */
	final String fieldNamePrefix = null;

	private AccountProfileBeanMetaObject(){
		super("AccountProfile", "Account Profile");

		final MetaObject<AccountProfileLocal> metaObject = this;
		// Fields are registered under this object's own meta name, a top-level path, unlike the
		// owner-based path used for accounts.
		final String fullMetaName = metaObject.getMetaName();

		ID_META_FIELD = metaObject.createMetaField(fullMetaName, "id", generateFieldName(fieldNamePrefix, "Id"));
		ENTITYVERSION_META_FIELD = metaObject.createMetaField( fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix,"Entity Version"));
		NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
		DECIMALS_META_FIELD = metaObject.createMetaField(fullMetaName, "decimals", generateFieldName(fieldNamePrefix, "Decimals"));
		MAXBALANCE_META_FIELD = metaObject.createMetaField(fullMetaName, "maxBalance", generateFieldName(fieldNamePrefix, "Max Balance"));
		AGENTUNITCOST_META_FIELD = metaObject.createMetaField(fullMetaName, "agentUnitCost", generateFieldName(fieldNamePrefix, "$/Agent"));
		INBOUNDLINEUNITCOST_META_FIELD = metaObject.createMetaField(fullMetaName, "inboundLineUnitCost", generateFieldName(fieldNamePrefix, "$/Inbound Line"));
		// The dialPlan property is labelled "Rate Plan", and the next one "Backup Data Center Rate
		// Plan".
		DIALPLAN_META_FIELD = metaObject.createMetaField(fullMetaName, "dialPlan", generateFieldName(fieldNamePrefix, "Rate Plan"));
		BACKUPDCDIALPLAN_META_FIELD = metaObject.createMetaField(fullMetaName, "backupDCDialPlan", generateFieldName(fieldNamePrefix, "Backup Data Center Rate Plan"));
	}
}
