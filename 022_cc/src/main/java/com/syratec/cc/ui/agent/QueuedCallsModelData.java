/*
 * Table model listing the agent's queued calls in four columns: customer, campaign, priority and
 * in-queue-since. It registers on the agent data and loads the current queue. Whenever a call is
 * added or calls are removed, it reloads the whole list instead of patching single rows.
 * createColumnDescription maps column indexes to the four descriptions in the same order as the
 * width array.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.agent.model.AgentData;
import com.syratec.cc.ui.agent.model.AgentDataListenerAdapter;
import com.syratec.cc.ui.agent.model.QueuedCall;
import com.syratec.cc.ui.agent.ui.columns.CampaignColumn;
import com.syratec.cc.ui.agent.ui.columns.CustomerColumn;
import com.syratec.cc.ui.agent.ui.columns.SinceColumn;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.BaseListTableModelData;
import com.syratec.ui.tables.ColumnDescription;
import com.syratec.ui.tables.ColumnedTableSorter;
import com.syratec.ui.tables.DefaultColumnDescription;
import com.syratec.util.Logger;

import javax.swing.JTable;

public class QueuedCallsModelData extends BaseListTableModelData<QueuedCall> {
    private static final Logger LOG = new Logger(QueuedCallsModelData.class);
    /**
     * One width per column, in the index order used by createColumnDescription; its length must
     * match COLUMN_COUNT.
     */
    private static final int[] COL_WIDTH = {100, 100, 75, 100};
    private static final int COLUMN_COUNT = 4;

    private final AgentCallback callback;

    public QueuedCallsModelData(AgentCallback callback, JTable table) {
        this.callback = callback;

        callback.getAgentData().addListener(new AgentDataListenerImpl());

        updateValues();
        ColumnedTableSorter sorter = new ColumnedTableSorter();
        setup(table, COL_WIDTH, sorter);
        // The initial sort is on column index 2, which createColumnDescription maps to the
        // priority column.
        sorter.setSortingStatus(2, 1);
        table.setRowSelectionAllowed(false);
    }

    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    public ColumnDescription<QueuedCall> createColumnDescription(int i) {
        switch (i) {
            case 0:
                return new CustomerColumn<QueuedCall>();
            case 1:
                // Campaign names are resolved from the objects cache's campaign storage.
                return new CampaignColumn<QueuedCall>(callback.getObjectsCache().getCampaigns());
            case 2:
                return new PriorityColumn();
            case 3:
                return new SinceColumn<QueuedCall>(UIConstants.COLUMN_IN_QUEUE_SINCE,
                        new AgentUserFormatter(callback));
            default:
                throw new IndexOutOfBoundsException("cols count: " + COLUMN_COUNT + " index: " + i);
        }
    }
    
    private void updateValues() {
        LOG.entering("updateValues");

        updateValues(callback.getAgentData().getQueuedCalls());
    }

    public static class PriorityColumn extends DefaultColumnDescription<QueuedCall, Integer> {
        public PriorityColumn() {
            super(com.syratec.constants.client.UIConstants.COLUMN_PRIORITY);
        }

        public int compare(QueuedCall o1, QueuedCall o2) {
            return UIUtils.compare(o1, o2);
        }

        /**
         * The cell value is the call's priority as returned by getPriority.
         */
        public Integer translate(QueuedCall value) {
            return value.getPriority();
        }
    }

    /**
     * Both events trigger a full reload from getQueuedCalls, replacing the table contents with the
     * agent data's current queue.
     */
    private class AgentDataListenerImpl extends AgentDataListenerAdapter {
        public void queuedCallAdded(AgentData data, QueuedCall queuedCall) {
            updateValues();
        }

        public void queuedCallsRemoved(AgentData data) {
            updateValues();
        }
    }
}
