/*
 * Holds shared, stateless accessors that read ZipCodeLocal properties for the logging code, one
 * FieldValueGetter per property, plus an IdNameExtractor that identifies a zip code record.
 * ZipCodeBeanLoggerFactory pairs every getter except the id getter with a meta field of
 * ZipCodeBeanMetaObject. The id getter feeds only the extractor.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

public abstract class ZipCodeBeanFields
{
  /**
   * The zip code primary key is a String, so the id type here is String rather than Long.
   */
  public final static FieldValueGetter<ZipCodeLocal, String> ID_VALUE_GETTER = new FieldValueGetter<ZipCodeLocal, String>()
  {
    @Override
    public String getValue(ZipCodeLocal object)
    {
      return object.getId();
    }
  };

  public final static FieldValueGetter<ZipCodeLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<ZipCodeLocal, String>()
  {
    @Override
    public String getValue(ZipCodeLocal object)
    {
      return object.getEntityVersion();
    }
  };

  public final static FieldValueGetter<ZipCodeLocal, String> CITY_VALUE_GETTER = new FieldValueGetter<ZipCodeLocal, String>()
  {
    @Override
    public String getValue(ZipCodeLocal object)
    {
      return object.getCity();
    }
  };

  public final static FieldValueGetter<ZipCodeLocal, String> STATE_VALUE_GETTER = new FieldValueGetter<ZipCodeLocal, String>()
  {
    @Override
    public String getValue(ZipCodeLocal object)
    {
      return object.getState();
    }
  };

  public final static FieldValueGetter<ZipCodeLocal, String> COUNTRY_VALUE_GETTER = new FieldValueGetter<ZipCodeLocal, String>()
  {
    @Override
    public String getValue(ZipCodeLocal object)
    {
      return object.getCountry();
    }
  };

  public final static FieldValueGetter<ZipCodeLocal, String> COUNTY_VALUE_GETTER = new FieldValueGetter<ZipCodeLocal, String>()
  {
    @Override
    public String getValue(ZipCodeLocal object)
    {
      return object.getCounty();
    }
  };

  /**
   * getUseDST and getGmtOffset return primitives, so these two getters box the values and never
   * return null.
   */
  public final static FieldValueGetter<ZipCodeLocal, Boolean> USEDST_VALUE_GETTER = new FieldValueGetter<ZipCodeLocal, Boolean>()
  {
    @Override
    public Boolean getValue(ZipCodeLocal object)
    {
      return object.getUseDST();
    }
  };

  public final static FieldValueGetter<ZipCodeLocal, Integer> GMTOFFSET_VALUE_GETTER = new FieldValueGetter<ZipCodeLocal, Integer>()
  {
    @Override
    public Integer getValue(ZipCodeLocal object)
    {
      return object.getGmtOffset();
    }
  };

  /**
   * Both id and name come from ID_VALUE_GETTER. The id is already a String, so the name is that
   * same id passed through StrUtils.valueOf.
   */
  public static IdNameExtractor<ZipCodeLocal, String> ID_NAME_EXTRACTOR = new IdNameExtractor<ZipCodeLocal, String>()
  {
    @Override
    public String getId(ZipCodeLocal object)
    {
      return ID_VALUE_GETTER.getValue(object);
    }

    @Override
    public String getName(ZipCodeLocal object)
    {
      return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
    }
  };

}
