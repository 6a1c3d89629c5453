/*
 * Declares a private helper that wraps a skill group primary key as a SkillGroupLocalImpl bound to
 * this home's partition.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.SkillGroupLocal;
import com.syratec.cc.interfaces.SkillGroupLocalHome;
import com.syratec.datamodel.entities.customer.SkillGroup;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

public class SkillGroupLocalHomeImpl extends EntityHomeObject<SkillGroup, SkillGroupLocal, SkillGroupLocalImpl, Long> implements SkillGroupLocalHome
{
	private SkillGroupLocal createLocalObject(Long primaryKey)
	{
		return EntityLocalObject.createLocalObject(SkillGroupLocalImpl.class, getPartitionId(), primaryKey);
	}

}
