/*
 * Builds the executor for a fixed system script that leaves a message on an answering machine.
 * GetDigits gets the constructor's silence and time limits and a digit count of -1, exactly as in
 * the foreign-script builder. The resolved prompt name is passed as the promptForMessage
 * parameter. Failures are logged and give null.
 */
package com.syratec.cc.campaign.common.ivrbuilder;

import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.PromptLightValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IVRSerializer;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.modules.GetDigits;
import com.syratec.ivr.scheduler.IvrScheduler;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Value;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class IvrLeaveMessage implements IvrBuilder {

    private static final String LEAVE_MESSAGE_IVR_FILE = "resources/ivr/leave_message_for_answer_machine.five9ivr";
    private static final String GET_DIGITS_MODULE = "GetDigits";
    private static final String PROMPT_FOR_MESSAGE = "promptForMessage";

    private final Logger log;
    private final CallCenterService ccs;
    private final PromptLightValue promptValue;
    private final int maxSilence;
    private final int maxTime;

    public IvrLeaveMessage(Logger log, CallCenterService ccs, PromptLightValue promptValue, int maxSilence, int maxTime) {
        this.log = log;
        this.ccs = ccs;
        this.promptValue = promptValue;
        this.maxSilence = maxSilence;
        this.maxTime = maxTime;
    }

    @Override
    public IvrScheduler.IvrScriptAndParams build() throws CampaignException {
        if (log.isDebugEnabled()) {
            log.debug("Building IVR");
        }
        try {
            IVRScript script = IvrBuilderUtils.unmarshallIvrFromResource(LEAVE_MESSAGE_IVR_FILE);
            GetDigits getDigits = (GetDigits)script.getModule(GET_DIGITS_MODULE);
            getDigits.getData().maxSilence = maxSilence;
            getDigits.getData().maxTime = maxTime;
            getDigits.getData().numberOfDigits = -1;

            IvrExecutor scriptExec = IvrBuilderUtils.prepareScriptExec(script, ccs, log);

            // No extra log here; prepareScriptExec already logged why it returned null.
            if (scriptExec == null) {
                return null;
            }

            Map<String, Value> scriptParams = new HashMap<>();
            // The prompt name can be null, either when no prompt was given or when its id is not
            // in the prompt cache.
            scriptParams.put(
                    PROMPT_FOR_MESSAGE, new StringValue(false, getPromptName()));


            log.info("IVR script generated:\n" + IVRSerializer.marshalScript(scriptExec.getScript()));

            return new IvrScheduler.IvrScriptAndParams(scriptExec, scriptParams);
        } catch (Exception e) {
            log.error("Cannot open IVR script for outbound campaign", e);
        }

        return null;
    }

    private String getPromptName() {
        return IvrBuilderUtils.getPromptName(promptValue, ccs);
    }

}
