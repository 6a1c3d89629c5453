/*
 * Checks that initializing a PSTN station whose number has no bill rate fails with
 * InvalidAccountException.
 */
package com.syratec.inf.station;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;

import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.dialreg.DialRegistryService;
import com.syratec.inf.interfaces.DomainLocal;

import org.junit.jupiter.api.Test;

class PstnStationTest {

    @Test
    void missingBillRateIsReportedAsInsufficientFunds() {
        // The mocked call log has no bill rate for the number.
        PstnStation station = new PstnStation(1L, mock(DomainLocal.class), mock(DialRegistryService.class),
                mock(CallLog.class), mock(CallCenterService.class, RETURNS_DEEP_STUBS), mock(StationListener.class),
                "4155550100", "desk");

        // init must throw InvalidAccountException. RETURNS_DEEP_STUBS gives mocks for chained
        // calls on the call center service, so a missing object along that chain does not stop
        // init first.
        assertThrows(InvalidAccountException.class, station::init);
    }
}
