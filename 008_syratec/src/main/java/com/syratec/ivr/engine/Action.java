/*
 * Asynchronous step contract that runs against an IvrFSM and completes with a Branch.
 */
package com.syratec.ivr.engine;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrFSM;

import java.util.concurrent.CompletableFuture;

public interface Action {

    CompletableFuture<Branch> processAsync(IvrFSM ivrFSM) throws Exception;
}
