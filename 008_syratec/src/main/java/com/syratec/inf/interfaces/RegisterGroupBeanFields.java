/*
 * Holds the getters that read single attributes from a RegisterGroupLocal: id, entity version,
 * name, core host and its AC channel configurations. It also holds an id/name extractor built from
 * the id and name getters. The logger factory pairs these getters with meta fields.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class RegisterGroupBeanFields
{
	/**
	 * No getter checks its argument; passing a null object throws NullPointerException.
	 */
	public static final FieldValueGetter<RegisterGroupLocal,Long> ID_VALUE_GETTER = new FieldValueGetter<RegisterGroupLocal,Long>()
	{
		public Long getValue(RegisterGroupLocal object)
		{
			return object.getId();
		}
	};
	
	public static final FieldValueGetter<RegisterGroupLocal,String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<RegisterGroupLocal,String>()
	{
		public String getValue( RegisterGroupLocal object)
		{
			return object.getEntityVersion();
		}
	};
	
	public static final FieldValueGetter<RegisterGroupLocal,String> NAME_VALUE_GETTER = new FieldValueGetter<RegisterGroupLocal,String>()
	{
		public String getValue(RegisterGroupLocal object)
		{
			return object.getName();
		}
	};
	
	public static final FieldValueGetter<RegisterGroupLocal,DomainHostLocal> COREHOST_VALUE_GETTER = new FieldValueGetter<RegisterGroupLocal,DomainHostLocal>()
	{
		public DomainHostLocal getValue(RegisterGroupLocal object)
		{
			return object.getCoreHost();
		}
	};
	
	public static final FieldValueGetter<RegisterGroupLocal,Collection> ACCHANNELCFGS_VALUE_GETTER = new FieldValueGetter<RegisterGroupLocal,Collection>()
	{
		public Collection getValue(RegisterGroupLocal object)
		{
			return object.getACChannelCfgs();
		}
	};
	

    /**
     * Not final, unlike the getters. It delegates to ID_VALUE_GETTER and NAME_VALUE_GETTER, so
     * changing either getter also changes the identity that loggers record.
     */
    public static IdNameExtractor<RegisterGroupLocal,Long> ID_NAME_EXTRACTOR = new IdNameExtractor<RegisterGroupLocal,Long> ()
    {
        public Long getId( RegisterGroupLocal object )
        {
            return ID_VALUE_GETTER.getValue( object );
        }

        public String getName( RegisterGroupLocal object)
        {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
