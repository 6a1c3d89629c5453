/*
 * Single-method sink that accepts DbExecutorsWiperItem objects.
 */
package com.syratec.cc.campaign.nlm.db;

public interface DbExecutorsWiper {
	
	void collectExecutor(DbExecutorsWiperItem dbExecutor);

	
}
