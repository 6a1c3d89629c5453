/*
 * Presents a statistics data set as a Swing table model: each row is an owner from StatisticsData,
 * plus a trailing total row when the data has totals. Column 0 is always the owner column, and the
 * other columns are gauges taken from the column preferences. The constructor builds the JTable,
 * sorter and header, then subscribes to storage, column-preference, alert and color-coding events.
 * Storage events lead to dataChanged, which reloads data, recomputes totals and refires on the
 * event thread while keeping the selected owners. Preference changes flow through updateGauges
 * into setPreferences, which rebuilds columns and renderers and restores sorting by gauge. Column
 * widths and drag reorders are written back to ColumnPrefsManager.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.common.EmptyValueTypeVisitor;
import com.syratec.cc.ui.common.TotalValueType;
import com.syratec.cc.ui.common.ValueToPercentVisitor;
import com.syratec.cc.ui.common.ValueType;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.cc.ui.supervisor.alert.AlertManager;
import com.syratec.cc.ui.supervisor.alert.AlertNotificationEvent;
import com.syratec.cc.ui.supervisor.alert.AlertNotificationListener;
import com.syratec.cc.ui.supervisor.alert.IAlert;
import com.syratec.cc.ui.supervisor.colorcoding.ColorCodingManager;
import com.syratec.cc.ui.supervisor.colorcoding.IRule;
import com.syratec.cc.ui.supervisor.colorcoding.RuleNotificationEvent;
import com.syratec.cc.ui.supervisor.colorcoding.RuleNotificationListener;
import com.syratec.cc.ui.supervisor.column.ColumnOrderChangeEvent;
import com.syratec.cc.ui.supervisor.column.ColumnPreferences;
import com.syratec.cc.ui.supervisor.column.ColumnPrefsChangeEvent;
import com.syratec.cc.ui.supervisor.column.ColumnPrefsChangeListener;
import com.syratec.cc.ui.supervisor.column.ColumnPrefsManager;
import com.syratec.cc.ui.supervisor.dashboard.DashboardManager;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.cc.ui.supervisor.settings.SettingsManager;
import com.syratec.cc.ui.supervisor.stats.filters.StorageItemFilter;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.supervisor.storage.StorageChangeEvent;
import com.syratec.cc.ui.supervisor.storage.StorageChangeListener;
import com.syratec.cc.ui.supervisor.storage.StorageItem;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.KeepingSelectionTableSorter;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.BooleanTableCellRenderer;
import com.syratec.ui.tables.Five9Table;
import com.syratec.util.Logger;
import com.syratec.util.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.collections15.Predicate;
import org.apache.log4j.Level;

public class StatisticsTableModel
      extends AbstractTableModel
      implements StorageChangeListener, ColumnPrefsChangeListener,
                 PropertyChangeListener, AlertNotificationListener,
                 RuleNotificationListener {
   private static final long      serialVersionUID = 8777004830265229805L;
   private static final Logger    LOG         = new Logger(StatisticsTableModel.class);

   /**
    * Supplies the rows, owner names, owner title, gauge group and the flag that decides whether a
    * total row exists.
    */
   private final StatisticsData               data;
   private final StatisticsDataViewOptions    dataViewOptions;
   /**
    * Entry 0 is the owner column's preference as built by updateGauges, and the column count
    * equals this list's size; setPreferences replaces the list rather than mutating it.
    */
   private List<ColumnPreferences>            prefs       = new ArrayList<>();
   private final Storage                      storage;
   private final MouseListener                mouseListener;
   /**
    * Gauges shown percent-first; getColumnName, setupColumns and the sorter all consult this set,
    * and PercentCountSwitcher keeps it in step with the dashboard's own set.
    */
   private final Set<Gauge>                   percentedGauges   = new HashSet<>();
   private final KeepingSelectionTableSorter  sorter;
   private JTable                             table             = null;
   /**
    * Maps each gauge to its total-row item; updateTotals rebuilds it only when the data has a
    * total row, and getValueAt reads it for that last row.
    */
   private Map<Gauge, StorageItem>            totalValues;
   private final NameCellRenderer             nameCellRenderer;
   private final Comparator<Object>           ownerComparator;
   private final TotalValueType.StorageValuesProvider storageValuesProvider;
   /**
    * Applied in array order to every gauge cell in getValueAt; an empty array leaves items
    * unchanged.
    */
   private StorageItemFilter[]                itemFilters       = new StorageItemFilter[0];

   /**
    * The public constructors all delegate to the private one; without an explicit comparator, the
    * owner column sorts case-insensitively by the owner's display name.
    */
   public StatisticsTableModel(StatisticsData data, StatisticsDataViewOptions dataViewOptions,
                               TotalValueType.StorageValuesProvider storageValuesProvider) {
      this(data, new OwnerComparator(data), dataViewOptions, storageValuesProvider);
   }

   public StatisticsTableModel(StatisticsData data, StatisticsDataViewOptions dataViewOptions) {
      this(data, new OwnerComparator(data), dataViewOptions, null);
   }

   public StatisticsTableModel(StatisticsData data, StatisticsDataViewOptions dataViewOptions,
                               Comparator<Object> ownerComparator) {
      this(data, ownerComparator, dataViewOptions, null);
   }

   /**
    * Order matters here: the sorter must exist before createTable, because the table is built
    * around it. The table must exist before sorter.setTable and before the column-model listener
    * is added. Registration with the global managers comes last, once the table and its columns
    * are in place.
    */
   private StatisticsTableModel(StatisticsData data, Comparator<Object> ownerComparator,
                                StatisticsDataViewOptions dataViewOptions,
                                TotalValueType.StorageValuesProvider storageValuesProvider) {
      this.data = data;
      this.dataViewOptions = dataViewOptions;
      this.storage = data.getStorage();
      this.ownerComparator = ownerComparator;
      this.nameCellRenderer = new NameCellRenderer(data);
      this.sorter = new StatisticsTableSorter(this);
      this.storage.addStorageChangeListener(this);
      // Without a supplied provider, totals are evaluated against this model's own rows and
      // totalValues map.
      this.storageValuesProvider = storageValuesProvider != null ? storageValuesProvider : new StorageValuesProvider();

      this.mouseListener = new MouseHandler();

      // Builds the table and, through updateGauges, loads the initial column preferences and
      // totals.
      createTable();
      this.sorter.setTable(table);
      table.getColumnModel().addColumnModelListener(new ColumnModelListener());
      ColumnPrefsManager.getInstance().addChangeListener(this);
      AlertManager.getInstance().addAlertNotificationListener(this);
      ColorCodingManager.getInstance().addRuleNotificationListener(this);
   }
   
   public StatisticsData getData() {
      return data;
   }
   
   /**
    * Header that gives gauge columns a translated tooltip and refuses drags of model column 0, so
    * the owner column cannot be picked up.
    */
   private class StatisticsTableHeader extends JTableHeader {
      private static final long  serialVersionUID   = 1L;

      public StatisticsTableHeader(TableColumnModel model) {
         super(model);
      }

      @Override
      public String getToolTipText(MouseEvent e) {
         Point p = e.getPoint();
         int index = columnModel.getColumnIndexAtX(p.x);
         // getColumnIndexAtX returns -1 when the pointer is past the last column.
         if (index == -1)
            return null;
         ColumnPreferences preferences = getPreferencesFor(columnModel.getColumn(index).getModelIndex());
         // The owner column's gauge has value type UNKNOWN, so it gets no tooltip.
         if (preferences == null || preferences.getGauge().getValueType() == ValueType.UNKNOWN)
            return null;
         Gauge gauge = preferences.getGauge();
         return trans.translateGaugeTooltip(gauge);
      }

      @Override
      public void setDraggedColumn(TableColumn col) {
         // Clearing the dragged column makes the header treat a drag on the owner column as no
         // drag at all.
         if (col != null && col.getModelIndex() == 0)
            col = null;
         super.setDraggedColumn(col);
      }

      private final Translator  trans = Translator.getInstance();
   }

   /**
    * Wraps the look-and-feel header renderer and switches to italics for percentable gauges, which
    * are the columns whose header right-click offers the count/percent choice.
    */
   private class HeaderRenderer implements TableCellRenderer {
      private final TableCellRenderer  tableCellRenderer;

      public HeaderRenderer(TableCellRenderer tableCellRenderer) {
         this.tableCellRenderer = tableCellRenderer;
      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                     boolean hasFocus, int row, int column) {
         Component c = tableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         // Preferences are indexed by model column, so the view index from the header must be
         // converted first.
         Gauge gauge = getGaugeFor(table.convertColumnIndexToModel(column));
         if (gauge != null && gauge.isPercentable())
            c.setFont(c.getFont().deriveFont(Font.ITALIC));
         return c;
      }
   }

   /**
    * The anonymous table installs StatisticsTableHeader and a column model that ignores any move
    * into or out of view index 0, keeping the owner column first. The right-click handler selects
    * the row under the pointer unless that row is already selected, so right-clicking inside the
    * current selection leaves it untouched.
    */
   private void createTable() {
      table = new Five9Table(sorter) {
         private static final long  serialVersionUID   = 1L;

         @Override
         protected JTableHeader createDefaultTableHeader() {
            return new StatisticsTableHeader(columnModel);
         }
         
         @Override
         protected TableColumnModel createDefaultColumnModel() {
            return new DefaultTableColumnModel() {
               private static final long serialVersionUID = 1L;
               
               @Override
               public void moveColumn(int columnIndex, int newIndex) {
                  // Together with setDraggedColumn above, this blocks the owner column from moving
                  // and blocks other columns from taking its place.
                  if (columnIndex == 0 || newIndex == 0)
                     return;
                  super.moveColumn(columnIndex, newIndex);
               }
            };
         }
      };
      
      table.addMouseListener(new MouseAdapter() {
         @Override
         public void mousePressed(final MouseEvent e) {
            if(e.getClickCount() != 1 || !SwingUtilities.isRightMouseButton(e))
               return;
            
            int selectedRow = table.rowAtPoint(e.getPoint());
            // Click outside of any row
            if(selectedRow == -1)
               return;
            
            int[] currentlySelectedRows = table.getSelectedRows();
            for(int i : currentlySelectedRows) {
               if(i == selectedRow)
                  return;
            }
            
            table.setRowSelectionInterval(selectedRow, selectedRow);
         }
      });
      // The sorter is given the StatisticsTableHeader created by createDefaultTableHeader.
      sorter.setTableHeader(table.getTableHeader());
      table.setShowGrid(false);
      table.setAutoResizeMode(Five9Table.AUTO_RESIZE_OFF);
      table.setDoubleBuffered(true);
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      UIUtils.setPreferredTableColumnWidth(table);
      // Header right-clicks go to MouseHandler, which offers the count/percent menu.
      table.getTableHeader().addMouseListener(mouseListener);
      table.getTableHeader().setDefaultRenderer(new HeaderRenderer(table.getTableHeader().getDefaultRenderer()));
      table.setTransferHandler(UIUtils.DUMMY_TRANSFER_HANDLER);
      // The table field is already assigned at this point, which the deferred work scheduled by
      // setPreferences relies on.
      updateGauges();
   }

   /**
    * @see javax.swing.table.AbstractTableModel#getColumnName(int)
    */
   @Override
   public String getColumnName(int column) {
      // Untranslatable gauges get an empty title. Titles of percent-first gauges are wrapped with
      // the PERCENTED_TITLE format string, which is why PercentCountSwitcher refreshes the header
      // value.
      if (column == 0)
         return data.getOwnerTitle();
      Gauge gauge = getGaugeFor(column);
      String gaugeName;
      try {
         gaugeName = Translator.getInstance().translateGauge(gauge);
      } catch (IllegalArgumentException e) {
         gaugeName = "";
      }
      return percentedGauges.contains(gauge) ? String.format(UIConstants.PERCENTED_TITLE, gaugeName) : gaugeName;
   }

   /**
    * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
    */
   @Override
   public Class<?> getColumnClass(int column) {
      // Returns the class of the ValueType object rather than of the cell values (StorageItem or
      // ValueWithPercent); the per-column renderers set in setupColumns take precedence over
      // JTable's class-based defaults.
      if (column == 0)
         return data.getClass();
      return getGaugeFor(column).getValueType().getClass();
   }

   /**
    * Copies the list and recomputes totals on the caller's thread, then defers the Swing work.
    * That work first records each active sort as a gauge and status pair, reading sort positions
    * through the column model. It then fires a structure change, reinstalls renderers and widths,
    * and reapplies each saved status to whichever model column now shows the same gauge. Example:
    * a sort on gauge X at model column 3 lands on column 5 if X moved there, and is dropped if X
    * is no longer shown.
    */
   private void setPreferences(List<ColumnPreferences> value) {
      this.prefs = new ArrayList<>(value);
      updateTotals();
      Utils.swingInvokeLater(new Runnable() {
         @Override
         public void run() {
            TableColumnModel cm = table.getColumnModel();
            List<Pair<Gauge, Integer>> sorts = new ArrayList<>();
            // The loop ends when the sorter reports no further sorting column (-1) or one beyond
            // the new column count.
            for (int i = 0; ; ++i) {
               int column = sorter.getSortingColumn(i);
               if (column == -1 || column >= getColumnCount())
                  break;
               ColumnPreferences prefs = getPreferencesFor(cm.getColumn(column).getModelIndex());
               Gauge gauge = prefs != null ? prefs.getGauge() : null;
               sorts.add(Pair.make(gauge, sorter.getSortingStatus(column)));
            }
            // On a structure change, JTable recreates its columns from the model when
            // auto-creating columns (the default), losing renderers and widths, so setupColumns
            // must follow.
            fireTableStructureChanged();
            setupColumns();
            // Saved sorts are reapplied from the last one recorded back to the first; gauges are
            // matched by identity.
            for (int index = sorts.size(); index-- > 0;) {
               Pair<Gauge, Integer> p = sorts.get(index);
               for (int j = 0; j < sorter.getColumnCount(); ++j) {
                  ColumnPreferences prefs = getPreferencesFor(j);
                  Gauge gauge = prefs != null ? prefs.getGauge() : null;
                  if (gauge == p.first)
                     sorter.setSortingStatus(j, p.second);
               }
            }
         }
      });
   }

   /**
    * @see javax.swing.table.TableModel#getColumnCount()
    */
   @Override
   public int getColumnCount() {
      // Includes the owner column at index 0.
      return prefs.size();
   }

   /**
    * @see javax.swing.table.TableModel#getRowCount()
    */
   @Override
   public int getRowCount() {
      // Example: 5 owners with totals gives 6 rows, and row 5 is the total row.
      return data.size() + (data.hasTotal() ? 1 : 0);
   }

   /**
    * Returns null for any index outside the owners, including the total row; getValueAt treats a
    * null owner as the total row.
    */
   private GaugeOwner getOwnerFor(int rowIndex) {
      return 0 <= rowIndex && rowIndex < data.size() ? data.at(rowIndex) : null;
   }

   private ColumnPreferences getPreferencesFor(int columnIndex) {
      return 0 <= columnIndex && columnIndex < prefs.size() ? prefs.get(columnIndex) : null;
   }

   private Gauge getGaugeFor(int columnIndex) {
      ColumnPreferences prefs = getPreferencesFor(columnIndex);
      return prefs == null ? null : prefs.getGauge();
   }
   
   /**
    * A null argument resets to no filters; a non-null array is stored as given.
    */
   public void setItemFilters(StorageItemFilter... filters) {
      this.itemFilters = filters != null ? filters : new StorageItemFilter[0];
   }
   
   /**
    * Filters are chained, so each one receives the previous filter's output, which may be null.
    */
   private StorageItem filterItem(Gauge gauge, GaugeOwner owner, StorageItem item) {
      for (StorageItemFilter filter : itemFilters) {
         item = filter.filter(item, gauge, owner);
      }
      return item;
   }

   /**
    * @see javax.swing.table.TableModel#getValueAt(int, int)
    */
   @Override
   public Object getValueAt(int rowIndex, int columnIndex) {
      // Column 0 yields the owner, or null on the total row so the name renderer can show its
      // label. Non-percentable gauges yield the filtered StorageItem, possibly null. Percentable
      // gauges yield a ValueWithPercent built from the value and the matching total gauge's value,
      // or null when either is missing.
      GaugeOwner owner = getOwnerFor(rowIndex);
      boolean lastRow = owner == null;
      if (columnIndex == 0)
         return lastRow ? null : owner;
      Gauge gauge = getGaugeFor(columnIndex);
      StorageItem value = lastRow ? totalValues.get(gauge) : storage.getValue(owner, gauge);
      // Filtering happens before the percent logic, so it affects the displayed value and the
      // percentage numerator but not the total item used as the denominator.
      value = filterItem(gauge, owner, value);

      if (!gauge.isPercentable())
         return value;

      Gauge totalGauge = gauge.getTotalGauge();
      // A disposition gauge with no value is given its type's empty value so that it still shows a
      // percentage rather than a blank; on the total row the owner is null.
      if (gauge.isDisposition() && (value == null || value.getValue() == null)) {
         EmptyValueTypeVisitor emptyValue = new EmptyValueTypeVisitor();
         gauge.getValueType().visit(emptyValue);
         value = new StorageItem(gauge, owner, emptyValue.getResult());
      }

      if (value == null || value.getValue() == null)
         return null;

      // The denominator comes from gauge.getTotalGauge(); on the total row it is found in
      // totalValues, which updateTotals also fills from the auxiliary gauge group.
      StorageItem totalItem = lastRow ? totalValues.get(totalGauge) : storage.getValue(owner, totalGauge);
      Object total = totalItem != null ? totalItem.getValue() : null;
      if (total == null)
         return null;

      ValueToPercentVisitor visitor = new ValueToPercentVisitor(value.getValue(), total);
      gauge.getValueType().visit(visitor);
      return new ValueWithPercent(value, visitor.getResult());
   }

   /**
    * Looks up colors and font for the cell's owner and gauge, taking the owner through
    * sorter.modelIndex because view rows are sorted; on the total row the owner is null. Setting
    * the table colors before the super call resets whatever custom color the previous cell left on
    * this shared renderer. The custom colors set afterwards apply only to this cell.
    */
   private abstract class BaseTableCellRenderer
         extends DefaultTableCellRenderer {
      private static final long  serialVersionUID = 1L;

      BaseTableCellRenderer() {
      }

      /**
       * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
       *      java.lang.Object, boolean, boolean, int, int)
       */
      @Override
      public Component getTableCellRendererComponent(JTable table,
                                                     Object value, boolean isSelected, boolean hasFocus,
                                                     int row, int column) {

         // Colors are not yet inherited by Swing Components. It is needed to
         // keep old colors
         // and than return them. Otherwise, we are getting colordrift in table
         // components.

         Color bgColor = null, fgColor = null;
         Font font = null;
         GaugeOwner owner = getOwnerFor(sorter.modelIndex(row));
         Gauge gauge = getGaugeFor(table.convertColumnIndexToModel(column));
         bgColor = dataViewOptions.getBgColor(owner, gauge, isSelected);
         fgColor = dataViewOptions.getFgColor(owner, gauge, isSelected);
         font    = dataViewOptions.getFont(owner, gauge, getFont(), isSelected);
         if (bgColor == null) // If there is no color provided, than we use table
                              // colors for background.
            setBackground(table.getBackground());
         if (fgColor == null) // The same as for background.
            setForeground(table.getForeground());
         Component result = super.getTableCellRendererComponent(table, value,
               isSelected, hasFocus, row, column);
         if (bgColor != null)
            setBackground(bgColor);
         if (fgColor != null)
            setForeground(fgColor);
         if (font != null)
            setFont(font);
         return result;
      }

      /**
       * Maps a cell value to its StorageItem: ValueTypeRenderer casts it directly, and
       * PercentedValueTypeRenderer unwraps the ValueWithPercent.
       */
      protected abstract StorageItem getStorageItem(Object value);
   }

   /**
    * Renders plain gauge values: a null item becomes blank, and an item whose value is null shows
    * the not-accessible abbreviation. Any other value is formatted by its value type and then
    * passed through dataViewOptions.getTextToDisplay.
    */
   private class ValueTypeRenderer extends BaseTableCellRenderer {
      private static final long  serialVersionUID = 1L;
      private final ValueType    valueType;

      ValueTypeRenderer(ValueType valueType) {
         super();
         this.valueType = valueType;
      }

      @Override
      protected void setValue(Object value) {
         StorageItem item = (StorageItem) value;
         if (item == null) {
            setText("");
            return;
         }

         if (item.getValue() == null) {
            setText(Strings.ABBREVIATURE_NOT_ACCESSIBLE);
         } else {
            ValueToString visitor = new ValueToString(item.getValue(),
                                                      getValueToStringSettings());
            valueType.visit(visitor);
            setText(dataViewOptions.getTextToDisplay(item.getOwner(), item.getGauge(), visitor.getString()));
         }
      }

      @Override
      protected StorageItem getStorageItem(Object value) {
         return (StorageItem) value;
      }
   }

   /**
    * Takes owner and gauge from the item itself rather than from the row, and passes only the raw
    * value to the boolean renderer; a null item gets table colors and a null value.
    */
   private class BooleanCellRenderer extends BooleanTableCellRenderer {
      private static final long  serialVersionUID = 1L;

      BooleanCellRenderer() {
      }

      /**
       * Apply colors here too.
       */
      @Override
      public Component getTableCellRendererComponent(JTable table,
                                                     Object value, boolean isSelected, boolean hasFocus,
                                                     int row, int column) {
         StorageItem item = (StorageItem)value;
         Color bgColor = null;
         Color fgColor = null;
         Font font = null;
         if (item != null) {
            bgColor = dataViewOptions.getBgColor(item.getOwner(), item.getGauge(), isSelected);
            fgColor = dataViewOptions.getFgColor(item.getOwner(), item.getGauge(), isSelected);
            font    = dataViewOptions.getFont(item.getOwner(), item.getGauge(), getFont(), isSelected);
         }
         if (bgColor == null) // If there is no color provided, than we use table
                              // colors for background.
            setBackground(table.getBackground());
         if (fgColor == null) // The same as for background.
            setForeground(table.getForeground());
         Component result = super.getTableCellRendererComponent(table,
               item != null ? item.getValue() : null,
                  isSelected, hasFocus, row, column);
         if (bgColor != null)
            setBackground(bgColor);
         if (fgColor != null)
            setForeground(fgColor);
         if (font != null)
            setFont(font);
         return result;
      }
   }

   /**
    * Renders ValueWithPercent cells as "value (percent)", or as "percent (value)" when percented
    * is true. Both parts use the shared number settings, and the percent part is formatted as
    * ValueType.PERCENTAGE. The flag is fixed at construction, which is why setupColumns runs again
    * after each toggle.
    */
   private class PercentedValueTypeRenderer
         extends BaseTableCellRenderer {
      private static final long  serialVersionUID = 1L;
      private final ValueType    valueType;
      private final boolean      percented;

      PercentedValueTypeRenderer(ValueType valueType, boolean percented) {
         super();
         this.valueType = valueType;
         this.percented = percented;
      }

      @Override
      protected void setValue(Object value) {
         ValueWithPercent vwp = (ValueWithPercent)value;
         if (vwp != null) {
            ValueToString visitor = new ValueToString(vwp.getValue().getValue(), getValueToStringSettings());
            valueType.visit(visitor);
            ValueToString percentVisitor = new ValueToString(vwp.getPercent(), getValueToStringSettings());
            ValueType.PERCENTAGE.visit(percentVisitor);
            StringBuilder tempString = new StringBuilder();
            if(percented)
               tempString.append(percentVisitor.getString()).append(" (")
                      .append(visitor.getString()).append(")");
            else
               tempString.append(visitor.getString()).append(" (")
                      .append(percentVisitor.getString()).append(")");
            setText(tempString.toString());
         } else {
            setText("");
         }
      }

      @Override
      protected StorageItem getStorageItem(Object value) {
         ValueWithPercent vwp = (ValueWithPercent)value;
         return vwp != null ? vwp.getValue() : null;
      }
   }

   /**
    * The value is a GaugeOwner, or null on the total row. Colors and font are looked up with a
    * null gauge, which is the owner-wide slot that onRuleNotification fills for rules without a
    * gauge. The text is replaced after the super call with the owner's display name, or with the
    * ROW_TOTAL label. Unlike the other renderers, it also resets the font to the table font when
    * no font is given.
    */
   private class NameCellRenderer
         extends DefaultTableCellRenderer {
      private static final long  serialVersionUID   = 1L;
      private final StatisticsData data;

      NameCellRenderer(StatisticsData data) {
         this.data = data;
      }

      @Override
      public Component getTableCellRendererComponent(JTable table,
                                                     Object value, boolean isSelected, boolean hasFocus,
                                                     int row, int column) {

         // Colors are not yet inherited by Swing Components. It is needed to keep old colors
         // and than return them. Otherwise, we are getting colordrift in table components.

         Color bgColor = null, fgColor = null;
         Font font = null;
         if (value != null) { // For total row there is also "value == null"
            bgColor = dataViewOptions.getBgColor((GaugeOwner)value, null, isSelected);
            fgColor = dataViewOptions.getFgColor((GaugeOwner)value, null, isSelected);
            font    = dataViewOptions.getFont((GaugeOwner)value, null, getFont(), isSelected);
         }
         if (bgColor == null) // If there is no color provided, than we use table colors for background.
            setBackground(table.getBackground());
         if (fgColor == null) // The same as for background.
            setForeground(table.getForeground());
         if (font == null) {
            setFont(table.getFont());
         }
         Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         if (bgColor != null)
            setBackground(bgColor);
         if (fgColor != null)
            setForeground(fgColor);
         if (font != null)
            setFont(font);

         if (value == null)
            super.setValue(UIConstants.ROW_TOTAL);
         else
            super.setValue(data.getOwnerName((GaugeOwner)value));

         return result;
      }
   }

   /**
    * Pairs a percentable cell's raw item with the percentage computed from it;
    * PercentageComparator sorts by the percentage and ValueComparator by the raw value.
    */
   private static class ValueWithPercent {
      private final StorageItem  value;
      private final Object       percent;

      ValueWithPercent(StorageItem value, Object percent) {
         this.value = value;
         this.percent = percent;
      }

      public StorageItem getValue() {
         return value;
      }

      public Object getPercent() {
         return percent;
      }
   }

   private static class PercentageComparator
         implements Comparator<Object>, Serializable {
      private static final long  serialVersionUID = 1L;

      PercentageComparator() {
      }

      /**
       * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
       */
      @Override
      public int compare(Object lhs, Object rhs) {
         return ValueType.PERCENTAGE.compare(((ValueWithPercent)lhs).getPercent(),
                                             ((ValueWithPercent)rhs).getPercent());
      }
   }

   private static class ValueComparator
         implements Comparator<Object>, Serializable {
      private static final long  serialVersionUID = -4357254030085874104L;
      private final ValueType    vt;

      public ValueComparator(ValueType vt) {
         this.vt = vt;
      }

      /**
       * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
       */
      @Override
      public int compare(Object lhs, Object rhs) {
         return vt.compare(((ValueWithPercent)lhs).getValue().getValue(),
                           ((ValueWithPercent)rhs).getValue().getValue());
      }
   }

   /**
    * Orders items by their raw value, placing null values after all others. Example: values null,
    * 3 and 1 compared by this comparator order as 1, 3, null.
    */
   private static class RawValueComparator
         implements Comparator<Object>, Serializable {
      private static final long  serialVersionUID = 1L;
      private final ValueType    vt;

      RawValueComparator(ValueType vt) {
         this.vt = vt;
      }

      /**
       * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
       */
      @Override
      public int compare(Object lhs, Object rhs) {
         Object l = ((StorageItem)lhs).getValue(), r = ((StorageItem)rhs).getValue();
         if (l == null && r == null)
            return 0;
         if (l == null)
            return 1;
         if (r == null)
            return -1;
         return vt.compare(((StorageItem)lhs).getValue(),
                           ((StorageItem)rhs).getValue());
      }
   }

   /**
    * Compares by display name from StatisticsData, ignoring case, so "alice" and "Alice" compare
    * equal.
    */
   private static class OwnerComparator
         implements Comparator<Object>, Serializable {
      private static final long  serialVersionUID = 1L;
      private final StatisticsData data;

      OwnerComparator(StatisticsData data) {
         this.data = data;
      }

      @Override
      public int compare(Object o1, Object o2) {
         String s1 = data.getOwnerName((GaugeOwner)o1);
         String s2 = data.getOwnerName((GaugeOwner)o2);
         return s1.compareToIgnoreCase(s2);
      }
   }

   /**
    * Picks each column's comparator from its gauge. The owner column (UNKNOWN) and unknown columns
    * use the owner comparator, non-percentable gauges use raw comparators, and percent-first
    * gauges use the percentage comparator. Other percentable gauges compare by raw value.
    * Comparators are created on first use and cached per value type under the instance lock.
    */
   private class StatisticsTableSorter extends KeepingSelectionTableSorter {
      private static final long                serialVersionUID = 1L;
      private Comparator<Object>               percentageComparator = null;
      private final Map<ValueType, Comparator<Object>>
                                               comparators = new HashMap<ValueType, Comparator<Object>>();
      private final Map<ValueType, Comparator<Object>>
                                               rawComparators = new HashMap<ValueType, Comparator<Object>>();

      StatisticsTableSorter(StatisticsTableModel model) {
         super(model);
      }

      protected Comparator<Object> getComparator(int column) {
         Gauge gauge = getGaugeFor(column);
         if (gauge == null || gauge.getValueType() == ValueType.UNKNOWN)
            return ownerComparator;
         if (!gauge.isPercentable())
            return getValueTypeRawComparator(gauge.getValueType());
         // Since percentedGauges is read on every lookup, toggling a gauge changes its sort key
         // without rebuilding the sorter.
         if (percentedGauges.contains(gauge))
            return getPercentageComparator();
         // Not percented
         return getValueTypeComparator(gauge.getValueType());
      }

      private synchronized Comparator<Object> getPercentageComparator() {
         if (percentageComparator == null)
            percentageComparator = new PercentageComparator();
         return percentageComparator;
      }

      private synchronized Comparator<Object> getValueTypeComparator(ValueType vt) {
         Comparator<Object> result = comparators.get(vt);
         if (result == null)
            comparators.put(vt, result = new ValueComparator(vt));
         return result;
      }

      private synchronized Comparator<Object>
      getValueTypeRawComparator(ValueType vt) {
         Comparator<Object> result = rawComparators.get(vt);
         if (result == null) {
            // TEXT_CONTAINER values are compared with the TEXT value type.
            if (vt == ValueType.TEXT_CONTAINER)
               rawComparators.put(vt, result = new RawValueComparator(ValueType.TEXT));
            else
               rawComparators.put(vt, result = new RawValueComparator(vt));
         }
         return result;
      }
   }

   /**
    * Applies each view column's preferred width and a renderer chosen by its gauge. UNKNOWN gets
    * the name renderer and BOOL the boolean renderer; other non-percentable gauges get the value
    * renderer and the rest the percent renderer. It requires a preference for every column's model
    * index. Removing the listener before adding it again keeps this model registered once per
    * column across repeated calls.
    */
   private void setupColumns() {
      TableColumnModel columnModel = table.getColumnModel();
      for (int i = 0; i < columnModel.getColumnCount(); i++) {
         TableColumn column = columnModel.getColumn(i);
         ColumnPreferences preferences = getPreferencesFor(column.getModelIndex());
         Gauge gauge = preferences.getGauge();
         column.removePropertyChangeListener(this);
         column.setPreferredWidth(preferences.getWidth());

         if (gauge.getValueType() == ValueType.UNKNOWN)
            column.setCellRenderer(nameCellRenderer);
         else if (gauge.getValueType() == ValueType.BOOL)
            column.setCellRenderer(new BooleanCellRenderer());
         else if (!gauge.isPercentable())
            column.setCellRenderer(new ValueTypeRenderer(gauge.getValueType()));
         else
            column.setCellRenderer(new PercentedValueTypeRenderer(gauge.getValueType(),
                                                                  percentedGauges.contains(gauge)));
         column.addPropertyChangeListener(this);
      }
   }

   /**
    * Handles the two header menu items: add=true makes the gauge percent-first and add=false
    * returns it to count-first, in both this model's set and the dashboard's set. It then rebuilds
    * renderers, since the flag is captured in them, and refreshes the header title and data.
    */
   private final class PercentCountSwitcher
         implements ActionListener {
      private final TableColumn  column;
      private final Gauge        gauge;
      private final JTableHeader h;
      private final boolean      add;

      PercentCountSwitcher(TableColumn column, Gauge gauge, JTableHeader h, boolean add) {
         this.column = column;
         this.gauge = gauge;
         this.h = h;
         this.add = add;
      }

      /**
       * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
       */
      @Override
      public void actionPerformed(ActionEvent e) {
         if (add) {
            percentedGauges.add(gauge);
            DashboardManager.getInstance().getPercentedGauges().add(gauge);
         }
         else {
            percentedGauges.remove(gauge);
            DashboardManager.getInstance().getPercentedGauges().remove(gauge);
         }
         setupColumns();
         column.setHeaderValue(h.getTable().getModel().getColumnName(column.getModelIndex()));
         dataChanged();
         h.repaint();
      }
   }

   /**
    * Header right-click: view index 0 (the owner column) and -1 (past the last column) are
    * skipped. Only percentable gauges get the two-item menu, with the current mode checked.
    * Choosing the already-checked item reapplies the same mode.
    */
   private class MouseHandler
         extends MouseAdapter {
      MouseHandler() {
      }

      /**
       * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
       */
      @Override
      public void mouseClicked(MouseEvent e) {
         if (e.getButton() == MouseEvent.BUTTON3) {
            JTableHeader h = (JTableHeader)e.getSource();
            TableColumnModel columnModel = h.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            if (viewColumn > 0) {
               TableColumn columnObject = columnModel.getColumn(viewColumn);
               int column = columnObject.getModelIndex();
               if (column > 0) {
                  Gauge gauge = getGaugeFor(column);
                  if (gauge.isPercentable()) {
                     boolean percentage = percentedGauges.contains(gauge);
                     JPopupMenu menu = new JPopupMenu();
                     JCheckBoxMenuItem count = new JCheckBoxMenuItem(UIConstants.MENUITEM_COUNT);
                     count.setSelected(!percentage);
                     count.addActionListener(new PercentCountSwitcher(columnObject, gauge, h, false));
                     menu.add(count);
                     JCheckBoxMenuItem pers = new JCheckBoxMenuItem(UIConstants.MENUITEM_PERCENTS);
                     pers.setSelected(percentage);
                     pers.addActionListener(new PercentCountSwitcher(columnObject, gauge, h, true));
                     menu.add(pers);
                     menu.show(e.getComponent(), e.getX(), e.getY());
                  }
               }
            }
         }
      }
   }

   /**
    * Runs on the event thread later. Selected owners are captured before the reload and restored
    * afterwards, so the selection follows owners rather than row positions after data changes or
    * re-sorting.
    */
   public void dataChanged() {
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            Set<Object> owners = sorter.getSelectedOwners();
            data.update();
            updateTotals();
            fireTableDataChanged();
            sorter.setSelectedOwners(owners);
         }
      });
   }

   /**
    * Reacts only when the event covers this table's gauge group.
    */
   @Override
   public void onStorageChange(StorageChangeEvent e) {
      LOG.entering(Level.TRACE, "onStorageChange", new Object[] {e});
      if (e.containsGaugeGroup(data.getGaugeGroup()))
         dataChanged();
   }

   /**
    * Triggers at most one refresh per event, when any removed owner has this group's owner kind;
    * null owners are skipped.
    */
   @Override
   public void onStorageOwnerRemoved(StorageChangeEvent e) {
      LOG.entering(Level.TRACE, "onStorageOwnerRemoved", new Object[] {e});
      for (GaugeOwner owner : e.getOwners()) {
         if (owner == null || owner.getKind() != data.getGaugeGroup().getOwnerKind())
            continue;
         dataChanged();
         break;
      }
   }

   /**
    * Gauges without a total value type get an item with a null value, which ValueTypeRenderer
    * shows as the not-accessible abbreviation; total items carry a null owner.
    */
   private void updateTotalValueForGauge(Gauge gauge) {
      if (gauge.getTotalValueType() != null) {
         Object result = gauge.getTotalValueType().eval(gauge, storageValuesProvider);
         totalValues.put(gauge, new StorageItem(gauge, null, result));
      } else
         totalValues.put(gauge, new StorageItem(gauge, null, null));
   }

   /**
    * Does nothing without a total row, leaving totalValues as it was. The new map is assigned
    * before evaluation, so provider calls to getTotalValue during eval fill missing gauges into
    * the same new map. Auxiliary gauges come first, so total gauges needed by percentable columns
    * are present; column gauges follow.
    */
   private void updateTotals() {
      LOG.entering(Level.TRACE, "updateTotals", new Object[0]);
      if (!data.hasTotal())
         return;
      totalValues = new HashMap<>(prefs.size());
      for (Gauge gauge : GaugesManager.getInstance().getGauges(GaugeGroup.AUXILIARY).values())
         updateTotalValueForGauge(gauge);
      for (ColumnPreferences colPrefs : prefs)
         updateTotalValueForGauge(colPrefs.getGauge());
   }

   public JTable getTable() {
      return table;
   }

   /**
    * Created on first use and shared by all renderers; the number format and the date format from
    * settings are captured at that point and kept.
    */
   private ValueToStringSettings vtss = null;

   private ValueToStringSettings getValueToStringSettings() {
      if (vtss == null) {
         vtss = new ValueToStringSettings();
         NumberFormat numberFormat = NumberFormat.getInstance();
         // Exactly one fraction digit: with a point as decimal separator, 3 formats as "3.0".
         numberFormat.setMinimumFractionDigits(1);
         numberFormat.setMaximumFractionDigits(1);
         vtss.setNumberFormat(numberFormat);
         DateFormat dateFormat = SettingsManager.getInstance().getSettings().getDateFormat();
         vtss.setDateFormat(dateFormat);
      }
      return vtss;
   }

   /**
    * Individual preference changes are ignored here; only column order changes rebuild the
    * columns.
    */
   @Override
   public void onColumnPrefsChange(ColumnPrefsChangeEvent e) {
   }

   @Override
   public void onColumnOrderChange(ColumnOrderChangeEvent e) {
      // Events that this model raised itself from columnMoved carry it as source and are skipped,
      // as are events for other gauge groups.
      if ((e.getSource() != this)      					// drop if we changed order ourselves
            && (e.getGaugeGroup() == data.getGaugeGroup())) {	// drop if group is not ours
         // While a header drag is in progress, a timer thread polls every 200 ms and rebuilds once
         // the drag ends; setPreferences defers its Swing work to the event thread, so calling it
         // from the timer thread keeps that work on the event thread.
         if (getTable().getTableHeader().getDraggedColumn() == null)
            updateGauges();
         else {
            final int PERIOD = 200;
            new Timer().schedule(new TimerTask() {
               public void run() {
                  if (getTable().getTableHeader().getDraggedColumn() == null) {
                     cancel();
                     updateGauges();
                  }
               }
            }, PERIOD, PERIOD);
         }
      }
   }

   /**
    * Builds the column list: first the group's own gauge preference for the owner column, then the
    * group's visible preferences in stored order. Example: stored A (visible), B (hidden), C
    * (visible) gives columns owner, A, C.
    */
   private void updateGauges() {
      final ColumnPrefsManager   man = ColumnPrefsManager.getInstance();
      final List<ColumnPreferences> prefs = man.getColumnPreferences(data.getGaugeGroup());
      final List<ColumnPreferences> preferences = new ArrayList<ColumnPreferences>(prefs.size() + 1);
      preferences.add(man.getColumnPreferences(GaugesManager.getInstance().
                                               getGauge(data.getGaugeGroup().getID())));
      for (ColumnPreferences i : prefs)
         if (i.isVisible())
            preferences.add(i);

      setPreferences(preferences);
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt) {
      // Only actual "width" changes are saved; the preference is updated in place and pushed with
      // this model as source.
      if ("width".equals(evt.getPropertyName())) {
         TableColumn column = (TableColumn)evt.getSource();
         ColumnPreferences prefs = getPreferencesFor(column.getModelIndex());
         prefs.setWidth((Integer)evt.getNewValue());
         ColumnPrefsManager.getInstance().setColumnPreferences(prefs, this);
      }
   }

   /**
    * Clears colors of alertable gauges, then colors each alert's cell for owners of this group's
    * kind; when several alerts hit the same owner and gauge, the first keeps the cell. The
    * foreground is the bitwise complement of the background RGB: red (255,0,0) gets cyan
    * (0,255,255) text. The repaint runs on the event thread.
    */
   @Override
   public void onAlertNotification(AlertNotificationEvent e) {
      dataViewOptions.clearColors(new Predicate<Gauge>() {
         @Override
         public boolean evaluate(Gauge gauge) {
            return gauge != null && gauge.isAlertable();
         }
      });
      Map<GaugeOwner, Set<Gauge>> m = new HashMap<>();
      for (IAlert alert : e.getAlerts()) {
         if (alert.getOwner().getKind() == data.getGaugeGroup().getOwnerKind()) {
            Set<Gauge> s = m.get(alert.getOwner());
            if (s == null)
               m.put(alert.getOwner(), s = new HashSet<>());
            if (s.add(alert.getGauge())) {
               dataViewOptions.setBgColor(alert.getOwner(), alert.getGauge(), alert.getColor(), false);
               dataViewOptions.setFgColor(alert.getOwner(), alert.getGauge(), new Color(~alert.getColor().getRGB()), false);
            }
         }
      }
      Utils.swingInvokeLater(new Runnable() {
         @Override
         public void run() {
            table.repaint();
         }
      });
   }

   /**
    * Uses the opposite predicate to alerts: clears owner-wide (null gauge) and non-alertable
    * colors, so alert and rule coloring do not erase each other. Rules without a gauge color the
    * owner-wide slot, and the first such rule per owner wins. Gauge rules color their cell, and
    * the first per owner and gauge wins. Foregrounds are the complemented background.
    */
   @Override
   public void onRuleNotification(RuleNotificationEvent e) {
      dataViewOptions.clearColors(new Predicate<Gauge>() {
         @Override
         public boolean evaluate(Gauge gauge) {
            return gauge == null || !gauge.isAlertable();
         }
      });
      Map<GaugeOwner, Set<Gauge>> m = new HashMap<>();
      Set<GaugeOwner> s1 = new HashSet<>();
      for (IRule rule : e.getRules()) {
         if (rule.getOwner().getKind() == data.getGaugeGroup().getOwnerKind()) {
            if (!rule.isGaugeSpecified()) {
               if (s1.add(rule.getOwner())) {
                  dataViewOptions.setBgColor(rule.getOwner(), null, rule.getColor(), false);
                  dataViewOptions.setFgColor(rule.getOwner(), null, new Color(~rule.getColor().getRGB()), false);
               }
               continue;
            }
            Set<Gauge> s2 = m.get(rule.getOwner());
            if (s2 == null)
               m.put(rule.getOwner(), s2 = new HashSet<>());
            if (s2.add(rule.getGauge())) {
               dataViewOptions.setBgColor(rule.getOwner(), rule.getGauge(), rule.getColor(), false);
               dataViewOptions.setFgColor(rule.getOwner(), rule.getGauge(), new Color(~rule.getColor().getRGB()), false);
            }
         }
      }
      Utils.swingInvokeLater(new Runnable() {
         @Override
         public void run() {
            table.repaint();
         }
      });
   }
   
   /**
    * Serialization is refused in both directions, although AbstractTableModel is Serializable.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      throw new NotSerializableException(getClass().getName());
   }

   private void readObject(ObjectInputStream in) throws IOException,
                                                ClassNotFoundException {
      throw new NotSerializableException(getClass().getName());
   }

   
   /**
    * Persists the column order whenever a column actually moves, which can happen on each step of
    * a drag.
    */
   private class ColumnModelListener implements TableColumnModelListener {
      ColumnModelListener() {
      }

      /**
       * @see javax.swing.event.TableColumnModelListener#columnAdded(javax.swing.event.TableColumnModelEvent)
       */
      @Override
      public void columnAdded(TableColumnModelEvent e) {
      }

      /**
       * @see javax.swing.event.TableColumnModelListener#columnMarginChanged(javax.swing.event.ChangeEvent)
       */
      @Override
      public void columnMarginChanged(ChangeEvent e) {
      }

      /**
       * @see javax.swing.event.TableColumnModelListener#columnMoved(javax.swing.event.TableColumnModelEvent)
       */
      @Override
      public void columnMoved(TableColumnModelEvent e) {
         // Moves to the same index leave the order unchanged.
         if (e.getFromIndex() == e.getToIndex())
            return;
         ColumnPrefsManager manager = ColumnPrefsManager.getInstance();
         List<ColumnPreferences> preferences = manager.getColumnPreferences(data.getGaugeGroup());
         List<Gauge> order = new ArrayList<Gauge>();
         TableColumnModel model = table.getColumnModel();
         // Gauges are collected in view order, skipping the owner column, and the group's hidden
         // gauges are then appended in stored order. Example: view owner, C, A with hidden B gives
         // C, A, B. Passing this model as source lets onColumnOrderChange skip the echo.
         for (int i = 0; i < model.getColumnCount(); ++i) {
            int modelIndex = model.getColumn(i).getModelIndex();
            Gauge gauge = getGaugeFor(modelIndex);
            if (gauge != null && gauge.getValueType() != ValueType.UNKNOWN)
               order.add(gauge);
         }
         for (ColumnPreferences pref : preferences)
            if (!order.contains(pref.getGauge()))
               order.add(pref.getGauge());
         manager.setColumnsOrder(data.getGaugeGroup(), order, StatisticsTableModel.this);
      }

      @Override
      public void columnRemoved(TableColumnModelEvent e) {
      }

      @Override
      public void columnSelectionChanged(ListSelectionEvent e) {
      }
   }

   /**
    * Gives total evaluation access to this model. count excludes the total row, and getTotalValue
    * computes a missing gauge's total on demand. getValue reads by model row index through
    * data.at.
    */
   private class StorageValuesProvider implements TotalValueType.StorageValuesProvider {
      StorageValuesProvider() {
      }

      @Override
      public int count() {
         return data.size();
      }

      @Override
      public Object getTotalValue(Gauge gauge) {
         if (!totalValues.containsKey(gauge))
            updateTotalValueForGauge(gauge);
         StorageItem item = totalValues.get(gauge);
         return item == null ? null : item.getValue();
      }

      @Override
      public Object getValue(int i, Gauge gauge) {
         StorageItem item = storage.getValue(getOwnerFor(i), gauge);
         return item == null ? null : item.getValue();
      }
   }
}
