/*
 * Presents the messages of one SFEmailThreadModel as table rows with six columns (id, type,
 * attachment flag, sender, recipient and date) and keeps the table in step with that thread. The
 * constructor subscribes to the thread and loads its messages. It then hands the table and a
 * column sorter to the base class and sorts on the date column. When the thread reports changed
 * messages, the rows are reloaded and the earlier selection is found again by message id. When the
 * thread reports a selected message, that message's row is selected instead.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailMessage;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.constants.client.UIConstants;
import com.syratec.ui.tables.BaseEasyTableModelData;
import com.syratec.ui.tables.ColumnedTableSorter;
import com.syratec.ui.tables.DefaultColumnDescription;
import com.syratec.ui.tables.TranslatedValueRenderer;
import com.syratec.util.ValueTranslator;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.apache.commons.lang.StringUtils;

public class SFEmailListModelData extends BaseEasyTableModelData<SFEmailMessage> {

    private final SFEmailThreadModel thread;

    public SFEmailListModelData(JTable table, SFEmailThreadModel thread) {
        this.thread = thread;
        thread.addListener(new SFEmailThreadModelListenerImpl());

        // Loads the thread's current messages as rows before the table and sorter are attached by
        // setup.
        updateValues();
        ColumnedTableSorter<Object> listener = ColumnedTableSorter.create();
        setup(table, listener);
        // Index 5 is CreatedColumn, the sixth column added in createColumns, so the first sort is
        // on the message date; reordering the columns there changes which column this sorts.
        listener.setSortingStatus(5, -1);
    }

    void updateValues() {
        updateValues(thread.getMessages());
    }

    private void updateValuesKeepingSelection() {
        // The row object is read back at column 0 and cast to SFEmailMessage, so getValueAt there
        // must return the message itself; selected row and getValueAt both use view rows, so this
        // holds after sorting too.
        int selRow = getTable().getSelectedRow();
        SFEmailMessage selMsg = selRow < 0 ? null :
                (SFEmailMessage) getTable().getValueAt(selRow, 0);
        updateValues();
        // Selection is restored by id rather than by row index, because the reload and the sort
        // can move the message to another row; with no earlier selection nothing is reselected.
        if (selMsg != null) {
            selectMessage(selMsg.getId());
        }
    }

    private void selectMessage(String selMsgId) {
        // Scans rows in view order and selects the first whose id equals selMsgId;
        // StringUtils.equals is null-safe, and if no row matches the selection is left unchanged.
        for (int row = 0; row < getTable().getRowCount(); ++row) {
            SFEmailMessage msg = (SFEmailMessage) getTable().getValueAt(row, 0);
            if (StringUtils.equals(selMsgId, msg.getId())) {
                getTable().setRowSelectionInterval(row, row);
                break;
            }
        }
    }

    /**
     * The order of these calls fixes the column indices: index 0 is read back as the message, and
     * index 5 is the first sort column.
     */
    protected void createColumns() {
        addColumn(50,new EmailIdColumn());
        addColumn(5,new InOutColumn());
        addColumn(5,new AttachmentColumn());
        addColumn(100,new FromColumn());
        addColumn(100,new ToColumn());
        addColumn(200,new CreatedColumn());
    }

    private static class EmailIdColumn extends DefaultColumnDescription<SFEmailMessage, String> {
        public EmailIdColumn() {
            super(com.syratec.cc.ui.i18n.agent.Strings.CAPTION_SF_CASE_EMAIL_ID);
        }

        public String translate(SFEmailMessage value) {
            return value.getId();
        }
    }

    private static class InOutColumn extends DefaultColumnDescription<SFEmailMessage, String> {
        public InOutColumn() {
            super(UIConstants.COLUMN_TYPE);
        }

        public String translate(SFEmailMessage value) {
            // The draft check comes first, so a draft is shown as a draft whatever its incoming
            // flag says.
            return SFEmailThreadModel.isDraftMessage(value)
                    ? com.syratec.cc.ui.i18n.agent.Strings.TEXT_EMAIL_TYPE_DRAFT
                    : value.isIncoming()
                            ? com.syratec.cc.ui.i18n.agent.Strings.TEXT_EMAIL_TYPE_INBOUND
                            : com.syratec.cc.ui.i18n.agent.Strings.TEXT_EMAIL_TYPE_OUTBOUND;
        }
    }

    private static class AttachmentColumn extends DefaultColumnDescription<SFEmailMessage, String> {
        public AttachmentColumn() {
            super(com.syratec.cc.ui.i18n.agent.Strings.CAPTION_SF_ATTACHMENTS);
        }

        public String translate(SFEmailMessage value) {
            return value.isHasAttachment()
                    ? com.syratec.cc.ui.i18n.common.Strings.TEXT_YES
                    : com.syratec.cc.ui.i18n.common.Strings.TEXT_NO;
        }
    }

    private static class FromColumn extends DefaultColumnDescription<SFEmailMessage, String> {
        public FromColumn() {
            super(com.syratec.cc.ui.i18n.common.Strings.TEXT_FROM);
        }

        public String translate(SFEmailMessage value) {
            return value.getFromAddress();
        }
    }

    private static class ToColumn extends DefaultColumnDescription<SFEmailMessage, String> {
        public ToColumn() {
            super(com.syratec.cc.ui.i18n.common.Strings.TEXT_TO);
        }

        public String translate(SFEmailMessage value) {
            return value.getToAddress();
        }
    }

    /**
     * The column value is the Date itself, so sorting compares dates, while the renderer built
     * from translator shows formatted text; a null date renders as an empty string.
     */
    private static class CreatedColumn extends DefaultColumnDescription<SFEmailMessage, Date> {
        static final ValueTranslator<SFEmailMessage, String> translator = new ValueTranslator<SFEmailMessage, String>() {
            @Override
            public String translate(SFEmailMessage value) {
                Date msgDate = value.getMessageDate();
                // Uses the default locale's FULL style for both date and time; a new formatter is
                // made on each call.
                return msgDate != null
                        ? DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(msgDate)
                        : "";
            }
        };

        public CreatedColumn() {
            super(UIConstants.COLUMN_CREATED, new TranslatedValueRenderer(translator), (TableCellEditor) null);
        }

        public Date translate(SFEmailMessage value) {
            return value.getMessageDate();
        }
    }

    private class SFEmailThreadModelListenerImpl extends SFEmailThreadModelAdapter {
        @Override
        public void onMessagesChanged() {
            // Reloads while keeping whichever message was selected before.
            updateValuesKeepingSelection();
        }

        @Override
        public void onMessageSelected(String messageId) {
            // Reloads first so that the row for messageId exists, then selects it if present,
            // replacing any earlier selection.
            updateValues();
            selectMessage(messageId);
        }
    }
}
