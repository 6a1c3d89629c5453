/*
 * Stores and restores each dialing list's cycle time through CampaignPersistenceMgr, encoded as a
 * marshalled CrmSubValue string that carries the cycle time and a version. Writes are skipped when
 * the campaign reports that list states may not be updated in the database, and saving is also
 * skipped in training mode; loading has no such gate. saveCycleTimeToDb writes one shared string
 * for all the given list ids. loadCycleTimeFromDb reads the stored strings back through
 * parseLastConsideredCrmData and sets cycleTime on the matching CampaignListState objects.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.CampaignListStateMgr;
import com.syratec.cc.crm.CrmSubValue;
import com.syratec.cc.interfaces.PDListStateExtValue;
import com.syratec.util.interfaces.Logger;
import com.google.common.collect.Iterables;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;

public class CampaignListStateMgrImpl implements CampaignListStateMgr
{
    /**
     * Pairs a cycle time with the version value that is written next to it in every record built
     * here.
     */
    private static final class Position
    {
        public final long cycleTime;
        public final long version = 2;

        public Position(long cycleTime)
        {
            this.cycleTime = cycleTime;
        }

        @Override
        public String toString()
        {
            return "{cycleTime = " + cycleTime + ", version = " + version + "}";
        }
    }

    private final CampaignPersistenceMgr persistanceMgr;
    private final CampaignMgr campaign;
    private final Logger log;

    public CampaignListStateMgrImpl(CampaignMgr campaign, CampaignPersistenceMgr persistanceMgr, Logger log)
    {
        this.campaign = campaign;
        this.persistanceMgr = persistanceMgr;
        this.log = log;
    }

    @Override
    public void resetAllListStates()
    {
        if (!campaign.canUpdateListStatesInDB())
        {
            if (log.isDebugEnabled())
            {
                log.debug((Object)"Ignore reset list state data for all lists");
            }
            return;
        }

        // The reset stamp is the current wall-clock time in milliseconds. If marshalling fails,
        // the error is logged and csvStr stays null, and that null is passed to
        // updateDialingPositions with index 0.
        Position position = new Position(System.currentTimeMillis());
        String csvStr = null;
        CrmSubValue csv = null;
        try
        {
            csv = new CrmSubValue();
            csv.setCycleTime(position.cycleTime);
            csv.setVersion(position.version);
            csvStr = csv.marshall();
        }
        catch (JAXBException e)
        {
            log.error((Object)("Error while marshaling reset position: " + csv), (Object)e);
        }
        persistanceMgr.updateDialingPositions(0, csvStr);
    }

    @Override
    public void saveCycleTimeToDb(List <? extends CampaignListState> lists, long cycleTime)
    {
        if (!campaign.canUpdateListStatesInDB())
        {
            if (log.isDebugEnabled())
            {
                log.debug((Object)"Ignore updating list state data for lists ", (Object)Iterables.toString(lists));
            }
            return;
        }

        if (lists.isEmpty())
        {
            log.debug((Object)"There are no lists for a save");
            return;
        }

        // In training mode nothing is written and nothing is logged.
        if (!campaign.isTrainingMode())
        {
            String lastConsideredCrmData = null;
            try
            {
                // A marshalling failure logs the cycle time and returns, so no list is updated.
                lastConsideredCrmData = buildLastConsideredCrmData(cycleTime);
            }
            catch (JAXBException e)
            {
                log.error((Object)"Error while marshaling last considered CRM data {cycleTime=", (Object)cycleTime, "}", (Object)e);
                return;
            }

            // Collecting ids into a set drops duplicates, so two states for the same list id
            // produce one id in the update, and every id gets the same marshalled string.
            Set <Long> listIds = new HashSet <Long>();
            for (CampaignListState list : lists)
            {
                listIds.add(list.getListId());
            }
            if (log.isDebugEnabled())
            {
                log.debug((Object)"Save list position for listIds=", (Object)Iterables.toString(listIds), " cycleTime=", (Object)cycleTime, " marshall data: ", (Object)lastConsideredCrmData);
            }
            persistanceMgr.updateDialingPositionsByPdListIds(lastConsideredCrmData, listIds);
        }
    }

    @Override
    public void loadCycleTimeFromDb(List <? extends CampaignListState> lists)
    {
        if (lists.isEmpty())
        {
            log.debug((Object)"There are no lists for a load");
            return;
        }

        // Keying by list id lets each returned row be matched to its state; if two states share an
        // id, only the last one is kept and updated. Entries are removed as rows arrive, so any
        // ids left afterwards are reported as not found.
        HashMap <Long, CampaignListState> listIds = new HashMap <Long, CampaignListState>();
        for (CampaignListState list : lists)
        {
            listIds.put(list.getListId(), list);
        }
        List <PDListStateExtValue> pdListStates = persistanceMgr.findPDListStateByPDListIds(listIds.keySet());
        for (PDListStateExtValue listStateExtValue : pdListStates)
        {
            CampaignListState list = listIds.remove(listStateExtValue.getPDListId());
            String lastConsideredCRMData = listStateExtValue.getLastConsideredCRMData();
            try
            {
                // A null stored string yields 0. A parse failure is logged and leaves the list's
                // earlier cycle time unchanged.
                list.setCycleTime(parseLastConsideredCrmData(lastConsideredCRMData));
            }
            catch (Exception e)
            {
                log.error((Object)"Error while loading last considered CRM data value=", (Object)lastConsideredCRMData, (Object)e);
            }

            if (log.isDebugEnabled())
            {
                log.debug((Object)"Load list state: id=", (Object)list.getListId(), ", cycleTime=", (Object)list.getCycleTime());
            }
        }

        if (!listIds.isEmpty())
        {
            log.error((Object)"Could not find lists: ", (Object)Iterables.toString(listIds.keySet()));
        }
    }

    private static String buildLastConsideredCrmData(long cycleTime) throws JAXBException
    {
        Position position = new Position(cycleTime);
        CrmSubValue csv = new CrmSubValue();
        // Both values are set to null before the cycle time and version are filled in.
        csv.setValues(null, null);
        csv.setCycleTime(position.cycleTime);
        csv.setVersion(position.version);

        return csv.marshall();
    }

    private static long parseLastConsideredCrmData(String lastConsideredCRMData) throws JAXBException
    {
        if (lastConsideredCRMData != null)
        {
            CrmSubValue csv = new CrmSubValue();
            csv.unmarshall(lastConsideredCRMData);
            return csv.getCycleTime();
        }
        else
        {
            return 0;
        }
    }
}
