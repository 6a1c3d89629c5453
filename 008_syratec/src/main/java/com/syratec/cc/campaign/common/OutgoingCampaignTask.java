/*
 * Outbound campaign task contract: exposes the PA call data, the dialed record and whether a call
 * exists.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.interfaces.DialedRecord;
import com.syratec.cc.campaign.pa.interfaces.PACallData;

interface OutgoingCampaignTask extends CampaignTask<BaseOutboundCampaignMgr> {
    public PACallData getPACallData();
    public DialedRecord getDialedRecord();
    public boolean hasCall();
}
