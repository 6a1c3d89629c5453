package com.syratec.messenger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Priority {
    /**
     * @return message priority for JMS provider. Should have value in range 0 - 9.
     */
    int value();
}
