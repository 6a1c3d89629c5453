/*
 * Creates the db_properties name/value table only when it is absent, since CREATE TABLE IF NOT
 * EXISTS makes reruns harmless; runForNewDomain is set.
 */
package com.syratec.inf.ejb.updates;

public final class DBPropertiesUpdater extends CustomerDBQueryUpdater
{
	public DBPropertiesUpdater()
	{
		super( "CREATE TABLE IF NOT EXISTS `db_properties` (" +
			"`name` varchar(48) NOT NULL PRIMARY KEY," + 
			"`value` varchar(250) NULL) ENGINE=InnoDB" );
		this.runForNewDomain = true;
	}
	
}
