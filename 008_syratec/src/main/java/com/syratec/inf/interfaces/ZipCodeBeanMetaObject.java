/*
 * Describes the ZipCode record for logging through one shared instance. Its seven meta fields tie
 * each ZipCodeLocal property key to a display label. The logger factory uses them together with
 * the getters in ZipCodeBeanFields.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class ZipCodeBeanMetaObject extends MetaObject<ZipCodeLocal>
{
  public static final ZipCodeBeanMetaObject META_OBJECT = new ZipCodeBeanMetaObject();

  public final MetaField<ZipCodeLocal>  ENTITYVERSION_META_FIELD;

  public final MetaField<ZipCodeLocal>  CITY_META_FIELD;

  public final MetaField<ZipCodeLocal>  STATE_META_FIELD;

  public final MetaField<ZipCodeLocal>  COUNTRY_META_FIELD;

  public final MetaField<ZipCodeLocal>  COUNTY_META_FIELD;

  public final MetaField<ZipCodeLocal>  USEDST_META_FIELD;

  public final MetaField<ZipCodeLocal>  GMTOFFSET_META_FIELD;

  /**
   * This instance initializer runs after super returns, so every generateFieldName call below
   * receives a null prefix.
   */
  final String fieldNamePrefix = null;

  /**
   * The constructor is private, so META_OBJECT is the only instance, and each final meta field
   * must be assigned exactly once here.
   */
  private ZipCodeBeanMetaObject()
  {
    super( "ZipCode", "ZipCode");
    MetaObject<ZipCodeLocal> metaObject = this;
    String fullMetaName = getMetaName();

    ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
    CITY_META_FIELD = metaObject.createMetaField(fullMetaName, "city", generateFieldName(fieldNamePrefix, "City"));
    STATE_META_FIELD = metaObject.createMetaField(fullMetaName, "state", generateFieldName(fieldNamePrefix, "State"));
    COUNTRY_META_FIELD = metaObject.createMetaField(fullMetaName, "country", generateFieldName(fieldNamePrefix, "Country"));
    COUNTY_META_FIELD = metaObject.createMetaField(fullMetaName, "county", generateFieldName(fieldNamePrefix, "County"));
    // The property key matches the ZipCodeLocal getter name, useDST, while its log label is
    // shortened to "DST".
    USEDST_META_FIELD = metaObject.createMetaField(fullMetaName, "useDST", generateFieldName(fieldNamePrefix, "DST"));
    GMTOFFSET_META_FIELD = metaObject.createMetaField(fullMetaName, "gmtOffset", generateFieldName(fieldNamePrefix, "GMT Offset"));
  }
}
