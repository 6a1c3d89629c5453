/*
 * Exposes the id and name of a NumberCategoryLocal as shared getter objects, so callers can read a
 * field by passing a getter instead of calling the accessor. ID_NAME_EXTRACTOR reuses both
 * getters, so its id and name come from the same accessors.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class NumberCategoryBeanFields {

  /**
   * Keeps no state, so one instance serves all callers.
   */
  public static final FieldValueGetter<NumberCategoryLocal, Long> ID_VALUE_GETTER =
      new FieldValueGetter<NumberCategoryLocal, Long>() {
        public Long getValue(NumberCategoryLocal object) {
          return object.getId();
        }
      };

  public static final FieldValueGetter<NumberCategoryLocal, String> NAME_VALUE_GETTER =
      new FieldValueGetter<NumberCategoryLocal, String>() {
        public String getValue(NumberCategoryLocal object) {
          return object.getName();
        }
      };

  public static IdNameExtractor<NumberCategoryLocal, Long> ID_NAME_EXTRACTOR =
      new IdNameExtractor<NumberCategoryLocal, Long>() {

        public Long getId(NumberCategoryLocal object) {
          return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(NumberCategoryLocal object) {
          return NAME_VALUE_GETTER.getValue(object);
        }
      };

}
