/*
 * Checks that CtiNotifierWrapper sends call info for a consult segment with the consultant as the
 * agent after a warm transfer. The wrapper wraps a mock CtiNotifier sink, grants every permission
 * and has one user license. Call 7 gets a main segment from customer to agent and a consult
 * segment from agent to consultant, then a warm transfer from main to consult. Info on the consult
 * segment must then reach the sink with the consultant.
 */
package com.syratec.nice.cti.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.nice.NiceLicense;
import com.syratec.nice.NiceLicenseManager;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiParticipant;
import com.syratec.nice.imm.DeviceType;

import org.junit.jupiter.api.Test;

class CtiNotifierWrapperTest {

    /** After a warm transfer to an agent, info of the finished consult segment goes to that agent. */
    @Test
    void warmTransferMakesTheConsultantAgentActive() {
        CtiNotifier sink = mock(CtiNotifier.class);
        NiceLicenseManager licenses = mock(NiceLicenseManager.class);
        // One user license is available for the agents taking part.
        when(licenses.getTotalLicenses(NiceLicense.USER)).thenReturn(1);
        // The permission check grants every user every permission.
        CtiNotifierWrapper wrapper = new CtiNotifierWrapper(sink, (userId, permission) -> true, licenses);
        CtiParticipant customer = new CtiGenericParticipant("5550100", DeviceType.EXTERNAL);
        CtiParticipant agent = new CtiAgentParticipant(1, "101", DeviceType.STATION);
        CtiParticipant consultant = new CtiAgentParticipant(2, "102", DeviceType.STATION);

        wrapper.callStateStarted(7, "main", customer, agent, null);
        wrapper.callStateStarted(7, "consult", agent, consultant, null);
        wrapper.callStateRedirection(7, "main", "consult", agent, consultant, CtiNotifier.RedirectionReason.TRANSFER,
                CtiNotifier.RedirectionType.WARM, null, customer);
        // The participants are left null, so the consultant in the sink call can only come from
        // the wrapper's own record of the transfer.
        wrapper.callStateInfo(7, "consult", null, null, null);

        // The int call id 7 reaches the sink as 7L, and same requires the very consultant object
        // passed in.
        verify(sink).callStateInfo(eq(7L), eq("consult"), same(consultant), any(), isNull());
    }
}
