/*
 * Exposes one stored ANI group through getters that read the entity behind this handle. Its setter
 * checks the ANI limit before applying a value with the current session.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.ANIGroupLimits;
import com.syratec.cc.interfaces.ANIGroupValue;
import com.syratec.cc.interfaces.AniGroupLocal;
import com.syratec.cc.interfaces.TooManyAnisInAGroupException;
import com.syratec.datamodel.entities.customer.ANIGroup;
import com.syratec.datamodel.impl.EntityLocalObject;

public class AniGroupLocalImpl extends
		EntityLocalObject<ANIGroup, AniGroupLocal, Long> implements
		AniGroupLocal {

	@Override
	public Long getId() {
		return getPrimaryKey();
	}

	@Override
	public String getName() {
		return getEntity().getName();
	}

	@Override
	public String getDescription() {
		return getEntity().getDescription();
	}

	@Override
	public ANIGroupValue getANIGroupValue() {
		return getEntity().getAniGroupValue();
	}

	@Override
	public void setANIGroupValue(ANIGroupValue group)
			throws TooManyAnisInAGroupException {
		
		// Projects the ANI count after the update as current minus removed plus added. For
		// example, 10 stored, 3 removed and 5 added gives 12, which throws if above the limit
		// before the entity changes.
		int totalAnis = getEntity().getAnis().size() - group.getLocalAnis().getRemoved().size() + group.getLocalAnis().getAdded().size();
		if (totalAnis > ANIGroupLimits.LIMIT_AREA_CODES_BY_GROUP){ 
			throw new TooManyAnisInAGroupException(totalAnis);
		}
		
		getEntity().setAniGroupValue(getCurrentSession(), group);
	}
}
