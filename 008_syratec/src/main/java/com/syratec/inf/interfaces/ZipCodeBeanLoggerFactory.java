/*
 * Builds the logging factories for ZipCode records when the class loads, one each for creation,
 * update and removal, and binds them to their Action values in LOGGER_DEFINITION. The creation and
 * update loggers log the same seven default fields. Each pairs a meta field from
 * ZipCodeBeanMetaObject with a getter from ZipCodeBeanFields. The public builders let callers
 * append more field loggers. Removal records only the identity given by the id/name extractor.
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

public abstract class ZipCodeBeanLoggerFactory 
{
  /**
   * Java initializes static fields in textual order and rejects forward references to them by
   * simple name, so these three factories must be declared before LOGGER_DEFINITION.
   */
  public static final ObjectCreationLoggerFactory<ZipCodeLocal> ZIPCODE_CREATION_LOGGER_FACTORY = createZipCodeCreationLoggerFactory();

  public static final ObjectUpdateLoggerFactory<ZipCodeLocal> ZIPCODE_UPDATE_LOGGER_FACTORY = createZipCodeUpdateLoggerFactory();

  /**
   * The removal logger takes no field list, only the meta object and the extractor.
   */
  public static final ObjectRemovalLoggerFactory<ZipCodeLocal> ZIPCODE_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<ZipCodeLocal>(ZipCodeBeanMetaObject.META_OBJECT, ZipCodeBeanFields.ID_NAME_EXTRACTOR);

  public static BeanLoggerDefinition<ZipCodeLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
    Action.ZIPCODE_CREATE, ZIPCODE_CREATION_LOGGER_FACTORY
  , Action.ZIPCODE_UPDATE, ZIPCODE_UPDATE_LOGGER_FACTORY
  , Action.ZIPCODE_REMOVAL, ZIPCODE_REMOVAL_LOGGER_FACTORY
  );


  /**
   * Build your own ZipCodeBean creationLoggerFactory
   * @param additionalFieldLoggerFactories some additional field loggers factories to use in creation logger
   * @return creation logger factory from given parameters
   */
  public static ObjectCreationLoggerFactory<ZipCodeLocal> createZipCodeCreationLoggerFactory(FieldLoggerFactory<ZipCodeLocal> ...additionalFieldLoggerFactories)
  {
    ZipCodeBeanMetaObject metaObject = ZipCodeBeanMetaObject.META_OBJECT;

    // Each call starts from a fresh default list, so extras added here never reach the other
    // loggers.
    List<FieldLoggerFactory<ZipCodeLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
    // A call with no varargs passes an empty array, not null, so this check only skips an explicit
    // null array. The extras go after the defaults.
    if( additionalFieldLoggerFactories != null )
    {
      fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
    }

    return new ObjectCreationBaseLogger<ZipCodeLocal>(metaObject, ZipCodeBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
  }

  /**
   * Build your own ZipCodeBean updateLoggerFactory
   * @param additionalFieldLoggerFactories some additional field loggers factories to use in update logger
   * @return update logger factory from given parameters
   */
  public static ObjectUpdateLoggerFactory<ZipCodeLocal> createZipCodeUpdateLoggerFactory(FieldLoggerFactory<ZipCodeLocal> ...additionalFieldLoggerFactories)
  {
    ZipCodeBeanMetaObject metaObject = ZipCodeBeanMetaObject.META_OBJECT;

    List<FieldLoggerFactory<ZipCodeLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
    // Uses the same null guard and append order as the creation builder.
    if( additionalFieldLoggerFactories != null )
    {
      fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
    }

    return new ObjectUpdateBaseLogger<ZipCodeLocal>(metaObject, ZipCodeBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
  }

  /**
   * Returns a new mutable list holding entity version, city, state, country, county, DST flag and
   * GMT offset. Entity version is logged even though ZipCodeLocal has no setter for it. The id is
   * left out and reaches the loggers only through ID_NAME_EXTRACTOR.
   */
  private static List<FieldLoggerFactory<ZipCodeLocal>> createDefaultFieldsLoggerFactories(ZipCodeBeanMetaObject metaObject)
  {
    List<FieldLoggerFactory<ZipCodeLocal>> result = new ArrayList<FieldLoggerFactory<ZipCodeLocal>>();

    result.add( new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, ZipCodeBeanFields.ENTITYVERSION_VALUE_GETTER));
    result.add( new SimpleFieldLogger(metaObject.CITY_META_FIELD, ZipCodeBeanFields.CITY_VALUE_GETTER));
    result.add( new SimpleFieldLogger(metaObject.STATE_META_FIELD, ZipCodeBeanFields.STATE_VALUE_GETTER));
    result.add( new SimpleFieldLogger(metaObject.COUNTRY_META_FIELD, ZipCodeBeanFields.COUNTRY_VALUE_GETTER));
    result.add( new SimpleFieldLogger(metaObject.COUNTY_META_FIELD, ZipCodeBeanFields.COUNTY_VALUE_GETTER));
    result.add( new SimpleFieldLogger(metaObject.USEDST_META_FIELD, ZipCodeBeanFields.USEDST_VALUE_GETTER));
    result.add( new SimpleFieldLogger(metaObject.GMTOFFSET_META_FIELD, ZipCodeBeanFields.GMTOFFSET_VALUE_GETTER));
    return result;
  }
}
