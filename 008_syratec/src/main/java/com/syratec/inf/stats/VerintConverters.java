/*
 * Turns contact-center values (agent states, call properties, campaign list statistics and skill
 * group snapshots) into the Verint WFM value objects. Names, campaign direction, reason code
 * names, disposition flags and profile redial limits are looked up in the cache given to the
 * constructor. Each convert overload stands alone and keeps no state between calls. Call
 * abandonment is recomputed by a private rule from the call properties and the disposition flags.
 * Campaign list rows are merged per campaign before they are converted.
 */
package com.syratec.inf.stats;

import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.DispositionAttributes;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.inf.interfaces.ReasonCodes;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.inf.wfm.interfaces.Settings;
import com.syratec.inf.wfm.verint.value.AgentStatsValue;
import com.syratec.inf.wfm.verint.value.CallValue;
import com.syratec.inf.wfm.verint.value.OutboundStatsValue;
import com.syratec.inf.wfm.verint.value.QueueType;
import com.syratec.inf.wfm.verint.value.SkillSnapshotValue;

import java.time.Clock;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import org.jboss.logging.Logger;

public class VerintConverters {
    static final Logger LOG = Logger.getLogger(VerintConverters.class);
    final CCObjectsCache cache;
    final Settings settings;


    public VerintConverters(CCObjectsCache cache, Settings settings) {
        this.cache = cache;
        this.settings = settings;
    }

    /**
     * Reason code handling: 0 gives an empty reason, a negative id is named from the built-in
     * read-only ReasonCodes, and a positive id is named from the cache. Only a positive id sets
     * the convert-reason-code flag, so -5 gives false and 12 gives true.
     */
    public AgentStatsValue convert(AgentStateValue v) {
        AgentStatsValue values = new AgentStatsValue();
        
        long rc = v.getReasonId();
        String reasonStr = null;
        
        values.setConvertReasonCode(false);
        
        if (rc == 0) {
            reasonStr = "";
        } else if (rc < 0) {
            reasonStr = ReasonCodes.getReadOnlyValueById(rc).getName();
        } else {
            reasonStr = cache.getReasonCodes().getName(rc);
            values.setConvertReasonCode(true);
        }
        
        // Only the map keys (campaign ids) are used. A campaign id of 0, or one missing from the
        // cache, fails isInboundCampaign and lands in the outbound list.
        if(v.getAssignedCampaigns() != null && !v.getAssignedCampaigns().isEmpty()) {
        	for(Map.Entry<Long, Long> entry : v.getAssignedCampaigns().entrySet()) {
        		Long campaignId = entry.getKey();
        		
        		if(isInboundCampaign(campaignId)) {
        			values.getAssignedCampaignsInbound().add(campaignId);
        		} else {
        			values.getAssignedCampaignsOutbound().add(campaignId);
        		}
        	}
        }
        
        
        // The active skills are copied into a new set. A null or empty collection leaves the
        // assigned skills at whatever AgentStatsValue starts with.
        if(v.getActiveSkills() != null && !v.getActiveSkills().isEmpty()) {
        	values.setAssignedSkills(new HashSet<Long>(v.getActiveSkills()));
        }
      
        values.setAgentId(v.getId());
        values.setEventId(v.getState());
        values.setEventName(v.getStateString());
        values.setReason(reasonStr);
        values.setTimestamp(getAgentStateTimestamp(v));
        values.setCallType(v.getCallType());

        Long campId = v.getCampaign();
        // Campaign id and name are set only when the agent has a campaign, so they otherwise keep
        // their defaults.
        if (campId != null) {
            values.setCampaignId(campId);
            values.setCampaignName(cache.getCampaigns().getName(campId));
        }

        return values;
    }

    /**
     * For state 2 the reason code start date is used if present. Every other case reads the state
     * start, which must then be non-null.
     */
    private static long getAgentStateTimestamp(AgentStateValue v) {
        // in state 2 the reason code start time is used when present
        if (v.getState() == 2) {
            Date rcStart = v.getReasonCodeStartDate();
            if (rcStart != null) return rcStart.getTime();
        }
        return v.getStateStart().getTime();
    }

    /**
     * Null or 0 returns an empty string without a cache lookup.
     */
    public String getSkillName(Long skillId) {
        return skillId!=null && skillId !=0 ? cache.getSkills().getName(skillId) : "";
    }

    public String getCampaignName(Long campaignId) {
        return campaignId != null && campaignId != 0 ? cache.getCampaigns().getName(campaignId) : "";
    }

    /**
     * False for a null id, for 0, or for an id the cache does not know. Otherwise the decision is
     * left to CampaignUtils.isInbound.
     */
    public boolean isInboundCampaign(Long campaignId) {
    	if(campaignId != null && campaignId !=0) {
    		PDCampaignValue val = cache.getCampaigns().findById(campaignId);
    		if(val == null) {
    			return false;
    		}
        	return CampaignUtils.isInbound(val);
    	} else {
    		return false;
    	}
    }

    /**
     * Starts from props.abandoned and can only turn it to true, never to false. Only call type 2
     * with a disposition reaches the override. Any listed disposition id, the 0x2000000000L flag
     * bit or a positive talk time keeps the original value. Example: timeInQueue 600, talk 0, hold
     * null, not answered, disposition -1 with that bit clear gives true.
     */
    private static boolean calculateAbandoned(CallProps props, long flags) {

        boolean result = props.abandoned;
        if (props.callType == null || props.callType.intValue() != 2)
            return result;

        Long dispId = props.dispositionId;
        if (dispId == null)
            return result;

        long disp = dispId.longValue();
        if (disp == -34L || disp == -21L || disp == -6L || disp == -7L
                || disp == -2L || disp == -3L || disp == -4L)
            return result;

        if ((flags & 0x2000000000L) != 0)
            return result;

        if (props.talkDuration > 0)
            return result;

        if (disp == -20L || disp == -40L || disp == -41L || disp == -42L)
            return result;

        long totallHold = props.totalHoldTime == null ? 0 : props.totalHoldTime;
        if (props.timeInQueue > 500 && (props.talkDuration + totallHold) == 0 && !props.answeredByAgent)
            return true;
        return result;
    }

    /**
     * A SKILL queue uses the skill id and its name, and an AGENT queue uses the user id with an
     * empty name. Any other type, including null, is treated as a campaign queue. A missing id
     * becomes 0, which makes the name an empty string.
     */
    public CallValue convert(CallProps props, QueueType queueType) {
        CallValue result = new CallValue();
        
        long queueId;
        String queueName;
        
        if (queueType == QueueType.SKILL) {
            queueId = props.skillId != null ? props.skillId : 0;
            queueName = getSkillName(queueId);
            result.setQueueType(QueueType.SKILL);
        } else if(queueType == QueueType.AGENT) {
        	queueId = props.userId != null ? props.userId : 0L;
        	queueName = "";
        	result.setQueueType(QueueType.AGENT);
        }else { //TODO: by default set to campaign queueType?
            queueId = props.campaignId != null ? props.campaignId : 0;
            queueName = getCampaignName(queueId);
            result.setQueueType(QueueType.CAMPAIGN);
        }



        // With no disposition the flags are 0 and the call is not final. Otherwise the disposition
        // type decoded from the cached flags must be FINAL.
        long dispFlags = (props.dispositionId != null) ?
                cache.getDispositions().findById(props.dispositionId).getFlags() : 0L;
        boolean isFinalDisp = (props.dispositionId != null) ?
                DispositionAttributes.DispositionType.getDispositionType(dispFlags) ==
                        DispositionAttributes.DispositionType.FINAL : false;

        result.setQueueId(queueId);
        result.setQueueName(queueName);
        result.setCampaignId(props.campaignId);
        // The same flags feed the abandonment rule, so a disposition's flag bits can block the
        // forced-abandon case.
        result.setAbandoned(calculateAbandoned(props, dispFlags));
        result.setAnsweredByAgent(props.answeredByAgent);
        result.setCallType(props.callType);
        result.setDispositionId(props.dispositionId);
        result.setFinalDisposition(isFinalDisp);
        result.setSessionDuration(props.sessionDuration);
        result.setTimeInQueue(props.timeInQueue);
        result.setTalkTime(props.talkDuration);
        result.setHoldTime(props.timeOnHold);
        result.setAcwTime(props.wrapDuration);

        return result;
    }

    /**
     * Rows with campaign id 0 or list id 0 are skipped. The first row for a campaign seeds a new
     * CampaignListStatsValue built from it, and later rows are added with addForList. The output
     * order follows HashMap iteration, not the input order.
     */
    public Collection<OutboundStatsValue> convert(Collection<CampaignListStatsValue> statsValues, 
            Map<Long, Long> campaignsStartTime) {
        Collection<OutboundStatsValue> result = new LinkedList<>();

        Map<Long, CampaignListStatsValue> map = new HashMap<>();
        for (CampaignListStatsValue value : statsValues) {
            if (value.getCampaignId() == 0 || value.getListId() == 0)
                continue;

            CampaignListStatsValue mapValue = map.get(value.getCampaignId());
            if (mapValue == null) {
                map.put(value.getCampaignId(), new CampaignListStatsValue(value));
            } else {
                mapValue.addForList(value);
            }
        }

        map.forEach((key, v) -> {
            OutboundStatsValue val = new OutboundStatsValue();

            long campaignId = v.getCampaignId();
            String campaignName = cache.getCampaigns().getName(campaignId);
            PDCampaignValue pdc = cache.getCampaigns().findById(campaignId);
            Long profileId = pdc.getProfileId();
            // Without a profile the redial limit defaults to 5. Otherwise it is read from the
            // cached profile.
            int maxRedials = profileId == null ? 5 : cache.getProfiles().findById(profileId).getMaxRedials();            
            val.setQueueName(campaignName);
           
            val.setQueueId(campaignId);
            val.setAbandons(positiveOrZero(v.getAccAbandoned()));
            val.setDials(positiveOrZero(v.getAccDialingAttempts()));
            val.setConnects(positiveOrZero(v.getAccContacted()));
            // Backlog is new plus in-progress records, each clamped at zero first. For example, 10
            // new and -1 in progress gives 10.
            val.setBacklog(positiveOrZero(v.getNewRecords()) + positiveOrZero(v.getInProgressRecords()));
            val.setTotalRecords(positiveOrZero(v.getTotalRecords()));
            val.setMaxRedials(positiveOrZero(maxRedials));
            Long startTimestamp = campaignsStartTime.get(campaignId);
            // A campaign with no recorded start time gets the current UTC time in milliseconds.
            val.setCampaignStartTime((startTimestamp != null)? startTimestamp.longValue() : Clock.systemUTC().millis());
            result.add(val);
        });

        return result;
    }

    /**
     * The skill name comes from getSkillName, so a null or 0 skill id gets an empty name.
     */
    public SkillSnapshotValue convert(SkillGroupSnapshotValue v) {
        String name = getSkillName(v.getSkillId());
        return new SkillSnapshotValue(
                v.getSkillId(), name, v.getActiveAgentCount(),
                v.getInQueueCallCount(), v.getInQueueCallbackCount());
    }

    /**
     * Clamps negative counters to 0, for example -3 becomes 0.
     */
    private static int positiveOrZero(int value) {
        return (value > 0) ? value : 0;
    }

}
