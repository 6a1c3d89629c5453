/*
 * Describes a callbacks table with five columns. Both the column count and the widths come from
 * COL_WIDTH, and the constructor hands the storages, table, widths and number format to the base
 * class. createColumnDescription builds the column for each index.
 */
package com.syratec.cc.ui.tables;

import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.ui.tables.ColumnDescription;

import javax.swing.JTable;

/** The callbacks of an agent without their contact records: done, number, complete by, campaign, comments. */
public class SimpleCallbacksModelData extends BaseCallbacksModelData {

    private static final int[] COL_WIDTH = new int[] {60, 120, 170, 120, 250};

    @SuppressWarnings({"rawtypes", "unchecked"})
    public SimpleCallbacksModelData(TableDataSource<CallbackValue> dataSource, ObjectStorage<?> usersStorage,
            ObjectStorage<?> skillsStorage, ObjectStorage<?> campaignsStorage, JTable table, PhoneUtils.NumberFormat nf) {
        // The raw casts drop the wildcard types so the storages fit the base constructor's
        // parameters; the unchecked warnings are silenced above.
        super(dataSource, (ObjectStorage) usersStorage, (ObjectStorage) skillsStorage, (ObjectStorage) campaignsStorage,
                table, COL_WIDTH, nf);
    }

    @Override
    public int getColumnCount() {
        return COL_WIDTH.length;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public ColumnDescription<CallbackValue> createColumnDescription(int i) {
        // Column order must match COL_WIDTH: index 0 is the done column at width 60 and index 4
        // the comments column at width 250. Any other index throws; index 5 gives "cols count: 5
        // index: 5".
        switch (i) {
            case 0:
                return (ColumnDescription) new DoneColumn();
            case 1:
                return (ColumnDescription) new NumberColumn(this);
            case 2:
                return (ColumnDescription) new CompleteByColumn(this);
            case 3:
                return (ColumnDescription) new CampaignColumn(this);
            case 4:
                return (ColumnDescription) new CommentsColumn();
            default:
                throw new IndexOutOfBoundsException("cols count: " + COL_WIDTH.length + " index: " + i);
        }
    }
}
