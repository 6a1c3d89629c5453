/*
 * Gives access to one cell: a fixed row number paired with a shared Column. Reads and writes go
 * straight into that column's value list at that index. The metadata getters hand off to the
 * column.
 */
package com.syratec.rr.database;

import java.util.function.Function;

public class ColumnView implements MetaColumn {

    private final int num;

    private final Column column;

    public ColumnView(int num, Column column){
        this.num = num;
        this.column = column;
    }

    public boolean isPrimaryKey() {
        return column.isPrimary();
    }

    public <T> T get(){
        // The cast is unchecked. If the caller expects the wrong type, the ClassCastException
        // surfaces where the result is used.
        return (T)column.getValues().get(num);
    }

    public void set(Object value){
        // Replaces the value in place. The index must already exist in the list.
        column.getValues().set(num, value);
    }

    public void update(Function<Object, Object> mapper) {
        set(mapper.apply(get()));
    }

    public void remove() {
        // Later values shift down one place, so views holding higher row numbers then see the
        // following row's value.
        column.getValues().remove(num);
    }

    @Override
    public String getColumnName() {
        return column.getColumnName();
    }

    @Override
    public int getSqlDataType() {
        return column.getSqlDataType();
    }

    @Override
    public int getSqlIdx() {
        return column.getSqlIdx();
    }

    @Override
    public boolean isPrimary() {
        return column.isPrimary();
    }

    @Override
    public boolean isNullable() {
        return column.isNullable();
    }

    @Override
    public Object getDefaultValue() {
        return column.getDefaultValue();
    }
}
