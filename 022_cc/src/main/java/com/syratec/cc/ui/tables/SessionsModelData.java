/*
 * Table data for call results with eight columns, built by createColumnDescription from index 0 to
 * 7. Talk and wrap-up time share one helper that builds a duration column. Disposition and
 * campaign ids are shown as names through the two storages. The number goes through PhoneUtils
 * with the given number format, and the call type and times go through the data source's user
 * formatter.
 */
package com.syratec.cc.ui.tables;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.common.CallSession;
import com.syratec.cc.ui.common.DateTimeFormat;
import com.syratec.cc.ui.common.DateTimeUserFormatColumn;
import com.syratec.cc.ui.common.DefaultId2NameColumn;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.tables.ColumnDescription;
import com.syratec.ui.tables.ColumnedTableSorter;
import com.syratec.ui.tables.SimpleColumnDescription;
import com.syratec.util.ValueTranslator;

import java.util.Date;

import javax.swing.JTable;

/** The results of the calls: number, type, start, talk and wrap-up time, disposition, campaign, comments. */
public class SessionsModelData extends DataSourcedTableModelData<CallSession> {

    /**
     * Eight widths in the order of cases 0 to 7; the length of the array is the column count.
     */
    private static final int[] COL_WIDTH = {110, 90, 130, 70, 70, 120, 120, 200};

    private final ObjectStorage<? extends NamedIdObject<Long>> campaigns;
    private final ObjectStorage<? extends NamedIdObject<Long>> dispositions;
    private final PhoneUtils.NumberFormat nf;

    public SessionsModelData(TableDataSource<CallSession> dataSource, ObjectStorage<? extends NamedIdObject<Long>> campaigns,
                             ObjectStorage<? extends NamedIdObject<Long>> dispositions, JTable table, PhoneUtils.NumberFormat nf) {
        // The parent constructor loads the rows before the storages and the number format are
        // assigned.
        super(dataSource);
        this.campaigns = campaigns;
        this.dispositions = dispositions;
        this.nf = nf;
        // Called once all fields are set, with a fresh sorter.
        setup(table, COL_WIDTH, new ColumnedTableSorter());
    }

    public int getColumnCount() {
        return COL_WIDTH.length;
    }

    /**
     * One anonymous column serves both durations: talk true reads the talk time, false reads the
     * wrap-up time, and both use the LENGTH form of the formatter fetched when the column is made.
     */
    private ColumnDescription<CallSession> length(String title, final boolean talk) {
        return new DateTimeUserFormatColumn<CallSession, Long>(title, getUserFormatter(), DateTimeFormat.LENGTH) {
            protected Long getValue(CallSession value) {
                return talk ? value.getTalkTime() : value.getWrapupTime();
            }
        };
    }

    public ColumnDescription<CallSession> createColumnDescription(int i) {
        switch (i) {
            case 0:
                return new SimpleColumnDescription<CallSession, String>(UIConstants.COLUMN_NUMBER,
                        new ValueTranslator<CallSession, String>() {
                            public String translate(CallSession value) {
                                // Passes the raw number and this table's format to
                                // PhoneUtils.e164ToLocalizedTry and shows what it returns.
                                return PhoneUtils.e164ToLocalizedTry(value.getNumber(), nf);
                            }
                        });
            case 1:
                return new SimpleColumnDescription<CallSession, String>(UIConstants.COLUMN_TYPE,
                        new ValueTranslator<CallSession, String>() {
                            public String translate(CallSession value) {
                                // Unlike the time columns, this asks the data source for the
                                // formatter on every translation and formats the type with
                                // CALL_TYPE_STRING.
                                return getUserFormatter().format(value.getType(), UserFormatConstants.CALL_TYPE_STRING);
                            }
                        });
            case 2:
                // Start time in the medium form, with the formatter fetched once when the column
                // is built.
                return new DateTimeUserFormatColumn<CallSession, Date>(UIConstants.COLUMN_START, getUserFormatter(),
                        DateTimeFormat.MEDIUM) {
                    protected Date getValue(CallSession value) {
                        return value.getStart();
                    }
                };
            case 3:
                // Column 3 is the talk time.
                return length(UIConstants.COLUMN_TALK_TIME, true);
            case 4:
                // Column 4 is the wrap-up time.
                return length(UIConstants.COLUMN_WRAPUP_TIME, false);
            case 5:
                // The disposition id is shown as a name through the dispositions storage.
                return new DefaultId2NameColumn<CallSession>(UIConstants.COLUMN_DISPOSITION, dispositions) {
                    protected Long getId(CallSession value) {
                        return value.getDispositionId();
                    }
                };
            case 6:
                // The campaign id from getCampaign is shown as a name through the campaigns
                // storage.
                return new DefaultId2NameColumn<CallSession>(UIConstants.COLUMN_CAMPAIGN, campaigns) {
                    protected Long getId(CallSession value) {
                        return value.getCampaign();
                    }
                };
            case 7:
                return new SimpleColumnDescription<CallSession, String>(UIConstants.COLUMN_COMMENTS,
                        new ValueTranslator<CallSession, String>() {
                            public String translate(CallSession value) {
                                // The comment text is shown as the row gives it.
                                return value.getComments();
                            }
                        });
            default:
                // Any index outside 0 to 7 fails, with the index as the message.
                throw new IndexOutOfBoundsException(String.valueOf(i));
        }
    }
}
