/*
 * Checks that the composite informer passes the position from getMasterPos to its second stage,
 * not the position the caller gave, and forwards a zero timeout unchanged.
 */
package com.syratec.db.replication;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.syratec.inf.ReplicationPos;

import org.junit.jupiter.api.Test;

class CompositReplicationInformerTest {

    @Test
    void zeroTimeoutLetsTheSecondStageWaitWithoutLimit() throws Exception {
        ReplicationInformer first = mock(ReplicationInformer.class);
        ReplicationInformer second = mock(ReplicationInformer.class);
        CompositReplicationInformer informer = new CompositReplicationInformer() {
            {
                // The instance initializer sets both stage fields directly to the mocks.
                firstInf = first;
                secondInf = second;
            }

            @Override
            protected ReplicationPos getMasterPos() {
                return new ReplicationPos("mysql-bin.000002", 42L);
            }
        };

        informer.waitForReplication("mysql-bin.000001", 7L, 0);

        // The second stage receives mysql-bin.000002 at 42 from getMasterPos, instead of the
        // caller's mysql-bin.000001 at 7, along with timeout 0.
        verify(second).waitForReplication("mysql-bin.000002", 42L, 0);
    }
}
