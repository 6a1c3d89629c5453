package com.syratec.cc.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains methods for instantiating proxy loggers; except for
 * testing, DO NOT instantiate PrefixLoggerAdapter objects directly.
 * Instead, create a proxy using PrefixLoggerFactory.getLogger and access logging
 * functions using the returned Logger object.
 * <p>
 * These loggers can be used when you want to uniquely mark every logging
 * call within a certain context, e.g.:
 * <pre>
 * public class Foo {
 *   private static final Logger LOG = LoggerFactory.getLogger(Foo.class);
 *   
 *   // ...
 *   
 *   public void fooMethod(Long id) {
 *     Logger logger = LOG;
 *     if (id != null)
 *       logger = PrefixLoggerFactory.getLogger(LOG, "[" + id + "] ");
 *       
 *     logger.info("fooMethod()");
 *   }
 * }
 * </pre>
 * The returned loggers delegate to the original logger object, so the
 * logger.isXEnabled tests reflect the original logger's settings.
 */
public class PrefixLoggerFactory {

    /**
     * Each call builds a new adapter; nothing is cached, so a per-call prefix costs one small
     * object.
     */
    public static Logger getLogger(String name, String prefix) {
        return new PrefixLoggerAdapter(LoggerFactory.getLogger(name), prefix);
    }

    public static Logger getLogger(Class<?> clazz, String prefix) {
        // Uses the class's binary name, the same name LoggerFactory.getLogger(Class) would
        // resolve.
        return getLogger(clazz.getName(), prefix);
    }

    /**
     * Wraps an existing logger, which may itself be a prefix adapter; prefixes then nest with the
     * outer one first.
     */
    public static Logger getLogger(Logger logger, String prefix) {
        return new PrefixLoggerAdapter(logger, prefix);
    }
}
