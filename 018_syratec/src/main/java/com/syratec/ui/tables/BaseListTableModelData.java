/*
 * Keeps the rows of a Swing table as a list and connects that list to a ColumnedTableModel,
 * optionally wrapped in a ColumnedTableSorter. The setup methods create the model, register a
 * listener that fires fireTableDataChanged, and install either the model or the sorter on the
 * table. They then give each column its renderer, preferred width and sort comparator. Data
 * changes go through updateValues or valuesUpdated, which run every registered listener so the
 * table redraws. Subclasses can supply their own model through createTableModel and read the rows
 * through getValues.
 */
package com.syratec.ui.tables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Базовая таблица моделей с данными в виде списка.
 * @param <T> дженерик, определяющий тип данных.
 */
public abstract class BaseListTableModelData<T> implements ColumnedTableModelData<T> {
    /** данные таблицы */
    private List<T> values = new ArrayList<T>();
    
    /**
     * Run in registration order by valuesUpdated; each setup call adds one that refreshes its
     * table model.
     */
    private final Collection<Runnable> changeListeners = new ArrayList<Runnable>();

    private ColumnedTableSorter tableSorter;
    
    private JTable table;

    public void addChangeListener(Runnable listener) {
    	changeListeners.add(listener);
    }
    
    protected List<T> getValues() {
    	return values;
	}

    /**
     * Обновить значения и уведомить о этом модель таблицы
     * @param source (nullable) новое значение для этого поля или {@code null} для сброса
     */
    public void updateValues(Collection<? extends T> source) {
        // Copies the source, so later changes to the caller's collection don't reach the table;
        // null leaves no list, which getRowCount reports as zero rows.
        this.values = source != null ? new ArrayList<T>(source) : null;
        valuesUpdated();
    }
    
    /**
    Когда значения обновлены со стороны (в том числе и прямой подстановкой)
    * вызвать этот метод, чтобы обновился интерфейс
    */
    public void valuesUpdated() {
        for (Runnable changeListener : changeListeners) {
            changeListener.run();
        }    	
    }

    @Override
    public int getRowCount() {
        return values == null ? 0 : values.size();
    }
    
    @Override
    public T getValueAt(final int rowIndex, final int columnIndex) {
        // The column index is ignored, so every cell of a row yields the same element and each
        // column's renderer decides what to show.
        return values.get(rowIndex);
    }
    
    /**
     * Получить индекс элемента в списке
     * @param value
     * @return
     */
    public int indexOf(T value) {
        return values == null ? -1 : values.indexOf(value);
    }
    
    public void setup(JTable table, int[] columnWidth) {
        this.setup(table, columnWidth, null);
    }

    public void setup(JTable table, int[] columnWidth, ColumnedTableSorter tableSorter) {
        this.setup(table, columnWidth, tableSorter, true);
    }

    public void setup(JTable table, int[] columnWidth, ColumnedTableSorter tableSorter, boolean safeHeaderRenderer) {
        ColumnedTableModel<T> model = createTableModel();
        addChangeListener(simpleChangeListener(model));
        this.tableSorter = tableSorter;
        this.table = table;
        // With a sorter, the sorter wraps the model and becomes the table's model, so view row
        // indexes can differ from list indexes (see getModelIndex).
        if (tableSorter == null) {
            table.setModel(model);
        } else {
            tableSorter.setTableHeader(table.getTableHeader(), safeHeaderRenderer);
            tableSorter.setTableModel(model);
            table.setModel(tableSorter);
        }
        setupColumns(table, model, columnWidth, tableSorter);
        // Reporting NONE as the source action stops rows from being dragged or copied out of the
        // table.
        this.table.setTransferHandler(new TransferHandler() {
          @Override
          public int getSourceActions(JComponent c) {
            return NONE;
          }
        });
    }

    public static <T> void setupColumns(JTable table, ColumnedTableModel<T> model, int[] columnWidth, ColumnedTableSorter tableSorter) {
        TableColumnModel cm = table.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn col = cm.getColumn(i);
            col.setCellRenderer(model.getColumnDescription(i).getCellRenderer());
            // When widths are given, the array needs at least one entry per column, or the loop
            // throws ArrayIndexOutOfBoundsException.
            if (columnWidth != null) {
                col.setPreferredWidth(columnWidth[i]);
            }
            if (tableSorter != null) {
                // The column description also serves as the comparator the sorter registers for
                // that column's class.
                Comparator<T> comparator = model.getColumnDescription(i);
                tableSorter.setColumnComparator(model.getColumnClass(i), comparator);
            }
        }
    }

    public ColumnedTableSorter getTableSorter() {
        return this.tableSorter;
    }

    public int getModelIndex(int viewIndex) {
        // Maps a row index in the sorted view back to the list; for example, view row 0 may be
        // list row 3 after sorting, and with no sorter the index is returned unchanged.
        return this.tableSorter != null ? tableSorter.modelIndex(viewIndex) : viewIndex;
    }

    public static Runnable simpleChangeListener(final AbstractTableModel model) {
        return new Runnable() {
            @Override
            public void run() {
                model.fireTableDataChanged();
            }
        };
    }

    protected ColumnedTableModel<T>  createTableModel() {
        return new ColumnedTableModel<T>(this);
    }
    
    protected JTable  getTable() {
        return table;
   }
}
