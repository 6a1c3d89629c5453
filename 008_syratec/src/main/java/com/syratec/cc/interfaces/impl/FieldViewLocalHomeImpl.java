/*
 * Home for field view entities. Beyond what EntityHomeObject supplies, it only defines a helper
 * that turns a primary key into a FieldViewLocalImpl for this home's partition.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.FieldViewLocal;
import com.syratec.cc.interfaces.FieldViewLocalHome;
import com.syratec.datamodel.entities.customer.FieldView;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

public class FieldViewLocalHomeImpl extends EntityHomeObject< FieldView, FieldViewLocal, FieldViewLocalImpl, Long > implements FieldViewLocalHome
{
	private FieldViewLocal createLocalObject( Long primaryKey )
	{
		return EntityLocalObject.createLocalObject( FieldViewLocalImpl.class, getPartitionId(), primaryKey );
	}
}
