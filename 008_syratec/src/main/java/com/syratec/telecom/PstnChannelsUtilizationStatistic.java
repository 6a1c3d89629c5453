/*
 * Keeps PSTN usage counters per group name in a map, one PstnGroupUtilizationStatistic per group,
 * and each public method locks that map. Event methods create a group's entry on first use, while
 * most getters return 0 for an unknown group without creating one. The counters cover registered
 * and currently allocated channels, the peak allocation, and inbound and outbound requests with
 * their rejections.
 */
package com.syratec.telecom;

import java.util.HashMap;
import java.util.Map;

/**
 * provides statistics about PSTN group utilization 
 *
 */
public class PstnChannelsUtilizationStatistic {

	private Map<String,PstnGroupUtilizationStatistic> values = new HashMap<String,PstnGroupUtilizationStatistic>();

    // вызывается под блокировкой values
    private PstnGroupUtilizationStatistic getStatFor(String group)
    {
        // Creates and stores an entry on first use, so every event for a new group starts from
        // zeroed counters.
        PstnGroupUtilizationStatistic stat = values.get(group);
        if( stat != null )
           return stat;

        PstnGroupUtilizationStatistic newStat = new PstnGroupUtilizationStatistic();
        values.put(group, newStat);
        return newStat;
    }

    /**
     * Reads the map without its lock. For an unknown group it returns a new zeroed object that is
     * never stored, so changes made to it are lost.
     */
    PstnGroupUtilizationStatistic getStatisticsFor(String group)
    {
        PstnGroupUtilizationStatistic result = values.get(group);

        if( result != null )
            return result;
        else
            return new PstnGroupUtilizationStatistic();
    }

	public int getAllocatedRegisteredNum(String group ) {
        synchronized( values )
        {
            // Unlike the other getters, this one creates an entry for an unknown group.
            PstnGroupUtilizationStatistic stat = getStatFor(group);

		    // A busy count above the registered count is reported as 0. For example, registered 2
		    // and allocated 3 returns 0, while registered 3 and allocated 2 returns 2.
		    if( stat.registeredNum < stat.allocatedRegisteredNum )
                return 0;

            return stat.allocatedRegisteredNum;
        }
	}

	public long getRejectedInboundNum(String group ) {
        synchronized( values )
        {
            PstnGroupUtilizationStatistic stat = values.get(group);

            return (stat==null) ? 0 : stat.rejectedInboundNum;
        }
	}

	public long getInboundReqNum(String group ) {
        synchronized( values )
        {
            PstnGroupUtilizationStatistic stat = values.get(group);

            return (stat==null) ? 0 : stat.requestedInboundNum;
        }
	}

	public long getOutboundReqNum(String group ) {
        synchronized( values )
        {
            PstnGroupUtilizationStatistic stat = values.get(group);

            return (stat==null) ? 0 : stat.requestedOutboundNum;
        }
	}

	public long getRejectedOutboundNum(String group ) {
        synchronized( values )
        {
            PstnGroupUtilizationStatistic stat = values.get(group);

            // Outbound rejections are kept in limitedOutboundNum, which onOutboundRequestLimited
            // increments.
            return (stat==null) ? 0 : stat.limitedOutboundNum;
        }
	}
	
	public int getRegisteredNum(String group ) {
        synchronized( values )
        {
            PstnGroupUtilizationStatistic stat = values.get(group);

            return (stat==null) ? 0 : stat.registeredNum;
        }
	}
	
	public int getMaxAlocatedNum(String group ) {
        synchronized( values )
        {
            PstnGroupUtilizationStatistic stat = values.get(group);

            return (stat==null) ? 0 : stat.maxAllocatedNum;
        }
	}
	
	public void onIncomingRequestRejected(String group) {
        synchronized( values )
        {
            PstnGroupUtilizationStatistic stat = getStatFor(group);
            stat.rejectedInboundNum++;
        }
	}
	
	public void onIncomingRequest(String group) {
        synchronized( values )
        {
            PstnGroupUtilizationStatistic stat = getStatFor(group);
            stat.requestedInboundNum++;
        }
	}
	
	public void onOutboundRequestLimited(String group) {
        synchronized( values )
        {
            PstnGroupUtilizationStatistic stat = getStatFor(group);
            stat.limitedOutboundNum++;
        }
	}
	
	public void onOutboundRequest(String group) {
        synchronized( values )
        {
            PstnGroupUtilizationStatistic stat = getStatFor(group);
            stat.requestedOutboundNum++;
        }
	}

	public void onChannelAllocated( String group ) {
        synchronized( values )
        {
            PstnGroupUtilizationStatistic stat = getStatFor(group);
            stat.allocatedRegisteredNum++;
            // Tracks the peak: when allocated goes from 4 to 5 with max at 4, max becomes 5. It
            // falls only through resetMaxUtilization.
            if( stat.allocatedRegisteredNum > stat.maxAllocatedNum ) {
                stat.maxAllocatedNum = stat.allocatedRegisteredNum;
            }
        }
	}
	
	public void onChannelReleased( String group ) {
        synchronized( values )
        {
            PstnGroupUtilizationStatistic stat = getStatFor(group);
            // There is no floor here, so a release with no matching allocation makes the count
            // negative.
            stat.allocatedRegisteredNum--;
        }
	}
	
	public void onChannelRegistered( String group ) {
        synchronized( values )
        {
            PstnGroupUtilizationStatistic stat = getStatFor(group);
            stat.registeredNum++;
        }
	}
	
	public void onChannelUnregistered( String group ) {
        synchronized( values )
        {
            PstnGroupUtilizationStatistic stat = getStatFor(group);
            stat.registeredNum--;
        }
	}
	
	
	public void onDrop() {
	        synchronized( values )
            {
                // Only the registered and busy counts are cleared; the request, rejection and peak
                // counters survive a drop.
                for(PstnGroupUtilizationStatistic groupStat : values.values() )
                    groupStat.processDrop();
            }
	}

    public void resetMaxUtilization()
    {
        synchronized( values )
        {
            // The peak resets to 0, not to the current busy count, so until the next allocation it
            // can read below allocatedRegisteredNum.
            for(PstnGroupUtilizationStatistic stat : values.values() )
                stat.maxAllocatedNum = 0;
        }
    }

    public String toString()
{
    StringBuilder sb = new StringBuilder();
    synchronized( values )
    {
        // Writes one block per group: a separator line, the group name, another separator, then
        // the group's own counter lines.
        for( Map.Entry<?,?> entry : values.entrySet() )
        {
            sb.append("=============================\n");
            sb.append(entry.getKey()).append("\n");
            sb.append("=============================\n");
            sb.append(entry.getValue());
        }
    }

    return sb.toString();
}

}
