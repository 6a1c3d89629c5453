package com.syratec.telecom.jsip;

/**
 * A SIP entity (proxy) the platform sends requests through. Proxies are handed out by rank and
 * then by how many calls each was given ({@link #getCount()}); only active ones (answering pings)
 * are chosen.
 */
public interface JSipEntity {

    /** host[:port] of the entity. */
    String getHost();

    boolean isActive();

    /** How many times the entity was assigned. */
    int getCount();

    /**
     * Raising the count after each assignment lets ranking by count spread calls among proxies of
     * equal rank.
     */
    void increaseCount();
}
