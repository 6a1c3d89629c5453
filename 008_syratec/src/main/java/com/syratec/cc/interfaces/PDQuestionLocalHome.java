/*
 * Declares the home for question entities, with lookup by Long primary key only.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import javax.ejb.FinderException;

public interface PDQuestionLocalHome
	extends EntityHome<Long> {

	PDQuestionLocal findByPrimaryKey(Long id)
		throws FinderException;

}
