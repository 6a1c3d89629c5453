/*
 * Builds a partition-bound DialProfileLocalHome by pairing the interface with
 * DialProfileLocalHomeImpl through EntityHomeObject.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.DialProfileLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class DialProfileUtil
{
	public static DialProfileLocalHome getLocalHome(Long partitionId) {
		return EntityHomeObject.createHomeObject(DialProfileLocalHomeImpl.class,
				DialProfileLocalHome.class, partitionId);
	}
}
