/*
 * Builds the change-logging setup for country code beans: creation, update and removal logger
 * factories, all bound to the shared CountryCodeBeanMetaObject and the id/name extractor from
 * CountryCodeBeanFields. The creation and update loggers both start from the same eight default
 * field loggers, each pairing a meta field with its value getter, and callers may append extra
 * field loggers after them. The removal logger gets no field list at all. LOGGER_DEFINITION ties
 * each of the three factories to its Action, and it depends on the three factory constants being
 * declared above it, because static fields initialize in textual order.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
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

public abstract class CountryCodeBeanLoggerFactory {
  /**
   * Calling the factory method with no arguments passes an empty varargs array, not null, so this
   * constant holds exactly the eight default field loggers.
   */
  public static final ObjectCreationLoggerFactory<CountryCodeLocal> COUNTRYCODE_CREATION_LOGGER_FACTORY = createCountryCodeCreationLoggerFactory();
  public static final ObjectUpdateLoggerFactory<CountryCodeLocal> COUNTRYCODE_UPDATE_LOGGER_FACTORY = createCountryCodeUpdateLoggerFactory();
  public static final ObjectRemovalLoggerFactory<CountryCodeLocal> COUNTRYCODE_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<CountryCodeLocal>(
          CountryCodeBeanMetaObject.META_OBJECT,
          CountryCodeBeanFields.ID_NAME_EXTRACTOR);

  /**
   * Must stay below the three factory constants: static initializers run top to bottom, so moving
   * it up would hand null factories to BeanLoggerDefinition.create.
   */
  public static BeanLoggerDefinition<CountryCodeLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
          Action.COUNTRYCODE_CREATE,
          COUNTRYCODE_CREATION_LOGGER_FACTORY,
          Action.COUNTRYCODE_UPDATE,
          COUNTRYCODE_UPDATE_LOGGER_FACTORY,
          Action.COUNTRYCODE_REMOVAL,
          COUNTRYCODE_REMOVAL_LOGGER_FACTORY);

  /**
   * Each call gets a fresh default list, so extra factories given here never leak into the shared
   * constants or into other calls; passing two extras yields ten field loggers, with the defaults
   * first.
   */
  public static ObjectCreationLoggerFactory<CountryCodeLocal> createCountryCodeCreationLoggerFactory(FieldLoggerFactory<CountryCodeLocal>... additionalFieldLoggerFactories) {
    CountryCodeBeanMetaObject metaObject = CountryCodeBeanMetaObject.META_OBJECT;
    List<FieldLoggerFactory<CountryCodeLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
    // Only an explicit null array arrives here as null; an empty argument list arrives as a
    // zero-length array and adds nothing.
    if (additionalFieldLoggerFactories != null) {
      fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
    }
    return new ObjectCreationBaseLogger<CountryCodeLocal>(metaObject, CountryCodeBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
  }

  /**
   * Builds the field list the same way as the creation variant, but wraps it in an update logger.
   */
  public static ObjectUpdateLoggerFactory<CountryCodeLocal> createCountryCodeUpdateLoggerFactory(FieldLoggerFactory<CountryCodeLocal>... additionalFieldLoggerFactories) {
    CountryCodeBeanMetaObject metaObject = CountryCodeBeanMetaObject.META_OBJECT;
    List<FieldLoggerFactory<CountryCodeLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
    if (additionalFieldLoggerFactories != null) {
      fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
    }
    return new ObjectUpdateBaseLogger<CountryCodeLocal>(metaObject, CountryCodeBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
  }


  /**
   * Returns a new mutable ArrayList on each call because both callers append to it.
   */
  private static List<FieldLoggerFactory<CountryCodeLocal>> createDefaultFieldsLoggerFactories(CountryCodeBeanMetaObject metaObject) {
    List<FieldLoggerFactory<CountryCodeLocal>> result = new ArrayList<FieldLoggerFactory<CountryCodeLocal>>();

    result.add(new SimpleFieldLogger<>(metaObject.ID_META_FIELD, CountryCodeBeanFields.ID_VALUE_GETTER));
    result.add(new SimpleFieldLogger<>(metaObject.ENTITYVERSION_META_FIELD, CountryCodeBeanFields.ENTITYVERSION_VALUE_GETTER));
    result.add(new SimpleFieldLogger<>(metaObject.GMTOFFSET_META_FIELD, CountryCodeBeanFields.GMTOFFSET_VALUE_GETTER));
    result.add(new SimpleFieldLogger<>(metaObject.COUNTRYNAME_META_FIELD, CountryCodeBeanFields.COUNTRYNAME_VALUE_GETTER));
    result.add(new SimpleFieldLogger<>(metaObject.NATIONALPREFIX_META_FIELD, CountryCodeBeanFields.NATIONALPREFIX_VALUE_GETTER));
    result.add(new SimpleFieldLogger<>(metaObject.INTERNATIONALPREFIX_META_FIELD, CountryCodeBeanFields.INTERNATIONALPREFIX_VALUE_GETTER));
    result.add(new SimpleFieldLogger<>(metaObject.FLAGS_META_FIELD, CountryCodeBeanFields.FLAGS_VALUE_GETTER));
    result.add(new SimpleFieldLogger<>(metaObject.ALPHA2CODE_META_FIELD, CountryCodeBeanFields.ALPHA2CODE_VALUE_GETTER));

    return result;
  }
}
