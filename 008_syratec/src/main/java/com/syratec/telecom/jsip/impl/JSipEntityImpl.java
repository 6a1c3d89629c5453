package com.syratec.telecom.jsip.impl;

import com.syratec.telecom.jsip.JSipEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A SIP proxy known by its host. One object stands for the host in every rank list it is in
 * (equal by host) and knows those lists; its liveness comes from the pinger.
 */
public class JSipEntityImpl implements JSipEntity, JSipPinger.PeerListener {

    private final String host;
    private volatile boolean active;
    private final AtomicInteger count = new AtomicInteger();
    /**
     * Guarded by its own monitor. The lists are kept by reference, not copied.
     */
    private final List<Collection<JSipEntity>> relatedEntities = new ArrayList<Collection<JSipEntity>>();

    public JSipEntityImpl(String host, boolean active) {
        this.host = host;
        this.active = active;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public int getCount() {
        return count.get();
    }

    @Override
    public void increaseCount() {
        count.incrementAndGet();
    }

    /** Records a rank list the entity is in. */
    public void addToRelatedEntities(Collection<JSipEntity> entities) {
        synchronized (relatedEntities) {
            relatedEntities.add(entities);
        }
    }

    /** The lists the entity is in (a copy). */
    public List<Collection<JSipEntity>> getRelatedEntities() {
        synchronized (relatedEntities) {
            return new ArrayList<Collection<JSipEntity>>(relatedEntities);
        }
    }

    /** The pinger's word on the proxy. */
    @Override
    public void onPeerStatus(String peerHost, boolean alive) {
        // peerHost is not checked; the object trusts the pinger to report only its own host.
        active = alive;
    }

    /**
     * Equality ignores case, so "Proxy1" and "proxy1" are one entity. hashCode lowercases the host
     * to match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof JSipEntityImpl && ((JSipEntityImpl) o).host.equalsIgnoreCase(host);
    }

    @Override
    public int hashCode() {
        return host.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return host + (active ? " [active" : " [inactive") + ", count=" + count.get() + "]";
    }
}
