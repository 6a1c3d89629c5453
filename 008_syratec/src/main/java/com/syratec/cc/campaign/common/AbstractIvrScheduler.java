package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.CampaignException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrExecutorCollection;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.scheduler.IvrScheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for schedulers that pick the IVR script for a campaign; subclasses fill ivrExecutors, which
 * starts empty so the queries below return nothing until then.
 */
public abstract class AbstractIvrScheduler {

    protected IvrExecutorCollection ivrExecutors = IvrExecutorCollection.emptyCollection();

    /**
     * Initializes the scheduler.
     *
     * @return campaign is able to be started
     */
    public abstract boolean init() throws Exception;

    /**
     * It returns IVR script/executor which should be used for next call requests.
     *
     * @param mediaType media type that is going to be used for chain {@code IVR script --> Transaction}
     */
    public abstract IvrScheduler.IvrScriptAndParams getCurrentScript(MediaType mediaType) throws Exception;

    /**
     * @param id IVR script identity
     * @return IVR executor
     */
    public IvrExecutor getIvrScriptById(Long id) {
        return ivrExecutors.getIvrExecutorById(id);
    }

    /**
     * @return collection of all IVR scripts with errors
     */
    public Collection<IvrExecutor> getScriptsWithErrors() {
        Collection<IvrExecutor> result = new ArrayList<IvrExecutor>();
        for (IvrExecutor script : ivrExecutors.getAllIvrExecutors()) {
            if (script.hasErrors()) {
                result.add(script);
            }
        }
        return result;
    }

    /**
     * Checks the queue time of modules of all non-system IVR executors against the supplied {@code maxQueueTimeMs}.
     *
     * @param maxQueueTimeMs maximum queue time
     * @return map of IVR script name vs collection of modules reported by the check; empty if there are none
     */
    public Map<String, Collection<String>> findModulesQueueTimeLessThan(int maxQueueTimeMs) {
        // Only scripts that report at least one module are put in the map; system scripts are
        // never checked.
        Map<String, Collection<String>> result = new HashMap<String, Collection<String>>();
        for (IvrExecutor script : ivrExecutors.getAllIvrExecutors()) {
            if (!script.isSystem()) {
                Collection<String> modules = script.getScript().checkMaxQueueTime(maxQueueTimeMs);
                if (modules != null && !modules.isEmpty()) {
                    result.put(script.getScriptName(), modules);
                }
            }
        }

        return result;
    }

    /**
     * Checks, is existence of IVR script with the supplied {@code id} or existence of any its child (reference).
     *
     * @param id IVR script identity
     * @return existence result
     */
    public boolean containsExecutorIncludeChildren(Long id) {
        return ivrExecutors.containsExecutorIncludeChildren(id);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " containing " + ivrExecutors;
    }

    /**
     * Checks state of {@code this}. In case of errors it throws exception.
     *
     * @throws CampaignException validation exception
     */
    public void validate() throws CampaignException {
        checkNoErrorsInIvrScripts();
    }

    /**
     * Lists one line per faulty script and uses only the first error of each; when no script has
     * errors, nothing is thrown.
     */
    private void checkNoErrorsInIvrScripts() throws CampaignException {
        StringBuilder errMsg = null;
        for (IvrExecutor item : getScriptsWithErrors()) {
            if (errMsg == null) {
                errMsg = new StringBuilder("Campaign has invalid IVR scripts:\n");
            } else {
                errMsg.append("\n");
            }

            // Assumes every recorded error is a ScriptException; any other type causes
            // ClassCastException instead of CampaignException.
            errMsg.append(item.getErrors().get(0).getMessage());
        }

        if (errMsg != null) {
            throw new CampaignException(errMsg.toString());
        }
    }

}
