/*
 * Method annotation kept at runtime, so it can be detected through reflection; it has no members.
 */
package com.syratec.ivr.debug;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Talker {
}
