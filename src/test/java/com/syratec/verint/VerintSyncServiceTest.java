/*
 * Checks that reload leaves running adapters alone when the database cannot be reached. The
 * subclass gives a fixed provider id and throws SQLException for every connection, a mocked CSI
 * adapter sits in the adapter map under id 7, and findProperties returns empty properties;
 * afterwards the adapter must not have been destroyed.
 */
package com.syratec.verint;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

import com.syratec.util.VccConfigUtils;

import com.syratec.verint.adapters.AbstractAdapter;
import com.syratec.verint.adapters.AdapterType;

class VerintSyncServiceTest {

    @Test
    void failedDomainQueryKeepsRunningAdapters() {
        VerintSyncService service = new VerintSyncService() {
            @Override
            protected Long initProvideId() {
                return 1L;
            }

            @Override
            public Connection getAppConnection(boolean rw) throws SQLException {
                throw new SQLException("database down");
            }
        };
        AbstractAdapter adapter = mock(AbstractAdapter.class);
        Map<Long, AbstractAdapter> csi = new HashMap<>();
        csi.put(7L, adapter);
        service.adapters.put(AdapterType.CSI, csi);

        // The static mock holds only inside this try block, so reload must run there.
        try (MockedStatic<VccConfigUtils> config = mockStatic(VccConfigUtils.class)) {
            config.when(() -> VccConfigUtils.findProperties(anyString())).thenReturn(new Properties());
            service.reload();
        }

        verify(adapter, never()).destroy();
    }
}
