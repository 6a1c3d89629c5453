/*
 * Table column for an AlertClass's gauge. The renderer shows "group: gauge", with a longer tooltip
 * form. The editor is a combo box, opened on a double-click, over all alertable gauges, with a
 * bold header item per group, sorted by translated text. The item list is static, so every editor
 * shares it, and it is rebuilt whenever GaugesManager reports a change to the gauge set. Choosing
 * a gauge builds a new AlertClass for it and copies the alarm, color, comparison type, priority
 * and enabled flag from the old one.
 */
package com.syratec.cc.ui.supervisor.column;

import com.syratec.cc.ui.supervisor.Translator;
import com.syratec.cc.ui.supervisor.alert.AlertClass;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.gauge.GaugeSetChangeEvent;
import com.syratec.cc.ui.supervisor.gauge.GaugeSetChangeListener;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.BaseColumnDescription;
import com.syratec.util.Getter;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ColumnGauge extends BaseColumnDescription<AlertClass> {

  public ColumnGauge() {
    super(UIConstants.ALERT_TABLE_HEADER_GAUGE,
        new GaugeCellRenderer(),
        new GaugeCellEditor());
  }

  @Override
  public int compare(AlertClass o1, AlertClass o2) {
    // Always 0, so every row ties when sorted by this column.
    return 0;
  }

  /**
   * Both formats take the group and gauge names from Translator; longFormat uses the tooltip
   * pattern, otherwise the result is "Group: Gauge".
   */
  public static String getGaugeTitle(Gauge gauge, boolean longFormat) {
    String text;
    try {
      String gaugeGroupName =
          Translator.getInstance().translateGaugeGroup(
              gauge.getGaugeGroup());
      String gaugeName = Translator.getInstance().translateGauge(gauge);
      if (longFormat) {
        text =
            MessageFormat.format(UIConstants.PARAM_TOOLTIP_GAUGE,
                gaugeGroupName, gaugeName);
      } else {
        text = MessageFormat.format("{0}: {1}", gaugeGroupName, gaugeName);
      }
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      text = gauge.toString();
    }
    return text;
  }

  private static class GaugeCellRenderer extends
      DefaultTableCellRenderer {

    @Override
    protected void setValue(Object value) {
      AlertClass obj = (AlertClass) value;
      Gauge gauge = obj.getGauge();
      // The tooltip carries the long form and the cell text the short one.
      super.setToolTipText(getGaugeTitle(gauge, true));
      setText(getGaugeTitle(gauge, false));
    }
  }

  private static class GaugeCellEditor extends DefaultCellEditor {

    private AlertClass value;

    /**
     * Shared by every GaugeCellEditor and replaced as a whole on each gauge-set change.
     * createComboBox reads it, so it is initialized before any constructor runs
     * super(createComboBox()).
     */
    private static List<GaugeSpecified> gaugesSpecified =
        createGaugesSpecifiedList();

    public GaugeCellEditor() {
      super(createComboBox());
      // Each editor registers its own listener with the GaugesManager singleton. On a change, the
      // listener rebuilds the shared list and swaps in a fresh combo box.
      GaugesManager.getInstance().addChangeListener(
          new GaugeSetChangeListener() {
            @Override
            public void onGaugesSetChanged(GaugeSetChangeEvent e) {
              gaugesSpecified = createGaugesSpecifiedList();
              JComboBox comboBox = createComboBox();
              // The new combo gets the same client property and delegate action listener that the
              // DefaultCellEditor constructor gave the first one, and it replaces the protected
              // editorComponent, so getComponent returns it.
              comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
              comboBox.addActionListener(delegate);
              editorComponent = comboBox;
            }
          });
      // Editing starts only on a double-click.
      setClickCountToStart(2);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object obj,
        boolean isSelected, int row, int column) {
      value = (AlertClass) obj;
      JComboBox combo =
          (JComboBox) super.getTableCellEditorComponent(table, obj, isSelected,
              row, column);
      // The row's AlertClass is not a combo item, so the selection is set by building an equal
      // GaugeSpecified. equals compares the gauge, the group and the header flag, so the
      // non-header entry for the row's gauge matches.
      combo.setSelectedItem(new GaugeSpecified(value.getGauge()));
      return combo;
    }

    @Override
    public boolean stopCellEditing() {
      // If a group header item is chosen, its gauge is that group's first alertable gauge, so the
      // new AlertClass gets that gauge.
      JComboBox comboBox = (JComboBox) getComponent();
      GaugeSpecified gaugeSpecified =
          (GaugeSpecified) comboBox.getSelectedItem();
      // The old value is kept so its settings can be copied onto the AlertClass built for the
      // chosen gauge.
      AlertClass oldValue = value;
      value = AlertClass.createAlertClass(gaugeSpecified.getGauge());
      tuneValue(value, oldValue);
      // Stopping fires editing-stopped, and the table then reads getCellEditorValue, which returns
      // the newly built AlertClass rather than the combo item.
      return super.stopCellEditing();
    }

    private void tuneValue(AlertClass newValue, AlertClass oldValue) {
      // Nothing is copied when either side is null; a null new value is still what
      // getCellEditorValue returns.
      if (newValue == null || oldValue == null) {
        return;
      }
      newValue.setAlarm(oldValue.getAlarm());
      newValue.setColor(oldValue.getColor());
      newValue.setComparisonType(oldValue.getComparisonType());
      newValue.setPriority(oldValue.getPriority());
      newValue.setEnabled(oldValue.isEnabled());
    }

    @Override
    public Object getCellEditorValue() {
      // Returns the AlertClass built in stopCellEditing; until editing first stops, it is the
      // entity passed to getTableCellEditorComponent.
      return value;
    }

    private static List<GaugeSpecified> createGaugesSpecifiedList() {
      List<GaugeSpecified> list = new ArrayList<GaugeSpecified>();
      // For each group in GaugeGroup.VALUES, gauges that are not alertable are skipped, and the
      // first alertable gauge also yields a header item. A group with no alertable gauge adds
      // nothing.
      for (GaugeGroup group : GaugeGroup.VALUES) {
        boolean newGroup = true;
        for (Iterator<Gauge> it =
            GaugesManager.getInstance().gaugesIterator(group); it.hasNext();) {
          Gauge gauge = it.next();
          if (!gauge.isAlertable()) {
            continue;
          }
          if (newGroup) {
            list.add(new GaugeSpecified(gauge, true));
            newGroup = false;
          }
          list.add(new GaugeSpecified(gauge));
        }
      }
      // The header key is the group name alone, and a gauge key is the group name followed by the
      // gauge name, so the header is a prefix of its gauges' keys and sorts first. For example,
      // group "G" with gauges "y" and "x" gives the keys "G", "Gx", "Gy".
      Collections.sort(list, GaugeSpecified.getTitleSortComparator());
      return list;
    }

    private static JComboBox createComboBox() {
      // The items are a snapshot of the shared list at the moment this is called.
      JComboBox comboBox = new JComboBox(gaugesSpecified.toArray());
      UIUtils
          .setComboBoxDisplayStringGetter(
              comboBox,
              new Getter<GaugeSpecified, String>() {
                @Override
                public String get(GaugeSpecified gaugeSpecified) {
                  return gaugeSpecified.getTitle();
                }
              });
      return comboBox;
    }

  }

  /**
   * Bold HTML used to wrap a group header's title in the combo box.
   */
  private static final String SHORT_TITLE_FORMAT =
      "<html><b>%1$s</b></html>";

  /**
   * Combo item pairing a gauge with its group. title=true marks a group header item, which still
   * holds a real gauge, the group's first alertable one.
   */
  private static class GaugeSpecified {

    public GaugeSpecified(Gauge gauge) {
      this(gauge, false);
    }

    public GaugeSpecified(Gauge gauge, boolean title) {
      this.gauge = gauge;
      this.group = gauge.getGaugeGroup();
      this.title = title;
    }

    @Override
    public String toString() {
      // The raw "group: gauge" text, used as the sort key when translation fails.
      return "" + group + ": " + gauge;
    }

    public String getTitle() {
      // Header items show the bold group name, and other items show the translated gauge name
      // alone.
      return title ? getGroupTitle() : getGaugeTitle();
    }

    public GaugeGroup getGroup() {
      return group;
    }

    public Gauge getGauge() {
      return gauge;
    }

    public boolean isTitle() {
      return title;
    }

    private String getGroupTitle() {
      return String.format(SHORT_TITLE_FORMAT,
          Translator.getInstance().translateGaugeGroup(group));
    }

    private String getGaugeTitle() {
      try {
        return Translator.getInstance().translateGauge(gauge);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
        return gauge.toString();
      }
    }

    @Override
    public int hashCode() {
      final int PRIME = 31;
      int result = 1;
      result = PRIME * result + ((gauge == null) ? 0 : gauge.hashCode());
      result = PRIME * result + ((group == null) ? 0 : group.hashCode());
      // 1231 and 1237 are the values Boolean.hashCode gives, so the hash agrees with equals over
      // gauge, group and the header flag.
      result = PRIME * result + (title ? 1231 : 1237);
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      final GaugeSpecified other = (GaugeSpecified) obj;
      if (gauge == null) {
        if (other.gauge != null)
          return false;
      } else if (!gauge.equals(other.gauge))
        return false;
      if (group == null) {
        if (other.group != null)
          return false;
      } else if (!group.equals(other.group))
        return false;
      if (title != other.title)
        return false;
      return true;
    }

    public static Comparator<GaugeSpecified> getTitleSortComparator() {
      return new Comparator<GaugeSpecified>() {
        @Override
        public int compare(GaugeSpecified o1, GaugeSpecified o2) {
          String text1 = getSpecifiedGaugeString(o1);
          String text2 = getSpecifiedGaugeString(o2);
          // String.compareTo is case-sensitive and ordered by character code, not locale-aware.
          return text1.compareTo(text2);
        }
      };
    }

    private static String getSpecifiedGaugeString(GaugeSpecified gauge) {
      String text;
      try {
        text =
            Translator.getInstance()
                .translateGaugeGroup(gauge.getGroup());
        // A gauge's key appends its translated name to the group name with no separator.
        if (!gauge.isTitle()) {
          text +=
              Translator.getInstance().translateGauge(gauge.getGauge());
        }
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
        // The fallback "group: gauge" text may sort away from the other items of its group.
        text = gauge.toString();
      }
      return text;
    }

    private final Gauge gauge;

    private final GaugeGroup group;

    private final boolean title;

  }

}
