/*
 * Supplies one outbound IVR script for voice channels, built once during init from the campaign
 * settings. init stores the script and wraps its executor in a one-element IvrExecutorCollection
 * held in the inherited ivrExecutors field. If building returns null, init logs an error, leaves
 * that field untouched and returns false. getCurrentScript serves the stored script, so it returns
 * null before a successful init.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.common.ivrbuilder.IvrNoVoiceDetection;
import com.syratec.cc.campaign.common.ivrbuilder.IvrVoiceDetection;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.ivr.IvrExecutorReference;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrExecutorCollection;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.scheduler.IvrScheduler;
import com.google.common.base.Preconditions;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleSystemScriptIvrScheduler extends AbstractIvrScheduler {

    private IvrScheduler.IvrScriptAndParams script;
    private final CampaignSettings campaignSettings;
    private final Logger log;
    private final CallCenterService ccs;

    public SingleSystemScriptIvrScheduler(CallCenterService ccs, CampaignSettings campaignSettings,
            com.syratec.util.interfaces.Logger logger) {
        // The slf4j logger takes the name of the supplied logger, so messages go out under the
        // same logger name.
        this.log = LoggerFactory.getLogger(logger.getLogger().getName());
        this.ccs = ccs;
        this.campaignSettings = campaignSettings;
    }

    /**
     * Adapts an already built executor to the IvrExecutorReference interface that
     * IvrExecutorCollection.create expects.
     */
    private static class IvrExecutorRefStub implements IvrExecutorReference {
        private final IvrExecutor object;

        IvrExecutorRefStub(IvrExecutor exec) {
            this.object = exec;
        }

        @Override
        public IvrExecutor getIvrExecutor() {
            return object;
        }
    }

    @Override
    public boolean init() throws CampaignException {
        if (log.isDebugEnabled()) {
            log.debug("Initializing IvrScheduler");
        }

        script = buildOutboundIvr();
        if (script == null) {
            log.error("Outbound IVR is not built: it is NULL");
        }

        if (log.isDebugEnabled()) {
            log.debug("Initializing of OutboundIvrExecutorMgr completed: " + this);
        }
        if (script != null) {
            ivrExecutors = IvrExecutorCollection
                    .create(Arrays.asList(new IvrExecutorReference[] {new IvrExecutorRefStub(script.getScriptExecutor())}));
        }
        return script != null;

    }

    /**
     * Both builders receive the same logger, service and settings. The result may be null, which
     * init checks before using it.
     */
    public IvrScheduler.IvrScriptAndParams buildOutboundIvr() throws CampaignException {
        // flag 16 enables voice detection, which is skipped in training mode
        if (FlagsUtil.isSet(campaignSettings.getFlags(), 16) &&
                !CampaignUtils.isTrainingMode(campaignSettings)) {
            return (new IvrVoiceDetection(log, ccs, campaignSettings)).build();
        } else {
            return (new IvrNoVoiceDetection(log, ccs, campaignSettings)).build();
        }
    }

    @Override
    public IvrScheduler.IvrScriptAndParams getCurrentScript(MediaType channelType) throws Exception {
        // Any other media type throws IllegalArgumentException, since only a voice script is
        // built.
        Preconditions.checkArgument(MediaType.VOICE.equals(channelType));
        return script;
    }
}
