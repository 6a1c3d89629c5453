/*
 * Declares a single method that produces a Closeable client of type T.
 */
package com.syratec.cc.auth;

import java.io.Closeable;

public interface HttpClientFactory<T extends Closeable> {
    T createHttpClient();
}
