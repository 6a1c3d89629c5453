/*
 * Describes the WebServiceHost record for logging through one shared instance. Its four meta
 * fields tie the serviceType, version, path and modified property keys to display labels.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class WebServiceHostBeanMetaObject extends MetaObject<WebServiceHostLocal>
{
  public static final WebServiceHostBeanMetaObject META_OBJECT = new WebServiceHostBeanMetaObject();

  public final MetaField<WebServiceHostLocal>  SERVICETYPE_META_FIELD;

  public final MetaField<WebServiceHostLocal>  VERSION_META_FIELD;

  public final MetaField<WebServiceHostLocal>  PATH_META_FIELD;

  public final MetaField<WebServiceHostLocal>  MODIFIED_META_FIELD;

  /**
   * This instance initializer runs after super returns, so every generateFieldName call below
   * receives a null prefix.
   */
  final String fieldNamePrefix = null;

  /**
   * The constructor is private, so META_OBJECT is the only instance, and each final meta field
   * must be assigned exactly once here.
   */
  private WebServiceHostBeanMetaObject()
  {
    super( "WebServiceHost", "WebServiceHost");
    MetaObject<WebServiceHostLocal> metaObject = this;
    String fullMetaName = getMetaName();

    SERVICETYPE_META_FIELD = metaObject.createMetaField(fullMetaName, "serviceType", generateFieldName(fieldNamePrefix, "Service Type"));
    VERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "version", generateFieldName(fieldNamePrefix, "Version"));
    PATH_META_FIELD = metaObject.createMetaField(fullMetaName, "path", generateFieldName(fieldNamePrefix, "Path"));
    MODIFIED_META_FIELD = metaObject.createMetaField(fullMetaName, "modified", generateFieldName(fieldNamePrefix, "Modified"));
  }
}
