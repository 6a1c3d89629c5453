/*
 * Single shared meta description of the phone-region correction record, naming the record type and
 * the three logged fields that the logger factory pairs with value getters.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class PhoneRegionCorrBeanMetaObject extends MetaObject<PhoneRegionCorrLocal> {

  public final static PhoneRegionCorrBeanMetaObject META_OBJECT = new PhoneRegionCorrBeanMetaObject();

  public final MetaField<PhoneRegionCorrLocal> NAME_META_FIELD;
  public final MetaField<PhoneRegionCorrLocal> REGION_META_FIELD;
  public final MetaField<PhoneRegionCorrLocal> DESCRIPTION_META_FIELD;

  final String fieldNamePrefix = null;

  private PhoneRegionCorrBeanMetaObject() {
    super("PhoneRegionCorr", "Phone-Region Correction");
    MetaObject<PhoneRegionCorrLocal> metaObject = this;
    final String fullMetaName = getMetaName();
    // The name property gets the label Prefix, matching the interface's description of name as the
    // phone prefix.
    NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Prefix"));
    REGION_META_FIELD = metaObject.createMetaField(fullMetaName, "region", generateFieldName(fieldNamePrefix, "Region"));
    DESCRIPTION_META_FIELD = metaObject.createMetaField(fullMetaName, "description", generateFieldName(fieldNamePrefix, "Description"));
  }

}
