/*
 * Supplies the table column where a supervisor alert rule picks the gauge it watches. The editor
 * is a combo box of group headers and their items. RuleItemConverter maps the picked entry to a
 * new ColorCodingRule and maps a rule back to its entry so the combo can preselect it. The
 * renderer and the public getTitle use the same reverse mapping to build the cell text and
 * tooltip. When the gauge changes, the editor copies colour, comparison type and priority from the
 * old rule onto the new one, so only the watched gauge changes.
 */
package com.syratec.cc.ui.supervisor.column;

import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.colorcoding.ColorCodingRule;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.cc.ui.supervisor.gauge.OwnerKind;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.BaseColumnDescription;
import com.syratec.util.Getter;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Column description whose cell value is a ColorCodingRule, shown through StatisticsCellRenderer
 * and edited through StatisticsCellEditor.
 */
@SuppressWarnings("serial")
public class ColumnStatistics extends BaseColumnDescription<ColorCodingRule> {

    /**
     * One combo box entry: either a group header (isItemGroup true) or a selectable item within
     * the group named by groupName.
     */
    private static final class ItemSpecified {

        private final String groupName;
        private final String itemName;
        private final boolean isItemGroup;

        public ItemSpecified(String itemName, String groupName,  boolean isItemGroup) {
            this.itemName = itemName;
            this.groupName = groupName;
            this.isItemGroup = isItemGroup;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getItemName() {
            return itemName;
        }

        public boolean isItemGroup() {
            return isItemGroup;
        }

        /**
         * Headers show only the group name, bold through SHORT_TITLE_FORMAT; items show only their
         * item name, because the header above them already names the group.
         */
        public String getTitle() {
            return isItemGroup() ?
                    String.format(SHORT_TITLE_FORMAT, groupName) :
                    itemName;
        }

        // Needed so the combo box can select the entry matching a rule
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ItemSpecified)) {
                return false;
            }
            ItemSpecified other = (ItemSpecified) obj;
            // isItemGroup takes part in equality, so the Users header and the Users/user-name
            // item, which share both names, stay distinct entries.
            return isItemGroup == other.isItemGroup
                    && Objects.equals(itemName, other.itemName)
                    && Objects.equals(groupName, other.groupName);
        }

        /**
         * Hashes the same three fields equals compares, so equal entries hash alike.
         */
        @Override
        public int hashCode() {
            return Objects.hash(itemName, groupName, isItemGroup);
        }
    }

    /**
     * Two-way mapping between combo entries and rules; a branch added to one method needs its
     * counterpart in the other, or a saved rule will no longer find its entry.
     */
    private static class RuleItemConverter {

        /**
         * Builds a fresh rule on each call and ignores isItemGroup, so picking a header yields the
         * same rule as its first item, e.g. the Agents header gives an AGENTS rule with no gauge.
         * Any Skills entry gives a SKILLS rule, and an unmatched pair gives null.
         */
        public static ColorCodingRule getRuleByItem(ItemSpecified item) {
            if (Strings.TEXT_USERS.equals(item.getGroupName())) {
                if (Strings.TEXT_USERNAME.equals(item.getItemName())) {
                    return ColorCodingRule.createColorCodingRule(
                            GaugesManager.getInstance().getGauge("user_sessions/userName"));
                } else if (com.syratec.cc.ui.i18n.common.Strings.TEXT_FULL_NAME.equals(item.getItemName())) {
                    return ColorCodingRule.createColorCodingRule(
                            GaugesManager.getInstance().getGauge("user_sessions/fullName"));
                }
            } else if (Strings.TEXT_AGENTS.equals(item.getGroupName())) {
                if (Strings.TEXT_USERNAME.equals(item.getItemName())) {
                    return ColorCodingRule.createColorCodingRule(OwnerKind.AGENTS);
                } else if (com.syratec.cc.ui.i18n.common.Strings.TEXT_FULL_NAME.equals(item.getItemName())) {
                    return ColorCodingRule.createColorCodingRule(
                            GaugesManager.getInstance().getGauge("agent/state/fullName"));
                } else if (Strings.TEXT_STATE.equals(item.getItemName())) {
                    return ColorCodingRule.createColorCodingRule(
                            GaugesManager.getInstance().getGauge("agent/state/currentState"));
                }
            } else if (Strings.TEXT_CAMPAIGNS.equals(item.getGroupName())) {
                if (Strings.TEXT_CAMPAIGN_NAME.equals(item.getItemName())) {
                    return ColorCodingRule.createColorCodingRule(OwnerKind.CAMPAIGNS);
                } else if (Strings.TEXT_STATE.equals(item.getItemName())) {
                    return ColorCodingRule.createColorCodingRule(
                            GaugesManager.getInstance().getGauge(
                                    "campaign_state/campaignState"));
                } else if (Strings.TEXT_TYPE.equals(item.getItemName())) {
                    return ColorCodingRule.createColorCodingRule(
                            GaugesManager.getInstance().getGauge(
                                    "campaign_state/campaignType"));
                }
            } else if (Strings.TEXT_SKILLS.equals(item.getGroupName())) {
                return ColorCodingRule.createColorCodingRule(OwnerKind.SKILLS);
            }
            return null;
        }

        /**
         * Always returns an item entry, never a header, so the combo preselects the child line. It
         * returns null for kinds or gauge ids not listed here. rule must be non-null, since
         * getKind is called first.
         */
        public static ItemSpecified getItemByRule(ColorCodingRule rule) {
            if (rule.getKind() == OwnerKind.USER_SESSIONS) {
                if (rule.getGauge().getID().equals("user_sessions/userName")) {
                    return new ItemSpecified(Strings.TEXT_USERNAME, Strings.TEXT_USERS, false);
                } else if (rule.getGauge().getID().equals("user_sessions/fullName")) {
                    return new ItemSpecified(com.syratec.cc.ui.i18n.common.Strings.TEXT_FULL_NAME,
                            Strings.TEXT_USERS, false);
                }
            } else if (rule.getKind() == OwnerKind.AGENTS) {
                // Agent user name and campaign name are the rules built from an OwnerKind alone,
                // which have no gauge; this null check must precede the getID calls below.
                if (rule.getGauge() == null) {
                    return new ItemSpecified(Strings.TEXT_USERNAME, Strings.TEXT_AGENTS, false);
                } else if (rule.getGauge().getID().equals("agent/state/fullName")) {
                    return new ItemSpecified(com.syratec.cc.ui.i18n.common.Strings.TEXT_FULL_NAME,
                            Strings.TEXT_AGENTS, false);
                } else if (rule.getGauge().getID().equals("agent/state/currentState")) {
                    return new ItemSpecified(Strings.TEXT_STATE, Strings.TEXT_AGENTS, false);
                }
            } else if (rule.getKind() == OwnerKind.CAMPAIGNS) {
                if (rule.getGauge() == null) {
                    return new ItemSpecified(Strings.TEXT_CAMPAIGN_NAME, Strings.TEXT_CAMPAIGNS, false);
                } else if (rule.getGauge().getID().equals(
                        "campaign_state/campaignState")) {
                    return new ItemSpecified(Strings.TEXT_STATE, Strings.TEXT_CAMPAIGNS, false);
                } else if (rule.getGauge().getID().equals(
                        "campaign_state/campaignType")) {
                    return new ItemSpecified(Strings.TEXT_TYPE, Strings.TEXT_CAMPAIGNS, false);
                }
            } else if (rule.getKind() == OwnerKind.SKILLS) {
                return new ItemSpecified(Strings.TEXT_SKILL_NAME, Strings.TEXT_SKILLS, false);
            }
            return null;
        }
    }

    /**
     * Combo box editor that holds a ColorCodingRule as its value instead of the selected entry.
     */
    private static class StatisticsCellEditor extends DefaultCellEditor {

        /**
         * Rule under edit; set when editing starts and replaced by the converted selection when
         * editing stops.
         */
        private ColorCodingRule value;
        /**
         * Static so it is built at class initialisation, before the constructor's super call needs
         * it inside createComboBox.
         */
        private static final List<ItemSpecified> itemsSpecified = createItemsList();

        public StatisticsCellEditor() {
            super(createComboBox());
            // Editing starts on a double click, so a single click only selects the row.
            setClickCountToStart(COUNT_TO_START_EDITOR);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object obj,
                                                     boolean isSelected, int row, int column) {
            value = (ColorCodingRule) obj;
            JComboBox combo =
                    (JComboBox) super.getTableCellEditorComponent(table, obj, isSelected, row, column);
            // Relies on ItemSpecified.equals to find the entry equal to the new instance from
            // getItemByRule; a null result leaves no matching entry chosen.
            combo.setSelectedItem(RuleItemConverter.getItemByRule(value));
            return combo;
        }

        @Override
        public boolean stopCellEditing() {
            JComboBox comboBox = (JComboBox) getComponent();
            ItemSpecified item = (ItemSpecified) comboBox.getSelectedItem();
            // The old rule is kept so its settings can be copied onto the newly built rule.
            ColorCodingRule oldValue = value;
            value = RuleItemConverter.getRuleByItem(item);
            tuneValue(value, oldValue);
            // The base class then signals the end of editing, and the table reads the new rule
            // through getCellEditorValue.
            return super.stopCellEditing();
        }

        /**
         * Copies colour, comparison type and priority from the old rule, so choosing another gauge
         * does not reset how the alert is shown or compared.
         */
        private static void tuneValue(ColorCodingRule newValue,ColorCodingRule oldValue) {
            //		1. Color must remaining
            //		2. Comparison type must remaining
            //		3. Priority must remaining
            if (newValue == null || oldValue == null)
                return;

            newValue.setColor(oldValue.getColor());
            newValue.setComparisonType(oldValue.getComparisonType());
            newValue.setPriority(oldValue.getPriority());
        }

        @Override
        public Object getCellEditorValue() {
            // Returns the rule rather than the combo entry, so the table model receives a
            // ColorCodingRule.
            return value;
        }

        /**
         * Each group header is followed by its items: Users 2, Agents 3, Campaigns 3, Skills 1,
         * giving 13 entries. Each header repeats its first item's names with isItemGroup true.
         */
        private static List<ItemSpecified> createItemsList() {
            ItemSpecified users = new ItemSpecified(Strings.TEXT_USERNAME, Strings.TEXT_USERS, true);
            ItemSpecified agents = new ItemSpecified(Strings.TEXT_USERNAME, Strings.TEXT_AGENTS, true);
            ItemSpecified campaigns = new ItemSpecified(Strings.TEXT_CAMPAIGN_NAME, Strings.TEXT_CAMPAIGNS, true);
            ItemSpecified skills = new ItemSpecified(Strings.TEXT_SKILL_NAME, Strings.TEXT_SKILLS, true);

            ItemSpecified[] userItems = {new ItemSpecified(Strings.TEXT_USERNAME, Strings.TEXT_USERS, false),
                    new ItemSpecified(com.syratec.cc.ui.i18n.common.Strings.TEXT_FULL_NAME, Strings.TEXT_USERS, false)};
            ItemSpecified[] agentItems = {new ItemSpecified(Strings.TEXT_USERNAME, Strings.TEXT_AGENTS, false),
                    new ItemSpecified(com.syratec.cc.ui.i18n.common.Strings.TEXT_FULL_NAME, Strings.TEXT_AGENTS, false),
                    new ItemSpecified(Strings.TEXT_STATE, Strings.TEXT_AGENTS, false)};
            ItemSpecified[] campaignItems = {new ItemSpecified(Strings.TEXT_CAMPAIGN_NAME, Strings.TEXT_CAMPAIGNS, false),
                    new ItemSpecified(Strings.TEXT_STATE, Strings.TEXT_CAMPAIGNS, false),
                    new ItemSpecified(Strings.TEXT_TYPE, Strings.TEXT_CAMPAIGNS, false)};
            ItemSpecified[] skillItems =
                    {
                            new ItemSpecified(Strings.TEXT_SKILL_NAME, Strings.TEXT_SKILLS, false)
                    };

            List<ItemSpecified> result = new ArrayList<ItemSpecified>();
            result.add(users);
            result.addAll(Arrays.asList(userItems));
            result.add(agents);
            result.addAll(Arrays.asList(agentItems));
            result.add(campaigns);
            result.addAll(Arrays.asList(campaignItems));
            result.add(skills);
            result.addAll(Arrays.asList(skillItems));

            return result;
        }

        private static JComboBox createComboBox() {
            // The getter makes the combo display getTitle instead of each entry's toString.
            JComboBox comboBox = new JComboBox(itemsSpecified.toArray());
            UIUtils.setComboBoxDisplayStringGetter(comboBox,
                    new Getter<ItemSpecified, String>() {

                        @Override
                        public String get(ItemSpecified item) {
                            return item.getTitle();
                        }
                    });
            return comboBox;
        }
    }

    /**
     * Renders a rule as a short "group: item" label, with the long form as tooltip.
     */
    private static class StatisticsCellRenderer extends DefaultTableCellRenderer {

        @Override
        protected void setValue(Object value) {
            ColorCodingRule obj = (ColorCodingRule) value;
            // The tooltip uses the long format, the cell text the short one; both come from
            // getTitle.
            setToolTipText(getTitle(obj, true));
            setText(getTitle(obj, false));
        }
    }

    /**
     * Swing renders HTML in combo labels, so headers appear bold.
     */
    private static final String SHORT_TITLE_FORMAT = "<html><b>%1$s</b></html>";
    /**
     * Click count passed to setClickCountToStart: a double click.
     */
    private static final int COUNT_TO_START_EDITOR = 2;

    /**
     * Header text comes from UIConstants; the renderer and editor are new instances for each
     * column.
     */
    public ColumnStatistics() {
                super(UIConstants.ALERT_TABLE_HEADER_GAUGE,
                        new StatisticsCellRenderer(),
                        new StatisticsCellEditor());
    }

    /**
     * Maps the rule to its entry and formats the group and item names. Short form is "{group}:
     * {item}", e.g. the agents label, a colon and the state label for an agent-state rule. Long
     * form fills UIConstants.PARAM_TOOLTIP_GAUGE with the same two arguments.
     */
    public static String getTitle(ColorCodingRule rule, boolean longFormat) {
        String text;
        try {
            ItemSpecified item = RuleItemConverter.getItemByRule(rule);
            // Rules the converter does not recognise fall back to the rule's own toString.
            if (item == null) {
                text = rule.toString();
            } else if (longFormat) {
                text = MessageFormat.format(UIConstants.PARAM_TOOLTIP_GAUGE, item.getGroupName(),
                        item.getItemName());
            } else {
                text = MessageFormat.format("{0}: {1}", item.getGroupName(), item.getItemName());
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            text = rule.toString();
        }
        return text;
    }

    /**
     * Reports every pair of rules as equal, so comparing by this column never orders one rule
     * before another.
     */
    @Override
    public int compare(ColorCodingRule o1, ColorCodingRule o2) {
        return 0;
    }
}
