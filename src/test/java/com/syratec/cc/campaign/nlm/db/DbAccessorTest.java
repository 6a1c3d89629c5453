/*
 * Checks that when the stats database connection can't be obtained, the customer slave connection
 * provider built by DbAccessor hands out the master customer connection instead.
 */
package com.syratec.cc.campaign.nlm.db;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.cc.campaign.interfaces.CampaignEnvironment;
import java.lang.reflect.Field;
import java.sql.Connection;
import org.junit.jupiter.api.Test;

class DbAccessorTest {

    @Test
    void slaveLookupFailureFallsBackToTheMasterConnection() throws Exception {
        CampaignEnvironment env = mock(CampaignEnvironment.class);
        when(env.getCampaignId()).thenReturn(1L);
        DbConnectionProvider.ExtConnection master = new DbConnectionProvider.ExtConnection(mock(Connection.class), null);
        when(env.getCustomerDBExtConnection()).thenReturn(master);
        // Throwing on the slave lookup forces the fallback path, while the master connection stub
        // still succeeds.
        when(env.getStatsDBExtConnection()).thenThrow(new IllegalStateException("stats database unreachable"));
        DbAccessor accessor = new DbAccessor.Builder().campaignEnvironment(env).build();

        // The provider is a private field with no accessor, so reflection reads it from the built
        // accessor.
        Field field = DbAccessor.class.getDeclaredField("cstmrSlaveConnectionProvider");
        field.setAccessible(true);
        SlaveDbConnectionProvider provider = (SlaveDbConnectionProvider) field.get(accessor);

        // the master connection opened for the fallback is handed out, not left open and lost
        assertSame(master, provider.getExtConnection());
    }
}
