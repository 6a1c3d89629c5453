/*
 * Checks that a failed write of cached number-list records leaves their change flags set. The
 * database executor throws SQLException on execute, and the writer is expected to surface that as
 * WritingCachedObjectsException. Both the record and its number state must still be marked changed
 * afterwards.
 */
package com.syratec.cc.campaign.nlm;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.cc.campaign.nlm.cm.CachedObjectsWriter;
import com.syratec.cc.campaign.nlm.cm.WritingCachedObjectsException;
import com.syratec.cc.campaign.nlm.db.DbAccessor;
import com.syratec.cc.campaign.nlm.db.DbExecutor;
import com.syratec.cc.campaign.nlm.db.QueryType;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Collections;
import org.junit.jupiter.api.Test;

class CachedObjectWriterImplTest {

    @Test
    void failedWriteKeepsTheRecordAndItsNumberChanged() throws Exception {
        DbExecutor dbExecutor = mock(DbExecutor.class);
        doThrow(new SQLException("db down")).when(dbExecutor).execute();
        DbAccessor dbAccessor = mock(DbAccessor.class);
        when(dbAccessor.getDbExecutor(eq(QueryType.QT_WRITE_RECORDS), any(), any())).thenReturn(dbExecutor);
        NumberListManagerImpl nlm = mock(NumberListManagerImpl.class);
        // The manager is a mock whose fields stay null, so the stub accessor is written into its
        // private dbAccessor field by reflection.
        Field field = NumberListManagerImpl.class.getDeclaredField("dbAccessor");
        field.setAccessible(true);
        field.set(nlm, dbAccessor);

        NlmRecord record = new NlmRecord(1L, 3);
        // Setting a disposition on number state 0 is what marks the record and that state changed
        // before the write.
        record.getNumberStateData(0).setLastDisposition(5L);

        CachedObjectsWriter.Executor executor = new CachedObjectWriterImpl(nlm).getExecutor(Collections.singletonList(record));
        assertThrows(WritingCachedObjectsException.class, executor::write);

        assertTrue(record.isChanged());
        assertTrue(record.getNumberStateData(0).isChanged());
    }
}
