/*
 * Keeps an editable working copy of the alert classes and alarm settings behind the alert dialog,
 * taken from AlertManager and sorted. The copy is shown through AlertTableModel wrapped in a
 * time-range TableFilter, and the selected row is tracked from a Swing selection model. Set,
 * create, remove and move operations change only the local list, fire matching table events and
 * re-select rows. apply checks alarm sound files, renumbers priorities and writes alert classes
 * and AlarmSettings back to AlertManager. A gauge-set listener takes out alert classes of
 * non-alertable gauges and puts them back when billing is shown. setListSelectionModel must run
 * before any method that selects rows.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

import com.syratec.cc.ui.i18n.supervisor.Messages;
import com.syratec.cc.ui.supervisor.Translator;
import com.syratec.cc.ui.supervisor.alert.AlarmSettings;
import com.syratec.cc.ui.supervisor.alert.AlertClass;
import com.syratec.cc.ui.supervisor.alert.AlertManager;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeSetChangeEvent;
import com.syratec.cc.ui.supervisor.gauge.GaugeSetChangeListener;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.sound.SoundUtils;
import com.syratec.ui.tables.ColumnDescription;
import com.syratec.ui.tables.TableFilter;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ListSelectionModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;

class AlertDialogModel implements IAlertDialogModel {
  private static final Logger LOG = new Logger(AlertDialogModel.class);

  /**
   * The spinner steps by 30 up to 600, and a stored period below 30 is shown as 30.
   */
  private static final int ALARM_PERIOD_STEP = 30;
  private static final int ALARM_PERIOD_MAX = 600;

  private final List<AlertClass> alertClasses;
  /**
   * Alert classes taken out of alertClasses, keyed by their former index; the TreeMap iterates
   * keys in ascending order, which reinsertion relies on.
   */
  private final Map<Integer, AlertClass> removedAlertClasses = new TreeMap<Integer, AlertClass>();
  private final AlertTableModel tableModel;
  private final TableFilter<AlertClass> filteredTableModel;
  private final SpinnerNumberModel spinnerModel;
  private final List<AlertDialogModelListener> listeners = Collections
      .synchronizedList(new ArrayList<AlertDialogModelListener>());

  private ListSelectionModel listSelectionModel;
  /**
   * Row index in the filtered table view, not in alertClasses; -1 when nothing is selected.
   */
  private int selected = -1;

  /**
   * Negative means NEVER, 0 means ONCE and a positive value is a repeat period, as read by
   * getAlarmPeriodicity.
   */
  private int alarmPeriod;
  private boolean considerAlarmPriority;

  AlertDialogModel() {
    LOG.entering("Constructor");
    // readAlertClasses copies every alert class, so edits stay local until apply.
    alertClasses = readAlertClasses();
    tableModel = new AlertTableModel(this);
    // After each filter change the first row is selected again, so selected never keeps a row
    // index from the previous filtering; this is skipped until a selection model is attached.
    filteredTableModel = new TableFilter<AlertClass>(new TimeRangeFilter(), tableModel) {
      @Override
      public void filterChanged() {
        super.filterChanged();
        if (listSelectionModel != null) {
          listSelectionModel.setSelectionInterval(0, 0);
        }
      }
    };

    GaugesManager.getInstance().addChangeListener(new GaugeSetChangeListener() {

      @Override
      public void onGaugesSetChanged(GaugeSetChangeEvent e) {
        if (e.getChangedGauges() != null) {
          // With billing hidden, each alert class whose gauge turned non-alertable leaves the list
          // and is kept under its index for later reinsertion.
          if (!GaugesManager.getInstance().isShowBilling()) {
            for (Gauge gauge : e.getChangedGauges()) {
              if (!gauge.isAlertable()) {
                for (int i = alertClasses.size() - 1; i >= 0; i--) {
                  if (alertClasses.get(i).getGauge().equals(gauge)) {
                    removedAlertClasses.put(i, alertClasses.get(i));
                    // The list is walked from the end, so this removal does not shift the rows
                    // still to be checked.
                    alertClasses.remove(i);
                    tableModel.fireTableRowsDeleted(i, i);
                  }
                }
              }
            }
          } else {
            // An empty map is first filled from a fresh sorted read of the saved alert classes
            // that use call-charge gauges, keyed by their sorted position; indexOf uses equals, so
            // equal entries share the first matching index.
            if (removedAlertClasses.size() == 0) {
              List<AlertClass> saved = readAlertClasses();
              for (AlertClass ac : saved) {
                if (GaugesManager.isCallChargeGauge(ac.getGauge().getID()))
                {
                  removedAlertClasses.put(saved.indexOf(ac), ac);
                }
              }
            }
            for (Gauge gauge : e.getChangedGauges()) {

              if (gauge.isAlertable()) {
                // Example: classes removed from indexes 2 and 5 of a 7-row list leave 5 rows;
                // inserting at 2 and then at 5 restores the original order.
                for (Integer i : removedAlertClasses.keySet()) {
                  if (removedAlertClasses.get(i).getGauge().equals(gauge)) {
                    // Rows go back in ascending index order, so each earlier row is already in
                    // place.
                    alertClasses.add(i, removedAlertClasses.get(i));
                    tableModel.fireTableRowsInserted(i, i);
                  }
                }
              }
            }
            // All entries are dropped here, including those whose gauge was not in this event.
            removedAlertClasses.clear();
          }
        }

      }

    });
    considerAlarmPriority = AlertManager.getInstance().getAlarmSettings()
        .getConsiderAlarmPriority();

    alarmPeriod = AlertManager.getInstance().getAlarmSettings().getPeriod();

    // Normalize period
    spinnerModel = new SpinnerNumberModel(alarmPeriod < ALARM_PERIOD_STEP ? ALARM_PERIOD_STEP
        : alarmPeriod, ALARM_PERIOD_STEP, ALARM_PERIOD_MAX, ALARM_PERIOD_STEP);
    // Each spinner change replaces alarmPeriod with the spinner's value.
    spinnerModel.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        alarmPeriod = spinnerModel.getNumber().intValue();
      }
    });
  }

  @Override
  public void addAlertDialogModelListener(AlertDialogModelListener listener) {
    // Locking the list makes the contains check and the add one step, so a listener is registered
    // at most once.
    synchronized (listeners) {
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  @Override
  public void removeAlertDialogModelListener(AlertDialogModelListener listener) {
    synchronized (listeners) {
      if (listeners.contains(listener)) {
        listeners.remove(listener);
      }
    }
  }

  private void notifyListenersOnSelectionChanged() {
    LOG.entering("notifyListeners");
    // Listeners are called in list order with the current selected view row.
    List<AlertDialogModelListener> list = Collections.unmodifiableList(listeners);
    for (AlertDialogModelListener listener : list) {
      listener.onSelectionChanged(selected);
    }
  }

  private void notifyListenersOnAlertCreated() {
    LOG.entering("notifyListeners");

    List<AlertDialogModelListener> list = Collections.unmodifiableList(listeners);
    for (AlertDialogModelListener listener : list) {
      // createNewAlertClass changes the selection just before this call, so listeners receive the
      // selected row as updated by that change.
      listener.onAlertCreated(selected);
    }
  }

  @Override
  public void setListSelectionModel(ListSelectionModel listSelectionModel) {
    // Detaching from the old model keeps valueChanged from hearing two selection models at once.
    if (this.listSelectionModel != null) {
      this.listSelectionModel.removeListSelectionListener(this);
    }
    this.listSelectionModel = listSelectionModel;
    listSelectionModel.addListSelectionListener(this);
    if (getAlertClasses().size() > 0) {
      listSelectionModel.setSelectionInterval(0, 0);
    }
  }

  @Override
  public ListSelectionModel getListSelectionModel() {
    return listSelectionModel;
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    LOG.entering("valueChanged");

    // The mouse button has not yet been released
    if (e.getValueIsAdjusting()) {
      return;
    }

    // An event range covers both the old and new rows, so the one still selected is the new
    // selection.
    if (listSelectionModel.isSelectionEmpty()) {
      // no rows are selected
      selected = -1;
    } else {
      // For some reason, the order of the first and last changed.
      selected = e.getFirstIndex();
      // Example: moving from row 4 to row 1 gives first 1, last 4; row 1 is selected, so selected
      // is 1. Moving from 1 to 4, row 1 is not selected, so selected becomes 4.
      if (!listSelectionModel.isSelectedIndex(selected)) {
        selected = e.getLastIndex();
      }
    }

    notifyListenersOnSelectionChanged();
  }

  @Override
  public void apply() throws UnsupportedAlarmFileException {
    LOG.entering("apply");

    // Alert classes go first; if a sound file fails, the exception stops apply before alarm
    // settings are written.
    applyAlertClasses();
    applyAlarmSettings();
  }

  private void applyAlertClasses() throws UnsupportedAlarmFileException {
    // Priorities are renumbered before the file checks, so even a failed apply leaves the local
    // list renumbered.
    arrangeAlarmPriorities();
    TimeRangeFilter filter = new TimeRangeFilter();
    int index = 0;
    for (AlertClass alertClass : alertClasses) {
      if (!StrUtils.isBlank(alertClass.getAlarm())
          && !SoundUtils.canPlay(new File(alertClass.getAlarm()))) {
        File file = new File(alertClass.getAlarm());
        // index is the position in alertClasses, which is also the unfiltered model row; the
        // exception gets the matching filtered-view row, or -1 when the time-range filter hides
        // that class.
        int i = filter.check(alertClass) ? filteredTableModel.modelIndex2mapIndex(index) : -1;
        Translator t = Translator.getInstance();
        throw new UnsupportedAlarmFileException(MessageFormat.format(
            Messages.WARN_DAMAGED_OR_INVALID_SOUND_FILE, file,
            t.translateGauge(alertClass.getGauge()),
            t.translateGaugeGroup(alertClass.getGauge().getGaugeGroup()),
            t.translateTimeRangeShort(alertClass.getRange())), file, i);
      }
      index++;
    }

    // Reached only when every non-blank alarm path can be played.
    AlertManager.getInstance().setAlertClasses(alertClasses);
  }

  /**
   * Each priority becomes the class's position in the list, 0 to size minus 1.
   */
  private void arrangeAlarmPriorities() {
    int priority = 0;
    for (AlertClass alertClass : alertClasses) {
      alertClass.setPriority(priority++);
    }
  }

  private void applyAlarmSettings() {
    AlertManager.getInstance().setAlarmSettings(
        new AlarmSettings(alarmPeriod, considerAlarmPriority));
  }

  @Override
  public TableModel getTableModel() {
    return filteredTableModel;
  }

  @Override
  public SpinnerModel getSpinnerModel() {
    return spinnerModel;
  }

  @Override
  public ColumnDescription<AlertClass> getColumnDescription(int col) {
    return tableModel.getColumnDescription(col);
  }

  @Override
  public List<AlertClass> getAlertClasses() {
    return alertClasses;
  }

  /**
   * row is a position in alertClasses, which AlertTableModel passes as its model row; the object
   * at that position is replaced by value.
   */
  @Override
  public void setValueAt(AlertClass value, int row) {
    LOG.entering("setValueAt", new Object[] {value, row});
    alertClasses.remove(row);
    alertClasses.add(row, value);
    tableModel.fireTableRowsUpdated(row, row);
  }

  @Override
  public void createNewAlertClass() {
    LOG.entering("createNewAlertClass");
    Gauge gauge = GaugesManager.getInstance().getGauge("agent/stats/totalCalls");
    AlertClass newAlert = AlertClass.createAlertClass(gauge);

    // The new class is appended with a priority equal to its position, then the last filtered row
    // is selected.
    int index = alertClasses.size();
    alertClasses.add(newAlert);
    newAlert.setPriority(index);
    tableModel.fireTableRowsInserted(index, index);

    index = filteredTableModel.getRowCount() - 1;
    if (index != -1) {
      listSelectionModel.setSelectionInterval(index, index);
    }

    notifyListenersOnAlertCreated();
  }

  @Override
  public void removeSelectedAlertClass() {
    LOG.entering("removeSelectedAlertClass");
    // The selected view row is mapped to its list index; after removal the selection stays on the
    // same view row or moves to the new last row. Example: with 3 rows and row 2 removed, 2 rows
    // remain and row 1 is selected; removing the only row leaves -1 and selects nothing.
    int tempSelected = selected;
    int index = getAlertClassIndex(tempSelected);
    if (index >= 0) {
      alertClasses.remove(index);
      arrangeAlarmPriorities();
      tableModel.fireTableRowsDeleted(index, index);
    }
    if (tempSelected >= filteredTableModel.getRowCount()) {
      tempSelected = filteredTableModel.getRowCount() - 1;
    }
    if (tempSelected != -1) {
      listSelectionModel.setSelectionInterval(tempSelected, tempSelected);
    }
  }

  @Override
  public void moveSelectedAlertClassUp() {
    LOG.entering("moveSelectedAlertClassUp");
    // Both the selected row and the row above it are resolved to list indexes and swapped,
    // priorities are renumbered, and the rows between them are reported updated.
    int index = getAlertClassIndex(selected);
    int indexToSwapWith = getAlertClassIndex(selected - 1);
    if (index > 0 && indexToSwapWith >= 0) {
      Collections.swap(alertClasses, indexToSwapWith, index);
      arrangeAlarmPriorities();
      tableModel.fireTableRowsUpdated(indexToSwapWith, index);
    }
    selectNewItem(false);
  }

  @Override
  public void moveSelectedAlertClassDown() {
    LOG.entering("moveSelectedAlertClassDown");
    // Same as moving up, but swapping with the class shown one view row below.
    int index = getAlertClassIndex(selected);
    int indexToSwapWith = getAlertClassIndex(selected + 1);
    if (index >= 0 && indexToSwapWith > 0) {
      Collections.swap(alertClasses, index, indexToSwapWith);
      arrangeAlarmPriorities();
      tableModel.fireTableRowsUpdated(index, indexToSwapWith);
    }
    selectNewItem(true);
  }

  /**
   * Selects the view row next to selected, in the given direction, and returns whether that row
   * exists in the filtered table.
   */
  private boolean selectNewItem(boolean next) {
    int nextIndex = next ? selected + 1 : selected - 1;
    boolean result = nextIndex >= 0 && nextIndex < getRowCount();
    if (result) {
      listSelectionModel.setSelectionInterval(nextIndex, nextIndex);
    }
    return result;
  }

  private int getRowCount() {
    return getTableModel().getRowCount();
  }

  @Override
  public AlarmPeriodicity getAlarmPeriodicity() {
    // The periodicity follows the sign of alarmPeriod.
    if (alarmPeriod < 0) {
      return AlarmPeriodicity.NEVER;
    } else if (alarmPeriod == 0) {
      return AlarmPeriodicity.ONCE;
    } else {
      return AlarmPeriodicity.PERIOD;
    }
  }

  @Override
  public void setAlarmPeriodicity(AlarmPeriodicity periodicity) {
    if (periodicity == AlarmPeriodicity.NEVER) {
      alarmPeriod = -1;
    } else if (periodicity == AlarmPeriodicity.ONCE) {
      alarmPeriod = 0;
    } else if (periodicity == AlarmPeriodicity.PERIOD) {
      // The spinner's value is at least 30, so PERIOD always gives a positive period.
      alarmPeriod = spinnerModel.getNumber().intValue();
    } else {
      // Any other value, null included, falls through to this Error.
      throw new Error("Unknown alarm periodicity: " + periodicity);
    }
  }

  @Override
  public void setConsiderAlarmPriority(boolean consider) {
    considerAlarmPriority = consider;
  }

  @Override
  public boolean getConsiderAlarmPriority() {
    return considerAlarmPriority;
  }

  /**
   * Maps a filtered view row to a list index. Every column holds the whole AlertClass, so column 0
   * yields it, and indexOf finds its first equal entry; rows out of range give -1.
   */
  private int getAlertClassIndex(int row) {
    if (row >= 0 && row < filteredTableModel.getRowCount()) {
      return alertClasses.indexOf(filteredTableModel.getValueAt(row, 0));
    }
    return -1;
  }

  private List<AlertClass> readAlertClasses() {
    List<AlertClass> list = new ArrayList<AlertClass>();
    Collection<AlertClass> collection = AlertManager.getInstance().getAlertClasses();
    for (AlertClass alertClass : collection) {
      // Each class is copied, then the list is sorted by AlertClass's natural order.
      list.add(AlertClass.createAlertClass(alertClass));
    }
    Collections.sort(list);
    return list;
  }
}
