/*
 * Tracks which actors currently hold which restrictions for one domain. The map is keyed by
 * restriction, and each value is a set of holders, so a restriction counts as active while any
 * actor holds it. Holders may carry an expiry time, and contains drops expired holders as it meets
 * them. Every add and remove changes the map under a lock on activeRestrictions. Listeners are
 * told only when a call really changed something, and only after the lock is released.
 */
package com.syratec.cc.campaign.impl.rc;

import com.syratec.cc.campaign.impl.rc.interfaces.Actor;
import com.syratec.cc.campaign.impl.rc.interfaces.Restriction;
import com.syratec.cc.campaign.impl.rc.interfaces.RestrictionFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.RestrictionsController;
import com.syratec.cc.campaign.impl.rc.interfaces.RestrictionsControllerListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jboss.logging.Logger;

public class RestrictionsControllerImpl<T extends RestrictionFactory> implements RestrictionsController<T> {

    /**
     * Zero marks a holder with no expiry. A timeout of zero or less produces such a holder.
     */
    private static final long UNLIMITED_TIME = 0;
    private static final long UNLIMITED_TIMEOUT = 0;

    /**
     * Equality and hash use only the actor, so a restriction's set holds at most one entry per
     * actor whatever its expiry.
     */
    private static class RestrictionInfo {
        public final Actor actor;
        public final long expirationTime;

        RestrictionInfo(Actor actor, long expirationTime) {
            this.actor = actor;
            this.expirationTime = expirationTime;
        }

        public int hashCode() {
            return actor.hashCode();
        }

        public boolean equals(Object another) {
            if (this == another) {
                return true;
            } else if (another == null) {
                return false;
            } else if (!(another instanceof RestrictionInfo)) {
                return false;
            } else if (((RestrictionInfo) another).actor.equals(this.actor)) {
                return true;
            } else {
                return false;
            }
        }

        public String toString() {
            // Expiry is shown only when set; for example, an unlimited holder prints as just the
            // actor.
            return actor +
                    (expirationTime > 0 ? ", expirationTime=" + expirationTime : "");
        }
    }

    private final Logger log;
    private final Map<Restriction, Set<RestrictionInfo>> activeRestrictions;
    private Set<RestrictionsControllerListener<T>> listeners;
    private final T restrictionFactory;

    public RestrictionsControllerImpl(long domainId, T restrictionFactory) {
        // A per-domain logger name: for domain id 7 the name is the class's canonical name
        // followed by ".7".
        this.log = Logger.getLogger(this.getClass().getCanonicalName() + "." + domainId);
        this.restrictionFactory = restrictionFactory;
        this.activeRestrictions = new HashMap<>();
        this.listeners = new CopyOnWriteArraySet<>();
    }

    public T getRestrictionFactory() {
        return restrictionFactory;
    }

    /**
     * Returns true as soon as it meets an unexpired holder. Expired holders met before that are
     * removed from the set on the way, so this check can change state and must hold the lock.
     */
    public boolean contains(Restriction restriction) {
        synchronized (activeRestrictions) {
            Set<RestrictionInfo> ris = activeRestrictions.get(restriction);
            if (ris != null && ris.size() > 0) {
                Iterator<RestrictionInfo> it = ris.iterator();
                long checkTime = System.currentTimeMillis();
                while (it.hasNext()) {
                    // Check for expiration
                    RestrictionInfo ri = it.next();
                    // For example, with expirationTime 1000 and checkTime 1000, the holder is
                    // expired and removed; with expirationTime 0 it is never removed here.
                    if (ri.expirationTime > UNLIMITED_TIME && ri.expirationTime <= checkTime) {
                        it.remove();
                        continue;
                    }
                    // if any item is found - that means that restriction exists
                    return true;
                }
            }
            return false;
        }
    }

    public boolean add(Restriction restriction, Actor actor) {
        return add(restriction, actor, UNLIMITED_TIMEOUT);
    }

    /**
     * Returns true only if this actor did not already hold the restriction. A repeat call still
     * replaces the holder's expiry but notifies no listener.
     */
    public boolean add(Restriction restriction, Actor actor, long timeout) {
        boolean isAdded;
        synchronized (activeRestrictions) {
            isAdded = internalAdd(restriction, actor, timeout);
        }
        if (isAdded) onAdded();
        return isAdded;
    }

    /**
     * Caller must hold the activeRestrictions lock.
     */
    private boolean internalAdd(Restriction restriction, Actor actor, long timeout) {
        log.info("Actor " + actor + " add restriction " + restriction);
        Set<RestrictionInfo> actors = activeRestrictions.get(restriction);
        if (actors == null) {
            actors = new HashSet<>();
            activeRestrictions.put(restriction, actors);
        }
        // For example, a timeout of 5000 at time T gives an expiry of T + 5000. A timeout of 0 or
        // a negative value gives no expiry.
        long expirationTime = (timeout > UNLIMITED_TIMEOUT) ?
            (System.currentTimeMillis() + timeout) : UNLIMITED_TIME;
        RestrictionInfo ri = new RestrictionInfo(actor, expirationTime);
        // Removing first is needed because HashSet.add keeps the old equal element. Without this
        // remove, a new expiry for an existing actor would be dropped.
        boolean isAlreadyExist = actors.remove(ri);
        actors.add(ri);
        return !isAlreadyExist;
    }

    public boolean addAll(Set<? extends Restriction> restrictions, Actor actor) {
        return addAll(restrictions, actor, UNLIMITED_TIMEOUT);
    }

    /**
     * Adds each restriction for the actor under one lock hold, then notifies listeners once if at
     * least one was new. An empty set changes nothing and returns false.
     */
    public boolean addAll(Set<? extends Restriction> restrictions, Actor actor, long timeout) {
        boolean isAdded = false;
        synchronized (activeRestrictions) {
            for (Restriction restriction : restrictions) {
                if (internalAdd(restriction, actor, timeout)) {
                    isAdded = true;
                }
            }
        }
        if (isAdded) onAdded();
        return isAdded;
    }

    /**
     * Each listener runs in its own try block, so a throwing listener is logged and the rest are
     * still called. The copy-on-write set is iterated from a snapshot, so a listener may add or
     * remove listeners during the callback.
     */
    private void onAdded() {
        for (RestrictionsControllerListener<T> listener : listeners) {
            try {
                listener.onRestrictionsAdded(this);
            } catch (Throwable th) {
                log.error("Can't notify listener " + listener);
            }
        }
    }

    /**
     * Returns true only if this actor held the restriction. Other actors holding it keep it
     * active.
     */
    public boolean remove(Restriction restriction, Actor actor) {
        log.info("Actor " + actor + " remove restriction " + restriction);
        boolean isRemoved;
        synchronized (activeRestrictions) {
            isRemoved = internalRemove(restriction, actor);
        }
        if (isRemoved) onRemoved();
        return isRemoved;
    }

    /**
     * Caller must hold the activeRestrictions lock. The lookup entry carries a placeholder expiry,
     * which equality ignores, so the actor's entry matches whatever its expiry.
     */
    private boolean internalRemove(Restriction restriction, Actor actor) {
        log.info("Actor " + actor + " remove restriction " + restriction);
        boolean isRemoved = false;
        Set<RestrictionInfo> actors = activeRestrictions.get(restriction);
        if (actors != null) {
            isRemoved = actors.remove(new RestrictionInfo(actor, UNLIMITED_TIME));
            // Dropping a restriction's set once it is empty keeps removeAll() and toString from
            // treating it as active.
            if (actors.size() < 1) {
                activeRestrictions.remove(restriction);
            }
        }
        return isRemoved;
    }

    /**
     * Removes the actor from each given restriction under one lock hold, then notifies listeners
     * once if at least one removal happened.
     */
    public boolean removeAll(Set<? extends Restriction> restrictions, Actor actor) {
        boolean isRemoved = false;
        synchronized (activeRestrictions) {
            for (Restriction restriction : restrictions) {
                if (internalRemove(restriction, actor)) {
                    isRemoved = true;
                }
            }
        }
        if (isRemoved) onRemoved();
        return isRemoved;
    }

    /**
     * Clears every restriction for every actor. Returns true, and notifies listeners, only if the
     * map held any restriction key beforehand.
     */
    public boolean removeAll() {
        boolean isRemoved = false;
        synchronized (activeRestrictions) {
            if (activeRestrictions.size() > 0) {
                isRemoved = true;
            }
            activeRestrictions.clear();
        }
        if (isRemoved) onRemoved();
        return isRemoved;
    }

    private void onRemoved() {
        for (RestrictionsControllerListener<T> listener : listeners) {
            try {
                listener.onRestrictionsRemoved(this);
            } catch (Throwable th) {
                log.error("Can't notify listener " + listener);
            }
        }
    }

    public boolean addListener(RestrictionsControllerListener<T> listener) {
        return listeners.add(listener);
    }

    public boolean removeListener(RestrictionsControllerListener<T> listener) {
        return listeners.remove(listener);
    }

    /**
     * Output is capped near 512 characters. The length is checked before each restriction or actor
     * is appended, so one long entry can push the result past the cap before " ... " ends it.
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("Restrictions: { ");
        if (activeRestrictions.size() != 0) {
            boolean firstRestriction = true;
            final int MAX_STRING_LEN = 512;
            for (Map.Entry<Restriction, Set<RestrictionInfo>> restriction : activeRestrictions.entrySet()) {
                if (!firstRestriction) {
                    buf.append(", ");
                } else {
                    firstRestriction = false;
                }
                // This check comes after the separator is appended, so truncated output ends with
                // ", " before " ... ".
                if (buf.length() >= MAX_STRING_LEN) {
                    buf.append(" ... ");
                    break;
                }
                buf.append(restriction.getKey());
                buf.append(" by actor(s) ");
                boolean firstActor = true;
                for (RestrictionInfo actor : restriction.getValue()) {
                    if (buf.length() >= MAX_STRING_LEN) {
                        buf.append(" ... ");
                        break;
                    }
                    if (!firstActor) {
                        buf.append(", ");
                    } else
                        firstActor = false;
                    buf.append(actor);
                }
            }
        } else {
            buf.append("NONE");
        }
        buf.append(" }");
        return buf.toString();
    }
}
