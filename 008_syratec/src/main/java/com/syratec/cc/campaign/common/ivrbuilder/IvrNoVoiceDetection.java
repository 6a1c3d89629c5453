/*
 * Builds the main outbound system script for campaigns without voice detection. It loads the
 * template, customizes the SkillTransfer module from the campaign settings and the regulation
 * flag, then either points the queue-timeout ForeignScript at the campaign's script or cuts that
 * module out of the flow. After the executor is prepared, the queue-timeout action code and prompt
 * name become start parameters. Missing modules, a missing timeout script and preparation failure
 * give null after logging. ScriptException is rethrown as CampaignException, and other exceptions
 * are logged with a null result.
 */
package com.syratec.cc.campaign.common.ivrbuilder;

import com.syratec.cc.campaign.common.CampaignSettings;
import com.syratec.cc.conf.util.DomainLocationType;
import com.syratec.cc.interfaces.CampaignAttributes.OnQueueTimeoutAction;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IVRSerializer;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.modules.ForeignScript;
import com.syratec.ivr.modules.SkillTransfer;
import com.syratec.ivr.scheduler.IvrScheduler;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Value;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class IvrNoVoiceDetection implements IvrBuilder {

    private static final String NO_VOICE_DETECTION_IVR_FILE = "resources/ivr/outbound.five9ivr";
    /**
     * Module names that must exist in the template for the build to succeed.
     */
    protected static final String SKILL_TRANSFER_MODULE = "SkillTransfer";
    protected static final String FS_ON_TIMEOUT_MODULE = "CustomIvrOnQueueTimeout";
    private static final String ON_QUEUE_TIMEOUT_ACTION = "onQueueTimeoutAction";
    private static final String PROMPT_FOR_QUEUE_TIMEOUT = "promptForQueueTimeout";

    protected final Logger log;
    protected final CallCenterService ccs;
    protected final CampaignSettings campaignSettings;

    public IvrNoVoiceDetection(Logger log, CallCenterService ccs, CampaignSettings campaignSettings) {
        this.log = log;
        this.ccs = ccs;
        this.campaignSettings = campaignSettings;
    }

    @Override
    public IvrScheduler.IvrScriptAndParams build() throws CampaignException {
        if (log.isDebugEnabled()) {
            log.debug("Building IVR without voice detection");
        }
        try {
            IVRScript script = IvrBuilderUtils.unmarshallIvrFromResource(NO_VOICE_DETECTION_IVR_FILE);

            SkillTransfer skillXfer = (SkillTransfer) script.getModule(SKILL_TRANSFER_MODULE);

            if (skillXfer == null) {
                log.error("Module {} not found in System IVR script {}", SKILL_TRANSFER_MODULE, NO_VOICE_DETECTION_IVR_FILE);

                return null;
            }
            // True only for a NORTH_AMERICA domain location; the flag is passed on to the
            // SkillTransfer customization.
            boolean fccRegulation = ccs.getConfigManager().getDomainLocationType() == DomainLocationType.NORTH_AMERICA;
            OutboundIvrBuilderUtils.customizeSkillXferModule(skillXfer, campaignSettings, fccRegulation);

            ForeignScript fsOnTimeout = (ForeignScript) script.getModule(FS_ON_TIMEOUT_MODULE);

            if (fsOnTimeout == null) {
                log.error("Module {} not found in System IVR script {}", FS_ON_TIMEOUT_MODULE, NO_VOICE_DETECTION_IVR_FILE);

                return null;
            }

            // The action is decoded from the campaign flags; only START_IVR keeps the timeout
            // module, and that case also needs a script to run.
            OnQueueTimeoutAction qtAction = OnQueueTimeoutAction.getAction(campaignSettings.getFlags());
            if (qtAction == OnQueueTimeoutAction.START_IVR) {
                if (campaignSettings.getIvrScriptForQueueTimeout() == null) {
                    log.error("Ivr script for answer machine is not set when it is needed");
                    return null;
                }
                fsOnTimeout.getData().ivrScript = ExternalObject.createExternalObject(campaignSettings.getIvrScriptForQueueTimeout());
            }
            else {
                // Parents are reconnected to the module's descendant so the flow that led into the
                // timeout branch continues past it.
                IvrBuilderUtils.removeModuleFromScript(script, fsOnTimeout, true);
            }

            // Preparation runs after every module edit because validation checks the final graph.
            IvrExecutor scriptExec = IvrBuilderUtils.prepareScriptExec(script, ccs, log);

            if (scriptExec == null) {
                return null;
            }

            Map<String, Value> scriptParams = new HashMap<>();

            // The action is decoded from the flags again and sent as its integer code, so the
            // script sees the same action that drove the module edits.
            scriptParams.put(
                    ON_QUEUE_TIMEOUT_ACTION, new IntegerValue(false, OnQueueTimeoutAction.getAction(campaignSettings.getFlags()).toInt()));
            // May be null when the campaign has no queue-timeout prompt or its id is not cached.
            scriptParams.put(
                    PROMPT_FOR_QUEUE_TIMEOUT, new StringValue(false, getPromptNameForQueueTimeout()));

            log.info("System IVR script generated:\n" + IVRSerializer.marshalScript(scriptExec.getScript()));

            return new IvrScheduler.IvrScriptAndParams(scriptExec, scriptParams);
        } catch (ScriptException se) {
            throw new CampaignException("Error occured in IVR script: " + se.getMessage(), se);
        } catch (Exception e) {
            log.error("Cannot open IVR script for outbound campaign", e);
        }

        return null;
    }

    private String getPromptNameForQueueTimeout() {
        return IvrBuilderUtils.getPromptName(campaignSettings.getPromptForQueueTimeout(), ccs);
    }
}
