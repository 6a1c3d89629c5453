/*
 * Wraps one FieldView entity and exposes it as a FieldViewFullValue snapshot. The setter hands the
 * current session to the entity, which applies the value and can resolve related records through
 * that session.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.FieldViewLocal;
import com.syratec.datamodel.entities.customer.FieldView;
import com.syratec.datamodel.impl.EntityLocalObject;

public class FieldViewLocalImpl extends EntityLocalObject< FieldView, FieldViewLocal, Long > implements FieldViewLocal
{
	@Override
	public FieldViewFullValue getFieldViewFullValue()
	{
		return getEntity().getFieldViewFullValue();
	}

	@Override
	public void setFieldViewFullValue( FieldViewFullValue value )
	{
		getEntity().setFieldViewFullValue( getCurrentSession(), value );
	}
}
