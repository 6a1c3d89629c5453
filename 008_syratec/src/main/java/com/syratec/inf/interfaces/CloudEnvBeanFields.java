/*
 * Holds one stateless value getter per readable cloud environment property, including the
 * relationship collections, and an id-and-name extractor built on the id and name getters.
 * CloudEnvBeanLoggerFactory pairs the scalar and auth-type getters with meta-fields. The cloud
 * client logger factory uses the extractor to log a client's environment as a lookup.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class CloudEnvBeanFields
{
	/**
	 * Each getter dereferences its argument directly, so a null object throws NullPointerException
	 * instead of yielding null.
	 */
	public static final FieldValueGetter<CloudEnvLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<CloudEnvLocal, Long>()
	{
		@Override
		public Long getValue(CloudEnvLocal object)
		{
			return object.getId();
		}
	};

	public static final FieldValueGetter<CloudEnvLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<CloudEnvLocal, String>()
	{
		@Override
		public String getValue(CloudEnvLocal object)
		{
			return object.getEntityVersion();
		}
	};

	public static final FieldValueGetter<CloudEnvLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<CloudEnvLocal, String>()
	{
		@Override
		public String getValue(CloudEnvLocal object)
		{
			return object.getName();
		}
	};

	/**
	 * Returns the related auth-type bean itself; the logger factory pairs this getter with the
	 * auth type extractor so the log shows that bean's id and name.
	 */
	public static final FieldValueGetter<CloudEnvLocal, CloudAuthTypeLocal> AUTHTYPE_VALUE_GETTER = new FieldValueGetter<CloudEnvLocal, CloudAuthTypeLocal>()
	{
		@Override
		public CloudAuthTypeLocal getValue(CloudEnvLocal object)
		{
			return object.getAuthType();
		}
	};

	public static final FieldValueGetter<CloudEnvLocal, String> AUTHURI_VALUE_GETTER = new FieldValueGetter<CloudEnvLocal, String>()
	{
		@Override
		public String getValue(CloudEnvLocal object)
		{
			return object.getAuthUri();
		}
	};

	public static final FieldValueGetter<CloudEnvLocal, String> SERVICEURI_VALUE_GETTER = new FieldValueGetter<CloudEnvLocal, String>()
	{
		@Override
		public String getValue(CloudEnvLocal object)
		{
			return object.getServiceUri();
		}
	};

	/**
	 * This and the next two getters return the bean's raw relationship collections unchanged.
	 */
	public static final FieldValueGetter<CloudEnvLocal, Collection> CLIENTS_VALUE_GETTER = new FieldValueGetter<CloudEnvLocal, Collection>()
	{
		@Override
		public Collection getValue(CloudEnvLocal object)
		{
			return object.getClients();
		}
	};

	public static final FieldValueGetter<CloudEnvLocal, Collection> PROPERTIES_VALUE_GETTER = new FieldValueGetter<CloudEnvLocal, Collection>()
	{
		@Override
		public Collection getValue(CloudEnvLocal object)
		{
			return object.getProperties();
		}
	};

	public static final FieldValueGetter<CloudEnvLocal, Collection> DOMAINS_VALUE_GETTER = new FieldValueGetter<CloudEnvLocal, Collection>()
	{
		@Override
		public Collection getValue(CloudEnvLocal object)
		{
			return object.getDomains();
		}
	};

	/**
	 * getId and getName look up the getters only when they are invoked, so the order of fields in
	 * this class has no effect on the extractor.
	 */
	public static IdNameExtractor<CloudEnvLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<CloudEnvLocal, Long>()
	{
		@Override
		public Long getId(CloudEnvLocal object)
		{
			return ID_VALUE_GETTER.getValue(object);
		}

		@Override
		public String getName(CloudEnvLocal object)
		{
			return NAME_VALUE_GETTER.getValue(object);
		}
	};
}
