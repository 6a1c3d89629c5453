package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.Module;

/**
 * Makes the executor of a module.
 */
public interface ModuleExecutorFactory {

    ModuleExecutorBase createExecutor(Module module);
}
