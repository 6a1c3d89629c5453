/*
 * Home for question entities whose only own member wraps a primary key and this home's partition
 * id into a PDQuestionLocalImpl; other behaviour is inherited from EntityHomeObject.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PDQuestionLocal;
import com.syratec.cc.interfaces.PDQuestionLocalHome;
import com.syratec.datamodel.entities.customer.PDQuestion;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

public class PDQuestionLocalHomeImpl extends EntityHomeObject<PDQuestion,PDQuestionLocal,PDQuestionLocalImpl,Long> implements PDQuestionLocalHome {
	private PDQuestionLocal createLocalObject(Long primaryKey){
		return EntityLocalObject.createLocalObject(PDQuestionLocalImpl.class, getPartitionId(), primaryKey);
	}

}
