/*
 * Builds the default field loggers for a primary DB server that is reached through an owner object
 * of type T. Each logger pairs a meta field with a getter chained from owner to bean field.
 * Reference fields use lookup loggers, which report the referenced bean through that type's
 * id-and-name extractor.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.SubFieldValueGetter;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.LookupFieldLogger;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class PrimaryDBServerBeanLoggerFactory {

  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static <T> List<FieldLoggerFactory<T>> createDefaultFieldsLoggerFactories(
      PrimaryDBServerBeanMetaObject<T> metaObject,
      FieldValueGetter<T, PrimaryDBServerLocal> PrimaryDBServerFromOwnerGetter) {
    List<FieldLoggerFactory<T>> result = new ArrayList<FieldLoggerFactory<T>>();

    // High availability is a plain Boolean, so a simple logger records the value as it is, with no
    // extractor.
    result.add(new SimpleFieldLogger(metaObject.HIGHAVAILABILITY_META_FIELD,
          new SubFieldValueGetter(PrimaryDBServerFromOwnerGetter, PrimaryDBServerBeanFields.HIGHAVAILABILITY_VALUE_GETTER)));

    // The role and the backup server are bean references, so they are logged through the
    // extractors of their own types rather than as raw objects.
    result.add(new LookupFieldLogger(metaObject.DBSERVERROLE_META_FIELD,
          new SubFieldValueGetter(PrimaryDBServerFromOwnerGetter, PrimaryDBServerBeanFields.DBSERVERROLE_VALUE_GETTER),
        DBServerRoleBeanFields.ID_NAME_EXTRACTOR));

    result.add(new LookupFieldLogger(metaObject.BACKUPDBSERVER_META_FIELD,
          new SubFieldValueGetter(PrimaryDBServerFromOwnerGetter, PrimaryDBServerBeanFields.BACKUPDBSERVER_VALUE_GETTER),
        DBServerBeanFields.ID_NAME_EXTRACTOR));

    return result;
  }

}
