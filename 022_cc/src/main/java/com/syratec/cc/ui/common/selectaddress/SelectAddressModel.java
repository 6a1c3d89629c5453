package com.syratec.cc.ui.common.selectaddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

/** What the address pane works with: the items, the options, this agent and the campaigns. */
public class SelectAddressModel {

    /** Which campaign the pane selects first: the default one, or the one chosen last time. */
    public enum CampaignSelectionOption {
        SELECT_DEFAULT,
        SELECT_RECENT
    }

    private final Items items;
    private final EnumSet<SelectAddressOption> options;
    private final Long thisAgent;
    /**
     * Starts empty, but setCampaigns may set it to null, which stands for all campaigns.
     */
    private Collection<Long> campaigns = new ArrayList<Long>();
    private Long campaign;
    private Long defaultCampaign;

    public SelectAddressModel(Items items, EnumSet<SelectAddressOption> options, Long thisAgent) {
        this.items = items;
        // A null option set becomes an empty one, so has() never meets null and answers false for
        // every option.
        this.options = options == null ? EnumSet.noneOf(SelectAddressOption.class) : options;
        this.thisAgent = thisAgent;
    }

    public Items getItems() {
        return items;
    }

    public boolean has(SelectAddressOption option) {
        return options.contains(option);
    }

    public Long getThisAgent() {
        return thisAgent;
    }

    /** The campaigns to choose from (all campaigns when null), the given and the default one. */
    public void setCampaigns(Collection<Long> campaigns, Long campaign, Long defaultCampaign) {
        this.campaigns = campaigns;
        this.campaign = campaign;
        this.defaultCampaign = defaultCampaign;
    }

    public Collection<Long> getCampaigns() {
        return campaigns;
    }

    public Long getCampaign() {
        return campaign;
    }

    public Long getDefaultCampaign() {
        return defaultCampaign;
    }
}
