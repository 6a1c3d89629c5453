/*
 * Declares the home for list-state entities, with lookup by Long primary key only.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import javax.ejb.FinderException;

public interface PDListStateLocalHome
	extends EntityHome<Long> {

	PDListStateLocal	 findByPrimaryKey(Long id)
		throws FinderException;

}
