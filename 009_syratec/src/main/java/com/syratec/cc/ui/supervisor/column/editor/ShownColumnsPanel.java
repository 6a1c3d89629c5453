/*
 * Shows the column editor model as a group combo box, a list of available columns and a list of
 * shown columns, and passes button presses and group changes to a controller. setModel makes the
 * panel a model listener, and refresh rebuilds every widget from the model while keeping the
 * chosen group and the list selections where those items still exist. Model events from other
 * threads are handed to the Swing event thread before refresh runs. The updating flag is set
 * during refresh so that the combo box's own action events are not passed on as user choices.
 * updateButtons derives which buttons are enabled from the selections after every selection change
 * and refresh.
 */
package com.syratec.cc.ui.supervisor.column.editor;

import com.syratec.cc.ui.supervisor.Translator;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.constants.client.supervisor.UIConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The column editor's panel: a gauge group to pick, the group's available (hidden) columns on the
 * left, its shown columns in order on the right, and buttons that the controller handles. It
 * shows what the model holds and refreshes on every model event.
 */
public class ShownColumnsPanel extends JPanel implements IShownColumnsModelListener {

    private static final long serialVersionUID = 1L;

    /**
     * Preferred size of both list scroll panes, which GridBagLayout then stretches.
     */
    private static final Dimension LIST_SIZE = new Dimension(220, 260);

    private final DefaultComboBoxModel groupsModel = new DefaultComboBoxModel();
    private final JComboBox groupsCombo = new JComboBox(groupsModel);
    private final DefaultListModel availModel = new DefaultListModel();
    private final JList availList = new JList(availModel);
    private final DefaultListModel shownModel = new DefaultListModel();
    private final JList shownList = new JList(shownModel);

    private final JButton btnAdd = new JButton(UIConstants.COL_PREFS_BTN_ADD);
    private final JButton btnRemove = new JButton(UIConstants.COL_PREFS_BTN_REMOVE);
    private final JButton btnMoveUp = new JButton(UIConstants.COL_PREFS_BTN_MOVE_UP);
    private final JButton btnMoveDown = new JButton(UIConstants.COL_PREFS_BTN_MOVE_DOWN);
    private final JButton btnDefault = new JButton(UIConstants.COL_PREFS_BTN_DEFAULT);

    /**
     * Null until setModel is called; refresh and updateButtons check for that.
     */
    private IShownColumnsModel model;
    private IShownColumnsController controller;
    /**
     * Set while the panel fills its own widgets, so that doing so is not taken for a user action.
     */
    private boolean updating = false;

    public ShownColumnsPanel() {
        super(new BorderLayout(7, 7));
        setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

        groupsCombo.setRenderer(new GroupRenderer());
        availList.setCellRenderer(new GaugeRenderer());
        shownList.setCellRenderer(new GaugeRenderer());
        availList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        shownList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        JPanel top = new JPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.LINE_AXIS));
        top.add(new JLabel(UIConstants.COL_PREFS_LBL_SELECT_COLUMNS_FROM));
        top.add(Box.createHorizontalStrut(7));
        top.add(groupsCombo);
        add(top, BorderLayout.NORTH);

        // Lists sit in columns 0 and 2 with weight 1 and button columns in 1 and 3 with weight 0,
        // so any extra width goes only to the lists.
        JPanel center = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        center.add(new JLabel(UIConstants.COL_PREFS_LBL_AVAIL_COLUMNS), c);
        c.gridx = 2;
        center.add(new JLabel(UIConstants.COL_PREFS_LBL_SHOW_COLUMNS), c);

        c.gridy = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        center.add(createScrollPane(availList), c);
        c.gridx = 2;
        center.add(createScrollPane(shownList), c);

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 1;
        center.add(createButtonsColumn(btnAdd, btnRemove), c);
        c.gridx = 3;
        center.add(createButtonsColumn(btnMoveUp, btnMoveDown, btnDefault), c);
        add(center, BorderLayout.CENTER);

        // One listener serves both lists, because the Move buttons depend on the shown list and
        // the Add button on the available list.
        ListSelectionListener selectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        };
        availList.addListSelectionListener(selectionListener);
        shownList.addListSelectionListener(selectionListener);
        // With no model and no selections yet, this disables every button.
        updateButtons();
    }

    public void setModel(IShownColumnsModel model) {
        // Detaching from the previous model stops its events from refreshing this panel after the
        // switch.
        if (this.model != null) {
            this.model.removeListener(this);
        }
        this.model = model;
        model.addListener(this);
        refresh();
    }

    public void setController(final IShownColumnsController controller) {
        // Only the first controller is wired; a later call returns early, so the buttons never get
        // a second set of listeners.
        if (this.controller != null) {
            return;
        }
        this.controller = controller;
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.onAdd();
            }
        });
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.onRemove();
            }
        });
        btnMoveUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.onMoveUp();
            }
        });
        btnMoveDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.onMoveDown();
            }
        });
        btnDefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.onDefault();
            }
        });
        groupsCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // JComboBox also fires action events when refresh sets the selection from code;
                // the flag keeps those from being reported as a user choice.
                if (!updating) {
                    controller.onCurrentGroupChanged();
                }
            }
        });
    }

    public GaugeGroup getSelectedGroup() {
        return (GaugeGroup) groupsCombo.getSelectedItem();
    }

    /**
     * The selected available columns, in list order.
     */
    public List<Gauge> getSelectedAvailColumns() {
        return getSelected(availList);
    }

    /**
     * The selected shown columns, in list order.
     */
    public List<Gauge> getSelectedShownColumns() {
        return getSelected(shownList);
    }

    public void onShownColumnsModelChanged(ShownColumnsModelEvent e) {
        // refresh touches Swing widgets, so a model event from another thread is queued onto the
        // event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            refresh();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refresh();
                }
            });
        }
    }

    /**
     * The model is filled before the editor is shown, partly without events; the lists are read
     * again when the panel is about to be displayed.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        refresh();
    }

    private void refresh() {
        if (model == null) {
            return;
        }
        updating = true;
        try {
            // groups, each once, in model order
            List<GaugeGroup> groups = new ArrayList<GaugeGroup>();
            for (int i = 0; i < model.getGroupsCount(); i++) {
                GaugeGroup group = model.getGroupAt(i);
                if (!groups.contains(group)) {
                    groups.add(group);
                }
            }
            // The combo's current selection is read here because removeAllElements below clears
            // it. Example: model groups [A, B, A], no model selection and the combo showing B
            // gives a combo of A, B with B selected.
            GaugeGroup selected = model.getSelectedGroup() != null ? model.getSelectedGroup() : getSelectedGroup();
            groupsModel.removeAllElements();
            for (GaugeGroup group : groups) {
                groupsModel.addElement(group);
            }
            if (selected != null && groups.contains(selected)) {
                groupsModel.setSelectedItem(selected);
            } else if (!groups.isEmpty()) {
                groupsModel.setSelectedItem(groups.get(0));
            }

            GaugeGroup group = getSelectedGroup();
            // The selections are captured before the list models are cleared, because clearing
            // drops them.
            List<Gauge> selectedAvail = getSelectedAvailColumns();
            List<Gauge> selectedShown = getSelectedShownColumns();
            availModel.clear();
            shownModel.clear();
            if (group != null) {
                for (int i = 0; i < model.getColumnsCount(group); i++) {
                    availModel.addElement(model.getColumnAt(group, i));
                }
                for (int i = 0; i < model.getShownColumnsCount(group); i++) {
                    shownModel.addElement(model.getShownColumnAt(group, i));
                }
            }
            // moved columns stay selected
            select(availList, availModel, selectedAvail);
            select(shownList, shownModel, selectedShown);
        } finally {
            updating = false;
        }
        updateButtons();
        // the model follows the group shown
        if (controller != null && getSelectedGroup() != null && getSelectedGroup() != model.getSelectedGroup()) {
            // This happens when the model had no selected group or a different one than the combo
            // shows, the objects being compared by reference.
            controller.onCurrentGroupChanged();
        }
    }

    /**
     * getSelectedIndices returns ascending indices, so checking only the first and last index
     * covers the whole selection. Example: with 5 shown columns and [0, 2] selected, Move Up is
     * disabled and Move Down enabled; with [3, 4] it is the reverse.
     */
    private void updateButtons() {
        GaugeGroup group = getSelectedGroup();
        int[] shown = shownList.getSelectedIndices();
        btnAdd.setEnabled(!availList.isSelectionEmpty());
        btnRemove.setEnabled(shown.length > 0);
        btnMoveUp.setEnabled(shown.length > 0 && shown[0] > 0);
        btnMoveDown.setEnabled(shown.length > 0 && shown[shown.length - 1] < shownModel.getSize() - 1);
        // Default is enabled only when the model reports that the current group differs from its
        // default columns.
        btnDefault.setEnabled(model != null && group != null && !model.isDefault(group));
    }

    /**
     * getSelectedValues gives the values in index order; every element is cast to Gauge, so the
     * lists may hold only gauges.
     */
    private static List<Gauge> getSelected(JList list) {
        List<Gauge> result = new ArrayList<Gauge>();
        for (Object o : list.getSelectedValues()) {
            result.add((Gauge) o);
        }
        return result;
    }

    /**
     * Gauges no longer in this list are skipped, and an empty array clears the selection. Example:
     * shown [A, B, C] with B selected becomes [B, A, C] after Move Up, and B is found at index 0
     * and selected there.
     */
    private static void select(JList list, DefaultListModel listModel, List<Gauge> gauges) {
        List<Integer> indices = new ArrayList<Integer>();
        for (Gauge g : gauges) {
            int index = listModel.indexOf(g);
            if (index >= 0) {
                indices.add(index);
            }
        }
        int[] array = new int[indices.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = indices.get(i);
        }
        list.setSelectedIndices(array);
    }

    private static JScrollPane createScrollPane(JList list) {
        JScrollPane pane = new JScrollPane(list);
        pane.setPreferredSize(LIST_SIZE);
        return pane;
    }

    /**
     * A maximum width of Short.MAX_VALUE lets BoxLayout widen every button to the widest one in
     * the column, while the height stays at the preferred height; a strut follows each button,
     * including the last.
     */
    private static JPanel createButtonsColumn(JButton... buttons) {
        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));
        for (JButton button : buttons) {
            button.setAlignmentX(Component.CENTER_ALIGNMENT);
            button.setMaximumSize(new Dimension(Short.MAX_VALUE, button.getPreferredSize().height));
            pane.add(button);
            pane.add(Box.createVerticalStrut(5));
        }
        return pane;
    }

    /**
     * Displays the translated gauge name and sets its tooltip; values that are not gauges are
     * rendered as given.
     */
    private static class GaugeRenderer extends DefaultListCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            Object text = value;
            if (value instanceof Gauge) {
                text = Translator.getInstance().translateGauge((Gauge) value);
                setToolTipText(Translator.getInstance().translateGaugeTooltip((Gauge) value));
            }
            return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        }
    }

    /**
     * Displays the translated group name in the combo box and its drop-down list.
     */
    private static class GroupRenderer extends DefaultListCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            Object text = value instanceof GaugeGroup ? Translator.getInstance().translateGaugeGroup((GaugeGroup) value)
                    : value;
            return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        }
    }
}
