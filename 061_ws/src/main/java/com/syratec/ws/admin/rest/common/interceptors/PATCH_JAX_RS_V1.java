/*
 * Declares a runtime method annotation that, through @HttpMethod, binds the marked JAX-RS resource
 * method to requests using the HTTP POST verb.
 */
package com.syratec.ws.admin.rest.common.interceptors;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.HttpMethod;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@HttpMethod("POST")
public @interface PATCH_JAX_RS_V1 {
}
