/*
 * Signals a failed schedule check, passing the schedule, reason and format arguments to the parent
 * exception.
 */
package com.syratec.scheduler.sum;

class ScheduleCheckFailedException extends ScheduleInterruptedException
{
	private static final long serialVersionUID = 1L;

	public ScheduleCheckFailedException (ScheduleInfo relatedSchedule, String reason, Object... fmt)
	                                                         {super (relatedSchedule, reason, fmt);}
}
