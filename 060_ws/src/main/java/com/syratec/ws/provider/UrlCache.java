package com.syratec.ws.provider;

/**
 * A cache of the web-service providers chosen for users and domains, which the management side can
 * drop in part or whole and print.
 */
public interface UrlCache {

    /**
     * Drops what is cached for the user's domain; with keepChosen the chosen providers are kept for
     * the next load. Returns whether anything was cached for it.
     */
    boolean invalidateCacheByName(String userName, boolean keepChosen);

    /** Same as {@link #invalidateCacheByName} for a domain id. */
    boolean invalidateCacheById(Long domainId, boolean keepChosen);

    /**
     * Drops everything cached; keepChosen works as in the per-user and per-domain forms.
     */
    void clear(boolean keepChosen);

    /**
     * Text dump of the cache for the management side.
     */
    String print();
}
