/*
 * Describes the loggable fields of an account that sits inside some other logged object, so that
 * field loggers elsewhere can refer to each one. The constructor takes the root meta object and
 * the dotted path of the direct owner, then appends ".Account" to that path. It registers every
 * plain field on the root under that path. The extents and contact parts get their own nested meta
 * objects, built from the same root and path.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.ContactBeanMetaObject;
import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class AccountBeanMetaObject<T> extends MetaObject<T>
{
	public final MetaField<T> 				ENTITYVERSION_META_FIELD;
	public final ExtentsBeanMetaObject<T> 	EXTENTS_META_OBJECT;
	public final MetaField<T>		 		PROFILE_META_FIELD;
	public final MetaField<T>		 		PRUNERPROFILE_META_FIELD;
	public final ContactBeanMetaObject<T> 	CONTACT_META_OBJECT;
	public final MetaField<T> 				NUM_META_FIELD;
	public final MetaField<T> 				BILLINGCODE_META_FIELD;
	public final MetaField<T>		 		OPENED_META_FIELD;
	public final MetaField<T>		 		BILLDAY_META_FIELD;
	public final MetaField<T>		 		BALANCE_META_FIELD;
	public final MetaField<T>		 		BALANCEUPDATEDTIMESTAMP_META_FIELD;
	public final MetaField<T> 				MAXBALANCE_META_FIELD;

	public AccountBeanMetaObject (MetaObject<T> rootOwner, String directOwnerFullMetaName)
    {
        // This object reuses the root's meta name and name rather than having its own, so a null
        // rootOwner fails here with a NullPointerException.
        super (rootOwner.getMetaName(), rootOwner.getName());

        final MetaObject<T> metaObject = rootOwner;
        // For an owner path of "Domain" the fields are registered under "Domain.Account", and the
        // nested meta objects receive this path as their owner path.
        final String fullMetaName = directOwnerFullMetaName + ".Account";
        final String fieldNamePrefix = null; // The prefix is not currently needed for fields of this class
        
		ENTITYVERSION_META_FIELD = metaObject.createMetaField( fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix,"Entity Version"));
		EXTENTS_META_OBJECT = new ExtentsBeanMetaObject<>( metaObject, fullMetaName );
		PROFILE_META_FIELD = metaObject.createMetaField( fullMetaName, "profile", generateFieldName(fieldNamePrefix,"Account Profile"));
		PRUNERPROFILE_META_FIELD = metaObject.createMetaField( fullMetaName, "prunerProfile", generateFieldName(fieldNamePrefix,"Pruner Profile"));
		CONTACT_META_OBJECT = new ContactBeanMetaObject<>( metaObject, fullMetaName );
		NUM_META_FIELD = metaObject.createMetaField( fullMetaName, "num", generateFieldName(fieldNamePrefix,"Account Id"));
		BILLINGCODE_META_FIELD = metaObject.createMetaField( fullMetaName, "billingCode", generateFieldName(fieldNamePrefix,"Billing Code"));
		OPENED_META_FIELD = metaObject.createMetaField( fullMetaName, "opened", generateFieldName(fieldNamePrefix,"Opened"));
		BILLDAY_META_FIELD = metaObject.createMetaField( fullMetaName, "billDay", generateFieldName(fieldNamePrefix,"Billing Day"));
		BALANCE_META_FIELD = metaObject.createMetaField( fullMetaName, "balance", generateFieldName(fieldNamePrefix,"Balance"));
		BALANCEUPDATEDTIMESTAMP_META_FIELD = metaObject.createMetaField( fullMetaName, "balanceUpdatedTimestamp", generateFieldName(fieldNamePrefix,"Balance Updated Timestamp"));
		// The property maxBalance is shown under the label "Credit Override", not under its own
		// name.
		MAXBALANCE_META_FIELD = metaObject.createMetaField( fullMetaName, "maxBalance", generateFieldName(fieldNamePrefix,"Credit Override"));
    }
}
