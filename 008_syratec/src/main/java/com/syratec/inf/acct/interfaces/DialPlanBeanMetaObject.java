/*
 * Builds the logging metadata for dial plan entities as one shared instance. The private
 * constructor passes the meta name "DialPlan" and the display label "Rate Plan" to MetaObject. It
 * then reads back the full meta name and creates one MetaField per logged property, pairing each
 * property name with a generated display label.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

@SuppressWarnings("all")  
public class DialPlanBeanMetaObject extends MetaObject<DialPlanLocal>
{
  /**
   * Created when the class loads; because the constructor is private, this is the only instance.
   */
  public static final DialPlanBeanMetaObject META_OBJECT = new DialPlanBeanMetaObject();

  public final MetaField<DialPlanLocal> ENTITYVERSION_META_FIELD;
  public final MetaField<DialPlanLocal> NAME_META_FIELD;
  public final MetaField<DialPlanLocal> ISDNISDIALPLAN_META_FIELD;
  public final MetaField<DialPlanLocal> MINBALANCEFORCALL_META_FIELD;

  /**
   * Left null, so every generateFieldName call in the constructor receives a null prefix.
   */
  final String fieldNamePrefix = null;

  private DialPlanBeanMetaObject()
  {
    super("DialPlan", "Rate Plan");

    MetaObject<DialPlanLocal> metaObject = this;
    final String fullMetaName = getMetaName();

    ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
    NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
    ISDNISDIALPLAN_META_FIELD = metaObject.createMetaField(fullMetaName, "isDnisDialPlan", generateFieldName(fieldNamePrefix, "is Dnis Dial Plan"));
    MINBALANCEFORCALL_META_FIELD = metaObject.createMetaField(fullMetaName, "minBalanceForCall", generateFieldName(fieldNamePrefix, "Minimum Balance"));

  }
}
