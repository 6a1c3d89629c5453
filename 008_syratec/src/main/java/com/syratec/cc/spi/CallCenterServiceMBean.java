/*
 * Management interface of the call-center service. It exposes operations to synchronise, create
 * and remove summary schedules, create named lists, report status, reload a user and inspect or
 * release object locks held by users.
 */
package com.syratec.cc.spi;

import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.ScheduleCreationException;
import com.syratec.cc.interfaces.ScheduleDeletionException;
import com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException;
import com.syratec.cc.interfaces.ScheduleIsProcessingException;
import com.syratec.cc.interfaces.ScheduleNotFoundException;
import com.syratec.scheduler.sum.SumScheduleHolder;
import com.syratec.service.VccServiceStatus;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public abstract interface CallCenterServiceMBean
{
  public abstract void sync();

  public abstract SumScheduleHolder createSumSchedule(SumScheduleHolder schedule)
    throws RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException;

  /**
   * Separate checked exceptions cover a schedule that is missing, one that is still processing,
   * and a failed deletion.
   */
  public abstract void removeSumSchedule(Long scheduleId, boolean force)
    throws RemoteException, ScheduleNotFoundException, ScheduleIsProcessingException, ScheduleDeletionException;

  /**
   * Signals a name clash through NameUniquenessException, separate from a general CreateException.
   */
  public abstract void createList(String listName)
    throws NameUniquenessException, CreateException;

  public abstract VccServiceStatus getStatus();

  /**
   * Reports the outcome of the reload as a boolean rather than throwing an exception.
   */
  public abstract boolean reloadUser(Long userId);

  /** Lists the object locks and their owners. */
  public abstract String showObjectLocks();

  /** Releases an object lock held by a user in a role; returns the result as text. */
  public abstract String removeObjectLock(String username, String role, String objectType, Integer objectId);
}
