package com.syratec.jmx.dynamic.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose annotated operations and attributes DynamicMBeanAPI exposes as a dynamic MBean.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MBean {

	/** The object name to register under, when the registrar gives none. */
	String objectName() default "";

	/**
	 * When empty, the MBean info uses the class name as its description.
	 */
	String description() default "";
}
