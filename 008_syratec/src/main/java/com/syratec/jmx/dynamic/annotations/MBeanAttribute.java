package com.syratec.jmx.dynamic.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exposes a getter (getX/isX, or any method without parameters) or a setter (setX) as an MBean
 * attribute, named X unless a name is given.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MBeanAttribute {

	/**
	 * When empty, the attribute takes the method name without get, set or is, keeping the capital:
	 * getCount gives Count.
	 */
	String name() default "";

	String description() default "";
}
