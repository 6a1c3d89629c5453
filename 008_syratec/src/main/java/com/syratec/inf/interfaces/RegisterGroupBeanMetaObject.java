/*
 * Singleton field metadata for register groups. The private constructor builds four meta fields
 * (id, entity version, name, core host), each from the full meta name, a property name and a
 * display label. The logger factory reads them through META_OBJECT.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class RegisterGroupBeanMetaObject extends MetaObject<RegisterGroupLocal>
{
    /**
     * Left null and passed to every generateFieldName call. As an instance field, it is assigned
     * after the superclass constructor has run.
     */
    final String fieldNamePrefix = null;
	public static final RegisterGroupBeanMetaObject META_OBJECT = new RegisterGroupBeanMetaObject();

    private RegisterGroupBeanMetaObject ()
    {
    	super( "RegisterGroup", "RegisterGroup" );
    	MetaObject<RegisterGroupLocal> metaObject = this;
		String fullMetaName = getMetaName();
    
	
	
	    // The final fields declared at the bottom must each be assigned exactly once here, or the
	    // class will not compile.
	    ID_META_FIELD = 
    			metaObject.createMetaField( fullMetaName , "id", 
			generateFieldName( fieldNamePrefix, "Id"	 )
	    	 );
	
	
	
	    ENTITYVERSION_META_FIELD = 
    			metaObject.createMetaField( fullMetaName , "entityVersion", 
			generateFieldName( fieldNamePrefix, "Entity Version"	 )
	    	 );
	
	
	
	    NAME_META_FIELD = 
    			metaObject.createMetaField( fullMetaName , "name", 
			generateFieldName( fieldNamePrefix, "Name"	 )
	    	 );
	
	
	
	    COREHOST_META_FIELD = 
    			metaObject.createMetaField( fullMetaName , "coreHost", 
			generateFieldName( fieldNamePrefix, "Core Host"	 )
	    	 );
	
	}
	
	public final MetaField<RegisterGroupLocal> ID_META_FIELD;
	public final MetaField<RegisterGroupLocal> ENTITYVERSION_META_FIELD;
	public final MetaField<RegisterGroupLocal> NAME_META_FIELD;
	public final MetaField<RegisterGroupLocal> COREHOST_META_FIELD;
}
