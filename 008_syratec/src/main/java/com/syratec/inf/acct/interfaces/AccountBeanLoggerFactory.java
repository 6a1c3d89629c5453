/*
 * Builds the list of field-logger factories for an account reached from an owner of any type T.
 * Each entry pairs a meta field from the account meta object with a getter that follows
 * `accountFromOwnerGetter` to the account and then reads one field through the `AccountBeanFields`
 * getters. Plain values use `SimpleFieldLogger`, related profiles use `LookupFieldLogger` with
 * their id-and-name extractor, and the extents and contact parts add the factories from their own
 * logger classes to the same list. Id, partition, reseller, profile id, flags and the statement
 * and log collections get no logger here.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.ContactBeanLoggerFactory;
import com.syratec.inf.interfaces.PrunerProfileBeanFields;
import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.SubFieldValueGetter;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.LookupFieldLogger;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class AccountBeanLoggerFactory {

  static public <T> List<FieldLoggerFactory<T>> createDefaultFieldsLoggerFactories(final AccountBeanMetaObject<T> metaObject, final FieldValueGetter<T, AccountLocal> accountFromOwnerGetter) {
    // The factories appear in the order they are added, nested extents and contact entries
    // included.
    List<FieldLoggerFactory<T>> result = new ArrayList<FieldLoggerFactory<T>>();

    // Every entry is built from the same `accountFromOwnerGetter`, so all fields are read from the
    // account that getter returns for the owner.
    result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, new SubFieldValueGetter<>(accountFromOwnerGetter, AccountBeanFields.ENTITYVERSION_VALUE_GETTER)));
    // The extents factories receive a getter that leads from the owner through the account to its
    // extents, so they read extents fields for this owner type.
    result.addAll(ExtentsBeanLoggerFactory.createDefaultFieldsLoggerFactories(metaObject.EXTENTS_META_OBJECT, new SubFieldValueGetter<>(accountFromOwnerGetter, AccountBeanFields.EXTENTS_VALUE_GETTER)));
    // Profiles are logged through an id-and-name extractor rather than as a whole entity.
    result.add(new LookupFieldLogger(metaObject.PROFILE_META_FIELD, new SubFieldValueGetter<>(accountFromOwnerGetter, AccountBeanFields.PROFILE_VALUE_GETTER), AccountProfileBeanFields.ID_NAME_EXTRACTOR));
    result.add(new LookupFieldLogger(metaObject.PRUNERPROFILE_META_FIELD, new SubFieldValueGetter<>(accountFromOwnerGetter, AccountBeanFields.PRUNERPROFILE_VALUE_GETTER), PrunerProfileBeanFields.ID_NAME_EXTRACTOR));
    result.addAll(ContactBeanLoggerFactory.createDefaultFieldsLoggerFactories(metaObject.CONTACT_META_OBJECT, new SubFieldValueGetter<>(accountFromOwnerGetter, AccountBeanFields.CONTACT_VALUE_GETTER)));
    result.add(new SimpleFieldLogger(metaObject.NUM_META_FIELD, new SubFieldValueGetter<>(accountFromOwnerGetter, AccountBeanFields.NUM_VALUE_GETTER)));
    result.add(new SimpleFieldLogger(metaObject.BILLINGCODE_META_FIELD, new SubFieldValueGetter<>(accountFromOwnerGetter, AccountBeanFields.BILLINGCODE_VALUE_GETTER)));
    result.add(new SimpleFieldLogger(metaObject.OPENED_META_FIELD, new SubFieldValueGetter<>(accountFromOwnerGetter, AccountBeanFields.OPENED_VALUE_GETTER)));
    result.add(new SimpleFieldLogger(metaObject.BILLDAY_META_FIELD, new SubFieldValueGetter<>(accountFromOwnerGetter, AccountBeanFields.BILLDAY_VALUE_GETTER)));
    result.add(new SimpleFieldLogger(metaObject.BALANCE_META_FIELD, new SubFieldValueGetter<>(accountFromOwnerGetter, AccountBeanFields.BALANCE_VALUE_GETTER)));
    result.add(new SimpleFieldLogger(metaObject.BALANCEUPDATEDTIMESTAMP_META_FIELD, new SubFieldValueGetter<>(accountFromOwnerGetter, AccountBeanFields.BALANCEUPDATEDTIMESTAMP_VALUE_GETTER)));
    result.add(new SimpleFieldLogger(metaObject.MAXBALANCE_META_FIELD, new SubFieldValueGetter<>(accountFromOwnerGetter, AccountBeanFields.MAXBALANCE_VALUE_GETTER)));

    return result;
  }

}
