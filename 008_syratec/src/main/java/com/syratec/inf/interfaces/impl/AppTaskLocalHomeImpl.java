/*
 * Creates AppTask records and returns AppTaskLocal wrappers for them. One create delegates to the
 * schedule, which links the new task to itself. The other builds a task from a value object,
 * persists it and wraps the new id with the given partition.
 */
package com.syratec.inf.interfaces.impl;

import com.syratec.datamodel.entities.customer.AppTask;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.AppScheduleLocal;
import com.syratec.inf.interfaces.AppTaskLocal;
import com.syratec.inf.interfaces.AppTaskLocalHome;
import com.syratec.inf.interfaces.AppTaskValue;

import javax.ejb.CreateException;

public class AppTaskLocalHomeImpl extends EntityHomeObject<AppTask, AppTaskLocal, AppTaskLocalImpl, Long>  implements AppTaskLocalHome {
	private AppTaskLocal createLocalObject(Long partitionId, Long primaryKey) {
		return EntityLocalObject.createLocalObject(AppTaskLocalImpl.class, partitionId, primaryKey);
	}
	
	public AppTaskLocal create(Long partitionId, AppScheduleLocal appSchedule)
			throws CreateException {
		// The schedule creates, links and persists the task itself, so the new task is attached to
		// that schedule.
		return appSchedule.addAppTask();
	}
	
	public AppTaskLocal create(Long partitionId, AppTaskValue appTask) throws CreateException {
		AppTask entity = new AppTask();
		entity.setAppTaskValue(appTask);
        getCurrentSession().persist(entity);
		return createLocalObject(partitionId, entity.getId());
	}

}
