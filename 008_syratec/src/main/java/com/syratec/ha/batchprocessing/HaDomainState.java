/*
 * A serializable snapshot of one domain's HA state that bundles the domain state, timing values,
 * stage and migration fields with a failure reason.
 */
package com.syratec.ha.batchprocessing;

import com.syratec.cc.spi.DomainState;
import com.syratec.ha.migration.DomainMigrationMsg;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode, toString and a constructor that takes all eight
 * fields in declaration order.
 */
@Data
@AllArgsConstructor
public class HaDomainState implements Serializable {
	private static final long serialVersionUID = 1L;
    DomainState                                  domainState;
    long                                         timestamp;
    int                                          mmStage;
    long                                         nextStateTime;
    String                                       lmProcState;
    DomainMigrationMsg.MigrationState            lmMigrState;
    String                                       jsonNasesToWait; 
    DomainMigrationMsg.MigrationFailReason       failReason;

}
