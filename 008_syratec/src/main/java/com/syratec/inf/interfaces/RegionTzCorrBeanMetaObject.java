/*
 * Singleton field metadata for the region/time-zone correction entity. The private constructor
 * registers three meta fields (name, time zone, description), each with a property name and a
 * display label, and stores them in public final fields that the logger factory reads.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class RegionTzCorrBeanMetaObject extends MetaObject<RegionTzCorrLocal>
{
    /**
     * Instance field, assigned after super() returns and before the meta fields are created; every
     * generateFieldName call below receives this null prefix.
     */
    final String fieldNamePrefix = null;
	public static final RegionTzCorrBeanMetaObject META_OBJECT = new RegionTzCorrBeanMetaObject();

    private RegionTzCorrBeanMetaObject ()
    {
    	super( "RegionTzCorr", "Region-Tz Correction" );
    	MetaObject<RegionTzCorrLocal> metaObject = this;
		String fullMetaName = getMetaName();
    
	
	
	    // The "name" property is shown under the label "Region", not "Name".
	    NAME_META_FIELD = 
    			metaObject.createMetaField( fullMetaName , "name", 
			generateFieldName( fieldNamePrefix, "Region"	 )
	    	 );
	
	
	
	    TIMEZONE_META_FIELD = 
    			metaObject.createMetaField( fullMetaName , "timeZone", 
			generateFieldName( fieldNamePrefix, "Time Zone"	 )
	    	 );
	
	
	
	    DESCRIPTION_META_FIELD = 
    			metaObject.createMetaField( fullMetaName , "description", 
			generateFieldName( fieldNamePrefix, "Description"	 )
	    	 );
	
	}
	
	public final MetaField<RegionTzCorrLocal> NAME_META_FIELD;
	public final MetaField<RegionTzCorrLocal> TIMEZONE_META_FIELD;
	public final MetaField<RegionTzCorrLocal> DESCRIPTION_META_FIELD;
}
