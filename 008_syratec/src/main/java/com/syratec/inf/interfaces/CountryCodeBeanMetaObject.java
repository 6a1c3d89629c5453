/*
 * Describes the country code bean for the logging framework as one shared instance. Its
 * constructor registers a meta field for each logged property, built from the object's meta name,
 * the bean property key and a display label. The logger factory reads these fields and pairs them
 * with value getters.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class CountryCodeBeanMetaObject extends MetaObject<CountryCodeLocal> {

  /**
   * This is the only instance, since the constructor is private; every logger factory reads its
   * fields from here.
   */
  public static final CountryCodeBeanMetaObject META_OBJECT = new CountryCodeBeanMetaObject();

  public final MetaField<CountryCodeLocal> ID_META_FIELD;
  public final MetaField<CountryCodeLocal> ENTITYVERSION_META_FIELD;
  public final MetaField<CountryCodeLocal> GMTOFFSET_META_FIELD;
  public final MetaField<CountryCodeLocal> COUNTRYNAME_META_FIELD;
  public final MetaField<CountryCodeLocal> NATIONALPREFIX_META_FIELD;
  public final MetaField<CountryCodeLocal> INTERNATIONALPREFIX_META_FIELD;
  public final MetaField<CountryCodeLocal> FLAGS_META_FIELD;
  public final MetaField<CountryCodeLocal> ALPHA2CODE_META_FIELD;

  /**
   * Instance initializers run after super(...) returns and before the rest of the constructor
   * body, so every generateFieldName call below receives this null.
   */
  final String fieldNamePrefix = null;

  private CountryCodeBeanMetaObject() {
    super("CountryCode","Country Code");

    MetaObject<CountryCodeLocal> metaObject = this;
    String fullMetaName = getMetaName();

    // The second argument is the bean property key, and the third is the display label produced by
    // generateFieldName.
    ID_META_FIELD = metaObject.createMetaField(fullMetaName, "id", generateFieldName(fieldNamePrefix, "Id"));
    ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
    GMTOFFSET_META_FIELD = metaObject.createMetaField(fullMetaName, "gmtOffset", generateFieldName(fieldNamePrefix, "Gmt Offset"));
    COUNTRYNAME_META_FIELD = metaObject.createMetaField(fullMetaName, "countryName", generateFieldName(fieldNamePrefix, "Country Name"));
    NATIONALPREFIX_META_FIELD = metaObject.createMetaField(fullMetaName, "nationalPrefix", generateFieldName(fieldNamePrefix, "National Prefix"));
    INTERNATIONALPREFIX_META_FIELD = metaObject.createMetaField(fullMetaName, "internationalPrefix", generateFieldName(fieldNamePrefix, "International Prefix"));
    FLAGS_META_FIELD = metaObject.createMetaField(fullMetaName, "flags", generateFieldName(fieldNamePrefix, "Flags"));
    ALPHA2CODE_META_FIELD = metaObject.createMetaField(fullMetaName, "alpha2Code", generateFieldName(fieldNamePrefix, "Alpha2 Code"));
  }
}
