package com.syratec.service.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * Runs a method of a started VCC service periodically: first at startDate ("yyyy-MM-dd HH:mm:ss",
 * local time) moved forward by whole periods to the first moment after the service start, then
 * every period. The runs stop when the service stops.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface VccSchedule {

	/**
	 * Parsed when the service starts; a value that does not parse fails that start.
	 */
	String startDate();

	/**
	 * Must be positive: zero or less fails the service's start.
	 */
	long period();

	TimeUnit unit();
}
