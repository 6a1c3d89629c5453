/*
 * Checks that an ACD participant closed while still queued writes a row whose duration runs from
 * its create time to the close time. Fields are set directly on the instance and the posted DB
 * values are captured from a mocked session.
 */
package com.syratec.inf.cdr.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.syratec.inf.cdr.db.ACDParticipantDBValue;
import com.syratec.inf.cdr.db.DBValue;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class ACDParticipantImplTest {

    @Test
    void anAcdClosedWithoutLeavingItsQueueLastsUntilTheClose() {
        ACDParticipantImpl acd = new ACDParticipantImpl();
        acd.session = mock(CDRSessionImpl.class);
        acd.log = Logger.getLogger(ACDParticipantImplTest.class);
        acd.id = 7L;
        acd.createTime = 1_700_000_000_000L;

        acd.closed(1_700_000_030_000L); // the session ends while the call is in the queue

        ArgumentCaptor<DBValue> posted = ArgumentCaptor.forClass(DBValue.class);
        // post may receive other values too, so the ACDParticipantDBValue is picked out from all
        // captured ones.
        verify(acd.session, atLeastOnce()).post(posted.capture());
        DBValue row = posted.getAllValues().stream().filter(v -> v instanceof ACDParticipantDBValue).findFirst().orElseThrow();
        assertEquals("(7,null,1700000000000,30000,0)", row.getInsertDataSQL()); // a duration of 30 s
    }
}
