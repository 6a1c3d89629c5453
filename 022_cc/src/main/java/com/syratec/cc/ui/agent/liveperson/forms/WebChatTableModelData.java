/*
 * Rows are WebChatTalkModel objects. addValue and removeValue change the value list and call
 * valuesUpdated after each change. createColumns sets four columns, and each one reads a row
 * through its own ValueTranslator. The constructor sets up the given table with a
 * ColumnedTableSorter.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.tables.BaseEasyTableModelData;
import com.syratec.ui.tables.ColumnedTableSorter;
import com.syratec.ui.tables.SimpleColumnDescription;
import com.syratec.util.ValueTranslator;

import java.text.DateFormat;

import javax.swing.JTable;

/** The summary of the agent's chats: visitor, state, unread lines, start time. */
public class WebChatTableModelData extends BaseEasyTableModelData<WebChatTalkModel> {

    public WebChatTableModelData(JTable table) {
        setup(table, ColumnedTableSorter.<WebChatTalkModel>create());
    }

    public void addValue(WebChatTalkModel value) {
        getValues().add(value);
        valuesUpdated();
    }

    public void removeValue(WebChatTalkModel value) {
        getValues().remove(value);
        valuesUpdated();
    }

    @Override
    protected void createColumns() {
        addColumn(100, new SimpleColumnDescription<WebChatTalkModel, String>(Strings.COLUMN_LP_VISITOR,
                new ValueTranslator<WebChatTalkModel, String>() {
                    public String translate(WebChatTalkModel value) {
                        return value.getVisitorName();
                    }
                }));
        addColumn(60, new SimpleColumnDescription<WebChatTalkModel, String>(Strings.COLUMN_LP_STATE,
                new ValueTranslator<WebChatTalkModel, String>() {
                    public String translate(WebChatTalkModel value) {
                        // Completed outranks on hold: a chat that is both completed and on hold
                        // shows as completed, and a chat that is neither shows as chatting.
                        return value.isCompleted() ? Strings.TEXT_LP_STATE_COMPLETED
                                : value.isOnHold() ? Strings.TEXT_LP_STATE_ON_HOLD : Strings.TEXT_LP_STATE_CHATTING;
                    }
                }));
        addColumn(40, new SimpleColumnDescription<WebChatTalkModel, Integer>(Strings.COLUMN_LP_UNREAD,
                new ValueTranslator<WebChatTalkModel, Integer>() {
                    public Integer translate(WebChatTalkModel value) {
                        // Reads the synchronized count of visitor lines not yet seen, boxed to the
                        // column's Integer type.
                        return value.getUnreadMessages();
                    }
                }));
        addColumn(60, new SimpleColumnDescription<WebChatTalkModel, String>(Strings.COLUMN_LP_START_TIME,
                new ValueTranslator<WebChatTalkModel, String>() {
                    public String translate(WebChatTalkModel value) {
                        // An empty cell results when there is no chat info yet or the info has no
                        // start time. Otherwise the start time is formatted in the default
                        // locale's time style, without the date.
                        return value.getChatInfo() == null || value.getChatInfo().getStartTime() == null ? ""
                                : DateFormat.getTimeInstance().format(value.getChatInfo().getStartTime());
                    }
                }));
    }
}
