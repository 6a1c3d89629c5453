/*
 * Adds a persisted phoenix migration state byte to BaseUser for entity subclasses. The column is
 * NOT NULL with a default of 0, and a new object also holds 0.
 */
package com.syratec.datamodel.entities.customer;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public class User125 extends BaseUser {

    @Column( name="phoenix_migration_state", columnDefinition="TINYINT NOT NULL DEFAULT 0" )
    public byte getPhoenixMigrationState() {
        return phoenixMigrationState;
    }

    public void setPhoenixMigrationState( byte phoenixMigrationState ) {
        this.phoenixMigrationState = phoenixMigrationState;
    }
    private byte phoenixMigrationState;

}
