/*
 * Defines an eight-column table model for agent callbacks, passing column widths, storages and the
 * phone format to the base class. Three columns show CRM fields of the callback's customer,
 * resolved through the data source's getCustomer; the other columns use separate column classes.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.common.CRMFieldTranslator;
import com.syratec.cc.ui.tables.BaseCallbacksModelData;
import com.syratec.cc.ui.tables.TableDataSource;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.ui.tables.ColumnDescription;
import com.syratec.ui.tables.DefaultColumnDescription;

import javax.swing.JTable;

public class CallbacksModelData extends BaseCallbacksModelData {
	/**
	 * One width per column; the array's length also sets getColumnCount, so a new column needs
	 * both a width here and a case in createColumnDescription.
	 */
	private static final int[] COL_WIDTH = new int[] { 60, 100, 120, 120, 120, 170, 120, 250 };

	private final CallbacksTableDataSource dataSource;

	public CallbacksModelData(CallbacksTableDataSource dataSource, ObjectStorage<?> usersStorage,
			ObjectStorage<?> skillsStorage, ObjectStorage<?> campaignsStorage, JTable table, PhoneUtils.NumberFormat nf) {
		// The wildcard storages are passed as raw types to fit the base constructor.
		super(dataSource, (ObjectStorage) usersStorage, (ObjectStorage) skillsStorage, (ObjectStorage) campaignsStorage,
				table, COL_WIDTH, nf);

		this.dataSource = dataSource;
	}

	@Override
	public int getColumnCount() {
		return COL_WIDTH.length;
	}

	/**
	 * Shows one named field of the callback's CRM record, or null when the data source finds no
	 * record.
	 */
	private class CRMFieldColumn extends DefaultColumnDescription<CallbackValue, String> {
		private final String field;

		public CRMFieldColumn(String field) {
			super(CRMFieldTranslator.getInstance().getFieldTitle(field));
			this.field = field;
		}

		@Override
		public String translate(CallbackValue record) {
			CRMRecordValue v = dataSource.getCustomer(record);
			return v != null ? v.getField(field) : null;
		}
	}

	@Override
	public ColumnDescription<CallbackValue> createColumnDescription(int i) {
		// Positions in order: done, number, first name, last name, company, complete by, campaign,
		// comments; any index outside 0 to 7 throws.
		switch (i) {
		case 0:
			return (ColumnDescription) new DoneColumn();
		case 1:
			return (ColumnDescription) new NumberColumn(this);
		case 2:
			return new CRMFieldColumn("first_name");
		case 3:
			return new CRMFieldColumn("last_name");
		case 4:
			return new CRMFieldColumn("company");
		case 5:
			return (ColumnDescription) new CompleteByColumn(this);
		case 6:
			return (ColumnDescription) new CampaignColumn(this);
		case 7:
			return (ColumnDescription) new CommentsColumn();
		default:
			throw new IndexOutOfBoundsException("cols count: " + COL_WIDTH.length + " index: " + i);
		}
	}

	/**
	 * A table data source that can also resolve the CRM record linked to a callback.
	 */
	public interface CallbacksTableDataSource extends TableDataSource<CallbackValue> {
		public CRMRecordValue getCustomer(CallbackValue callback);
	}
}
