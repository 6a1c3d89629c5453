package com.syratec.messenger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ExpirationTimeout {
    /**
     * @return message expiration time for JMS provider in milliseconds.
     */
    long value();
}
