/*
 * Static helpers shared by the IVR builders. They load a script from a classpath resource, edit
 * its module graph, turn it into a validated executor and resolve prompt names. Builders call them
 * in that order: unmarshall, change modules, then prepareScriptExec. Preparation reports failure
 * by returning null after logging, not by throwing, so each caller must check the result.
 */
package com.syratec.cc.campaign.common.ivrbuilder;

import com.syratec.cc.campaign.common.OutboundCampaignMgr;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ivr.common.BranchedModule;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IVRSerializer;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ScriptException;
import com.syratec.util.FileUtils;
import com.syratec.util.StrUtils;

import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;

abstract class IvrBuilderUtils {

    /**
     * Loads the resource through the class loader of OutboundCampaignMgr, so fileName is a
     * classpath path. A name that cannot be found makes getResource return null, and the
     * openStream call then fails with a NullPointerException rather than an IOException.
     */
    static IVRScript unmarshallIvrFromResource(String fileName)
        throws IOException, JAXBException {

        String ivrXml = new String(
            FileUtils.loadFile(OutboundCampaignMgr.class.getClassLoader().getResource(
                fileName
            ).openStream())
        );
        return unmarshallIvrFromString(ivrXml);
    }

    /**
     * Empty input gives null instead of an exception, so both unmarshall methods can hand back a
     * null script.
     */
    static IVRScript unmarshallIvrFromString(String ivrXml)
        throws JAXBException {

        if (StrUtils.isEmpty(ivrXml)) {
            return null;
        }

        return IVRSerializer.getInstance().unmarshall(ivrXml);
    }

    /**
     * Applies the configured number format, then creates the executor with id -1 and runs
     * validation, element restore, the system flag and child-script resolution in that order.
     * Returns null on any collected error or thrown exception, so a non-null result has passed
     * every step.
     */
    static IvrExecutor prepareScriptExec(IVRScript script, CallCenterService ccs, Logger log) {
        IvrExecutor scriptExec = null;
        try {
            script.setNumberFormat(ccs.getConfigManager().getNumberFormat());
            scriptExec = new IvrExecutor(script, ccs, -1L);
            scriptExec.validate();
            scriptExec.checkAndRestoreElements();
            scriptExec.setSystem(true);
            scriptExec.resolveChildScripts(ccs.getConfigManager().getIvrExecutorMgr());
            // The preparation steps collect problems in this list instead of throwing, so it is
            // checked once after all of them; any entry discards the executor.
            List<ScriptException> errors = scriptExec.getErrors();
            if (errors != null && !errors.isEmpty()) {
                log.error("Errors found when generating system IVR script");
                for (ScriptException se : errors) {
                    // The summary goes out at error level and each individual error, with its
                    // stack trace, at info level.
                    log.info("", se);
                }

                scriptExec = null;
            }
        } catch (Exception e) {
            log.error("Error building system IVR script: ", e);
            scriptExec = null;
        }
        return scriptExec;
    }

    /**
     * The ascendants list is captured before removal so the parents can still be visited
     * afterwards. With connectParentsToChild, each parent is redirected to the removed module's
     * descendant; for example A -> M -> B becomes A -> B. Without it, the parents keep whatever
     * link they had.
     */
    static void removeModuleFromScript(IVRScript script, Module module, boolean connectParentsToChild) throws ScriptException {
        List<Module> ascendants = module.getAscendants();
        if (connectParentsToChild) {
            Module child = module.getDescendant();
            for (Module parent : ascendants) {
                parent.setDescendant(child);
            }
        }
        script.remove(module);
        // search for branches which point to undefined descendants
        for (Module asc : ascendants) {
            if (asc instanceof BranchedModule) {
                ((BranchedModule)asc).removeUnusedBranches();
            }
        }
    }

    /**
     * Returns null for null input. An object with a negative id supplies its own name; otherwise
     * the name comes from the prompt cache by id. For example, id 12 absent from the cache gives
     * null.
     */
    static String getPromptName(NamedIdObject<Long> pv, CallCenterService ccs) {
        if (pv == null) {
            return null;
        }
        if (pv.getId().longValue() < 0L) {
            // negative id: use name from prompt object instead of resolving via cache
            return pv.getName();
        } else {
            PromptValue prompt = ccs.getObjectsManager().getCache().getPrompts().findById(pv.getId());
            return prompt != null ? prompt.getName() : null;
        }
    }
}
