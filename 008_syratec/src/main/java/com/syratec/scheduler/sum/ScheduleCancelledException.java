/*
 * Signals a cancellation by the user with no related schedule, and reports itself as manually
 * interrupted.
 */
package com.syratec.scheduler.sum;

class ScheduleCancelledException extends ScheduleInterruptedException
{
	private static final long serialVersionUID = 1L;

	public ScheduleCancelledException ()                     {super (null, "cancelled by user");}

	@Override public boolean manuallyInterrupted ()          {return true;}
}
