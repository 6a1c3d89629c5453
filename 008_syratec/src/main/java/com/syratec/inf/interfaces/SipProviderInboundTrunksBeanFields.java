/*
 * Exposes SIP provider inbound trunk properties to the logging layer as shared static getter
 * objects. Each getter reads one value straight from the matching accessor on the entity. The
 * id-name extractor combines the id and name getters to identify a trunk in log records.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class SipProviderInboundTrunksBeanFields
{

    /**
     * Every getter here dereferences its argument, so passing null throws NullPointerException.
     */
    public static final FieldValueGetter<SipProviderInboundTrunksLocal, Long> ID_VALUE_GETTER =
    new FieldValueGetter<SipProviderInboundTrunksLocal, Long>()
    {

        public Long getValue(SipProviderInboundTrunksLocal object)
        {
            return object.getId();
        }
    };

    public static final FieldValueGetter<SipProviderInboundTrunksLocal, String> ENTITYVERSION_VALUE_GETTER =
    new FieldValueGetter<SipProviderInboundTrunksLocal, String>()
    {

        public String getValue(SipProviderInboundTrunksLocal object)
        {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<SipProviderInboundTrunksLocal, String> NAME_VALUE_GETTER =
    new FieldValueGetter<SipProviderInboundTrunksLocal, String>()
    {

        public String getValue(SipProviderInboundTrunksLocal object)
        {
            return object.getName();
        }
    };

    /**
     * Returns the related provider entity itself; the getter below returns only its id, taken from
     * the trunk's own accessor.
     */
    public static final FieldValueGetter<SipProviderInboundTrunksLocal, SipProviderLocal> SIPPROVIDER_VALUE_GETTER =
    new FieldValueGetter<SipProviderInboundTrunksLocal, SipProviderLocal>()
    {

        public SipProviderLocal getValue(SipProviderInboundTrunksLocal object)
        {
            return object.getSipProvider();
        }
    };

    public static final FieldValueGetter<SipProviderInboundTrunksLocal, Long> SIPPROVIDERID_VALUE_GETTER =
    new FieldValueGetter<SipProviderInboundTrunksLocal, Long>()
    {

        public Long getValue(SipProviderInboundTrunksLocal object)
        {
            return object.getSipProviderId();
        }
    };

    /**
     * Calls the id and name getters at call time, not during class initialisation. getName returns
     * the trunk's own name, not the provider's.
     */
    public static IdNameExtractor<SipProviderInboundTrunksLocal,Long> ID_NAME_EXTRACTOR =
    new IdNameExtractor<SipProviderInboundTrunksLocal,Long>()
    {

        public Long getId(SipProviderInboundTrunksLocal object)
        {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(SipProviderInboundTrunksLocal object)
        {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };

}
