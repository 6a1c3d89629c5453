/*
 * Declares the three ways to obtain an IVR scheduler: inbound and autodial from schedule XML,
 * outbound from campaign settings. Each takes the logger to use and reports failure as
 * CampaignException.
 */
package com.syratec.cc.campaign.impl.conf;

import com.syratec.cc.campaign.common.AbstractIvrScheduler;
import com.syratec.cc.campaign.common.CampaignSettings;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.util.interfaces.Logger;

public interface IvrSchedulerFactory {
    AbstractIvrScheduler createInboundScheduler(String scheduleXml, Logger logger) throws CampaignException;

    AbstractIvrScheduler createAutodialScheduler(String scheduleXml, Logger logger) throws CampaignException;

    AbstractIvrScheduler createOutboundScheduler(CampaignSettings campaignSettings, Logger logger) throws CampaignException;
}
