/*
 * Holds shared, stateless accessors that read each WebServiceHostLocal property for the logging
 * code, one FieldValueGetter per property, plus an IdNameExtractor that identifies a host record.
 * A getter here is logged only when WebServiceHostBeanLoggerFactory pairs it with a meta field in
 * its default list. The id getter is not in that list and is used only through the extractor.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

import java.util.Date;

public abstract class WebServiceHostBeanFields
{
  public final static FieldValueGetter<WebServiceHostLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<WebServiceHostLocal, Long>()
  {
    @Override
    public Long getValue(WebServiceHostLocal object)
    {
      return object.getId();
    }
  };

  public final static FieldValueGetter<WebServiceHostLocal, HostLocal> HOST_VALUE_GETTER = new FieldValueGetter<WebServiceHostLocal, HostLocal>()
  {
    @Override
    public HostLocal getValue(WebServiceHostLocal object)
    {
      return object.getHost();
    }
  };

  public final static FieldValueGetter<WebServiceHostLocal, Integer> SERVICETYPE_VALUE_GETTER = new FieldValueGetter<WebServiceHostLocal, Integer>()
  {
    @Override
    public Integer getValue(WebServiceHostLocal object)
    {
      // getServiceType returns a primitive int, so the value is boxed to Integer here and is never
      // null.
      return object.getServiceType();
    }
  };

  public final static FieldValueGetter<WebServiceHostLocal, String> VERSION_VALUE_GETTER = new FieldValueGetter<WebServiceHostLocal, String>()
  {
    @Override
    public String getValue(WebServiceHostLocal object)
    {
      return object.getVersion();
    }
  };

  public final static FieldValueGetter<WebServiceHostLocal, String> PATH_VALUE_GETTER = new FieldValueGetter<WebServiceHostLocal, String>()
  {
    @Override
    public String getValue(WebServiceHostLocal object)
    {
      return object.getPath();
    }
  };

  public final static FieldValueGetter<WebServiceHostLocal, Date> MODIFIED_VALUE_GETTER = new FieldValueGetter<WebServiceHostLocal, Date>()
  {
    @Override
    public Date getValue(WebServiceHostLocal object)
    {
      return object.getModified();
    }
  };

  /**
   * Both id and name come from ID_VALUE_GETTER, so a host record is named by its Long id turned
   * into text through StrUtils.valueOf, not by any descriptive property.
   */
  public static IdNameExtractor<WebServiceHostLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<WebServiceHostLocal, Long>()
  {
    @Override
    public Long getId(WebServiceHostLocal object)
    {
      return ID_VALUE_GETTER.getValue(object);
    }

    @Override
    public String getName(WebServiceHostLocal object)
    {
      return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
    }
  };

}
