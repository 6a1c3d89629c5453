/*
 * Table model for the parked-calls table. It has three columns (customer, campaign and
 * parked-since time), each built on demand by index, and a columned sorter set up on the given
 * table.
 */
package com.syratec.cc.ui.agent.ui.parked;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.agent.model.ParkedCall;
import com.syratec.cc.ui.agent.ui.columns.CampaignColumn;
import com.syratec.cc.ui.agent.ui.columns.CustomerColumn;
import com.syratec.cc.ui.agent.ui.columns.SinceColumn;
import com.syratec.constants.client.UIConstants;
import com.syratec.inf.interfaces.UserFormatter;
import com.syratec.ui.tables.BaseListTableModelData;
import com.syratec.ui.tables.ColumnDescription;
import com.syratec.ui.tables.ColumnedTableSorter;

import javax.swing.JTable;

class ParkedCallsModelData extends BaseListTableModelData<ParkedCall>
{
    /**
     * The length of this array sets COLUMN_COUNT, so a new column needs an entry here and a
     * matching case in createColumnDescription.
     */
    private static final int[] COL_WIDTH = new int[] { 0, 0, 0 };
    private static final int COLUMN_COUNT = COL_WIDTH.length;

    public ParkedCallsModelData(JTable table, UserFormatter formatter, ObjectStorage<?> campaigns)
    {
        this.formatter = formatter;
        this.campaigns = campaigns;

        setup(table, COL_WIDTH, new ColumnedTableSorter());
    }

    public int getColumnCount()
    {
        return COLUMN_COUNT;
    }

    /**
     * Index 0 is customer, 1 is campaign resolved through the campaigns storage, and 2 is the
     * parked-since time of day.
     */
    public ColumnDescription<ParkedCall> createColumnDescription(int i)
    {
        switch (i)
        {
            case 0:
                return new CustomerColumn<ParkedCall>();

            case 1:
                return new CampaignColumn<ParkedCall>(campaigns);

            case 2:
                return new SinceColumn<ParkedCall>(UIConstants.COLUMN_PARKED_SINCE, formatter);

            default:
                // Any index outside 0 to 2 is rejected, and the message reports the column count
                // and the bad index.
                throw new IndexOutOfBoundsException("cols count: " + COLUMN_COUNT + " index: " + i);
        }
    }

    private final UserFormatter formatter;
    private final ObjectStorage<?> campaigns;
}
