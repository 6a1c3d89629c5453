/*
 * Adapts synchronous modules to the asynchronous processAsync contract: subclasses implement next,
 * and its result is wrapped in an already completed future. An exception from next is thrown
 * directly by processAsync instead of completing the future exceptionally.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.Module;

import java.util.concurrent.CompletableFuture;

abstract public class SyncModuleExecutorBase extends AbstractModuleExecutorBase {

    public SyncModuleExecutorBase(Module module, IvrExecutor owner) {
        super(module, owner);
    }

    abstract protected Branch next(IvrFSM context) throws Exception;

    @Override
    public CompletableFuture<Branch> processAsync(IvrFSM context) throws Exception {
        return CompletableFuture.completedFuture(next(context));
    }
}
