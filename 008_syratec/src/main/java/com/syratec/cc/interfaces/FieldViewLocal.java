package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

/**
 * Entity view of a field view that is read and written as one full value object.
 */
public interface FieldViewLocal extends EntityLocal<Long> {
	/**
	 * Returns the full value of this field view.
	 */
	public FieldViewFullValue getFieldViewFullValue();
	/**
	 * Sets the settings the bean should have and persists them accordingly.
	 * @param viewValue
	 */
	public void setFieldViewFullValue(FieldViewFullValue viewValue);

}
