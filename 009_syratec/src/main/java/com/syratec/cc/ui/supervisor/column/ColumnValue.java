/*
 * Supplies the value column of supervisor preference tables, where each row object is a
 * PreferencesEntity, in practice an AlertClass or a ColorCodingRule, whose ValueType decides how
 * the cell is drawn and edited. Both the renderer and the editor are chosen by visiting that
 * ValueType: one visitor builds formatter-based or plain-text renderers, the other builds
 * formatted, text, combo-box or Boolean editors, most of them with a lower bound. Renderers are
 * cached per value type inside TableCellRendererImpl, and editors per value type in this column,
 * except for the three gauges edited from fixed lists, which get a new editor on every call.
 * Editors return a whole entity carrying the edited value rather than the bare value.
 */
package com.syratec.cc.ui.supervisor.column;

import com.syratec.cc.interfaces.TimeFormatter;
import com.syratec.cc.ui.common.ValueType;
import com.syratec.cc.ui.common.ValueTypeVisitor;
import com.syratec.cc.ui.supervisor.PreferencesEntity;
import com.syratec.cc.ui.supervisor.alert.AlertClass;
import com.syratec.cc.ui.supervisor.colorcoding.ColorCodingRule;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.constants.client.MessageConstants;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.Strings;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.BaseColumnDescription;
import com.syratec.ui.tables.FormatterCellEditor;
import com.syratec.util.Getter;
import com.syratec.util.Log;

import java.awt.Component;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DateFormatter;
import javax.swing.text.InternationalFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;

public class ColumnValue <T extends PreferencesEntity> extends BaseColumnDescription<T> {
    private static final Logger LOG = Logger.getLogger(ColumnValue.class);
    /**
     * Filled lazily by getCellEditor and never cleared, so one editor instance serves every row
     * that shares a value type, apart from combo-box gauges, which are never stored here.
     */
    private final Map<ValueType, TableCellEditor> cellEditors = new HashMap<ValueType, TableCellEditor>();

    public ColumnValue() {
        // The renderer passed up is a single dispatcher that picks, and caches, the concrete
        // renderer for each row's value type.
        super(UIConstants.ALERT_TABLE_HEADER_VALUE, new TableCellRendererImpl());
    }

    /**
     * Returns 0 for every pair, so this column never orders two entities relative to each other.
     */
    public int compare(T o1, T o2) {
        return 0;
    }

    /**
     * Builds an editor on a cache miss, or on any call for a combo-box gauge. Example: a text row
     * for gauge "agent/state/currentState" gets a fresh combo-box editor, while a later text row
     * with no gauge still misses the cache and stores a plain text-field editor under the text
     * type.
     */
    public TableCellEditor getCellEditor(PreferencesEntity entity) {
        Log.entering(LOG, ColumnValue.class, "getCellEditor", new Object[]{entity});
        ValueType type = entity.getValueType();
        // Combo-box gauges bypass the cache because their editor depends on the gauge's own list,
        // not only on the value type, so a cached editor of the same type would show the wrong
        // choices.
        if (isComboBoxGauge(entity.getGauge()) || !cellEditors.containsKey(type)) {
            CellEditorValueTypeVisitor visitor = new CellEditorValueTypeVisitor();
            type.visit(visitor);
            // The gauge is passed here and not to visit, because only getResult can swap a text
            // editor for the gauge-specific combo box.
            TableCellEditor result = visitor.getResult(entity.getGauge());
            if (!isComboBoxGauge(entity.getGauge()))
                cellEditors.put(type, result);
            return result;
        } else {
        	return cellEditors.get(type);
        }
    }

    // Gauges whose values are chosen from a fixed list in a combo box
    private static boolean isComboBoxGauge(Gauge gauge) {
        // A null gauge counts as not a combo box, so rows without a gauge always use the per-type
        // cache.
        return (gauge != null
              && (gauge.getID().equals("agent/state/currentState")
                  || gauge.getID().equals("campaign_state/campaignState")
                  || gauge.getID().equals("campaign_state/campaignType")));
    }

    /**
     * Renders a numeric, time, date or Boolean value through the given formatter. One instance is
     * shared by every cell of its value type, so state set while drawing one cell carries over to
     * the next.
     */
    private static class ValueCellRenderer extends DefaultTableCellRenderer {
        private final JFormattedTextField.AbstractFormatter formatter;

        public ValueCellRenderer(JFormattedTextField.AbstractFormatter formatter) {
            this.formatter = formatter;
        }

        protected void setValue(Object value) {
            // The table cell value is the whole entity, not its raw value, so the cast holds for
            // rows of this column only.
            PreferencesEntity obj = (PreferencesEntity) value;
            String text = "";
            try {
                text = formatter.valueToString(obj.getValue());
                // Alignment is set only when formatting succeeds, so a value the formatter rejects
                // is drawn empty and keeps whatever alignment the previous cell left on this
                // shared renderer.
                setHAlignment(obj);
            } catch (ParseException e) {
                //do nothing
            }
            setText(text);
        }

        private void setHAlignment(PreferencesEntity obj) {
            int align = SwingConstants.RIGHT;
            // The check uses the gauge's value type rather than the entity's, so a Boolean gauge
            // is left-aligned and every other gauge right-aligned.
            if (obj.getGauge().getValueType() == ValueType.BOOL)
               align = SwingConstants.LEFT;
            setHorizontalAlignment(align);
        }
    }

    private static class TextCellRenderer extends DefaultTableCellRenderer {
        protected void setValue(Object value) {
            PreferencesEntity obj = (PreferencesEntity) value;
            // Assumes the entity's value is a String or null; any other value type fails this
            // cast.
            setText( (String)obj.getValue());
        }
    }

    /**
     * Edits a Boolean through a combo box and needs a double click to start, unlike a single
     * click.
     */
    private static class BooleanCellEditor extends DefaultCellEditor {
        private PreferencesEntity prefEntity;

        public BooleanCellEditor(JComboBox comboBox) {
            super(comboBox);
            setClickCountToStart(2);
        }


        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Any value that is not an AlertClass is cast to ColorCodingRule, so rows of other
            // entity types fail here with a ClassCastException.
            prefEntity = value instanceof AlertClass ? (AlertClass) value : (ColorCodingRule) value;
            // The combo box is given the raw value, so its selection matches one of the Boolean
            // items it holds.
            return super.getTableCellEditorComponent(table, prefEntity.getValue(), isSelected, row, column);
        }

        public Object getCellEditorValue() {
            // Builds a new entity through the matching factory instead of calling setValue on the
            // stored one, and returns that entity so the table model receives a complete row
            // object.
            PreferencesEntity updated = prefEntity instanceof AlertClass ? AlertClass.createAlertClass((AlertClass) prefEntity) :
                    ColorCodingRule.createColorCodingRule((ColorCodingRule) prefEntity);
            updated.setValue(super.getCellEditorValue());
            return updated;
        }
    }

    /**
     * Edits numbers, times and dates through the formatter, including the lower bound set by
     * CellEditorValueTypeVisitor.
     */
    private static class ValueCellEditor extends FormatterCellEditor {
        private PreferencesEntity prefEntity;

        public ValueCellEditor(JFormattedTextField.AbstractFormatter formatter) {
            super(formatter);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            prefEntity = value instanceof AlertClass ? (AlertClass) value : (ColorCodingRule) value;
            return super.getTableCellEditorComponent(table, prefEntity.getValue(), isSelected, row, column);
        }

        public Object getCellEditorValue() {
            // Same pattern as the other editors: the edited value is set on a newly created entity
            // of the row's kind.
            PreferencesEntity updated = prefEntity instanceof AlertClass ? AlertClass.createAlertClass((AlertClass) prefEntity) :
                    ColorCodingRule.createColorCodingRule((ColorCodingRule) prefEntity);
            updated.setValue(super.getCellEditorValue());
            return updated;
        }
    }

    /**
     * Serves both free text, through a text field, and fixed lists, through a combo box. Either
     * way the edited value is a String.
     */
    private static class TextCellEditor extends DefaultCellEditor {
        private PreferencesEntity prefEntity;

        public TextCellEditor(JTextField textField) {
            super(textField);
            setClickCountToStart(2);
        }

        /**
         * Only reached from CellEditorValueTypeVisitor.getResult after isComboBoxGauge has
         * matched, so the creator always finds one of its three gauge IDs.
         */
        public TextCellEditor(Gauge gauge) {
            super(ComboBoxCreator.createComboBox(gauge));
            setClickCountToStart(2);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            prefEntity = value instanceof AlertClass ? (AlertClass) value : (ColorCodingRule) value;
            return super.getTableCellEditorComponent(table, prefEntity.getValue(), isSelected, row, column);
        }

        public Object getCellEditorValue() {
            PreferencesEntity updated = prefEntity instanceof AlertClass ? AlertClass.createAlertClass((AlertClass) prefEntity) :
                    ColorCodingRule.createColorCodingRule((ColorCodingRule) prefEntity);
            updated.setValue(super.getCellEditorValue());
            return updated;
        }

        /**
         * Maps each of the three combo-box gauge IDs to its list of display messages. The IDs must
         * stay in step with isComboBoxGauge.
         */
        private static class ComboBoxCreator {
            public static JComboBox createComboBox(Gauge gauge) {
                JComboBox comboBox = null;
                if (gauge.getID().equals("campaign_state/campaignState")) {
                    comboBox = new JComboBox(
                            new String[] {
                                MessageConstants.MSG_NOT_RUNNING,
                                MessageConstants.MSG_RUNNING,
                                MessageConstants.MSG_STOPPING,
                                MessageConstants.MSG_UNKNOWN
                    });
                } else if (gauge.getID().equals("campaign_state/campaignType")) {
                    comboBox = new JComboBox(
                            new String[] {
                                MessageConstants.MSG_INBOUND,
                                MessageConstants.MSG_AUTODIAL,
                                MessageConstants.MSG_OUTBOUND
                    });
                } else if (gauge.getID().equals("agent/state/currentState")) {
                    comboBox = new JComboBox(
                            new String[] {
                                MessageConstants.MSG_LOGGED_OUT,
                                MessageConstants.MSG_READY,
                                MessageConstants.MSG_NOT_READY,
                                MessageConstants.MSG_RINGING,
                                MessageConstants.MSG_ON_CALL,
                                MessageConstants.MSG_ACW,
                                MessageConstants.MSG_ON_PREVIEW,
                                MessageConstants.MSG_ON_VOICEMAIL,
                                MessageConstants.MSG_UNKNOWN
                    });
                }
                // Stays null for any gauge ID not listed above.
                return comboBox;
            }
        }
    }

    /**
     * Each visit method replaces result with a renderer for one value type. Pair types render with
     * the same integer or number format as their single counterparts.
     */
    private static class CellRendererValueTypeVisitor implements ValueTypeVisitor {
        private TableCellRenderer result = null;

        public TableCellRenderer getResult() {
            return result;
        }

        public void visitUnknown() {
            // Unknown types are shown as plain text.
            visitText();
        }

        public void visitDouble() {
            // NumberFormat instances here use the default locale, so separators and the currency
            // symbol follow the running JVM.
            JFormattedTextField.AbstractFormatter formatter = new NumberFormatter(NumberFormat.getNumberInstance());
            result = new ValueCellRenderer(formatter);
        }

        public void visitLong() {
            JFormattedTextField.AbstractFormatter formatter = new NumberFormatter(NumberFormat.getIntegerInstance());
            result = new ValueCellRenderer(formatter);
        }

        public void visitMoney() {
            JFormattedTextField.AbstractFormatter formatter = new NumberFormatter(NumberFormat.getCurrencyInstance());
            result = new ValueCellRenderer(formatter);
        }

        public void visitPercentage() {
            JFormattedTextField.AbstractFormatter formatter = new NumberFormatter(NumberFormat.getPercentInstance());
            result = new ValueCellRenderer(formatter);
        }

        public void visitText() {
            result = new TextCellRenderer();
        }

        public void visitTextContainer() {
            result = new TextCellRenderer();
        }

        public void visitTime() {
            JFormattedTextField.AbstractFormatter formatter = new TimeFormatter();
            result = new ValueCellRenderer(formatter);
        }

        public void visitDate() {
            JFormattedTextField.AbstractFormatter formatter = new DateFormatter(DateFormat.getDateInstance(DateFormat.SHORT));
            result = new ValueCellRenderer(formatter);
        }

        public void visitBool() {
            JFormattedTextField.AbstractFormatter formatter = new BooleanFormatter();
            result = new ValueCellRenderer(formatter);
        }
       
        public void visitPairLongLong() {
            JFormattedTextField.AbstractFormatter formatter = new NumberFormatter(NumberFormat.getIntegerInstance());
            result = new ValueCellRenderer(formatter);
        }

        public void visitPairDoubleDouble() {
            JFormattedTextField.AbstractFormatter formatter = new NumberFormatter(NumberFormat.getNumberInstance());
            result = new ValueCellRenderer(formatter);
        }        
        
        public void visitPercentagePrec() {
            // The percent format multiplies by 100, and fixing two fraction digits shows, for
            // example, 0.1234 as 12.34% in an English locale, where the plain percentage format
            // would show 12%.
            NumberFormat numFormat = NumberFormat.getPercentInstance();
            numFormat.setMinimumFractionDigits(2);
            numFormat.setMaximumFractionDigits(2);
            JFormattedTextField.AbstractFormatter formatter = new NumberFormatter(numFormat);
            result = new ValueCellRenderer(formatter);
        }
        
    }

    /**
     * Builds the editor for one value type. Callers must call visit before getResult, or the
     * result is null.
     */
    private static class CellEditorValueTypeVisitor implements ValueTypeVisitor {
        private TableCellEditor result = null;

        public TableCellEditor getResult(Gauge gauge) {
            // The TextCellEditor created during the visit serves only as a marker and is replaced
            // with a fresh one, either a combo box for a listed gauge or a new text field. This
            // way a text editor is never shared across the combo-box and non-combo-box cases.
            if (result instanceof TextCellEditor) {
                if (gauge != null && isComboBoxGauge(gauge)) {
                    return new TextCellEditor(gauge);
                }
                return new TextCellEditor(new JTextField());
            }
            return result;
        }

        public void visitUnknown() {
            visitText();
        }

        public void visitDouble() {
            JFormattedTextField.AbstractFormatter formatter = new NumberFormatter(NumberFormat.getNumberInstance());
            // The minimum also fixes the value class, so a Double 0 keeps the fraction of the input.
            setMinimumValue(formatter, 0.0);
            result = new ValueCellEditor(formatter);
        }

        public void visitLong() {
            JFormattedTextField.AbstractFormatter formatter = new NumberFormatter(NumberFormat.getIntegerInstance());
            // A Long minimum of 0L makes the formatter return Long values and reject negative
            // numbers.
            setMinimumValue(formatter, 0L);
            result = new ValueCellEditor(formatter);
        }

        public void visitMoney() {
            JFormattedTextField.AbstractFormatter formatter = new NumberFormatter(NumberFormat.getCurrencyInstance());
            setMinimumValue(formatter, 0.0);
            result = new ValueCellEditor(formatter);
        }

        public void visitPercentage() {
            JFormattedTextField.AbstractFormatter formatter = new NumberFormatter(NumberFormat.getPercentInstance());
            setMinimumValue(formatter, 0.0);
            result = new ValueCellEditor(formatter);
        }

        public void visitText() {
            result = new TextCellEditor(new JTextField());
        }

        public void visitTextContainer() {
            result = new TextCellEditor(new JTextField());
        }

        public void visitTime() {
            JFormattedTextField.AbstractFormatter formatter = new TimeFormatter();
            // The epoch is used as the floor for times and dates, so values before it are
            // rejected.
            setMinimumValue(formatter, new Date(0L));
            result = new ValueCellEditor(formatter);
        }

        public void visitDate() {
            JFormattedTextField.AbstractFormatter formatter = new DateFormatter(DateFormat.getDateInstance(DateFormat.SHORT));
            setMinimumValue(formatter, new Date(0L));
            result = new ValueCellEditor(formatter);
        }

        public void visitBool() {
            // Booleans are edited by choosing from two items rather than by typing, so
            // BooleanFormatter is used only for rendering.
            result = new BooleanCellEditor(createBooleanComboBox());
        }

        /**
         * NumberFormatter and DateFormatter are both InternationalFormatter subclasses and take
         * the first branch. TimeFormatter is handled separately, and any other formatter is left
         * without a bound.
         */
        private static void setMinimumValue(JFormattedTextField.AbstractFormatter formatter, Comparable min) {
            if (formatter instanceof InternationalFormatter) {
                ((InternationalFormatter) formatter).setMinimum(min);
            } else if (formatter instanceof TimeFormatter) {
                ((TimeFormatter) formatter).setMinimum(min);
            }
        }

        private static JComboBox createBooleanComboBox() {
            Object[] array = new Object[] {
                Boolean.TRUE,
                Boolean.FALSE
            };
            JComboBox comboBox = new JComboBox(array);
            // The items stay Boolean objects and only their display text is mapped, so the edited
            // value is a Boolean and not a title string.
            UIUtils.setComboBoxDisplayStringGetter(
                    comboBox, new Getter<Boolean, String>() {
                public String get(Boolean type) {
                    return type ? Strings.TITLE_TRUE : Strings.TITLE_FALSE;
                }
            });
            return comboBox;
        }

        public void visitPairLongLong() {
            JFormattedTextField.AbstractFormatter formatter = new NumberFormatter(NumberFormat.getIntegerInstance());
            setMinimumValue(formatter, 0L);
            result = new ValueCellEditor(formatter);
        }

        public void visitPairDoubleDouble() {
            JFormattedTextField.AbstractFormatter formatter = new NumberFormatter(NumberFormat.getNumberInstance());
            setMinimumValue(formatter, 0.0);
            result = new ValueCellEditor(formatter);
        }
        
        public void visitPercentagePrec() {
            NumberFormat numFormat = NumberFormat.getPercentInstance();
            numFormat.setMinimumFractionDigits(2);
            numFormat.setMaximumFractionDigits(2);
            JFormattedTextField.AbstractFormatter formatter = new NumberFormatter(numFormat);
            setMinimumValue(formatter, 0.0);
            result = new ValueCellEditor(formatter);
        }
        
    }

    /**
     * Converts between Boolean and text. Matching is case-insensitive and accepts the localized
     * titles or 1 and 0.
     */
    private static class BooleanFormatter extends JFormattedTextField.AbstractFormatter {
        private final String[] trueValues = new String[] {Strings.TITLE_TRUE, "1"};
        private final String[] falseValues = new String[] {Strings.TITLE_FALSE, "0"};

        public Object stringToValue(String text) throws ParseException {
            // Both sides are lowercased, so "TRUE", "True" and "1" all give true when the title is
            // "True". Any other text, such as "yes", throws ParseException.
            text = text.toLowerCase();
            for (String trueValue : trueValues) {
                if (text.equals(trueValue.toLowerCase())) {
                    return true;
                }
            }
            for (String falseValue : falseValues) {
                if (text.equals(falseValue.toLowerCase())) {
                    return false;
                }
            }
            throw new ParseException("Value can't be parsed as true or false: " + text, 0);
        }

        public String valueToString(Object value) throws ParseException {
            // A null or non-Boolean value throws ParseException, which ValueCellRenderer catches
            // and then draws as an empty cell.
            if (value != null && Boolean.class.isAssignableFrom(value.getClass())) {
                return (Boolean) value ? Strings.TITLE_TRUE : Strings.TITLE_FALSE;
            }
            throw new ParseException("Value does not have Boolean type: " + value, 0);
        }
    }

    /**
     * Dispatches each cell to a renderer chosen by the row's value type, building each renderer
     * once on first use.
     */
    private static class TableCellRendererImpl implements TableCellRenderer {
        private final Map<ValueType, TableCellRenderer> cellRenderers = new HashMap<ValueType, TableCellRenderer>();
        private final DefaultTableCellRenderer defaultRenderrer = new DefaultTableCellRenderer();

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Empty cells bypass the cast and the type lookup and are drawn by the plain default
            // renderer.
            if (value == null) {
                return defaultRenderrer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
            
            PreferencesEntity aClass = (PreferencesEntity) value;
            ValueType type = aClass.getValueType();
            TableCellRenderer renderer = cellRenderers.get(type);
            if (renderer == null) {
                CellRendererValueTypeVisitor visitor = new CellRendererValueTypeVisitor();
                type.visit(visitor);
                renderer = visitor.getResult();
                // Cached for the life of the column, so every later cell of this value type reuses
                // the same renderer instance.
                cellRenderers.put(type, renderer);
            }

            return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
}
