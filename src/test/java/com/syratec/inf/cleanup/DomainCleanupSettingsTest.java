/*
 * Checks that a domain's custom text retention survives a per-type retention row that has no
 * period row.
 */
package com.syratec.inf.cleanup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.interfaces.DataRetentionType;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class DomainCleanupSettingsTest {

    @Test
    void customTextRetentionOfDomainRowIsKeptWithoutPeriodRow() throws Exception {
        DomainCleanupSettings.Builder builder = DomainCleanupSettings.builder();

        // domain row: no legal hold dates, txt_channel_data_retention = 400
        ResultSet domainRow = mock(ResultSet.class);
        when(domainRow.getInt(8)).thenReturn(400);
        // wasNull answers true twice for the two empty legal hold dates and then false, so column
        // 8 reads as the set value 400.
        when(domainRow.wasNull()).thenReturn(true, true, false);
        builder.readDomainSettingsRow(domainRow);

        // retention row for TEXT_DATA with no domain_retention_period row (NULL)
        ResultSet retentionRow = mock(ResultSet.class);
        when(retentionRow.getInt(2)).thenReturn((int) DataRetentionType.TEXT_DATA.getDbId());
        when(retentionRow.getInt(3)).thenReturn(730);
        when(retentionRow.getInt(4)).thenReturn(0);
        // wasNull always answers true here, so the row counts as having no period row. The 730
        // read from column 3 must not replace the domain's 400.
        when(retentionRow.wasNull()).thenReturn(true);
        builder.readRetentionSettingsRow(retentionRow);

        assertEquals(400, builder.build().getPeriodSettingsForType(DataRetentionType.TEXT_DATA).getRetentionPeriodDays());
    }
}
