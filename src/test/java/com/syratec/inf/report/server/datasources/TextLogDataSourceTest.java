/*
 * Checks that TextLogDataSource builds each of four interaction criteria as a filter on a foreign
 * key column of the session row, aliased i.
 */
package com.syratec.inf.report.server.datasources;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportLocalizer;

import java.util.List;

import org.junit.jupiter.api.Test;

class TextLogDataSourceTest {

    /** The work item status, outreach, media source and media vendor criteria filter on the session row's columns. */
    @Test
    void interactionCriteriaFilterOnSessionColumns() throws Exception {
        ReportContext context = mock(ReportContext.class);
        // The localizer is a mock, so any text lookup the data source makes returns null instead
        // of failing.
        when(context.getLocalizer()).thenReturn(mock(ReportLocalizer.class));
        TextLogDataSource dataSource = new TextLogDataSource(context);

        // Each column name doubles as the criterion name with "text_" in front; for example
        // text_media_source must give SQL containing i.media_source_fk.
        for (String column : List.of("work_item_status", "outreach_ind", "media_source", "media_vendor")) {
            String sql = dataSource.getConditionSQL(new WhereCondition("text_" + column, List.of(1L)), false);
            assertTrue(sql.contains("i." + column + "_fk"), sql);
        }
    }
}
