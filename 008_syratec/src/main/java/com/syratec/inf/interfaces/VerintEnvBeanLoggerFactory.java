/*
 * Builds the change-logging setup for environment entities. The creation and update loggers each
 * get their own list of field loggers from createDefaultFieldsLoggerFactories, which pairs each
 * meta field in VerintEnvBeanMetaObject with its getter in VerintEnvBeanFields. Callers may append
 * more loggers through varargs. The removal logger identifies the entity only through
 * ID_NAME_EXTRACTOR. LOGGER_DEFINITION maps the create, update and removal actions to these three
 * factories.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.LookupFieldLogger;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;
import com.syratec.logging.objectlogger.ObjectCreationBaseLogger;
import com.syratec.logging.objectlogger.ObjectCreationLoggerFactory;
import com.syratec.logging.objectlogger.ObjectRemovalBaseLogger;
import com.syratec.logging.objectlogger.ObjectRemovalLoggerFactory;
import com.syratec.logging.objectlogger.ObjectUpdateBaseLogger;
import com.syratec.logging.objectlogger.ObjectUpdateLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class VerintEnvBeanLoggerFactory {

/**
 * Called with no arguments, the varargs parameter is an empty array rather than null, so only the
 * 13 default field loggers are used.
 */
public static final ObjectCreationLoggerFactory<VerintEnvLocal> VERINTENV_CREATION_LOGGER_FACTORY
= createVerintEnvCreationLoggerFactory();
public static final ObjectUpdateLoggerFactory<VerintEnvLocal> VERINTENV_UPDATE_LOGGER_FACTORY
= createVerintEnvUpdateLoggerFactory();
/**
 * Built with no field loggers, only the meta object and the id-and-name extractor.
 */
public static final ObjectRemovalLoggerFactory<VerintEnvLocal> VERINTENV_REMOVAL_LOGGER_FACTORY
= new ObjectRemovalBaseLogger<>(
VerintEnvBeanMetaObject.META_OBJECT, VerintEnvBeanFields.ID_NAME_EXTRACTOR);

/**
 * Must stay below the three factories: static fields initialize in textual order, so placing this
 * earlier would pass null factories to BeanLoggerDefinition.create.
 */
public static BeanLoggerDefinition<VerintEnvLocal> LOGGER_DEFINITION
= BeanLoggerDefinition.create(
Action.VERINTENV_CREATE, VERINTENV_CREATION_LOGGER_FACTORY,
Action.VERINTENV_UPDATE, VERINTENV_UPDATE_LOGGER_FACTORY,
Action.VERINTENV_REMOVAL, VERINTENV_REMOVAL_LOGGER_FACTORY);

public static ObjectCreationLoggerFactory<VerintEnvLocal> createVerintEnvCreationLoggerFactory(FieldLoggerFactory<VerintEnvLocal> ... additionalFieldLoggerFactories) {
VerintEnvBeanMetaObject metaObject = VerintEnvBeanMetaObject.META_OBJECT;
List<FieldLoggerFactory<VerintEnvLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
// Guards the case where a caller passes an explicit null array; elements of a non-null array are
// added as given, nulls included.
if (additionalFieldLoggerFactories != null){
// Extra loggers go after the defaults, so one extra argument yields 14 field loggers in total.
fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
}
return new ObjectCreationBaseLogger<>(metaObject, VerintEnvBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
}
public static ObjectUpdateLoggerFactory<VerintEnvLocal> createVerintEnvUpdateLoggerFactory(FieldLoggerFactory<VerintEnvLocal> ... additionalFieldLoggerFactories) {
VerintEnvBeanMetaObject metaObject = VerintEnvBeanMetaObject.META_OBJECT;
// A new list per call, so the extras added below never leak into the creation logger's list.
List<FieldLoggerFactory<VerintEnvLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
if (additionalFieldLoggerFactories != null){
fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
}
return new ObjectUpdateBaseLogger<>(metaObject, VerintEnvBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
}

/**
 * Returns a fresh mutable ArrayList on each call, which both factory methods then extend with
 * addAll.
 */
private static List<FieldLoggerFactory<VerintEnvLocal>> createDefaultFieldsLoggerFactories(VerintEnvBeanMetaObject metaObject) {
List<FieldLoggerFactory<VerintEnvLocal>> result = new ArrayList<FieldLoggerFactory<VerintEnvLocal>>();
result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, VerintEnvBeanFields.ENTITYVERSION_VALUE_GETTER));
result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, VerintEnvBeanFields.NAME_VALUE_GETTER));
result.add(new SimpleFieldLogger(metaObject.LOGINURL_META_FIELD, VerintEnvBeanFields.LOGINURL_VALUE_GETTER));
result.add(new SimpleFieldLogger(metaObject.ENTERPRISEMANAGEMENTURL_META_FIELD, VerintEnvBeanFields.ENTERPRISEMANAGEMENTURL_VALUE_GETTER));
result.add(new SimpleFieldLogger(metaObject.SECUREENTERPRISEMANAGEMENTURL_META_FIELD, VerintEnvBeanFields.SECUREENTERPRISEMANAGEMENTURL_VALUE_GETTER));
result.add(new SimpleFieldLogger(metaObject.EXPORTFILETEMPLATE_META_FIELD, VerintEnvBeanFields.EXPORTFILETEMPLATE_VALUE_GETTER));
result.add(new SimpleFieldLogger(metaObject.OTGID_META_FIELD, VerintEnvBeanFields.OTGID_VALUE_GETTER));
result.add(new SimpleFieldLogger(metaObject.ENABLED_META_FIELD, VerintEnvBeanFields.ENABLED_VALUE_GETTER));
result.add(new SimpleFieldLogger(metaObject.AUTHTOKENID_META_FIELD, VerintEnvBeanFields.AUTHTOKENID_VALUE_GETTER));
// The four NAS references use LookupFieldLogger with NASBeanFields.ID_NAME_EXTRACTOR, so a related
// NAS is identified by its own id and name.
result.add(new LookupFieldLogger(metaObject.PDCASINAS_META_FIELD, VerintEnvBeanFields.PDCASINAS_VALUE_GETTER, com.syratec.inf.interfaces.NASBeanFields.ID_NAME_EXTRACTOR));
result.add(new LookupFieldLogger(metaObject.BDCASINAS_META_FIELD, VerintEnvBeanFields.BDCASINAS_VALUE_GETTER, com.syratec.inf.interfaces.NASBeanFields.ID_NAME_EXTRACTOR));
result.add(new LookupFieldLogger(metaObject.PDCWFMNAS_META_FIELD, VerintEnvBeanFields.PDCWFMNAS_VALUE_GETTER, com.syratec.inf.interfaces.NASBeanFields.ID_NAME_EXTRACTOR));
result.add(new LookupFieldLogger(metaObject.BDCWFMNAS_META_FIELD, VerintEnvBeanFields.BDCWFMNAS_VALUE_GETTER, com.syratec.inf.interfaces.NASBeanFields.ID_NAME_EXTRACTOR));
return result;
}

}
