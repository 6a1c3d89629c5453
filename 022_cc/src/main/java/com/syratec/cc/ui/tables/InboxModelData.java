/*
 * Table data for received messages with four columns: sender, type, time and text. COL_WIDTH gives
 * both the widths and the column count, and createColumnDescription builds the column for each
 * index from 0 to 3. Sender ids become names through a RoledUserNameGetter over the users storage;
 * times use the data source's user formatter.
 */
package com.syratec.cc.ui.tables;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.RoledUserNameGetter;
import com.syratec.cc.ui.chat.IncomingMessage;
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

/** The messages the user received: from whom, what kind, when, the text. */
public class InboxModelData extends DataSourcedTableModelData<IncomingMessage> {

    /**
     * Its length is the column count, so a new column needs a width here and a matching case
     * below.
     */
    private static final int[] COL_WIDTH = {120, 80, 120, 300};

    private final RoledUserNameGetter names;

    public InboxModelData(TableDataSource<IncomingMessage> dataSource, JTable table,
                          ObjectStorage<? extends NamedIdObject<Long>> users) {
        // Registers with the data source and loads the rows before names is assigned; names is
        // read only when a sender cell is translated.
        super(dataSource);
        names = new RoledUserNameGetter(users);
        // Called after names is set, with a fresh sorter.
        setup(table, COL_WIDTH, new ColumnedTableSorter());
    }

    public int getColumnCount() {
        return COL_WIDTH.length;
    }

    public ColumnDescription<IncomingMessage> createColumnDescription(int i) {
        switch (i) {
            case 0:
                return new SimpleColumnDescription<IncomingMessage, String>(UIConstants.COLUMN_FROM,
                        new ValueTranslator<IncomingMessage, String>() {
                            public String translate(IncomingMessage value) {
                                // A message without a sender shows an empty cell instead of being
                                // looked up.
                                return value.getFrom() == null ? "" : names.get(value.getFrom());
                            }
                        });
            case 1:
                return new SimpleColumnDescription<IncomingMessage, String>(UIConstants.COLUMN_TYPE,
                        new ValueTranslator<IncomingMessage, String>() {
                            public String translate(IncomingMessage value) {
                                return value.getType();
                            }
                        });
            case 2:
                // The formatter is fetched once, when this column is created.
                return new DateTimeUserFormatColumn<IncomingMessage, Date>(UIConstants.COLUMN_TIME, getUserFormatter(),
                        DateTimeFormat.MEDIUM) {
                    protected Date getValue(IncomingMessage value) {
                        return value.getTime();
                    }
                };
            case 3:
                return new SimpleColumnDescription<IncomingMessage, String>(UIConstants.COLUMN_MESSAGE,
                        new ValueTranslator<IncomingMessage, String>() {
                            public String translate(IncomingMessage value) {
                                return value.getBody();
                            }
                        });
            default:
                // Any index outside 0 to 3 is rejected, with the index as the message.
                throw new IndexOutOfBoundsException(String.valueOf(i));
        }
    }
}
