package com.syratec.service.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a VCC service: the VccServiceManager finds the classes carrying it, starts them after the
 * services named in dependsOn and only on hosts having one of the roles (no roles: every host).
 * A service without a name is a template that is registered at run time under a name of its own
 * (VccServiceManager.registerService), e.g. one CallCenterService per domain.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface VccService {

	/**
	 * Unique among the scanned classes: a second class with the same name is logged and the first
	 * keeps it.
	 */
	String name() default "";

	/**
	 * A name that is not registered fails this service's start.
	 */
	String[] dependsOn() default {};

	/**
	 * Checked only by a start given host roles; a dependency whose roles miss the host's fails the
	 * dependent.
	 */
	String[] roles() default {};

	/** The service takes part in the HA graph of the HostRoleService. */
	boolean haAware() default false;
}
