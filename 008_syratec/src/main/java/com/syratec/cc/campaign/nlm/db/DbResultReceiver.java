/*
 * Marker supertype for callbacks that receive database query results.
 */
package com.syratec.cc.campaign.nlm.db;

public interface DbResultReceiver {
}
