/*
 * Contract for objects that produce a prepared IVR script executor together with its start
 * parameters.
 */
package com.syratec.cc.campaign.common.ivrbuilder;

import com.syratec.cc.interfaces.CampaignException;
import com.syratec.ivr.scheduler.IvrScheduler;

public interface IvrBuilder {

    IvrScheduler.IvrScriptAndParams build() throws CampaignException;

}
