/*
 * Singleton that supplies the publisher with heartbeat messages containing the core name, the ids
 * of currently available domains, and the current time in milliseconds. setDomainStatus keeps the
 * domain map so that its keys are exactly the available domains, and getHeartbeatMessage reads
 * those keys into each message.
 */
package com.syratec.cti.calabrio;

import com.syratec.messaging.publisher.IPublisherHeartbeatProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CalabrioHeartbeatMessageProvider implements VccCoreInfo, IPublisherHeartbeatProvider {

    private static final CalabrioHeartbeatMessageProvider INSTANCE = new CalabrioHeartbeatMessageProvider();
    /**
     * Static and concurrent, so status updates and heartbeat builds can overlap without extra
     * locking; an entry exists only while its domain is available, and its value is always true.
     */
    private static ConcurrentHashMap<Long, Boolean> mapActiveDomains = new ConcurrentHashMap<>();

    private String coreName;

    private static final String CORE_NAME = "coreName";
    private static final String DOMAIN_ID_LIST = "domainIdList";
    private static final String TIMESTAMP = "timestamp";

    private CalabrioHeartbeatMessageProvider() {
    }

    public static CalabrioHeartbeatMessageProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Map<String, Object> getHeartbeatMessage() {
        Map<String, Object> msgToPublish = new HashMap<>();

        msgToPublish.put(CORE_NAME, getCoreName());
        // The key set is copied into an array, so the message holds a snapshot that later status
        // changes do not alter.
        msgToPublish.put(DOMAIN_ID_LIST, mapActiveDomains.keySet().toArray(new Long[0]));
        msgToPublish.put(TIMESTAMP, System.currentTimeMillis());

        return msgToPublish;
    }

    @Override
    public long getInterval() {
        // 30 * 1000 gives 30000.
        return 30 * 1000;
    }

    @Override
    public String getTopicPrefix() {
        return "cal";
    }

    @Override
    public void setCoreName(String name) {
        this.coreName = name;
    }

    @Override
    public String getCoreName() {
        return coreName;
    }

    @Override
    public void setDomainStatus(long domainId, boolean bAvailable) {
        // Unavailable domains are removed rather than stored as false, which keeps the key set
        // equal to the list of available domains.
        if (bAvailable) {
            mapActiveDomains.put(domainId, bAvailable);
        } else {
            mapActiveDomains.remove(domainId);
        }
    }

    @Override
    public boolean getDomainStatus(long domainId) {
        // Unavailable domains are removed from the map, so a missing entry means false
        return Boolean.TRUE.equals(mapActiveDomains.get(domainId));
    }
}
