package com.syratec.ha;

import java.util.Collection;

/**
 * Maps between HA components and the service units deployed on this host, and gives component
 * dependencies in both directions.
 */
public interface HaDeployer {

    static final String RCSID = "$Id$";

    /**
     * Returns the service units installed on host for a given HA component
     *
     * @param haComponent the name of HA component
     *
     * @return the collection of service units for a given HA component
     */
    Collection<String> getComponentServiceUnits(String haComponent);

    /**
     * Returns the HA components for a given service unit
     *
     * @param serviceUnit the name of service unit
     *
     * @return the collection of HA components for a given service unit
     */
    Collection<String> getServiceUnitHaComponents(String serviceUnit);

    /**
     * Returns HA Components dependent from given component
     *
     * @param haComponent
     */
    Collection<String> getDependentHaComponents(String haComponent);

    /**
     * Returns HA Components that given component depends on
     *
     * @param haComponent
     */
    Collection<String> getHaComponentDependencies(String haComponent);

    /**
     * Number of HA components known to the deployer.
     */
    int getHaComponentsNumber();

}
