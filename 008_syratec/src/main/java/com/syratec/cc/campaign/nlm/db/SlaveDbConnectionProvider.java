package com.syratec.cc.campaign.nlm.db;

/**
 * A connection provider that can also supply a master connection.
 */
public interface SlaveDbConnectionProvider extends DbConnectionProvider {
    /**
     * Method returns the external connection to the database the state of which reflects 
     * the state of connection being acquired before.
     *
     */
    ExtConnection getMasterExtConnection();

}
