/*
 * Supplies table model data for parked calls, pulling rows from a data source and rendering three
 * columns. These are the customer number, localised with the given number format; the campaign
 * name, looked up by id in the supervisor cache; and the parked-since time, shown as time of day.
 * Column widths and a sorter are handed to setup on construction, and columns are created by
 * index.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.interfaces.ParkedCall;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.ui.common.DateTimeFormat;
import com.syratec.cc.ui.common.DateTimeUserFormatColumn;
import com.syratec.cc.ui.common.DefaultId2NameColumn;
import com.syratec.cc.ui.tables.DataSourcedTableModelData;
import com.syratec.cc.ui.tables.TableDataSource;
import com.syratec.constants.client.UIConstants;
import com.syratec.ui.tables.ColumnDescription;
import com.syratec.ui.tables.ColumnedTableSorter;
import com.syratec.ui.tables.DefaultColumnDescription;

import java.util.Date;

import javax.swing.JTable;

public class ParkedCallsModelData extends DataSourcedTableModelData<ParkedCall> {

	/**
	 * One width per column; its length matches COLUMN_COUNT.
	 */
	private static final int[] COL_WIDTH = {100, 100, 100};

	private static final int COLUMN_COUNT = 3;

	private final SupervisorObjectsCache objectsCache;

	private final PhoneUtils.NumberFormat nf;

	public ParkedCallsModelData(TableDataSource<ParkedCall> dataSource, JTable table, SupervisorObjectsCache objectsCache, PhoneUtils.NumberFormat nf) {
		super(dataSource);
		this.objectsCache = objectsCache;
		this.nf = nf;
		setup(table, COL_WIDTH, new ColumnedTableSorter());
	}

	@Override
	public ColumnDescription<ParkedCall> createColumnDescription(int index) {
		switch (index) {
			case 0:
				return new CustomerColumn(nf);
			case 1:
				return new CampaignColumn();
			case 2:
				return new ParkedSinceColumn();
			default:
				// Any index outside 0 to 2 fails; index 3, for example, gives the message "cols
				// count: 3 index: 3".
				throw new IndexOutOfBoundsException("cols count: " + COLUMN_COUNT + " index: " + index );
		}
	}

	@Override
	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	/**
	 * Static because it needs only the format passed in, not the enclosing instance.
	 */
	private static class CustomerColumn extends DefaultColumnDescription<ParkedCall, String> {

		private final PhoneUtils.NumberFormat nf;

		public CustomerColumn(PhoneUtils.NumberFormat nf) {
			super(UIConstants.COLUMN_CUSTOMER);
			this.nf = nf;
		}

		@Override
		public String translate(ParkedCall value) {
			return PhoneUtils.e164ToLocalizedTry(value.getCustomer(), nf);
		}
	}

	/**
	 * Inner class so its constructor can read objectsCache from the enclosing model.
	 */
	private class CampaignColumn extends DefaultId2NameColumn<ParkedCall> {

		public CampaignColumn() {
			// The campaign list is taken from the cache when the column is built.
			super(UIConstants.COLUMN_CAMPAIGN, objectsCache.getCampaigns());
		}

		@Override
		protected Long getId(ParkedCall value) {
			return value.getCampaignId();
		}
	}

	private class ParkedSinceColumn extends DateTimeUserFormatColumn<ParkedCall, Date> {

		public ParkedSinceColumn() {
			super(UIConstants.COLUMN_PARKED_SINCE, getUserFormatter(), DateTimeFormat.TIME_OF_DAY);
		}

		@Override
		public Date getValue(ParkedCall value) {
			// getParkedSince is treated as milliseconds since the epoch, as Date(long) expects.
			return new Date(value.getParkedSince());
		}
	}
}
