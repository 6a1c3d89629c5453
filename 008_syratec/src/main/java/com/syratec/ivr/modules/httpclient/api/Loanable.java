/*
 * Lends a T to an action and returns the future the action produces.
 */
package com.syratec.ivr.modules.httpclient.api;

import com.syratec.helper.CheckedFunction;

import java.util.concurrent.CompletableFuture;

public interface Loanable<T> {
    <R> CompletableFuture<R> loan(CheckedFunction<T,CompletableFuture<R>,Exception> action);
}
