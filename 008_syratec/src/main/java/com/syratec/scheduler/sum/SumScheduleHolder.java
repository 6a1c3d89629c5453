/*
 * Wraps a single SumSchedule in a Serializable holder exposing it as a public final field.
 */
package com.syratec.scheduler.sum;

import java.io.Serializable;

public class SumScheduleHolder implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final SumAppClasses.SumSchedule schedule;

	public SumScheduleHolder(SumAppClasses.SumSchedule schedule) {
		this.schedule = schedule;
	}
}
