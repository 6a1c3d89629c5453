/*
 * Checks that closing an IVR participant that never processed a call still ends by flushing its
 * session.
 */
package com.syratec.inf.cdr.impl;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.inf.cdr.db.ParticipantDBValue;
import com.syratec.inf.cdr.interfaces.ParticipantType;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;

class IVRParticipantImplTest {

    @Test
    void anIvrWithoutProcessedCallIsClosedAndFlushed() {
        IVRParticipantImpl ivr = new IVRParticipantImpl(); // surcharge enabled, no processed call
        ivr.session = mock(CDRSessionImpl.class);
        // The logger is stubbed so that getLogger during closed returns a mock and not Mockito's
        // default null.
        when(ivr.session.getLogger()).thenReturn(mock(CDRLoggerBase.class));
        ivr.log = Logger.getLogger(IVRParticipantImplTest.class);
        // The id, create time and row value are set by hand on the bare participant before it is
        // closed.
        ivr.id = 9L;
        ivr.createTime = 1_700_000_000_000L;
        ivr.partValue = new ParticipantDBValue(9L, ParticipantType.IVR.getId(), 1L, 0L, 0L, false);

        ivr.closed(1_700_000_010_000L);

        // The only outcome checked is that flush(true) reached the mocked session.
        verify(ivr.session).flush(true);
    }
}
