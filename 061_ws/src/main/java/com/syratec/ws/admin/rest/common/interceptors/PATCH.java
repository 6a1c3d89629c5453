/*
 * Declares a runtime method annotation that, through @HttpMethod, binds the marked JAX-RS resource
 * method to HTTP PATCH requests.
 */
package com.syratec.ws.admin.rest.common.interceptors;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.HttpMethod;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@HttpMethod("PATCH")
public @interface PATCH {
}
