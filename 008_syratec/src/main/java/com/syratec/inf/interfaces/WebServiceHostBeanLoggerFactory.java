/*
 * Builds the logging factories for WebServiceHost records when the class loads, one each for
 * creation, update and removal, and binds them to their Action values in LOGGER_DEFINITION. The
 * creation and update loggers log the same default fields. Each pairs a meta field from
 * WebServiceHostBeanMetaObject with a getter from WebServiceHostBeanFields. Callers can build
 * variants with extra field loggers through the public builders. Removal records only the identity
 * given by the id/name extractor.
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

public abstract class WebServiceHostBeanLoggerFactory 
{
  /**
   * Java initializes static fields in textual order and rejects forward references to them by
   * simple name, so these three factories must be declared before LOGGER_DEFINITION.
   */
  public static final ObjectCreationLoggerFactory<WebServiceHostLocal> WEBSERVICEHOST_CREATION_LOGGER_FACTORY = createWebServiceHostCreationLoggerFactory();

  public static final ObjectUpdateLoggerFactory<WebServiceHostLocal> WEBSERVICEHOST_UPDATE_LOGGER_FACTORY = createWebServiceHostUpdateLoggerFactory();

  /**
   * The removal logger gets no field list, only the meta object and the extractor.
   */
  public static final ObjectRemovalLoggerFactory<WebServiceHostLocal> WEBSERVICEHOST_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<WebServiceHostLocal>(WebServiceHostBeanMetaObject.META_OBJECT, WebServiceHostBeanFields.ID_NAME_EXTRACTOR);

  public static BeanLoggerDefinition<WebServiceHostLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
    Action.WEBSERVICEHOST_CREATE, WEBSERVICEHOST_CREATION_LOGGER_FACTORY
  , Action.WEBSERVICEHOST_UPDATE, WEBSERVICEHOST_UPDATE_LOGGER_FACTORY
  , Action.WEBSERVICEHOST_REMOVAL, WEBSERVICEHOST_REMOVAL_LOGGER_FACTORY
  );


  /**
   * Build your own WebServiceHostBean creationLoggerFactory
   * @param additionalFieldLoggerFactories some additional field loggers factories to use in creation logger
   * @return creation logger factory from given parameters
   */
  public static ObjectCreationLoggerFactory<WebServiceHostLocal> createWebServiceHostCreationLoggerFactory(FieldLoggerFactory<WebServiceHostLocal> ...additionalFieldLoggerFactories)
  {
    WebServiceHostBeanMetaObject metaObject = WebServiceHostBeanMetaObject.META_OBJECT;

    // Each call gets a fresh list, so extras added for one logger never reach another logger.
    List<FieldLoggerFactory<WebServiceHostLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
    // Called with no varargs, the array is empty rather than null. The check only matters when a
    // caller passes an explicit null array.
    if( additionalFieldLoggerFactories != null )
    {
      // Extras are appended after the defaults, so the default fields always come first.
      fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
    }

    return new ObjectCreationBaseLogger<WebServiceHostLocal>(metaObject, WebServiceHostBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
  }

  /**
   * Build your own WebServiceHostBean updateLoggerFactory
   * @param additionalFieldLoggerFactories some additional field loggers factories to use in update logger
   * @return update logger factory from given parameters
   */
  public static ObjectUpdateLoggerFactory<WebServiceHostLocal> createWebServiceHostUpdateLoggerFactory(FieldLoggerFactory<WebServiceHostLocal> ...additionalFieldLoggerFactories)
  {
    WebServiceHostBeanMetaObject metaObject = WebServiceHostBeanMetaObject.META_OBJECT;

    List<FieldLoggerFactory<WebServiceHostLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
    // Uses the same null guard and append order as the creation builder.
    if( additionalFieldLoggerFactories != null )
    {
      fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
    }

    return new ObjectUpdateBaseLogger<WebServiceHostLocal>(metaObject, WebServiceHostBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
  }

  /**
   * Returns a new mutable ArrayList holding service type, version, path and modified. The id is
   * not a logged field and reaches the loggers only through ID_NAME_EXTRACTOR.
   */
  private static List<FieldLoggerFactory<WebServiceHostLocal>> createDefaultFieldsLoggerFactories(WebServiceHostBeanMetaObject metaObject)
  {
    List<FieldLoggerFactory<WebServiceHostLocal>> result = new ArrayList<FieldLoggerFactory<WebServiceHostLocal>>();

    result.add( new SimpleFieldLogger(metaObject.SERVICETYPE_META_FIELD, WebServiceHostBeanFields.SERVICETYPE_VALUE_GETTER));
    result.add( new SimpleFieldLogger(metaObject.VERSION_META_FIELD, WebServiceHostBeanFields.VERSION_VALUE_GETTER));
    result.add( new SimpleFieldLogger(metaObject.PATH_META_FIELD, WebServiceHostBeanFields.PATH_VALUE_GETTER));
    result.add( new SimpleFieldLogger(metaObject.MODIFIED_META_FIELD, WebServiceHostBeanFields.MODIFIED_VALUE_GETTER));
    return result;
  }
}
