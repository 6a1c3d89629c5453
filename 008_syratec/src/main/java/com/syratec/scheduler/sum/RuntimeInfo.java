/*
 * Holds the run-time state of one schedule run: how the import is handled, its ScheduleState, an
 * import id and a numeric status, each changeable through a plain setter. A new instance starts in
 * NOT_STARTED unless the four-argument constructor sets another state. toString delegates to a
 * shared StringFrom built for this class, and the nested Holder class delays creating it until the
 * first toString call, because Java initializes a nested class only on first use.
 */
package com.syratec.scheduler.sum;

import com.syratec.scheduler.info.StringFrom;

class RuntimeInfo
{
	ScheduleInfo.ImportHandling	handling;
	ScheduleInfo.ScheduleState		state = ScheduleInfo.ScheduleState.NOT_STARTED;
	String							importId;
	Long								status;

	public RuntimeInfo (){}

	@Override  public String toString ()     { return Holder.instance.toString(this); }

	public ScheduleInfo.ImportHandling getHandling () {return handling;}
	public ScheduleInfo.ScheduleState  getState ()    {return state;}
	public String                      getImportId () {return importId;}
	public Long                        getStatus ()   {return status;}

	public void setHandling (ScheduleInfo.ImportHandling handling) {this.handling = handling;}
	public void setState (ScheduleInfo.ScheduleState state)        {this.state = state;}
	public void setImportId (String importId)                      {this.importId = importId;}
	public void setStatus (Long status)                            {this.status = status;}

	public RuntimeInfo (ScheduleInfo.ImportHandling handling, ScheduleInfo.ScheduleState state, String importId, Long status)
	{
		this.handling	= handling;
		this.state		= state;
		this.importId	= importId;
		this.status		= status;
	}

	private static class Holder
	{
		private static final StringFrom<RuntimeInfo> instance = new StringFrom<RuntimeInfo> (RuntimeInfo.class);
	}
}
