package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import javax.ejb.FinderException;

/**
 * Home for field view entities, keyed by a Long primary key.
 */
public interface FieldViewLocalHome extends EntityHome<Long>{
	/**
	 * Local interface method to find this entity's bean locally based on a pk
	 * @param pk
	 */
	public FieldViewLocal findByPrimaryKey(Long pk) throws FinderException;
}
