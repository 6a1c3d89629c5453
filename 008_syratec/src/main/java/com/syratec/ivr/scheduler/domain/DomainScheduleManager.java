/*
 * Declares the operations for reading, creating, updating and removing domain schedules, one at a
 * time or as a single differential batch. It also declares a check that is run before another
 * object is removed.
 */
package com.syratec.ivr.scheduler.domain;

import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.util.DiffCollection;

import java.util.Collection;
import java.util.List;

public interface DomainScheduleManager {

  Collection<DomainScheduleValue> getSchedules();

  /**
   * Updates schedules
   *
   * @param values Differential update
   * @return List of errors
   */
  List<DomainScheduleException> updateSchedules(DiffCollection<DomainScheduleValue> values);

  DomainScheduleValue createSchedule(DomainScheduleValue value) throws DomainScheduleException;

  DomainScheduleValue updateSchedule(DomainScheduleValue value) throws DomainScheduleException;

  DomainScheduleValue removeSchedule(long scheduled) throws DomainScheduleException;

  DomainScheduleValue getScheduleById(long domainScheduleId) throws DomainScheduleException;

  /**
   * Throws RemovingObjectIsInUseException when some schedule still depends on the given object, so
   * that object cannot be removed.
   */
  void checkIsObjectInUse(NamedValue object) throws RemovingObjectIsInUseException;

}
