/*
 * Exposes one stored CAV as a full value, reading from and writing to the entity behind this
 * handle; writes pass the current session.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVLocal;
import com.syratec.datamodel.entities.customer.CAV;
import com.syratec.datamodel.impl.EntityLocalObject;

public class CAVLocalImpl extends EntityLocalObject<CAV, CAVLocal, Long>
        implements CAVLocal {

	@Override
	public CAVFullValue getCAVFullValue() {
		return getEntity().getCAVFullValue();
	}

	@Override
	public void setCAVFullValue(CAVFullValue value) {
		getEntity().setCAVFullValue(getCurrentSession(), value);
	}

}
