/*
 * Wraps a PDCampaignLocal and forwards reads and writes of campaign flags, the system message,
 * state, list states and dialing positions to it. Each write first asks isWrittingAllowed, which
 * returns true unconditionally, so every write is passed on. Reads and finders go straight
 * through.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDListStateExtValue;
import com.syratec.cc.interfaces.PDListStateLocal;

import java.util.List;
import java.util.Set;

import javax.ejb.FinderException;

public class CampaignPersistenceMgr
{
    private final PDCampaignLocal campaignLocal;

    public CampaignPersistenceMgr(PDCampaignLocal campaignLocal)
    {
        this.campaignLocal = campaignLocal;
    }

    /**
     * This is the single gate for all writes below, so changing it here switches them all
     * together.
     */
    private boolean isWrittingAllowed()
    {
        return true;
    }

    public PDListStateLocal findPDListStateByPDListId(Long listId) throws FinderException
    {
        return campaignLocal.findPDListStateByPDListId(listId);
    }

    public void updateFlags(long flags)
    {
        if (isWrittingAllowed())
            campaignLocal.setFlags(flags);
    }

    public long readFlags()
    {
        return campaignLocal.getFlags();
    }

    public PDCampaignValue readPDCampaignValue()
    {
        return campaignLocal.getPDCampaignValue();
    }

    public void updateSysMsg(String msg)
    {
        if (isWrittingAllowed())
            campaignLocal.updateSysMsg(msg);
    }

    public String readSysMsg()
    {
        return campaignLocal.getSysMsg();
    }

    public List <PDListStateExtValue> findPDListStateByPDListIds(Set <Long> pdListIds)
    {
        return campaignLocal.findPDListStateByPDListIds(pdListIds);
    }

    public void updateDialingPositionsByPdListIds(String lastConsideredCRMData, Set <Long> ids)
    {
        if (isWrittingAllowed())
        {
            campaignLocal.updateDialingPositionsByPdListIds(lastConsideredCRMData, ids);
        }
    }

    /**
     * The list state manager's reset calls this with index 0.
     */
    public void updateDialingPositions(int idx, String lastConsideredCRMData)
    {
        if (isWrittingAllowed())
        {
            campaignLocal.updateDialingPositions(idx, lastConsideredCRMData);
        }
    }

    /**
     * Returns whatever the local bean returns for the new state; null is returned only when
     * writing is not allowed.
     */
    public Long updateState(int state)
    {
        return isWrittingAllowed() ? campaignLocal.updateState(state) : null;
    }
}
