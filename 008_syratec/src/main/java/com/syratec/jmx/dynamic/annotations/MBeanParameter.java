package com.syratec.jmx.dynamic.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names and describes a parameter of an MBean operation.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface MBeanParameter {

	/**
	 * When empty, the parameter keeps its positional name: p1, p2 and so on.
	 */
	String name() default "";

	String description() default "";
}
