/*
 * Builds the table model for the skill queue status view, with one row per skill and four columns:
 * skill name, calls in queue, in-queue callbacks and longest queue time. Rows come from the skill
 * manager's agent skills joined with its status snapshots, plus a default skill with id 0. They
 * are sorted so the default skill comes first, then active skills, then the rest, each group by
 * collated name. The count of leading default-or-active rows is kept in a field that the cell
 * renderer reads to gray out other rows. Skill manager events are merged into one rebuild on the
 * Swing event thread.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.agent.model.Skill;
import com.syratec.cc.ui.agent.model.SkillListenerAdapter;
import com.syratec.cc.ui.agent.ui.AgentTranslator;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.inf.interfaces.BriefSkillGroupSnapshotValue;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.tables.BaseListTableModelData;
import com.syratec.ui.tables.ColumnDescription;
import com.syratec.ui.tables.SimpleColumnDescription;
import com.syratec.util.Logger;
import com.syratec.util.Pair;
import com.syratec.util.ValueTranslator;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Level;

/**
 * Each table row is a list of snapshots; columns pick an item from that list and then a field of
 * it.
 */
public class SkillsStatusModelData extends BaseListTableModelData<List<BriefSkillGroupSnapshotValue>> {
    private static final Logger LOG = new Logger(SkillsStatusModelData.class);

    /**
     * Number of snapshots packed into one row; with 1, every row list holds exactly one skill, so
     * column item index colIndex / FIELDS_COUNT is always 0 here.
     */
    private static final int VALUES_PER_ROW = 1;

    private static final int FIELDS_COUNT = 4;

    /**
     * Default widths, repeated cyclically by getColumnWidth if there were more columns than
     * entries.
     */
    private static final int[] COL_WIDTH = new int[] {100, 50, 50, 50};

    private static final String DEFAULT_SKILL_NAME = AgentTranslator.ACD_STATUS_DEFAULT_SKILL_NAME;

    private final AgentCallback callback;

    /**
     * Number of leading rows that are the default skill or an active skill; rows at or past this
     * index are drawn gray. Recomputed on each rebuild in getSkillsStatus.
     */
    private int activeSkillRowIndex = 0;

    /**
     * The callback is stored first because the column translators and updateValues read it. The
     * listener is registered before the first fill, so later changes each schedule a rebuild on
     * the event thread.
     */
    public SkillsStatusModelData(AgentCallback callback, JTable table) {
        LOG.entering("<init>", callback, table);
        this.callback = callback;
        callback.getSkillManager().addListener(new SkillListenerImpl());
        setup(table, getColumnWidth());
        updateValues();
    }

    @Override
    public int getColumnCount() {
        return FIELDS_COUNT;
    }

    @Override
    public ColumnDescription<List<BriefSkillGroupSnapshotValue>> createColumnDescription(int colIndex) {
        // The remainder picks the snapshot field and the quotient, applied in createColumn, picks
        // the list item; for example column 6 would mean field 2 of item 1, though only columns 0
        // to 3 exist here.
        switch(colIndex % FIELDS_COUNT) {
            case 0:
                return createColumn(colIndex, Strings.TEXT_ACD_STATUS_COL_SKILL, new SkillNameTranslator(callback), this);
            case 1:
                return createColumn(colIndex, Strings.TEXT_ACD_STATUS_COL_CALLS_IN_QUEUE, new CallsInQueueTranslator(), this);
            case 2:
                return createColumn(colIndex, Strings.TEXT_ACD_STATUS_COL_IN_QUEUE_CALLBACKS, new InQueueCallbackTranslator(), this);
            case 3:
                return createColumn(colIndex, Strings.TEXT_ACD_STATUS_COL_LONGEST_CALL, new LongestCallTranslator(), this);
            default:
                throw new IndexOutOfBoundsException(String.valueOf(colIndex));
        }
    }

    /**
     * True only for rows strictly above the boundary; with activeSkillRowIndex 3, rows 0 to 2 are
     * active and row 3 onward is not.
     */
    public boolean isActiveSkillRowIndex(int row) {
        if (row >= activeSkillRowIndex) {
            return false;
        }
        return true;
    }

    /**
     * Wraps the per-snapshot translator so it reads one item of the row list, and gives the column
     * a renderer that colors rows by active state.
     */
    private static <T, S extends Comparable<S>> ColumnDescription<List<T>> createColumn(final int columnIndex, String title, ValueTranslator<T, S> translator,
                                                                                        final SkillsStatusModelData data) {
        return new SimpleColumnDescription<List<T>, S>(title, new ListItemTranslator<T, S>(columnIndex / FIELDS_COUNT, translator)) {
            private TableCellRenderer renderer;

            @Override
            public TableCellRenderer getCellRenderer() {
                // The renderer is built once per column on first request and delegates to the
                // default renderer, only overriding the background.
                if (renderer == null) {
                    final TableCellRenderer parent = super.getCellRenderer();
                    renderer = new TableCellRenderer() {
                        @Override
                        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                            Component val = parent.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                            // Selected cells keep the selection color; otherwise the background is
                            // set both ways because renderer components can be reused between
                            // rows.
                            if (!isSelected) {
                                if (!data.isActiveSkillRowIndex(row)) {
                                    val.setBackground(Color.lightGray);
                                } else {
                                    val.setBackground(SystemColor.window);
                                }
                            }
                            return val;
                        }
                    };
                }
                return renderer;
            }
        };
    }

    /**
     * Builds one width per column, wrapping around COL_WIDTH by modulo.
     */
    private int[] getColumnWidth() {
        int[] result = new int[getColumnCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = COL_WIDTH[i % COL_WIDTH.length];
        }
        return result;
    }

    /**
     * Rebuilds all rows: groups the sorted snapshots into lists of VALUES_PER_ROW and hands them
     * to the base model.
     */
    private void updateValues() {
        LOG.entering(Level.TRACE, "updateValues");
        Collection<List<BriefSkillGroupSnapshotValue>> skillsStatusData = new ArrayList<List<BriefSkillGroupSnapshotValue>>();
        List<BriefSkillGroupSnapshotValue> list = new ArrayList<BriefSkillGroupSnapshotValue>();
        for (BriefSkillGroupSnapshotValue skill : getSkillsStatus()) {
            list.add(skill);
            if (list.size() == VALUES_PER_ROW) {
                skillsStatusData.add(list);
                list = new ArrayList<BriefSkillGroupSnapshotValue>();
            }
        }
        // Keeps a final short row when the snapshot count is not a multiple of VALUES_PER_ROW.
        if (list.size() > 0) {
            skillsStatusData.add(list);
        }
        // The selected index is read before the data is replaced and reselected only if it still
        // lies within the new row count; the index is restored, not the skill, so after a resort
        // it may point at a different skill.
        int selectedRow = getTable().getSelectedRow();
        updateValues(skillsStatusData);
        if (selectedRow >= 0 && selectedRow < skillsStatusData.size()) {
            getTable().addRowSelectionInterval(selectedRow, selectedRow);
        }
    }

    /**
     * Joins the agent's skills with the status snapshots and sorts them; as a side effect it
     * resets activeSkillRowIndex to match the returned order.
     */
    private Collection<BriefSkillGroupSnapshotValue> getSkillsStatus() {
        final Collection<Long> activeSkills = callback.getSkillManager().getActiveSkills();
        final HashMap<Long, Pair<Skill, Boolean>> agentSkillMap = new HashMap<Long, Pair<Skill, Boolean>>();
        for (Skill skill : callback.getSkillManager().getSkills()) {
            agentSkillMap.put(skill.getId(), new Pair<Skill, Boolean>(skill, activeSkills.contains(skill.getId())));
        }
        // The default skill is always added and always marked active, replacing any agent skill
        // that also has id 0.
        agentSkillMap.put(0L, new Pair<Skill, Boolean>(new Skill(0L, DEFAULT_SKILL_NAME, null), true));
        ArrayList<BriefSkillGroupSnapshotValue> status = new ArrayList<BriefSkillGroupSnapshotValue>();
        HashMap<Long, BriefSkillGroupSnapshotValue> skillsStatusMap = new HashMap<Long, BriefSkillGroupSnapshotValue>();
        // Snapshots are indexed by id; snapshots for ids absent from agentSkillMap are never
        // looked up and so are dropped.
        for (BriefSkillGroupSnapshotValue skill : callback.getSkillManager().getSkillsStatus()) {
            skillsStatusMap.put(skill.getId(), skill);
        }
        for (Map.Entry<Long, Pair<Skill, Boolean>> e : agentSkillMap.entrySet()) {
            BriefSkillGroupSnapshotValue skillStatus = skillsStatusMap.get(e.getKey());
            if (skillStatus == null) {
                // Skills with no snapshot still get a row, showing zero calls, zero callbacks and
                // zero wait.
                skillStatus = new BriefSkillGroupSnapshotValue(e.getKey(), (short) 0, 0, 0);
            }
            status.add(skillStatus);
        }
        // Order: id 0 first, then active before inactive, then by locale collation of the skill
        // names held in agentSkillMap.
        Collections.sort(status, new Comparator<BriefSkillGroupSnapshotValue>() {
            @Override
            public int compare(BriefSkillGroupSnapshotValue o1, BriefSkillGroupSnapshotValue o2) {
                if (0L == o1.getId()) {
                    return -1;
                }
                if (0L == o2.getId()) {
                    return 1;
                }
                if (agentSkillMap.get(o1.getId()).second && !agentSkillMap.get(o2.getId()).second) {
                    return -1;
                }
                if (!agentSkillMap.get(o1.getId()).second && agentSkillMap.get(o2.getId()).second) {
                    return 1;
                }
                return Collator.getInstance().compare(agentSkillMap.get(o1.getId()).first.getName(), agentSkillMap.get(o2.getId()).first.getName());
            }
        });
        // Counts the leading run of default or active rows; since the sort puts them first, the
        // first inactive row ends the run.
        activeSkillRowIndex = 0;
        while (activeSkillRowIndex < status.size()) {
            final Long id = status.get(activeSkillRowIndex).getId();
            if (id == 0 || activeSkills.contains(id)) {
                activeSkillRowIndex++;
            } else {
                break;
            }
        }
        return status;
    }


    /**
     * Returns null when the row list is shorter than the requested item index, so short rows show
     * empty cells.
     */
    private static class ListItemTranslator<T, S> implements ValueTranslator<List<T>, S> {
        private final ValueTranslator<T, S> translator;
        private final int index;

        private ListItemTranslator(int index, ValueTranslator<T, S> translator) {
            this.index = index;
            this.translator = translator;
        }

        @Override
        public S translate(List<T> list) {
            return index < list.size() ? translator.translate(list.get(index)) : null;
        }
    }

    private static class SkillNameTranslator implements ValueTranslator<BriefSkillGroupSnapshotValue, String> {
        private final AgentCallback callback;

        private SkillNameTranslator(AgentCallback callback) {
            this.callback = callback;
        }

        @Override
        public String translate(BriefSkillGroupSnapshotValue value) {
            // Id 0 is the synthetic default skill; other names come from the objects cache, and a
            // skill missing there yields null.
            if (value.getId() == 0L) {
                return DEFAULT_SKILL_NAME;
            }
            NamedIdObject<Long> skill = callback.getObjectsCache().
                    getSkills().findById(value.getId());
            return skill == null ? null : skill.getName();
        }
    }

    private static class CallsInQueueTranslator implements ValueTranslator<BriefSkillGroupSnapshotValue, Short> {
        @Override
        public Short translate(BriefSkillGroupSnapshotValue value) {
            return value.getInQueueCallCount();
        }
    }

    private static class InQueueCallbackTranslator implements ValueTranslator<BriefSkillGroupSnapshotValue, Integer> {
        @Override
        public Integer translate(BriefSkillGroupSnapshotValue value) {
            return value.getInQueueCallbackCount();
        }
    }

    private static class LongestCallTranslator implements ValueTranslator<BriefSkillGroupSnapshotValue, String> {
        @Override
        public String translate(BriefSkillGroupSnapshotValue value) {
            // Splits seconds into two-digit minutes and seconds; 125 seconds gives "02" and "05".
            // Minutes are not capped, so 6000 seconds gives "100".
            long time = value.getLongestQueueTimeSec();
            return MessageFormat.format(Strings.TEXT_MINUTES_SECONDS,
                    String.format("%1$02d", time / 60), String.format("%1$02d", time % 60));
        }
    }

    private class SkillListenerImpl extends SkillListenerAdapter {
        /**
         * Set while a rebuild is queued, so a burst of events queues only one rebuild.
         */
        private final AtomicBoolean updateValuesRequired = new AtomicBoolean(false);

        private void scheduleUpdateValues() {
            // Only the caller that flips the flag from false to true queues the runnable; later
            // events find it already true and do nothing.
            if (updateValuesRequired.compareAndSet(false, true)) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before rebuilding, so an event arriving during
                        // updateValues queues a fresh rebuild instead of being lost.
                        updateValuesRequired.set(false);
                        updateValues();
                    }
                });
            }
        }

        @Override
        public void skillsChanged() {
            scheduleUpdateValues();
        }

        @Override
        public void skillsStatusChanged() {
            scheduleUpdateValues();
        }

        @Override
        public void activeSkillsChanged() {
            scheduleUpdateValues();
        }
    }
}
