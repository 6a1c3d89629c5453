/*
 * Model contract behind the alert class editor. It owns the list of alert classes and the table
 * model that shows them, and tracks row selection through a ListSelectionModel whose events it
 * also receives. It also holds the alarm periodicity, the interval spinner model and the priority
 * option; apply may fail with UnsupportedAlarmFileException.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

import com.syratec.cc.ui.supervisor.alert.AlertClass;
import com.syratec.ui.tables.ColumnDescription;

import java.io.Serializable;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SpinnerModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

interface IAlertDialogModel extends ListSelectionListener, Serializable {
	public List<AlertClass> getAlertClasses();
	public TableModel getTableModel();
	
	public void addAlertDialogModelListener(AlertDialogModelListener listener);
	public void removeAlertDialogModelListener(AlertDialogModelListener listener);

	public void setListSelectionModel(ListSelectionModel model);
	public ListSelectionModel getListSelectionModel();
	
	public ColumnDescription<AlertClass> getColumnDescription(int index);
	/**
	 * Takes a whole AlertClass, matching the column editors, which return an AlertClass rather
	 * than a single field.
	 */
	public void setValueAt(AlertClass value, int column);
	
	public void apply() throws UnsupportedAlarmFileException;
	
	public void createNewAlertClass();

	public void removeSelectedAlertClass();
	
	public void moveSelectedAlertClassUp();
	public void moveSelectedAlertClassDown();
	
	public AlarmPeriodicity getAlarmPeriodicity();
	public void setAlarmPeriodicity(AlarmPeriodicity periodicity);
	public SpinnerModel getSpinnerModel();
	
	public void setConsiderAlarmPriority(boolean enable);
	public boolean getConsiderAlarmPriority();
}
