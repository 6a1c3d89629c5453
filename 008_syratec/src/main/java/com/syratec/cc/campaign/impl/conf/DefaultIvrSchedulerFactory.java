/*
 * Creates IVR schedulers. Inbound and autodial schedulers are IvrScheduler instances built from
 * schedule XML with shared parameters, and they differ only in which channel media types they
 * accept. Outbound schedulers are SingleSystemScriptIvrScheduler instances built from campaign
 * settings. A single channel status provider, created in the constructor, is shared by every
 * IvrScheduler this factory builds. Creation failures are reported as CampaignException or its
 * subtypes.
 */
package com.syratec.cc.campaign.impl.conf;

import com.syratec.cc.campaign.common.AbstractIvrScheduler;
import com.syratec.cc.campaign.common.CampaignSettings;
import com.syratec.cc.campaign.common.SingleSystemScriptIvrScheduler;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.IncompleteCampaignData;
import com.syratec.cc.interfaces.InvalidIvrScheduleException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.ivr.engine.IvrChannelStatusProvider;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.scheduler.IvrScheduler;
import com.syratec.util.interfaces.Logger;

import java.util.function.Function;

import org.apache.commons.lang.Validate;

/**
 * Creates IVR schedulers for inbound, autodial and outbound campaigns.
 */
public class DefaultIvrSchedulerFactory implements IvrSchedulerFactory {

    /**
     * Used for inbound schedulers: a channel of any media type is accepted.
     */
    private static final Function<MediaType, Boolean> ALLOWED_ANY_MEDIA_TYPE = mediaType -> true;
    /**
     * Used for autodial schedulers: only channels whose media type is VOICE are accepted.
     */
    private static final Function<MediaType, Boolean> ALLOWED_VOICE_ONLY = mediaType -> mediaType == MediaType.VOICE;

    private final CallCenterService ccs;
    private final IvrChannelStatusProvider channelStatusProvider;

    /**
     * Validate.notNull throws IllegalArgumentException when ccs is null. The provider receives a
     * supplier, so the IVR channel config is read from ccs whenever the provider calls it, not
     * once here.
     */
    public DefaultIvrSchedulerFactory(CallCenterService ccs) {
        Validate.notNull(ccs, "ccs");
        this.ccs = ccs;
        this.channelStatusProvider = IvrChannelStatusProvider.create(() -> ccs.getConfigManager().getIvrChannelConfig());
    }

    @Override
    public AbstractIvrScheduler createInboundScheduler(String scheduleXml, Logger logger) throws CampaignException {
        IvrScheduler.Params params = defaultSchedulerParams(scheduleXml, logger)
                .isIvrChannelAllowedForCampaign(ALLOWED_ANY_MEDIA_TYPE).build();

        return createDefaultScheduler(params);
    }

    @Override
    public AbstractIvrScheduler createAutodialScheduler(String scheduleXml, Logger logger) throws CampaignException {
        IvrScheduler.Params params = defaultSchedulerParams(scheduleXml, logger)
                .isIvrChannelAllowedForCampaign(ALLOWED_VOICE_ONLY).build();

        return createDefaultScheduler(params);
    }

    /**
     * init must succeed before the scheduler is returned. Known schedule errors are logged at info
     * and rethrown unchanged. Any other exception, including runtime ones from the constructor, is
     * logged at error and wrapped with its message and cause.
     */
    private static AbstractIvrScheduler createDefaultScheduler(IvrScheduler.Params params) throws CampaignException {
        try {
            IvrScheduler ivrScheduler = new IvrScheduler(params);
            ivrScheduler.init();
            return ivrScheduler;
        } catch (IncompleteCampaignData | InvalidIvrScheduleException e) {
            params.getLogger().info("Could not create IVR scheduler", e);
            throw e;
        } catch (Exception e) {
            params.getLogger().error("Could not create IVR scheduler", e);
            throw new CampaignException(e.getMessage(), e);
        }
    }

    /**
     * Returns an unbuilt builder so each caller can add its media-type rule before build(). The
     * executor manager and script cache are fetched from ccs on every call.
     */
    private IvrScheduler.Params.ParamsBuilder defaultSchedulerParams(String scheduleXml, Logger logger) {
        return IvrScheduler.Params.builder()
                .scheduleXml(scheduleXml)
                .channelStatusProvider(channelStatusProvider)
                .ivrExecutorMgr(ccs.getConfigManager().getIvrExecutorMgr())
                .ivrScriptCache(ccs.getObjectsManager().getCache().getIvrScripts())
                .logger(logger);
    }

    @Override
    public AbstractIvrScheduler createOutboundScheduler(CampaignSettings campaignSettings, Logger logger)throws CampaignException {
        // init reports failure as false rather than throwing, so false is turned into a
        // CampaignException with a fixed message. Nothing is logged on this path.
        SingleSystemScriptIvrScheduler ivrScheduler = new SingleSystemScriptIvrScheduler(ccs, campaignSettings, logger);
        if (ivrScheduler.init()) {
            return ivrScheduler;
        } else {
            throw new CampaignException("Sorry, outbound campaign cannot be properly initialized due to system error. Please contact support.");
        }
    }
}
