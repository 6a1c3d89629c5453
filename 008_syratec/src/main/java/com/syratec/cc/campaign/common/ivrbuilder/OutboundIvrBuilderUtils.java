/*
 * Configures an IVR skill-transfer module from a campaign's settings: ring time, queue timeouts,
 * the ordered skill list, music on hold and the distribution algorithm. customizeSkillXferModule
 * reads the module's data, fills it in, builds the algorithm through createSkillTransferAlgorithm,
 * and then writes the data back with setData.
 */
package com.syratec.cc.campaign.common.ivrbuilder;

import com.syratec.cc.acd.SkillTransferAlgorithm;
import com.syratec.cc.acd.SkillTransferAlgorithmTimeWindow;
import com.syratec.cc.acd.SkillTransferAlgorithmType;
import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.campaign.common.CampaignSettings;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.ExternalObjectHolder;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.modules.SkillTransfer;
import com.syratec.ivr.modules.data.SkillTransferModuleData;

import java.util.ArrayList;

public abstract class OutboundIvrBuilderUtils {

    /** Customize skill module using the campaign settings data **/
    static void customizeSkillXferModule(SkillTransfer skillXfer, CampaignSettings campaignSettings, boolean fccRegulation)
        throws ModuleDataException {
        // Customize the Skill Transfer module
        SkillTransferModuleData skillXferData = skillXfer.getData();
        // The ring time is fixed at 20 and does not depend on any campaign setting.
        skillXferData.maxRingTime = 20;
        // Preview mode gets Integer.MAX_VALUE. Otherwise flag 67 together with fccRegulation gives
        // 1, and every other case takes the campaign's queue timeout.
        long queueTimeout = 
            // In preview mode queue infinitely
            CampaignAttributes.DialingMode.getDialingMode(campaignSettings.getFlags()) == CampaignAttributes.DialingMode.PREVIEW ?
                Integer.MAX_VALUE :
                (campaignSettings.isSet(67) && fccRegulation ? 1 
                // With flag 67 set under FCC regulation the transfer is instant
                : campaignSettings.getQueueTimeout());

        // The same value goes into all three queue-time fields, so the on-call,
        // on-break/logged-out and maximum queue times always match.
        skillXferData.onCallQueueTime = (int) queueTimeout;
        skillXferData.onBreakOrLoggedOutQueueTime = (int) queueTimeout;
        skillXferData.maxQueueTime = (int) queueTimeout;
        // A fresh list replaces any skills the module data already held.
        skillXferData.listOfSkillsEx = new ArrayList<ExternalObjectHolder>();
        // Skills are added in campaign priority order
        for (Long skillId : CampaignMgr.getCampaignPrioritySortedSkills(campaignSettings)) {
            // Each holder wraps only the skill id; the second ExternalObject argument is null.
            skillXferData.listOfSkillsEx.add(new ExternalObjectHolder(
                new ExternalObject(skillId, null)
            ));
        }

        // Music on hold is switched on only when a prompt exists; otherwise the flag keeps its
        // previous value.
        if (campaignSettings.getPrompt() != null) {
            skillXferData.enableMusicOnHold = true;
        }

        skillXferData.transferAlgorithm = createSkillTransferAlgorithm(campaignSettings);

        skillXfer.setData(skillXferData);
    }

    public static SkillTransferAlgorithm createSkillTransferAlgorithm(CampaignSettings campaignSettings) {
        SkillTransferAlgorithmType algoType = campaignSettings.getDistributionAlgorithm();
        SkillTransferAlgorithm transferAlgorithm;
        // Time-window algorithms also carry the campaign's time frame, while other types are built
        // from the type alone.
        if (algoType.isTimeWindow()) {
            SkillTransferAlgorithmTimeWindow timeFrame = campaignSettings.getTimeFrame();
            transferAlgorithm = new SkillTransferAlgorithm(algoType, timeFrame);
        } else {
            transferAlgorithm = new SkillTransferAlgorithm(algoType);
        }
        return transferAlgorithm;
    }

}
