/*
 * Shows a modal dialog where the user ticks skills from a list sorted by name, and reports the
 * chosen skill ids to every listener given to the constructor. The constructor builds the checkbox
 * list and records each checkbox in a map keyed by skill id. The OK action reads that map back to
 * collect the ticked ids. OK and a plain window close share the initialSkills field. OK notifies
 * listeners with the ticked ids and then clears the field, so the close handler that fires on
 * dispose has nothing left to report.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.agent.model.Skill;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.constants.client.UIConstants;
import com.syratec.util.Logger;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Available skill selection  dialog
 */
public class SelectSkillDialog extends JDialog 
{
    private static final Logger LOG=new Logger(SelectSkillDialog.class);
    private static final Insets SMALL_INSETS = new Insets(7, 7, 2, 7);
    /**
     * Preferred size in pixels. The constructor also makes it the minimum size, so the dialog
     * cannot be shrunk below 180 by 250.
     */
    private static final int WIDTH=180,HEIGHT=250;
    /**
     * Filled by createSkillList with one entry per skill id. A second skill with the same id
     * replaces the earlier checkbox, so only the last one is read on OK.
     */
    private final Map<Long,JCheckBox> skillsCheckBox=new HashMap<Long,JCheckBox>();
    /**
     * Varargs array from the constructor. With no listeners, neither OK nor closing notifies
     * anyone.
     */
    private final SkillSelectedListener[] listeners;
    /**
     * Holds the active ids passed in until OK clears it. While it is non-null, closing the window
     * sends these ids to the listeners.
     */
    private Collection<Long> initialSkills;

    public SelectSkillDialog(Frame parent, Collection<Skill> skills, Collection<Long> activeSkills, SkillSelectedListener ... selectSkillListener ) 
    {
        super (parent);
        LOG.entering("<init>", new Object[]{selectSkillListener,skills});
        this.listeners = selectSkillListener;
        this.initialSkills = activeSkills;
        setTitle(Strings.CAPTION_SELECT_SKILL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModal(true);
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = GridBagConstraints.RELATIVE;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = SMALL_INSETS;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        panel.add(createSkillPane(skills,activeSkills), c);
        // The button row is added with no vertical weight, so extra height on resize goes only to
        // the skill pane above it.
        c.weighty=0;
        panel.add(createButtonPanel(), c);
        getContentPane().add(panel); 
        setPreferredSize(new Dimension(WIDTH,HEIGHT));
        // Set after the preferred size, so that pack and the minimum both use 180 by 250.
        setMinimumSize(getPreferredSize());
        pack();
        setLocationRelativeTo(parent);
        new WindowPersistence(this,SelectSkillDialog.class, new IPersistentItem[0]);
        // Closing without OK reports the initial skills back to the listeners
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent e) 
            {
                if(initialSkills!=null)
                {
                    for(SkillSelectedListener listener:listeners)
                    {
                        // Each listener receives the same collection instance the constructor
                        // stored, not a list rebuilt from the checkboxes.
                        listener.skillsSelected(initialSkills);
                    }
                }
            }
        });
    }
    /**
     * Returns ids of selected skills
     * @return the selected skill ids
     */
    private Collection<Long> getSelectedSkills()
    {
        LOG.entering("getSelectedSkill", new Object[]{});
        Collection<Long> skills=new ArrayList<Long>();
        // Walks the map in HashMap order, so the returned ids do not follow the on-screen name
        // order. For example, with id 3 ticked and id 7 unticked the result is just [3].
        for(Long id:skillsCheckBox.keySet())
        {
            if(skillsCheckBox.get(id).isSelected())
            {
                skills.add(id);
            }
        }
        return skills;
    }
    /**
     * Creates panel with available and active skills
     * @param skills available skills
     * @param activeSkills active skills
     * @return created panel
     */
    private JPanel createSkillPane(Collection<Skill> skills, Collection<Long> activeSkills)
    {
        JPanel pane = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = GridBagConstraints.RELATIVE;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.insets = SMALL_INSETS;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        JLabel label=new JLabel(Strings.SELECT_SKILL_LABEL);
        pane.add(label, c);
        JScrollPane skillsScroll=new JScrollPane();
        skillsScroll.setViewportView(createSkillList(skills,activeSkills));
        // Scrolls 8 pixels per unit scroll step instead of the default.
        skillsScroll.getVerticalScrollBar().setUnitIncrement(8);
        // The list panel and its checkboxes are made non-opaque in createSkillList, so this
        // viewport colour is what shows behind the rows.
        skillsScroll.getViewport().setBackground(SystemColor.window);
        c.weighty = 1.0;
        pane.add(skillsScroll,c);
        return pane;
    }
    /**
     * Creates list of available skills with check boxes
     * @param skills available skills
     * @param activeSkills active skills
     * @return created panel
     */
    private JPanel createSkillList(Collection<Skill> skills, Collection<Long> activeSkills )
    {
        JPanel panel=new JPanel(new GridBagLayout());
        GridBagConstraints c=new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weighty = 0;
        // Sorts a copy, so the caller's collection keeps its order. Rows follow the comparator's
        // case-insensitive name order.
        ArrayList<Skill> skillList=new ArrayList<Skill>(skills);
        Collections.sort(skillList, new SkillComporator());
        for(Skill s : skillList)
        {
            JCheckBox chk=new JCheckBox();
            chk.setOpaque(false);
            // A skill starts ticked when its id is in activeSkills.
            if(activeSkills.contains(s.getId()))
            {
                chk.setSelected(true);
            }
            panel.add(chk,c);
            c.gridx ++;
            // The label sits in column 1 with weightx 1, so it absorbs spare width while the
            // checkbox column stays narrow.
            c.weightx = 1;

            JLabel lbl=new JLabel(s.getName());
            lbl.setIcon(CCImageCache.getSingleton().getIcon("resources/images/skill.png"));
            panel.add(lbl, c);
            skillsCheckBox.put(s.getId(),chk);
            // Moves back to column 0 on the next row. weightx is reset so the next checkbox takes
            // no extra width.
            c.gridx=0;
            c.gridy++;

            c.weightx=0;
        }
        // After the loop, c points at column 0 of the first unused row. An empty label there with
        // weighty 1 soaks up leftover height, so with two skills, rows 0 and 1 stay packed at the
        // top and row 2 stretches.
        c.weighty = 1;
        panel.add(new JLabel(""),c);
        panel.setOpaque(false);
        panel.setFocusable(true);
        return panel;
    }
    /**
     * Creates button panel with the OK button
     * @return created panel
     */
    private JPanel createButtonPanel() 
    {
        JPanel panel = new JPanel();
        JButton button = new JButton(new AbstractAction(UIConstants.BUTTON_OK ) {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                for(SkillSelectedListener listener:listeners)
                {
                    // getSelectedSkills is called once per listener, so each listener gets its own
                    // list.
                    listener.skillsSelected(getSelectedSkills());
                }
                // Clearing this before dispose stops the windowClosed handler from sending the
                // initial ids right after the selection was sent.
                initialSkills=null;
                dispose();
            }
        });
        panel.add(button);
        return panel;
    } 
    /**
     * 
     * Additional class for comparing skills
     */
    static class SkillComporator implements Comparator<Skill>
    {

        public int compare(Skill s1, Skill s2)
        {
            // Null skills sort before non-null ones, and two nulls are equal. For example, null
            // against any skill gives -1.
            if(s1!=null)
            {
                if(s2!=null)
                {
                    // Ignores case, so "billing" sorts before "Sales", although plain compareTo
                    // would put "Sales" first because 'S' is below 'b'.
                    return s1.getName().compareToIgnoreCase(s2.getName());
                }
                else
                {
                    return 1;
                }
            }
            else
            {
                if(s2!=null)
                {
                    return -1;
                }
                else
                {
                    return 0;
                }
            }
        }
        
    }
    /**
     * Interface for object notifying about user actions
     */
    public static interface SkillSelectedListener
    {
        /**
         * Callback method notifying about selected skills
         * @param skillIds skill ids
         */
        public void skillsSelected(Collection<Long> skillIds);
    }
}
