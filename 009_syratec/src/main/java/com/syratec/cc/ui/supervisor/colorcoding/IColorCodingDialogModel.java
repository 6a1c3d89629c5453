/*
 * Contract for the state behind the color-coding dialog: the ordered rule list, the TableModel
 * that displays it, and the selection model that the model also listens to. It also supplies
 * per-column descriptions and editing operations that replace a rule by row, add a rule, remove or
 * move the selected rule, and apply the changes. Listeners registered here receive the model's
 * change notifications.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

import com.syratec.ui.tables.ColumnDescription;

import java.io.Serializable;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

interface IColorCodingDialogModel extends ListSelectionListener, Serializable {

  List<ColorCodingRule> getColorCodingRules();

  TableModel getTableModel();

  void addColorCodingDialogModelListener(ColorCodingDialogModelListener listener);

  void removeColorCodingDialogModelListener(ColorCodingDialogModelListener listener);

  void setListSelectionModel(ListSelectionModel selectionModel);

  ListSelectionModel getListSelectionModel();

  ColumnDescription<ColorCodingRule> getColumnDescription(int column);

  void setValueAt(ColorCodingRule aValue, int rowIndex);

  void apply();

  void createNewColorCodingRule();

  void removeSelectedColorCodingRule();

  void moveSelectedColorCodingRuleUp();

  void moveSelectedColorCodingRuleDown();

}
