/*
 * Prepares a batched database write of changed NlmRecords. getExecutor builds one DbExecutor
 * holding a record-write query and a number-write query, saves each record's change mask, and then
 * clears the records' change state. The returned executor's write runs the batch; on SQLException
 * it restores the saved masks and rethrows as WritingCachedObjectsException. Callers call
 * getExecutor first and then write on the result.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.nlm.cm.CachedObjectsWriter;
import com.syratec.cc.campaign.nlm.cm.WritingCachedObjectsException;
import com.syratec.cc.campaign.nlm.db.DbExecutor;
import com.syratec.cc.campaign.nlm.db.QueryType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

final class CachedObjectWriterImpl implements CachedObjectsWriter<NlmRecord>
{
    /**
     * records and changes are parallel arrays filled by getExecutor; changes[i] is the change mask
     * of records[i] before it was cleared.
     */
    private static class ExecutorImpl implements Executor
    {
        private final DbExecutor dbExecutor;
        private NlmRecord[] records;
        private long[] changes;

        @Override
        public void write() throws WritingCachedObjectsException
        {
            try {
                dbExecutor.execute();
            } catch (SQLException se) {
                for (int i = 0; i < records.length; i++)
                    records[i].addChangedObject(changes[i]);
                throw new WritingCachedObjectsException(se);
            }
        }

        private ExecutorImpl(DbExecutor dbExecutor)
        {
            this.dbExecutor = dbExecutor;
        }
    }

    private final NumberListManagerImpl nlm;

    CachedObjectWriterImpl(NumberListManagerImpl nlm)
    {
        this.nlm = nlm;
    }

    @Override
    public Executor getExecutor(List<NlmRecord> objectsToWrite)
    {
        // A null or empty list fails this assertion.
        Assert.assertTrue(objectsToWrite!=null && objectsToWrite.size() > 0);

        ExecutorImpl executor = null;
        try
        {
            executor = new ExecutorImpl(nlm.dbAccessor.getDbExecutor(QueryType.QT_WRITE_RECORDS, null, objectsToWrite));
            executor.dbExecutor.addQueryToBatch(QueryType.QT_WRITE_NUMBERS, objectsToWrite);
        }
        catch(IOException ioe)
        {
            // An IOException while building the batch becomes an unchecked CriticalNlmException;
            // it is thrown before any record's change state is cleared.
            throw new CriticalNlmException(ioe);
        }

        // Records are marked unchanged as soon as the write is prepared, before it runs; a failed
        // write() marks their changed parts again.
        executor.records = objectsToWrite.toArray(new NlmRecord[0]);
        executor.changes = new long[executor.records.length];
        for(int i = 0; i < executor.records.length; i++) {
            executor.changes[i] = executor.records[i].getChangedObjects();
            executor.records[i].change(false);
        }

        return executor;
    }
}
