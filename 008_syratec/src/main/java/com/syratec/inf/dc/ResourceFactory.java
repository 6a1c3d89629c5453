/*
 * Maps a ResourceType to a new concrete resource. This is how the DataController management
 * operations turn a type name into something listeners receive.
 */
package com.syratec.inf.dc;

public class ResourceFactory {

    public static final Resource construct(ResourceType rt, Long id) {
        return construct(rt, id, null);
    }

    /**
     * CRM and DNC ignore id and data; DIALING_RULES and CRM_RECORDS receive data; the rest use
     * only the id. The two-argument overload passes null data.
     */
    public static final Resource construct(ResourceType rt, Long id, Object data) {
        switch (rt) {
            case CRM:
                return new CRMResource();
            case DIAL_LIST:
                return new DialListResource(id);
            case CAMPAIGN_STATE:
                return new CampaignStateResource(id);
            case DNC:
                return new DNCResource();
            case SUM_SCHEDULE:
                return new SumScheduleResource(id);
            case DIALING_RULES:
                return new DialingRulesResource(data);
            case CRM_RECORDS:
                return new CRMRecordsResource(data);
            default:
                return null;
        }
    }

}
