package com.syratec.service;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Scope;

/**
 * The CDI pseudo-scope that the VccServiceExtension gives to every {@code @VccService} class: its
 * instances are those the VccServiceManager creates and stops (see VccServiceContext).
 */
@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface VccServiceScoped {

	/**
	 * A pseudo-scope: services are injected as direct references, so an injecting service keeps
	 * the instance it got, also after that one stops.
	 */
	@SuppressWarnings("all")
	final class Literal extends AnnotationLiteral<VccServiceScoped> implements VccServiceScoped {
		private static final long serialVersionUID = 1L;
		public static final Literal INSTANCE = new Literal();
	}
}
