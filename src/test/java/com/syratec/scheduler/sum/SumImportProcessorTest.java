/*
 * Runs a Java CRM import for a schedule on partition 5 that adds every row and skips updates and
 * deletes. Three fast records are loaded, and every constructed FastCrmImportTask is stubbed so
 * that its first row reports a warning and the next two report inserts. DBCon is mocked statically
 * so the app and customer connections are a deep-stubbed Connection. The test checks that the
 * warning kind is counted once in the result.
 */
package com.syratec.scheduler.sum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.scheduler.sum.fastimport.FastCrmImportTask;
import com.syratec.scheduler.sum.fastimport.FastRowImportResult;

import java.sql.Connection;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;

class SumImportProcessorTest {

    /** A Java CRM import of a warned row and two added rows reports the warning once. */
    @Test
    void aWarnedRowIsCountedOnceWhenLaterRowsSucceed() throws Exception {
        SumAppClasses.SumTask task = new SumAppClasses.SumTask();
        task.setType(SumAppClasses.SumImportType.CRM);
        task.setCrmAddMode(SumAppClasses.CrmAddMode.ALL);
        task.setCrmUpdMode(SumAppClasses.CrmUpdMode.SKIP);
        task.setCrmDelMode(SumAppClasses.CrmDelMode.SKIP);
        // An empty flag set, so no warning kind is switched on by the task settings.
        task.setWarnFlags(EnumSet.noneOf(SumAppClasses.WarningFlag.class));
        task.setCallNowFilter(SumAppClasses.CallNowFilter.NONE);
        task.setAuxEntity(new SumAppClasses.SumMapping());
        SumAppClasses.SumSchedule schedule = new SumAppClasses.SumSchedule();
        schedule.setPartitionId(5L);
        schedule.setTask(task);
        ScheduleInfo info = new ScheduleInfo(schedule, mock(TaskObjectNamesCache.class));
        // The test sets the handling and the load result by hand instead of going through a real
        // load.
        info.importHandling = ScheduleInfo.ImportHandling.JAVA;
        info.loadResult.available = true;
        // Records are keyed by line numbers 1 to 3, and each record's id equals its line number.
        for (int line = 1; line <= 3; line++) {
            info.loadResult.fastRecords.put(line, new CRMRecordValue(Long.valueOf(line)));
        }
        FastRowImportResult warned = new FastRowImportResult();
        warned.warning = RowTroubleKind.ALL_KEY_FIELDS_ARE_EMPTY;
        FastRowImportResult added = new FastRowImportResult();
        added.crmInserted = true;

        try (MockedStatic<DBCon> db = mockStatic(DBCon.class);
                MockedConstruction<FastCrmImportTask> tasks = mockConstruction(FastCrmImportTask.class,
                        (t, c) -> when(t.importRow(any())).thenReturn(warned, added, added))) {
            // Deep stubs let statements and result sets obtained from the connection come back as
            // mocks rather than null.
            Connection conn = mock(Connection.class, RETURNS_DEEP_STUBS);
            db.when(() -> DBCon.getAppConnection(anyBoolean())).thenReturn(conn);
            db.when(() -> DBCon.getCustomerConnection(any())).thenReturn(conn);
            // The 5L matches the partition id set on the schedule.
            ImportResult result = new SumImportProcessor(info, 1L, false).execute(new TimeStats()).get(5L);
            // One warned row out of three, so the later inserts must not add to or repeat the
            // warning count.
            assertEquals(1, result.getWarnedLinesCount(RowTroubleKind.ALL_KEY_FIELDS_ARE_EMPTY));
        }
    }
}
