/*
 * Value getters for client type properties, plus an extractor that reads a type's id and name
 * through those getters; the cloud client logger factory uses the extractor to log a client's type
 * as a lookup.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class CloudClientTypeBeanFields
{
	public static final FieldValueGetter<CloudClientTypeLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<CloudClientTypeLocal, Long>()
	{
		@Override
		public Long getValue(CloudClientTypeLocal object)
		{
			return object.getId();
		}
	};

	public static final FieldValueGetter<CloudClientTypeLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<CloudClientTypeLocal, String>()
	{
		@Override
		public String getValue(CloudClientTypeLocal object)
		{
			return object.getName();
		}
	};

	public static final FieldValueGetter<CloudClientTypeLocal, Collection> CLOUDCLIENTS_VALUE_GETTER = new FieldValueGetter<CloudClientTypeLocal, Collection>()
	{
		@Override
		public Collection getValue(CloudClientTypeLocal object)
		{
			return object.getCloudClients();
		}
	};

	/**
	 * Delegates to the getters above only when called, so the order of these static fields does
	 * not matter; a null object throws NullPointerException.
	 */
	public static IdNameExtractor<CloudClientTypeLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<CloudClientTypeLocal, Long>()
	{
		@Override
		public Long getId(CloudClientTypeLocal object)
		{
			return ID_VALUE_GETTER.getValue(object);
		}

		@Override
		public String getName(CloudClientTypeLocal object)
		{
			return NAME_VALUE_GETTER.getValue(object);
		}
	};
}
