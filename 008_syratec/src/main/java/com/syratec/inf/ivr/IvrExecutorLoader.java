package com.syratec.inf.ivr;

import com.syratec.ivr.common.ScriptException;

/**
 * Interface intended to load IVR scripts
 */
public interface IvrExecutorLoader {

    /**
     *  Get or loads ivr script
     * @param id 
     * @return reference to instance that allows to get {@link IvrExecutor} corresponding to the specified {@code id}
     * @throws ScriptException
     */
    public IvrExecutorReference getOrLoadIvrScript(long id) throws ScriptException;

}
