/*
 * Holds one dialing list's settings for a campaign. The list id, dialing priority, ratio and order
 * id are fixed when the object is built. The cycle time is the only mutable field and stays 0
 * until it is set.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.interfaces.PDListStateValue;

public class CampaignListStateImpl implements CampaignListState
{
    private final Long listId;
    private final int priority;
    private final int ratio;
    private final long orderId;
    private long cycleTime = 0;

    /**
     * orderId is read from getPriority, while priority is read from getDialingPriority; cycleTime
     * keeps its default of 0.
     */
    CampaignListStateImpl(PDListStateValue listStateValue)
    {
        this.listId = listStateValue.getPDListId();
        this.priority = listStateValue.getDialingPriority();
        this.ratio = listStateValue.getDialingRatio();
        this.orderId = listStateValue.getPriority();
    }

    /**
     * Copies all five values, including the current cycle time, so the copy starts with the same
     * position as its source.
     */
    public CampaignListStateImpl(CampaignListState copy)
    {
        this.listId = copy.getListId();
        this.priority = copy.getListPriority();
        this.ratio = copy.getRatio();
        this.orderId = copy.getOrderId();
        this.cycleTime = copy.getCycleTime();
    }


    @Override
    public long getListId()
    {
        return listId;
    }

    @Override
    public int getListPriority()
    {
        return priority;
    }

    @Override
    public int getRatio()
    {
        return ratio;
    }

    @Override
    public String toString()
    {
        return "{listId=" + listId + ", (" + cycleTime + ")}";
    }

    @Override
    public long getOrderId()
    {
        return orderId;
    }

    @Override
    public long getCycleTime()
    {
        return cycleTime;
    }

    @Override
    public void setCycleTime(long cycleTime)
    {
        this.cycleTime = cycleTime;
    }
}
