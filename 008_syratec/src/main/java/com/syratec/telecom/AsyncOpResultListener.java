package com.syratec.telecom;

/**
 * The requestor of an asynchronous digit collection on a channel.
 */
public interface AsyncOpResultListener {
}
