package com.syratec.ui.schedule;

/** A task of a schedule, as a schedule event names it. */
public class ScheduleTask {
}
