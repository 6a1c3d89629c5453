package com.syratec.jmx.dynamic.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.management.MBeanOperationInfo;

/**
 * Exposes a method as an MBean operation (named as the method unless a name is given).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MBeanOperation {

	/**
	 * Clients invoke the operation by this name; when empty, the method name is used.
	 */
	String name() default "";

	String description() default "";

	/**
	 * Only a hint shown to JMX clients; invoke does not check it.
	 */
	ImpactType impactType() default ImpactType.UNKNOWN;

	/** Whether each call of the operation is logged. */
	LoggingSettings loggingSettings() default LoggingSettings.INVOCATION;

	enum LoggingSettings {
		/** Each call is logged with its arguments. */
		INVOCATION,
		/** Calls are not logged (operations that are called often). */
		NONE
	}

	enum ImpactType {
		INFO(MBeanOperationInfo.INFO),
		ACTION(MBeanOperationInfo.ACTION),
		ACTION_INFO(MBeanOperationInfo.ACTION_INFO),
		UNKNOWN(MBeanOperationInfo.UNKNOWN);

		/**
		 * One of the MBeanOperationInfo impact constants, passed as is into the operation info.
		 */
		private final int impact;

		ImpactType(int impact) {
			this.impact = impact;
		}

		/** @return the MBeanOperationInfo impact constant */
		public int getImpact() {
			return impact;
		}
	}
}
