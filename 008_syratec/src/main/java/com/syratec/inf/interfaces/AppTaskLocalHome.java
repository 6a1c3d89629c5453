/*
 * Home for task entities. One create binds a new id to an owning schedule entity, the other takes
 * initial state from an AppTaskValue.
 */
package com.syratec.inf.interfaces;

import com.syratec.datamodel.ExtendedEntityHome;
import com.syratec.datamodel.entities.customer.AppTask;

import javax.ejb.CreateException;

public interface AppTaskLocalHome extends ExtendedEntityHome<AppTask, AppTaskLocal, Long> {
	public  AppTaskLocal create (Long id, AppScheduleLocal appScheduleLocal) throws CreateException;
	public  AppTaskLocal create (Long id, AppTaskValue appTaskValue) throws CreateException;
}
