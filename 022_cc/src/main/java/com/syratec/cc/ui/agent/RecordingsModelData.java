/*
 * Table model for the agent's personal voicemails. It reads rows from a table data source and
 * identifies each row by its voicemail id, through the translator passed to the base class.
 * createColumnDescription builds seven columns by index, in the order of COL_WIDTH, whose length
 * is also the column count. It listens to the campaign storage in the objects cache and calls
 * valuesUpdated on any change, so campaign names are redrawn.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.cc.objects.ObjectStorageChangeListener;
import com.syratec.cc.ui.common.DateTimeFormat;
import com.syratec.cc.ui.common.DateTimeUserFormatColumn;
import com.syratec.cc.ui.common.DefaultId2NameColumn;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.tables.DataSourcedTableModelData;
import com.syratec.cc.ui.tables.TableDataSource;
import com.syratec.constants.client.UIConstants;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.UserFormatter;
import com.syratec.ui.tables.ColumnDescription;
import com.syratec.ui.tables.ColumnedTableSorter;
import com.syratec.ui.tables.DefaultColumnDescription;
import com.syratec.util.ValueTranslator;

import javax.swing.JTable;

public class RecordingsModelData extends DataSourcedTableModelData<PersonalVoicemailItem> {
    /**
     * Widths in column index order: new flag, number, length, files, description, created,
     * campaign. Adding a column means adding a width here and a case in createColumnDescription.
     */
    private static final int[] COL_WIDTH = {60, 100, 60, 60, 350, 150, 150};

    private final AgentObjectsCache objectsCache;
    private final PhoneUtils.NumberFormat nf;

    public RecordingsModelData(TableDataSource<PersonalVoicemailItem> dataSource,
            AgentObjectsCache objectsCache, JTable table, PhoneUtils.NumberFormat nf) {
        // Supplies the row key: each item is identified by its getId value.
        super(dataSource, new ValueTranslator<PersonalVoicemailItem, Object>() {
            public Object translate(PersonalVoicemailItem value) {
                return value.getId();
            }
        });
        this.objectsCache = objectsCache;
        this.nf = nf;
        setup(table, COL_WIDTH, new ColumnedTableSorter());

        // Campaign cell text comes from this storage, so every change to it refreshes the
        // displayed values.
        objectsCache.getCampaigns().addChangeListener(
                new ObjectStorageChangeListener<NamedIdObject<Long>>() {
                    public void onObjectStorageChanged(
                            ObjectStorageChangeEvent<NamedIdObject<Long>> objectStorage) {
                        valuesUpdated();
                    }
                });
    }

    public int getColumnCount() {
        // Taken from the width array, so the column count and the widths cannot disagree.
        return COL_WIDTH.length;
    }

    public ColumnDescription<PersonalVoicemailItem> createColumnDescription(int i) {
        switch (i) {
            case 0:
                return new NewColumn();
            case 1:
                return new NumberColumn(nf);
            case 2:
                // The length and created columns share the base model's user formatter but format
                // with different DateTimeFormat styles.
                return new LengthColumn(getUserFormatter());
            case 3:
                return new FilesColumn();
            case 4:
                return new DescriptionColumn();
            case 5:
                return new CreatedColumn(getUserFormatter());
            case 6:
                return new CampaignColumn(objectsCache);
            default:
                // Any index outside 0 to 6 is rejected; for example, index 7 gives "cols count: 7
                // index: 7".
                throw new IndexOutOfBoundsException("cols count: " + COL_WIDTH.length + " index: "
                        + i);
        }
    }

    private static class NewColumn extends DefaultColumnDescription<PersonalVoicemailItem, String> {
        public NewColumn() {
            super(com.syratec.cc.ui.i18n.agent.UIConstants.COLUMN_NEW);
        }

        @Override
        public String translate(PersonalVoicemailItem value) {
            // Shows the yes or no text for the item's new flag.
            return value.isNew() ? UIConstants.UI_YES : UIConstants.UI_NO;
        }
    }

    public static class NumberColumn extends DefaultColumnDescription<PersonalVoicemailItem, String> {
        private final PhoneUtils.NumberFormat nf;

        public NumberColumn(PhoneUtils.NumberFormat nf) {
            super(com.syratec.constants.client.UIConstants.COLUMN_NUMBER);
            this.nf = nf;
        }

        /**
         * Converts the stored number with PhoneUtils into the localized form chosen by the number
         * format passed in.
         */
        public String translate(PersonalVoicemailItem item) {
            return PhoneUtils.e164ToLocalizedTry(item.getNumber(), nf);
        }
    }

    private static class LengthColumn extends
            DateTimeUserFormatColumn<PersonalVoicemailItem, Long> {
        public LengthColumn(UserFormatter formatter) {
            super(UIConstants.COLUMN_LENGTH, formatter, DateTimeFormat.LENGTH);
        }

        /**
         * The value is the item's length, rendered in the LENGTH style.
         */
        public Long getValue(PersonalVoicemailItem item) {
            return item.getLength();
        }
    }

    public static class FilesColumn extends DefaultColumnDescription<PersonalVoicemailItem, Integer> {
        public FilesColumn() {
            super(Strings.TEXT_FILES_NUMBER);
        }

        /**
         * Counts the recording items attached to the voicemail; a voicemail with two recordings
         * shows 2.
         */
        public Integer translate(PersonalVoicemailItem item) {
            return item.getRecordingItems().size();
        }
    }

    public static class DescriptionColumn
            extends DefaultColumnDescription<PersonalVoicemailItem, String> {
        public DescriptionColumn() {
            super(com.syratec.constants.client.UIConstants.COLUMN_DESCRIPTION);
        }

        public String translate(PersonalVoicemailItem item) {
            return item.getDescription();
        }
    }

    private static class CreatedColumn extends DateTimeUserFormatColumn<PersonalVoicemailItem, Long> {
        public CreatedColumn(UserFormatter formatter) {
            super(UIConstants.COLUMN_CREATED, formatter, DateTimeFormat.MEDIUM);
        }

        protected Long getValue(PersonalVoicemailItem value) {
            return value.getCreated();
        }
    }

    /**
     * Looks up the name for the item's campaign id in the cache's campaign storage.
     */
    private static class CampaignColumn extends DefaultId2NameColumn<PersonalVoicemailItem> {
        public CampaignColumn(AgentObjectsCache cache) {
            super(UIConstants.COLUMN_CAMPAIGN, cache.getCampaigns());
        }

        protected Long getId(PersonalVoicemailItem item) {
            return item.getCampaignId();
        }
    }
}
