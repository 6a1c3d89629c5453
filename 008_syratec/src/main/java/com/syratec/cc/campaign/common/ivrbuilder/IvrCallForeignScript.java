/*
 * Builds the executor for a fixed system script whose job is to call another IVR script. It loads
 * the template, sets the GetDigits silence and total time limits from the constructor, points the
 * ForeignScript module at the configured script and prepares the executor. The start parameter map
 * is always empty. Every failure is logged and ends in null, and any exception is caught, so build
 * never throws CampaignException here.
 */
package com.syratec.cc.campaign.common.ivrbuilder;

import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IVRSerializer;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.modules.ForeignScript;
import com.syratec.ivr.modules.GetDigits;
import com.syratec.ivr.scheduler.IvrScheduler;
import com.syratec.ivr.variables.Value;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class IvrCallForeignScript implements IvrBuilder {
    private static final String CALL_FOREIGN_SCRIPT_IVR_FILE = "resources/ivr/call_foreign_script.five9ivr";
    private static final String FOREIGN_SCRIPT_MODULE = "ForeignScript";
    private static final String GET_DIGITS_MODULE = "GetDigits";

    private final Logger log;
    private final CallCenterService ccs;
    private final IvrScriptLightValue ivrScriptLightValue;
    /**
     * maxSilence and maxTime are copied unchanged into the GetDigits module on each build;
     * numberOfDigits is always forced to -1 regardless of them.
     */
    private final int maxSilence;
    private final int maxTime;

    public IvrCallForeignScript(Logger log, CallCenterService ccs,
                                IvrScriptLightValue ivrScriptLightValue, int maxSilence, int maxTime) {
        this.log = log;
        this.ccs = ccs;
        this.ivrScriptLightValue = ivrScriptLightValue;
        this.maxSilence = maxSilence;
        this.maxTime = maxTime;
    }

    @Override
    public IvrScheduler.IvrScriptAndParams build() throws CampaignException {
        if (log.isDebugEnabled()) {
            log.debug("Building IVR");
        }
        try {
            IVRScript script = IvrBuilderUtils.unmarshallIvrFromResource(CALL_FOREIGN_SCRIPT_IVR_FILE);
            GetDigits getDigits = (GetDigits)script.getModule(GET_DIGITS_MODULE);
            getDigits.getData().maxSilence = maxSilence;
            getDigits.getData().maxTime = maxTime;
            getDigits.getData().numberOfDigits = -1;
            ForeignScript foreignScript = (ForeignScript)script.getModule(FOREIGN_SCRIPT_MODULE);

            // Only the ForeignScript lookup is checked here; a missing module would otherwise
            // leave nothing to attach the target script to.
            if (foreignScript == null) {
                log.error("Module {} not found in System IVR script {}",
                        FOREIGN_SCRIPT_MODULE, CALL_FOREIGN_SCRIPT_IVR_FILE);
                return null;
            }

            // The target script is attached as an external object reference built from the light
            // value given to the constructor.
            foreignScript.getData().ivrScript = ExternalObject.createExternalObject(getForeignIvrScript());

            IvrExecutor scriptExec = IvrBuilderUtils.prepareScriptExec(script, ccs, log);

            // prepareScriptExec has already logged the cause; this adds a build-level message
            // before returning null.
            if (scriptExec == null) {
                log.error("IVR script executor did not created");
                return null;
            }

            // No parameters are needed for this script, but an empty non-null map is still passed.
            Map<String, Value> scriptParams = new HashMap<>();

            log.info("IVR script generated:\n" + IVRSerializer.marshalScript(scriptExec.getScript()));

            return new IvrScheduler.IvrScriptAndParams(scriptExec, scriptParams);
        } catch (Exception e) {
            log.error("Cannot open IVR script for outbound campaign", e);
        }

        return null;
    }

    /**
     * Package-private accessor for the script given to the constructor.
     */
    IvrScriptLightValue getForeignIvrScript() {
        return ivrScriptLightValue;
    }
}
