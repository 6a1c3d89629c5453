/*
 * Builds the main outbound system script for campaigns with answering-machine detection. The
 * answering-machine action decoded from the campaign flags drives the AnswerMachine module. HANGUP
 * turns off waiting for the tone, PLAY_PROMPT uses the campaign's wait time, and START_IVR reads
 * the chosen script's tone wait time and attaches that script to a ForeignScript module.
 * SkillTransfer and the queue-timeout module are then handled as in the builder without voice
 * detection, and each ForeignScript not needed is removed before the executor is prepared.
 * Configuration errors throw CampaignException, while other failures are logged and give null.
 */
package com.syratec.cc.campaign.common.ivrbuilder;

import com.syratec.cc.campaign.common.CampaignSettings;
import com.syratec.cc.conf.util.DomainLocationType;
import com.syratec.cc.interfaces.CampaignAttributes.OnAnswerMachineAction;
import com.syratec.cc.interfaces.CampaignAttributes.OnQueueTimeoutAction;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.InvalidPromptForAnswMachineException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.ivr.IvrExecutorReference;
import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IVRSerializer;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.modules.AnswerMachine;
import com.syratec.ivr.modules.ForeignScript;
import com.syratec.ivr.modules.SkillTransfer;
import com.syratec.ivr.scheduler.IvrScheduler;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Value;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class IvrVoiceDetection implements IvrBuilder {

    private static final String VOICE_DETECTION_IVR_FILE = "resources/ivr/outbound_voice_detection.five9ivr";
    private static final String SKILL_TRANSFER_MODULE = "SkillTransfer";
    private static final String ANSW_MACHINE_MODULE = "AnswerMachine";
    private static final String FS_ON_TIMEOUT_MODULE = "CustomIvrOnQueueTimeout";
    private static final String FS_ON_ANSW_MACHINE_MODULE = "CustomIvrOnAnswMachine";
    private static final String ON_ANSW_MACHINE_ACTION = "onAnswMachineAction";
    private static final String ON_QUEUE_TIMEOUT_ACTION = "onQueueTimeoutAction";
    private static final String PROMPT_FOR_ANSW_MACHINE = "promptForAnswMachine";
    private static final String PROMPT_FOR_QUEUE_TIMEOUT = "promptForQueueTimeout";

    protected final Logger log;
    protected final CallCenterService ccs;
    protected final CampaignSettings campaignSettings;

    public IvrVoiceDetection(Logger log, CallCenterService ccs, CampaignSettings campaignSettings) {
        this.log = log;
        this.ccs = ccs;
        this.campaignSettings = campaignSettings;
    }

    @Override
    public IvrScheduler.IvrScriptAndParams build() throws CampaignException {
        if (log.isDebugEnabled()) {
            log.debug("Building IVR with voice detection");
        }
        try {
            IVRScript script = IvrBuilderUtils.unmarshallIvrFromResource(VOICE_DETECTION_IVR_FILE);

            // Both modules are looked up first because every action case edits one or the other.
            AnswerMachine answMachine = (AnswerMachine) script.getModule(ANSW_MACHINE_MODULE);
            ForeignScript fsOnAM = (ForeignScript) script.getModule(FS_ON_ANSW_MACHINE_MODULE);

            if (fsOnAM == null) {
                log.error("Module {} not found in System IVR script {}", FS_ON_ANSW_MACHINE_MODULE, VOICE_DETECTION_IVR_FILE);

                return null;
            }

            OnAnswerMachineAction amAction = OnAnswerMachineAction.getAction(campaignSettings.getFlags());
            switch(amAction) {
                case HANGUP:
                    // With waitTone false the module does not wait for the tone before the script
                    // goes on.
                    answMachine.getData().waitTone = false;
                    break;

                case PLAY_PROMPT:
                    // The maximum tone wait comes straight from the campaign setting.
                    answMachine.getData().maxToneTime = campaignSettings.getAnswMachineWaitTime();
                    break;

                case START_IVR:
                        if (campaignSettings.getIvrScriptForAnswerMachine() == null) {
                            throw new CampaignException("Ivr script for answer machine is not set when it is needed");
                        }

                        // Gets the selected script's executor, loading it if needed, only to read
                        // its answering-machine tone wait time. Only a positive value overrides
                        // maxToneTime: 30 sets it to 30, while 0 leaves the template value.
                        Long ivrId = campaignSettings.getIvrScriptForAnswerMachine().getId();
                        IvrExecutorReference ie =
                                ccs.getConfigManager().getIvrExecutorMgr().getOrLoadIvrScript(ivrId);
                        int timeout = ie.getIvrExecutor().getScript().getAnswerMachineToneWaitTime();
                        if (timeout > 0) {
                            answMachine.getData().maxToneTime = timeout;
                        }
                        fsOnAM.getData().ivrScript =
                                ExternalObject.createExternalObject(campaignSettings.getIvrScriptForAnswerMachine());
                    break;

                default:
                    // Any other action constant stops the build with a CampaignException.
                    throw new CampaignException("Unexpected value for OnAnswerMachineAction: " + amAction);
            }

            SkillTransfer skillXfer = (SkillTransfer) script.getModule(SKILL_TRANSFER_MODULE);

            if (skillXfer == null) {
                log.error("Module {} not found in System IVR script {}", SKILL_TRANSFER_MODULE, VOICE_DETECTION_IVR_FILE);

                return null;
            }
            boolean fccRegulation = ccs.getConfigManager().getDomainLocationType() == DomainLocationType.NORTH_AMERICA;
            OutboundIvrBuilderUtils.customizeSkillXferModule(skillXfer, campaignSettings, fccRegulation);

            ForeignScript fsOnTimeout = (ForeignScript) script.getModule(FS_ON_TIMEOUT_MODULE);

            if (fsOnTimeout == null) {
                // A RuntimeException is not one of the rethrown types, so the generic handler
                // below logs it and build returns null.
                throw new RuntimeException("Module " + FS_ON_TIMEOUT_MODULE + " not found in System IVR script " + VOICE_DETECTION_IVR_FILE);
            }

            OnQueueTimeoutAction qtAction = OnQueueTimeoutAction.getAction(campaignSettings.getFlags());
            if (qtAction == OnQueueTimeoutAction.START_IVR) {
                if (campaignSettings.getIvrScriptForQueueTimeout() == null) {
                    throw new CampaignException("Ivr script for answer machine is not set when it is needed");
                }
                fsOnTimeout.getData().ivrScript = ExternalObject.createExternalObject(campaignSettings.getIvrScriptForQueueTimeout());
            }
            else {
                IvrBuilderUtils.removeModuleFromScript(script, fsOnTimeout, true);
            }

            // Done after the switch, which set the answering-machine ForeignScript target only for
            // START_IVR; for any other action the module is bypassed by linking its parents to its
            // descendant.
            if (amAction != OnAnswerMachineAction.START_IVR) {
                IvrBuilderUtils.removeModuleFromScript(script, fsOnAM, true);
            }

            IvrExecutor scriptExec = IvrBuilderUtils.prepareScriptExec(script, ccs, log);

            if (scriptExec == null) {
                return null;
            }

            Map<String, Value> scriptParams = new HashMap<>();

            // Four parameters are passed: both action codes, decoded from the flags again, and
            // both prompt names. The answering-machine prompt lookup can throw, which aborts the
            // build.
            scriptParams.put(
                    ON_ANSW_MACHINE_ACTION, new IntegerValue(false, OnAnswerMachineAction.getAction(campaignSettings.getFlags()).toInt()));
            scriptParams.put(
                    ON_QUEUE_TIMEOUT_ACTION, new IntegerValue(false, OnQueueTimeoutAction.getAction(campaignSettings.getFlags()).toInt()));
            scriptParams.put(
                    PROMPT_FOR_ANSW_MACHINE, new StringValue(false, getPromptNameForAnswMachine()));
            scriptParams.put(
                    PROMPT_FOR_QUEUE_TIMEOUT, new StringValue(false, getPromptNameForQueueTimeout()));

            log.info("System IVR script generated:\n" + IVRSerializer.marshalScript(scriptExec.getScript()));

            return new IvrScheduler.IvrScriptAndParams(scriptExec, scriptParams);
        } catch (ScriptException se) {
            throw new CampaignException("Error occured in IVR script: " + se.getMessage(), se);
        } catch (InvalidPromptForAnswMachineException ie) {
            throw ie;
        } catch (CampaignException ce) {
            throw ce;
        } catch (Exception e) {
            log.error("Cannot open IVR script for outbound campaign", e);
        }

        return null;
    }

    private String getPromptNameForQueueTimeout() {
        return IvrBuilderUtils.getPromptName(campaignSettings.getPromptForQueueTimeout(), ccs);
    }

    /**
     * Returns null when the campaign has no answering-machine prompt. A prompt that is set but
     * cannot be resolved throws instead; for example, id 7 missing from the cache fails the build,
     * whereas an unresolved queue-timeout prompt just becomes null.
     */
    private String getPromptNameForAnswMachine() throws InvalidPromptForAnswMachineException {
        if (campaignSettings.getPromptForAnswerMachine() == null) {
            return null;
        }
        String prompt = IvrBuilderUtils.getPromptName(campaignSettings.getPromptForAnswerMachine(), ccs);
        if (prompt == null) {
            throw new InvalidPromptForAnswMachineException();
        }
        return prompt;
    }
}
