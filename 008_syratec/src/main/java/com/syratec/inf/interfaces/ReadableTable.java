/*
 * Generic source whose findAll returns a collection of ItemType, or throws InfException.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

public interface ReadableTable<ItemType> {

	public Collection<ItemType> findAll() throws InfException; 

}
