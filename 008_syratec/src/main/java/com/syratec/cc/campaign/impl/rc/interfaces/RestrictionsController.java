/*
 * Declares a store of restrictions, each added or removed on behalf of an Actor, with optional
 * timeouts, membership checks and listeners typed with the same T. The RC factory interfaces fix T
 * to a concrete restriction factory.
 */
package com.syratec.cc.campaign.impl.rc.interfaces;

import java.util.Set;

//-------------------------------------------------------------------------------
/**
 * Restrictions Controller
 * */
public interface RestrictionsController<T> {

    /**
     * Returns the T factory whose construct methods build the Restriction objects passed to add,
     * remove and contains.
     */
    public T getRestrictionFactory();

    /** add */
    public boolean add(Restriction restriction, Actor actor);

    /** add */
    public boolean add(Restriction restriction, Actor actor, long timeout);

    /** addAll */
    public boolean addAll(Set<? extends Restriction> group, Actor actor);

    /** addAll */
    public boolean addAll(Set<? extends Restriction> group, Actor actor, long timeout);


    /** remove */
    public boolean remove(Restriction restriction, Actor actor);

    /** removeAll */
    public boolean removeAll(Set<? extends Restriction> group, Actor actor);

    /** removeAll */
    public boolean removeAll();

    /** contains */
    public boolean contains(Restriction restriction);

    /** addListener */
    public boolean addListener(RestrictionsControllerListener<T> listener);

    /** removeListener */
    public boolean removeListener(RestrictionsControllerListener<T> listener);
}
