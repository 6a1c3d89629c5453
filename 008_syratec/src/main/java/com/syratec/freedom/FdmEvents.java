/*
 * Groups metadata events by the RabbitMQ messaging cluster that serves each Freedom farm, so each
 * cluster gets one batch. One constructor loads the enabled USA messaging clusters and their
 * Freedom farms from a cluster home; the other copies ready-made maps. add files an event under
 * the cluster of each target farm. produceEvents then stamps every held event with the replication
 * position and timestamp and pairs each cluster's details with its events, so add calls must come
 * before it.
 */
package com.syratec.freedom;

import static com.syratec.freedom.FreedomState.ENABLED;

import com.syratec.freedom.FreedomMetadataPublisher.Event;
import com.syratec.freedom.FreedomMetadataPublisher.RabbitMQCluster;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.ClusterLocalHome;
import com.syratec.inf.interfaces.ClusterMemberLocal;
import com.syratec.inf.interfaces.ClusterRole;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.FarmType;
import com.syratec.inf.interfaces.MessagingClusterLocal;
import com.syratec.util.Logger;
import com.syratec.util.Pair;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.rabbitmq.client.Address;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

public class FdmEvents {
    private static final Logger LOG = new Logger(FdmEvents.class);

    /**
     * Maps a farm id to the id of the cluster whose RabbitMQ servers receive that farm's events; a
     * farm seen under several clusters keeps the last one.
     */
    private final Map<Long, Long> farmToCluster = new HashMap<>();
    /**
     * Maps a cluster id to the connection details built by convert.
     */
    private final Map<Long, RabbitMQCluster> clusters = new HashMap<>();
    /**
     * A HashMultimap keeps a set per key, so an equal event added twice for one cluster is kept
     * once; a null key collects events for farms with no known cluster.
     */
    private final Multimap<Long, Event> clusterToEvents = HashMultimap.create();

    /**
     * A RuntimeException from the first attempt makes it retry with getClusterHome(true). That
     * includes the EJBException that the constructor wraps around a FinderException.
     */
    public static FdmEvents createByReadOnlyDatabase() {
        try {
            // try to create FdmEvents instance by read only database
            return new FdmEvents(LocalHomes.getClusterHome(false));
        } catch (RuntimeException e) {
            // use master database in case of exception
            LOG.warn("Unexpected exception during attempt to read "
                    + "all rabbitMQ servers from read only database.", e);
            return new FdmEvents(LocalHomes.getClusterHome(true));
        }
    }

    public FdmEvents(ClusterLocalHome clusterHome) {
        Collection<ClusterLocal> allClusters;
        try {
            allClusters = clusterHome.findByClusterRole(ClusterRole.MESSAGING.getId());
        } catch (FinderException e) {
            throw new EJBException(e);
        }

        for (ClusterLocal cluster : allClusters) {
            // Clusters that are not ENABLED or whose region is not in the USA are skipped, so
            // their farms get no mapping and their events are dropped later.
            if (!ENABLED.isOf(cluster.getState()) || !cluster.getRegion().getIsUsa()) {
                continue;
            }
            clusters.put(cluster.getId(), convert(cluster.getMessagingCluster()));

            final Collection<FarmLocal> farms = cluster.getFarms();
            // Only farms of a Freedom type are mapped to this cluster.
            farms.stream().filter(f -> FarmType.isFreedom(f.getType()))
              .forEach(f -> {
                Long l = farmToCluster.put(f.getId(), cluster.getId());
                // here we ignore the case when for some reason pointed farm to more than one RabbitMQ server,
                // just taking last.
              });
        }
    }

    /**
     * Copies the entries into this instance's own maps, so later changes to the given maps do not
     * show here.
     */
    public FdmEvents(Map<Long, RabbitMQCluster> clusters, Map<Long, Long> farmToCluster) {
        this.clusters.putAll(clusters);
        this.farmToCluster.putAll(farmToCluster);
    }

    public void add(Event event, Set<Long> publishToFarms) {
        // A farm id missing from farmToCluster yields a null key. For example, farms {1, 2} with
        // farm 1 on cluster 7 and farm 2 unknown file the event under 7 and under null.
        publishToFarms.forEach(id -> clusterToEvents.put(farmToCluster.get(id), event));
    }

    public void add(Event event) {
        // Targets every mapped farm, which puts the event once under each distinct cluster.
        add(event, farmToCluster.keySet());
    }

    public List<Pair<RabbitMQCluster, Collection<Event>>> produceEvents(String replicationPosition,
            long replicationTimestamp) {
        clusterToEvents.removeAll(null); // remove those whose cluster is not found.
        // The same Event object can sit under several clusters and is then stamped once per
        // cluster; the remove-then-add in the setters keeps a single field of each kind.
        clusterToEvents.values().forEach(e -> {
            e.setReplicationPosition(replicationPosition);
            e.setReplicationTimestamp(replicationTimestamp);
        });

        // Each multimap entry becomes a pair of the cluster's details and its collection of
        // events.
        return clusterToEvents.asMap().entrySet()
          .stream()
          .map(e -> Pair.make(clusters.get(e.getKey()), e.getValue()))
          .collect(Collectors.toList());
    }

    /**
     *
     * @param messagingCluster the messaging cluster of a RabbitMQ cluster
     * @return the instance of RabbitMQCluster
     */
    private static RabbitMQCluster convert(MessagingClusterLocal messagingCluster) {
        // Builds the cluster details from the messaging cluster: its cluster id, its user name,
        // the stored password passed through Encrypter.decrypt, and its enabled members as
        // addresses.
        return new RabbitMQCluster(messagingCluster.getCluster().getId(),
          messagingCluster.getUserName(),
          Encrypter.decrypt(messagingCluster.getUserPassword()),
          convert(messagingCluster.getCluster().getClusterMembers()));
    }

    private static List<Address> convert(Collection<ClusterMemberLocal> members) {
        // Only ENABLED members become host and port addresses; if none are, the list is empty and
        // RabbitMQCluster.isEmpty returns true.
        return members.stream()
          .filter(m -> ENABLED.isOf(m.getState()))
          .map(m -> new Address (m.getHost(), m.getPort()))
          .collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return "FdmEvents [clusterToEvents=" + clusterToEvents + ", clusters=" + clusters + "]";
    }
}
