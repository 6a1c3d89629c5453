/*
 * Holds a campaign id and a list id as one immutable value key. Equality and the hash compare both
 * ids, and either id may be null; toString joins them as "campaign/list".
 */
package com.syratec.cc.ui.supervisor.storage;

/**
 * Identifies the statistics of one list of a campaign (list id 0 stands for the campaign's
 * totals).
 */
public class CampaignListKey {

    private final Long campaignId;
    private final Long listId;

    public CampaignListKey(Long campaignId, Long listId) {
        this.campaignId = campaignId;
        this.listId = listId;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public Long getListId() {
        return listId;
    }

    @Override
    public int hashCode() {
        // A null id hashes as 0, so a key with null parts still hashes and compares without
        // throwing; ids 5 and 7 give 31 * (31 + 5) + 7 = 1123.
        int result = 31 + ((campaignId == null) ? 0 : campaignId.hashCode());
        return 31 * result + ((listId == null) ? 0 : listId.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CampaignListKey)) {
            return false;
        }
        CampaignListKey other = (CampaignListKey) obj;
        return (campaignId == null ? other.campaignId == null : campaignId.equals(other.campaignId))
                && (listId == null ? other.listId == null : listId.equals(other.listId));
    }

    @Override
    public String toString() {
        return campaignId + "/" + listId;
    }
}
