/*
 * Single-method interface that takes a DbConnectionProvider and returns a
 * DbConnectionProvider.ExtConnection.
 */
package com.syratec.cc.campaign.nlm.db;

public interface DbReplicationWaitress {
	DbConnectionProvider.ExtConnection waitForReplication(DbConnectionProvider dbConnectionProvider);
}
