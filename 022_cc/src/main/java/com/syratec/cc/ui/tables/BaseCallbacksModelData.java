/*
 * Base for the callback tables: it keeps the users, skills and campaigns storages and the phone
 * number format, and its static nested column classes read them from an instance passed to their
 * constructors. Subclasses pick which of these columns to show and build each one with themselves
 * as the argument. The rows themselves arrive through the data source handled by the parent class.
 */
package com.syratec.cc.ui.tables;

import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.common.CallbackUtils;
import com.syratec.cc.ui.common.DateTimeFormat;
import com.syratec.cc.ui.common.DateTimeUserFormatColumn;
import com.syratec.cc.ui.common.DefaultId2NameColumn;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.ui.tables.ColumnedTableSorter;
import com.syratec.ui.tables.DefaultColumnDescription;

import javax.swing.JTable;

/** The callbacks: done, where to call, when, the campaign, the comments (the columns the tables share). */
public abstract class BaseCallbacksModelData extends DataSourcedTableModelData<CallbackValue> {

    /** The bit of a callback's flags telling that it is done. */
    private static final int DONE_FLAG = 0;

    /**
     * Raw ObjectStorage types, which is why the column code that passes them on suppresses
     * unchecked warnings.
     */
    private final ObjectStorage usersStorage;
    private final ObjectStorage skillsStorage;
    private final ObjectStorage campaignsStorage;
    /**
     * Number format used when a callback's target is shown as a phone number.
     */
    private final PhoneUtils.NumberFormat nf;

    protected BaseCallbacksModelData(TableDataSource<CallbackValue> dataSource, ObjectStorage usersStorage,
                                     ObjectStorage skillsStorage, ObjectStorage campaignsStorage, JTable table,
                                     int[] columnWidth, PhoneUtils.NumberFormat nf) {
        // The parent constructor already registers with the data source and loads its rows, before
        // the storages and format below are assigned.
        super(dataSource);
        this.usersStorage = usersStorage;
        this.skillsStorage = skillsStorage;
        this.campaignsStorage = campaignsStorage;
        this.nf = nf;
        // Each instance gets its own sorter; the widths array comes from the subclass.
        setup(table, columnWidth, new ColumnedTableSorter());
    }

    /** Whether the callback is done. */
    public static class DoneColumn extends DefaultColumnDescription<CallbackValue, String> {
        /**
         * Needs no model data, since the flag check uses only the row.
         */
        public DoneColumn() {
            super(UIConstants.COLUMN_DONE);
        }

        public String translate(CallbackValue value) {
            // Tests the DONE_FLAG bit of the flags; the yes/no texts come from the client
            // constants class, not the agent UIConstants imported above.
            return com.syratec.util.FlagsUtil.isSet(value.getFlags(), DONE_FLAG)
                    ? com.syratec.constants.client.UIConstants.UI_YES : com.syratec.constants.client.UIConstants.UI_NO;
        }
    }

    /** Where the callback goes: the number, the agent or the skill. */
    public static class NumberColumn extends DefaultColumnDescription<CallbackValue, String> {
        /**
         * Static nested class, so it needs this reference to reach the enclosing data's private
         * storages and format.
         */
        private final BaseCallbacksModelData data;

        public NumberColumn(BaseCallbacksModelData data) {
            super(UIConstants.COLUMN_NUMBER);
            this.data = data;
        }

        @SuppressWarnings("unchecked")
        public String translate(CallbackValue value) {
            // CallbackUtils gets both the users and the skills storage plus the number format and
            // builds the shown text from the callback and these.
            return CallbackUtils.getAddressName(value, data.usersStorage, data.skillsStorage, data.nf);
        }
    }

    /** When the callback is due. */
    public static class CompleteByColumn extends DateTimeUserFormatColumn<CallbackValue, Long> {
        public CompleteByColumn(BaseCallbacksModelData data) {
            // The formatter is fetched from the data source once, when the column is built, and
            // dates use the medium form.
            super(UIConstants.COLUMN_COMPLETE_BY, data.getUserFormatter(), DateTimeFormat.MEDIUM);
        }

        protected Long getValue(CallbackValue value) {
            return value.getDueDate();
        }
    }

    /** The campaign of the callback. */
    public static class CampaignColumn extends DefaultId2NameColumn<CallbackValue> {
        @SuppressWarnings("unchecked")
        public CampaignColumn(BaseCallbacksModelData data) {
            // Campaign ids are turned into names through the campaigns storage of the given data.
            super(UIConstants.COLUMN_CAMPAIGN, data.campaignsStorage);
        }

        protected Long getId(CallbackValue value) {
            return value.getCampaignId();
        }
    }

    /** The comments of the callback. */
    public static class CommentsColumn extends DefaultColumnDescription<CallbackValue, String> {
        public CommentsColumn() {
            super(UIConstants.COLUMN_COMMENTS);
        }

        public String translate(CallbackValue value) {
            return value.getComments();
        }
    }
}
