/*
 * Lets a supervisor pick a message destination from a combo box and type text, then hands both to
 * a BroadcastMessageDialogListener on a background thread. The constructor builds the combo items
 * from the given skill and agent-group ids, sorted by name through the callback's objects cache,
 * and lays out two labels, the combo and a wrapping text area with SpringLayout. The renderer and
 * the action listener share the allowAllUsers flag: the renderer greys out the all-users entry and
 * the listener refuses to keep it selected. apply() checks the text and queues the listener call,
 * while closed() only hides the window.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.i18n.Translator;
import com.syratec.ui.EditorDialog;
import com.syratec.ui.EditorDialogListener;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.util.StrUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class BroadcastMessageDialog extends EditorDialog implements EditorDialogListener {
    private static final int            ELEMENT_GAP          = 20;
    private static final int            WEST_BORDER_GAP      = 2;
    private static final int            EAST_BORDER_GAP      = 2;
    private static final int            NORTH_BORDER_GAP     = 10;
    private static final int            SOUTH_BORDER_GAP     = 10;

    /**
     * Kinds of combo entry. SKILL and AGENT_GROUP items carry an id; the other three stand for a
     * group-level choice and carry a null id.
     */
    public enum Destination {
        MY_SKILLS, SKILL, ALL_USERS, MY_AGENT_GROUPS, AGENT_GROUP
    }

    /**
     * One worker thread shared by every instance of the dialog, so onOk calls from separate
     * dialogs run one at a time in submission order and never on the event dispatch thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final JComboBox                     combo;
    private final JTextArea                     textArea;
    private final BroadcastMessageDialogListener listener;

    public BroadcastMessageDialog(JFrame relativeFrame, final Set<Long> skills, final Set<Long> agentGroups,
        boolean allowAllUsers, BroadcastMessageDialogListener listener, BroadcastMessageDialogCallback callback) {
        this.listener = listener;
        setIconImage(
                CCImageCache.getSingleton()
                    .getImage("resources/images/domainSupervisor.png"));
        setTitle(Translator.getPureLabel(com.syratec.cc.ui.i18n.common.Strings.ACTION_SEND_BROADCAST_MESSAGE));
        SpringLayout layout = new SpringLayout();
        Container contentPane = getContent();
        contentPane.setLayout(layout);

        // Choose Destination
        JLabel label1 =
            new JLabel(Translator.label(com.syratec.cc.ui.i18n.supervisor.Strings.TEXT_CHOOSE_DESTINATION));

        // combo box
        combo = new JComboBox(getComboBoxSource(skills, agentGroups, callback.getObjectsCache()));
        // The renderer needs the callback to resolve skill and group names at paint time, and the
        // flag to grey out the all-users entry.
        combo.setRenderer(new ComboBoxRenderer(allowAllUsers, callback));
        // Its constructor runs before registration, selects index 0 (always the my-skills entry,
        // since the source list starts with it) and remembers it as the fallback selection.
        combo.addActionListener(new ComboBoxListener(combo, allowAllUsers));
        combo.setPreferredSize(new Dimension(200,22));

        // Enter Message to Users
        JLabel label2 = new JLabel(Translator.label(MessageConstants.MSG_ENTER_MSG_BROADCAST_USERS));

        // Text Area
        textArea = UIUtils.createTextArea();
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        JScrollPane scrollTextArea = new JScrollPane(textArea);

        contentPane.add(label1);
        contentPane.add(combo);
        contentPane.add(label2);
        contentPane.add(scrollTextArea);

        // Vertical chain: label1's top is at 10, the combo's top 20 below label1's top (30),
        // label2's top 40 below the combo's top (70), and the scroll pane's top 20 below label2's
        // top (90). Every component's west edge sits 2 pixels from the pane's.
        layout.putConstraint(SpringLayout.WEST, label1, WEST_BORDER_GAP,
                    SpringLayout.WEST, contentPane);
        layout.putConstraint(SpringLayout.NORTH, label1, NORTH_BORDER_GAP,
                    SpringLayout.NORTH, contentPane);

        layout.putConstraint(SpringLayout.WEST, combo, WEST_BORDER_GAP,
                    SpringLayout.WEST, contentPane);
        layout.putConstraint(SpringLayout.NORTH, combo, ELEMENT_GAP,
                    SpringLayout.NORTH, label1);

        layout.putConstraint(SpringLayout.WEST, label2, WEST_BORDER_GAP,
                    SpringLayout.WEST, contentPane);
        layout.putConstraint(SpringLayout.NORTH, label2, 40,
                    SpringLayout.NORTH, combo);

        layout.putConstraint(SpringLayout.WEST, scrollTextArea, WEST_BORDER_GAP,
                    SpringLayout.WEST, contentPane);
        // Tying the pane's east and south edges to the scroll pane makes the text area the part
        // that takes up the window's extra width and height, leaving a 2-pixel right margin and a
        // 10-pixel bottom margin.
        layout.putConstraint(SpringLayout.EAST, contentPane, WEST_BORDER_GAP,
                    SpringLayout.EAST, scrollTextArea);
        layout.putConstraint(SpringLayout.SOUTH, contentPane, SOUTH_BORDER_GAP,
                SpringLayout.SOUTH, scrollTextArea);
        layout.putConstraint(SpringLayout.NORTH, scrollTextArea, ELEMENT_GAP,
                    SpringLayout.NORTH, label2);

        // The dialog is its own editor listener, so apply() and closed() receive the dialog's
        // events.
        setListener(this);
        // The instance isn't kept; it receives the dialog, its title as a key and a 450x300
        // default size.
        new WindowPersistence(this, getTitle(), new Dimension(450, 300));
        setLocationRelativeTo(relativeFrame);
    }

    /**
     * Item order is fixed: my skills, each named skill, all users, my agent groups, then each
     * named agent group. With both sets empty the result holds just the three group-level entries.
     * Example: skills {7, 3}, whose names sort 3 before 7, and no groups give [MY_SKILLS, SKILL 3,
     * SKILL 7, ALL_USERS, MY_AGENT_GROUPS].
     */
    private Object[] getComboBoxSource(final Set<Long> skills, final Set<Long> agentGroups,
            final SupervisorObjectsCache cache) {
        List<Object> source = new ArrayList<Object>();

        // my skills
        source.add(new CustomComboBoxItem(null, Destination.MY_SKILLS));

        // skills
        List<Long> skillsSortedByName = cache.getSkills().getIDsSortedByName(skills);
        for (Long skillId : skillsSortedByName ) {
            source.add(new CustomComboBoxItem(skillId, Destination.SKILL));
        }

        // all users
        source.add(new CustomComboBoxItem(null, Destination.ALL_USERS));

        // my agent groups
        source.add(new CustomComboBoxItem(null, Destination.MY_AGENT_GROUPS));

        // agent groups
        List<Long> agentGroupsSortedByName = cache.getAgentGroups().getIDsSortedByName(agentGroups);
        for (Long groupId: agentGroupsSortedByName) {
            source.add(new CustomComboBoxItem(groupId, Destination.AGENT_GROUP));
        }

        return source.toArray();
    }

    /**
     * Returns true once the send is queued and false after warning about blank text. Text and
     * selected item are read here on the calling thread and captured as finals, so later edits to
     * the dialog don't change what the worker sends.
     */
    @Override
    public boolean apply() {
        if (!StrUtils.isBlank(textArea.getText())) {
            final String text = textArea.getText();
            final CustomComboBoxItem name = (CustomComboBoxItem) combo.getSelectedItem();
            EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    listener.onOk(text, name);
                }
            });

            return true;
        } else {
            Five9OptionPane.showWarningDialog(this,
                    com.syratec.constants.client.MessageConstants.MSG_NO_TEXT_ENTERED, true);
            return false;
        }
    }

    @Override
    public void closed() {
        setVisible(false);
    }

    /**
     * One label is reused for every cell, so each call resets colours, icon and text; otherwise a
     * previous cell's icon or greyed colour would carry over to the next.
     */
    private static class ComboBoxRenderer extends JLabel
    implements ListCellRenderer {
        boolean                         allowAllUsers;
        BroadcastMessageDialogCallback callback;

        public ComboBoxRenderer(boolean allowAllUsers, BroadcastMessageDialogCallback callback) {
            this.allowAllUsers = allowAllUsers;
            this.callback = callback;

            setOpaque(true);
            setBorder(new EmptyBorder(1, 1, 1, 1));
        }

        @Override
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            // Every combo value is cast to CustomComboBoxItem. The switch covers all five
            // Destination constants, so icon and text are set for every item.
            CustomComboBoxItem itemValue = (CustomComboBoxItem) value;
            switch (itemValue.type) {
              case MY_SKILLS:
                  setIcon(null);
                  setText(Translator.html(
                          "<b>" + com.syratec.cc.ui.i18n.supervisor.Strings.TEXT_MY_SKILLS + "</b>"));
                  break;
              case SKILL:
                  setIcon(CCImageCache.getSingleton().getIcon("resources/images/skill.png"));
                  // Skill and agent-group names are looked up in the cache by id on every paint,
                  // so they show whatever the cache holds at that moment.
                  setText(callback.getObjectsCache().getSkills().
                          findById(itemValue.getId()).getName());
                  break;
              case ALL_USERS:
                  setIcon(null);
                  setText(Translator.html(
                          "<b>" + com.syratec.cc.ui.i18n.supervisor.Strings.TEXT_ALL_USERS + "</b>"));
                  // When all users are not allowed, the entry gets the list background and the
                  // disabled colour even when it is selected or highlighted.
                  if (!allowAllUsers) {
                      setBackground(list.getBackground());
                      setForeground(UIManager.getColor("Label.disabledForeground"));
                  }
                  break;
              case MY_AGENT_GROUPS:
                  setIcon(null);
                  setText(Translator.html(
                          "<b>" + com.syratec.cc.ui.i18n.supervisor.Strings.TEXT_MY_AGENT_GROUPS));
                  break;
              case AGENT_GROUP:
                  setIcon(CCImageCache.getSingleton().
                          getIcon("resources/images/nodes/AgentGroup/16.png"));
                  setText(callback.getObjectsCache().getAgentGroups(). findById(
                          itemValue.getId()).getName());
            }
            return this;
        }
    }

    /**
     * Vetoes selection of the all-users entry when it isn't allowed, by restoring the last
     * accepted item.
     */
    private static class ComboBoxListener implements ActionListener {
        JComboBox combo;
        Object    currentItem;
        boolean   allowAllUsers;

        ComboBoxListener(JComboBox combo, boolean allowAllUsers) {
            this.combo = combo;
            this.allowAllUsers = allowAllUsers;
            combo.setSelectedIndex(0);
            currentItem = combo.getSelectedItem();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            CustomComboBoxItem itemValue = (CustomComboBoxItem) combo.getSelectedItem();
            // if not permitted to select All Users
            if (!allowAllUsers && itemValue.getType() == Destination.ALL_USERS) {
                // setSelectedItem fires another action event. That event sees an allowed item and
                // only records it again, so the veto does not loop.
                combo.setSelectedItem(currentItem);
            } else {
                currentItem = itemValue;
            }
        }
    }

    /**
     * Value passed to the listener. The id is null for MY_SKILLS, ALL_USERS and MY_AGENT_GROUPS
     * and is a skill or agent-group id otherwise.
     */
    public static class CustomComboBoxItem {
        private final Long        id;
        private final Destination type;

        public CustomComboBoxItem(Long id, Destination type) {
            this.id = id;
            this.type = type;
        }

        public Long getId() {
            return id;
        }

        public Destination getType() {
            return type;
        }
    }
}
