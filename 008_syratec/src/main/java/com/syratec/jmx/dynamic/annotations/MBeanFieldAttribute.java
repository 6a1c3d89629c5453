package com.syratec.jmx.dynamic.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exposes a field as an MBean attribute named as the field.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MBeanFieldAttribute {

	String description() default "";

	/**
	 * When false, the attribute is read-only; it is readable either way.
	 */
	boolean writable() default true;
}
