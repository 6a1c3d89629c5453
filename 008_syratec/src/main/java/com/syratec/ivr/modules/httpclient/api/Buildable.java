/*
 * Single-method contract for builders that produce a finished T.
 */
package com.syratec.ivr.modules.httpclient.api;

public interface Buildable<T> {
    T build();
}
