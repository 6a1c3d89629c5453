package com.syratec.cc.geo.service;

import com.syratec.inf.interfaces.KnownException;

/**
 * Locates a proper geo data service that can serve requests on the cluster.
 */
public interface GeoServiceLocator {

    /**
     * Provides an instance of geo data service that can process client requests.
     *
     * @return geo data service instance
     * @throws KnownException in case of error like service is not configured or server is down
     */
    GeoDataService getGeoDataService() throws KnownException;

}
