/*
 * Builds Freedom metadata events for domain migrations and hands event batches to a
 * FreedomMetadataPublisher, which sends them to a RabbitMQ cluster. Callers first create events
 * with createDomainMigratedEvent, then pass them with their target cluster to one of the
 * notifyFreedom overloads. No state is kept between calls.
 */
package com.syratec.freedom;

import com.syratec.util.Pair;

import java.util.Collection;
import java.util.List;

/*
 * A helper class to centralize the logic of conversion various types
 * of the events to Freedom event. 
 */
public final class FreedomNotifier
{
    public static final FreedomMetadataPublisher.Event createDomainMigratedEvent( long domainId,
                                                                                  Long oldFarmId, Long newFarmId,
                                                                                  Long oldCoreHostId, Long newCoreHostId ) {
        FreedomMetadataPublisher.Event event = new FreedomMetadataPublisher.Event(
                                                            "domain", "update", String.valueOf( domainId ));

        // Null ids stay null instead of becoming the text "null", so an absent farm before or
        // after the move is passed on as null.
        event.addField( "farmId", oldFarmId == null ? null : oldFarmId.toString(),
                        newFarmId == null ? null : newFarmId.toString());

        event.addField( "coreHostId", oldCoreHostId == null ? null : oldCoreHostId.toString(),
                        newCoreHostId == null ? null : newCoreHostId.toString() );
        return event;
    }

    public static final void notifyFreedom( FreedomMetadataPublisher.RabbitMQCluster cluster,
                                            Collection<FreedomMetadataPublisher.Event> events )
    {
        FreedomMetadataPublisher bridge = new FreedomMetadataPublisher();
        bridge.sendEvent( cluster, events );
    }

    /**
     * One publisher serves every pair, and the pairs are sent in list order, each batch to its own
     * cluster.
     */
    public static final void notifyFreedom( List<Pair<FreedomMetadataPublisher.RabbitMQCluster, Collection<FreedomMetadataPublisher.Event>>> events )
    {
        FreedomMetadataPublisher bridge = new FreedomMetadataPublisher();
        events.forEach( e -> bridge.sendEvent( e.first, e.second ));
    }

    private FreedomNotifier()
    {
    }
}
