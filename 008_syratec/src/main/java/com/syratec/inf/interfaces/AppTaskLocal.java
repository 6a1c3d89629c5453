/*
 * Local interface of a task entity with a Long id. It has a name, a status id, data, a link to its
 * owning AppScheduleLocal and an optional auxiliary entity. Its full state can be read or written
 * as one AppTaskValue.
 */
package com.syratec.inf.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface AppTaskLocal extends EntityLocal<Long>
{
   	public  Long getId();
	public  String getName();
	public  void setName(String val);
	
	public  long getAppScheduleStatusId();
	public  void setAppScheduleStatusId(long val);
	
	public  AppScheduleLocal getAppSchedule();
	public  void setAppSchedule(AppScheduleLocal val);
	
	public  AppAuxEntityLocal getAppAuxEntity();
	public  void setAppAuxEntity(AppAuxEntityLocal val);
	
	public  String getData();
	public  void setData(String val);
	
	public  AppTaskValue getAppTaskValue();
	public void setAppTaskValue(AppTaskValue appTaskValue);

}
