/*
 * Table data for sent messages with three columns: recipient, time and text. COL_WIDTH fixes the
 * widths and the column count, and createColumnDescription maps indexes 0 to 2 to their columns.
 * Recipient ids become names through a RoledUserNameGetter over the users storage.
 */
package com.syratec.cc.ui.tables;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.RoledUserNameGetter;
import com.syratec.cc.ui.chat.OutcomingMessage;
import com.syratec.cc.ui.common.DateTimeFormat;
import com.syratec.cc.ui.common.DateTimeUserFormatColumn;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.tables.ColumnDescription;
import com.syratec.ui.tables.ColumnedTableSorter;
import com.syratec.ui.tables.SimpleColumnDescription;
import com.syratec.util.ValueTranslator;

import java.util.Date;

import javax.swing.JTable;

/** The messages the user sent: to whom, when, the text. */
public class OutboxModelData extends DataSourcedTableModelData<OutcomingMessage> {

    /**
     * Its length is the column count; each width needs a case below.
     */
    private static final int[] COL_WIDTH = {120, 120, 300};

    private final RoledUserNameGetter names;

    public OutboxModelData(TableDataSource<OutcomingMessage> dataSource, JTable table,
                           ObjectStorage<? extends NamedIdObject<Long>> users) {
        // Rows are loaded here, before names is assigned; names is read only when a recipient cell
        // is translated.
        super(dataSource);
        names = new RoledUserNameGetter(users);
        setup(table, COL_WIDTH, new ColumnedTableSorter());
    }

    public int getColumnCount() {
        return COL_WIDTH.length;
    }

    public ColumnDescription<OutcomingMessage> createColumnDescription(int i) {
        switch (i) {
            case 0:
                return new SimpleColumnDescription<OutcomingMessage, String>(UIConstants.COLUMN_TO,
                        new ValueTranslator<OutcomingMessage, String>() {
                            public String translate(OutcomingMessage value) {
                                // A message without a recipient shows an empty cell rather than
                                // being looked up.
                                return value.getTo() == null ? "" : names.get(value.getTo());
                            }
                        });
            case 1:
                // The formatter is fetched once, when the column is created.
                return new DateTimeUserFormatColumn<OutcomingMessage, Date>(UIConstants.COLUMN_TIME, getUserFormatter(),
                        DateTimeFormat.MEDIUM) {
                    protected Date getValue(OutcomingMessage value) {
                        return value.getTime();
                    }
                };
            case 2:
                return new SimpleColumnDescription<OutcomingMessage, String>(UIConstants.COLUMN_MESSAGE,
                        new ValueTranslator<OutcomingMessage, String>() {
                            public String translate(OutcomingMessage value) {
                                return value.getBody();
                            }
                        });
            default:
                // Indexes outside 0 to 2 fail, with the index as the message.
                throw new IndexOutOfBoundsException(String.valueOf(i));
        }
    }
}
