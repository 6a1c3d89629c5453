package com.syratec.ivr.common.util.systeminfo;

/**
 * A cursor over records held in memory, with the id of each record alongside.
 */
public abstract class ArrayCursor<T> extends Cursor {

    protected final T[] dataSource;

    /**
     * Index for index with dataSource: ids[i] is the id of dataSource[i].
     */
    protected final long[] ids;

    protected ArrayCursor(String[] fields, T[] dataSource, long[] ids, FieldInfo[] fieldInfos) {
        super(fields, fieldInfos);
        this.dataSource = dataSource;
        this.ids = ids;
    }

    @Override
    public int size() {
        // A missing data source counts as an empty result.
        return dataSource == null ? 0 : dataSource.length;
    }

    @Override
    public Long getId() {
        // Before the first record or past the last, null is returned instead of throwing.
        return index < 0 || index >= size() ? null : Long.valueOf(ids[index]);
    }

    /**
     * The record at the current position.
     */
    public T getCurrent() {
        return index < 0 || index >= size() ? null : dataSource[index];
    }
}
