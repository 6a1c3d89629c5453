/*
 * Home for list-state entities whose only own member turns a primary key and this home's partition
 * id into a PDListStateLocalImpl; anything else is inherited from EntityHomeObject.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PDListStateLocal;
import com.syratec.cc.interfaces.PDListStateLocalHome;
import com.syratec.datamodel.entities.customer.PDListState;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

public class PDListStateLocalHomeImpl extends EntityHomeObject<PDListState, PDListStateLocal,PDListStateLocalImpl,Long> implements PDListStateLocalHome {

	private PDListStateLocal createLocalObject(Long primaryKey){
		return EntityLocalObject.createLocalObject(PDListStateLocalImpl.class, getPartitionId(), primaryKey);
	}
}
