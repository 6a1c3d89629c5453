/*
 * Checks that DNCManagerImpl reports a number as on the do-not-call list when reading the DNC
 * table throws FinderException. A lookup failure thus blocks the number instead of letting it be
 * called.
 */
package com.syratec.cc.dnc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.dc.DCClient;
import com.syratec.inf.dc.DCSubscriber;
import com.syratec.inf.interfaces.NumberTable;
import com.syratec.inf.interfaces.PartitionLocal;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class DNCManagerImplTest {

    @Test
    void aNumberIsNotCallableWhenTheTableCannotBeRead() throws Exception {
        NumberTable table = mock(NumberTable.class);
        when(table.findByNumber("5551234567")).thenThrow(new FinderException("down"));
        PartitionLocal partition = mock(PartitionLocal.class);
        // Only getDNCTable(false) is stubbed; any other argument would get the mock's default
        // null.
        when(partition.getDNCTable(false)).thenReturn(table);
        CallCenterService ccs = mock(CallCenterService.class);
        when(ccs.getPartitionLocal()).thenReturn(partition);
        when(ccs.getPartitionId()).thenReturn(1L);
        when(ccs.getLogger()).thenReturn(Logger.getLogger(DNCManagerImplTest.class));

        // The static stub of DCClient.getDCSubscriber holds only inside this try block, covering
        // both the manager's construction and the lookup, and is removed when the block closes.
        try (MockedStatic<DCClient> dc = mockStatic(DCClient.class)) {
            dc.when(DCClient::getDCSubscriber).thenReturn(mock(DCSubscriber.class));
            DNCManagerImpl manager = new DNCManagerImpl(ccs, null);

            assertEquals(Boolean.TRUE, manager.isDNCNumber("5551234567", 0L));
        }
    }
}
