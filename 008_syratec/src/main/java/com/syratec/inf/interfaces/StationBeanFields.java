/*
 * Groups one FieldValueGetter constant per StationLocal property, plus an IdNameExtractor, for the
 * logging helpers it imports. Each getter is a stateless anonymous class that simply calls the
 * matching StationLocal accessor and returns its result unchanged. The class is abstract and has
 * only static members, so it is used only for its shared constants. Because the getters hold no
 * state, one instance serves every station object passed to it.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

public abstract class StationBeanFields
{
	/**
	 * Also reused by ID_NAME_EXTRACTOR for both the id and the name, so any change here alters
	 * both.
	 */
	public static final FieldValueGetter<StationLocal,String> ID_VALUE_GETTER =
	new FieldValueGetter<StationLocal,String>()
	{
		public String getValue(StationLocal object)
		{
			return object.getId();
		}
	};
	public static final FieldValueGetter<StationLocal,String> ENTITYVERSION_VALUE_GETTER =
	new FieldValueGetter<StationLocal,String>()
	{
		public String getValue(StationLocal object)
		{
			return object.getEntityVersion();
		}
	};
	/**
	 * Declared with Long, so the value passed on is a boxed Long.
	 */
	public static final FieldValueGetter<StationLocal,Long> FLAGS_VALUE_GETTER =
	new FieldValueGetter<StationLocal,Long>()
	{
		public Long getValue(StationLocal object)
		{
			return object.getFlags();
		}
	};
	public static final FieldValueGetter<StationLocal,Long> STATIONGROUPID_VALUE_GETTER =
	new FieldValueGetter<StationLocal,Long>()
	{
		public Long getValue(StationLocal object)
		{
			return object.getStationGroupId();
		}
	};
	/**
	 * Returns the related StationGroupLocal entity itself, while STATIONGROUPID_VALUE_GETTER
	 * returns only its key.
	 */
	public static final FieldValueGetter<StationLocal,StationGroupLocal> STATIONGROUP_VALUE_GETTER =
	new FieldValueGetter<StationLocal,StationGroupLocal>()
	{
		public StationGroupLocal getValue(StationLocal object)
		{
			return object.getStationGroup();
		}
	};
	public static final FieldValueGetter<StationLocal,Long> REGTIME_VALUE_GETTER =
	new FieldValueGetter<StationLocal,Long>()
	{
		public Long getValue(StationLocal object)
		{
			return object.getRegTime();
		}
	};
	public static final FieldValueGetter<StationLocal,Long> REGEXP_VALUE_GETTER =
	new FieldValueGetter<StationLocal,Long>()
	{
		public Long getValue(StationLocal object)
		{
			return object.getRegExp();
		}
	};
	public static final FieldValueGetter<StationLocal,String> PASSWORD_VALUE_GETTER =
	new FieldValueGetter<StationLocal,String>()
	{
		public String getValue(StationLocal object)
		{
			return object.getPassword();
		}
	};
	/**
	 * Codec profile getters come in pairs: this one returns the related entity and
	 * CODECPROFILEID_VALUE_GETTER returns its id.
	 */
	public static final FieldValueGetter<StationLocal,CodecProfileLocal> CODECPROFILE_VALUE_GETTER =
	new FieldValueGetter<StationLocal,CodecProfileLocal>()
	{
		public CodecProfileLocal getValue(StationLocal object)
		{
			return object.getCodecProfile();
		}
	};
	public static final FieldValueGetter<StationLocal,Long> CODECPROFILEID_VALUE_GETTER =
	new FieldValueGetter<StationLocal,Long>()
	{
		public Long getValue(StationLocal object)
		{
			return object.getCodecProfileId();
		}
	};
	public static final FieldValueGetter<StationLocal,Long> SOFTPHONETYPEID_VALUE_GETTER =
	new FieldValueGetter<StationLocal,Long>()
	{
		public Long getValue(StationLocal object)
		{
			return object.getSoftphoneTypeId();
		}
	};
	/**
	 * The primary and secondary region each have an entity getter and an id getter, four getters
	 * in all.
	 */
	public static final FieldValueGetter<StationLocal,RegionLocal> PRIMARYREGION_VALUE_GETTER =
	new FieldValueGetter<StationLocal,RegionLocal>()
	{
		public RegionLocal getValue(StationLocal object)
		{
			return object.getPrimaryRegion();
		}
	};
	public static final FieldValueGetter<StationLocal,RegionLocal> SECONDARYREGION_VALUE_GETTER =
	new FieldValueGetter<StationLocal,RegionLocal>()
	{
		public RegionLocal getValue(StationLocal object)
		{
			return object.getSecondaryRegion();
		}
	};
	public static final FieldValueGetter<StationLocal,Long> PRIMARYREGIONID_VALUE_GETTER =
	new FieldValueGetter<StationLocal,Long>()
	{
		public Long getValue(StationLocal object)
		{
			return object.getPrimaryRegionId();
		}
	};
	public static final FieldValueGetter<StationLocal,Long> SECONDARYREGIONID_VALUE_GETTER =
	new FieldValueGetter<StationLocal,Long>()
	{
		public Long getValue(StationLocal object)
		{
			return object.getSecondaryRegionId();
		}
	};
	public static final FieldValueGetter<StationLocal,Long> SECRETID_VALUE_GETTER =
	new FieldValueGetter<StationLocal,Long>()
	{
		public Long getValue(StationLocal object)
		{
			return object.getSecretId();
		}
	};
	/**
	 * Returns the Long RTCPXR config value, while the period getter below is declared with
	 * Integer.
	 */
	public static final FieldValueGetter<StationLocal,Long> RTCPXRCONFIG_VALUE_GETTER =
	new FieldValueGetter<StationLocal,Long>()
	{
		public Long getValue(StationLocal object)
		{
			return object.getRTCPXRConfig();
		}
	};
	public static final FieldValueGetter<StationLocal,Integer> RTCPXRPERIOD_VALUE_GETTER =
	new FieldValueGetter<StationLocal,Integer>()
	{
		public Integer getValue(StationLocal object)
		{
			return object.getRTCPXRPeriod();
		}
	};

	/**
	 * A station has no separate name field here, so the extractor builds both the id and the name
	 * from getId.
	 */
	public static IdNameExtractor<StationLocal, String> ID_NAME_EXTRACTOR = new IdNameExtractor<StationLocal, String>()
	{
		public String getId(StationLocal object)
		{
			return ID_VALUE_GETTER.getValue(object);
		}

		// Passes the id through StrUtils.valueOf rather than returning it directly, so a name is
		// always produced by that helper.
		public String getName(StationLocal object)
		{
			return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
		}
	};
}
