/*
 * Marker annotation for methods, kept at runtime so that it can be read by reflection; it has no
 * members.
 */
package com.syratec.datamodel.dao.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequiresTransaction { }
