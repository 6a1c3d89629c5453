/*
 * Connects a ShownColumnsPanel, a ShownColumnsModel and the shared ColumnPrefsManager so a user
 * can pick and order the shown columns of each gauge group. The constructor stores each group's
 * default shown columns in the model. loadPreferences copies the stored order and visibility into
 * the model. savePreferences writes the model back group by group, with this controller as the
 * event source. Panel actions turn the panel's selection into model calls. After subscribe,
 * outside changes to preferences or column order bring up a modal yes/no prompt on the Swing
 * thread, and a YES reloads the model; order events are first debounced by a timer.
 */
package com.syratec.cc.ui.supervisor.column.editor;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.i18n.supervisor.Messages;
import com.syratec.cc.ui.supervisor.column.ColumnOrderChangeEvent;
import com.syratec.cc.ui.supervisor.column.ColumnPreferences;
import com.syratec.cc.ui.supervisor.column.ColumnPrefsChangeEvent;
import com.syratec.cc.ui.supervisor.column.ColumnPrefsChangeListener;
import com.syratec.cc.ui.supervisor.column.ColumnPrefsManager;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.PMDialog;
import com.syratec.ui.UIUtils;
import com.syratec.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ShownColumnsController implements IShownColumnsController, ColumnPrefsChangeListener
{

    private static final Logger LOG = Logger.getLogger(ShownColumnsController.class);

    /**
     * Used only as the class label in the Log.entering calls.
     */
    private static final String className = ShownColumnsController.class.getSimpleName();

    private ShownColumnsPanel scp = null;
    private ShownColumnsModel dataModel = null;
    /**
     * Every group in this collection gets defaults in the constructor and is reloaded by
     * loadPreferences.
     */
    private final Collection<GaugeGroup> gaugeGroups = GaugeGroup.VALUES;
    /**
     * Created lazily by showConfirmDialog and then reused. While it is visible, later outside
     * changes do not open a second prompt.
     */
    private ConfirmDialog confirmDialog = null;

    /**
     * setDefaultForGroup is called only here, so the defaults in the model reflect
     * ColumnPrefsManager's defaults at construction time.
     */
    public ShownColumnsController(ShownColumnsPanel scp, ShownColumnsModel dataModel)
    {
        Log.entering(LOG, className, "<init>", scp, dataModel);
        this.scp = scp;
        this.dataModel = dataModel;
        for (GaugeGroup group : gaugeGroups)
        {
            setDefaultForGroup(group);
        }
    }

    /**
     * Without this registration, neither onColumnPrefsChange nor onColumnOrderChange is called.
     * Each subscribe needs a matching unsubscribe, which ShownColumnsEditor.forget performs.
     */
    public void subscribe()
    {
        Log.entering(LOG, className, "subscribe");
        ColumnPrefsManager.getInstance().addChangeListener(this);
    }

    public void unsubscribe()
    {
        Log.entering(LOG, className, "unsubscribe");
        ColumnPrefsManager.getInstance().removeChangeListener(this);
    }

    public void loadPreferences()
    {
        Log.entering(LOG, className, "loadPreferences");
        // The selection is read before the reload and set again afterwards, so the same group
        // stays selected; a null selection is not restored.
        GaugeGroup selectedGroup = dataModel.getSelectedGroup();
        for (GaugeGroup group : gaugeGroups)
        {
            loadGroup(group);
        }
        if (selectedGroup != null)
        {
            dataModel.setSelectedGroup(selectedGroup);
        }
    }

    public void onColumnPrefsChange(final ColumnPrefsChangeEvent e)
    {
        Log.entering(LOG, className, "onColumnPrefsChange");

        // Deferred to the Swing event thread because the check may open a modal dialog.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The conditions short-circuit left to right. Events this controller caused
                // through savePreferences are ignored, as are changes to columns the model lacks
                // and changes that arrive while a prompt is already showing. Only a YES answer
                // reloads.
                if (e.getSource() != ShownColumnsController.this
                        && dataModelContainsColumn(e.getChangedColumnPreferences())
                        && (confirmDialog == null || !confirmDialog.isVisible())
                        && showConfirmDialog(scp, MessageConstants.MSG_COL_PREFS_CHANGED_OUTSIDE, UIConstants.TITLE_CONFIRM))
                {
                    loadPreferences();
                }
            }
        });
    }

    /**
     * The pending debounce task. onColumnOrderChange replaces it, and the task's own run clears
     * it.
     */
    private TimerTask task = null;

    public void onColumnOrderChange(final ColumnOrderChangeEvent e)
    {
        Log.entering(LOG, className, "onColumnOrderChange");
        // Cancelling the earlier task restarts the delay, so a burst of order events yields one
        // check. For example, with events at 0, 100 and 150 ms, only the task from the 150 ms
        // event runs, at about 350 ms.
        if (task != null)
        {
            task.cancel();
        }
        // Serves as both the delay and the repeat period; run cancels the task after its first
        // execution, so it fires once.
        int PERIOD = 200;
        task = new TimerTask()
        {
            public void run()
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // A change coming from GaugesManager is not put to the user as a question:
                        // a warning is shown and the preferences are reloaded.
                        if(e.getSource() == GaugesManager.getInstance()){
                            JOptionPane.showMessageDialog(scp,
                                Messages.WARN_ADMIN_CHANGED_STATS,
                                UIConstants.TITLE_CONFIRM,
                                JOptionPane.WARNING_MESSAGE);
                            loadPreferences();
                        }
                        else if (e.getSource() != ShownColumnsController.this
                                && dataModel.containsGroup(e.getGaugeGroup())
                                && (confirmDialog == null || !confirmDialog.isVisible())
                                && showConfirmDialog(scp, MessageConstants.MSG_COL_PREFS_CHANGED_OUTSIDE, UIConstants.TITLE_CONFIRM))
                        {
                            loadPreferences();
                        }
                    }
                });
                // Stops the repeats. Clearing the field means the next event has no task to
                // cancel.
                cancel();
                task = null;
            }
        };
        new Timer().schedule(task, PERIOD, PERIOD);
    }

    private boolean showConfirmDialog(Component parent, String text, String title)
    {
        Log.entering(LOG, className, "showConfirmDialog");
        // The dialog is built with the parent and texts of the first call and kept afterwards.
        if (confirmDialog == null)
        {
            confirmDialog = new ConfirmDialog(parent, title, text);
        }
        // Resetting to NO before each showing means that closing the window without pressing a
        // button returns false, even if the previous answer was YES.
        confirmDialog.result = ConfirmDialog.Result.NO;
        // Blocks until the modal dialog is hidden by a button or by closing the window.
        confirmDialog.setVisible(true);
        return confirmDialog.getResult() == ConfirmDialog.Result.YES;
    }

    /**
     * Returns true at the first gauge the model contains; an empty collection gives false.
     */
    private boolean dataModelContainsColumn(Collection<ColumnPreferences> colPrefs)
    {
        for (ColumnPreferences cp : colPrefs)
        {
            if (dataModel.containsColumn(cp.getGauge()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Columns are added in the stored order from getColumnsOrder, and only gauges in that order
     * are added. A gauge without a preference counts as visible. For example, with order [A,B],
     * prefs {A: hidden} and no entry for B, the calls are addColumn(A, false) and then
     * addColumn(B, true).
     */
    private void loadGroup(GaugeGroup group)
    {
        Log.entering(LOG, className, "loadGroup", group);
        Collection<Gauge> gauges = GaugesManager.getInstance().getGauges(group).values();
        Collection<ColumnPreferences> prefs = ColumnPrefsManager.getInstance().getColumnPreferences(gauges);
        List<Gauge> orderedGauges = ColumnPrefsManager.getInstance().getColumnsOrder(group);
        Map<Gauge, Boolean> visibility = new HashMap<Gauge, Boolean>();
        dataModel.addGroup(group);

        for (ColumnPreferences cp : prefs)
        {
            visibility.put(cp.getGauge(), cp.isVisible());
        }
        for (Gauge g : orderedGauges)
        {
            Boolean visible = visibility.get(g);
            dataModel.addColumn(group, g.getID(), (visible == null ? true : visible));
        }
    }

    /**
     * Keeps the gauges of the default order whose default preference is visible, in order. For
     * example, order [A,B,C] with visible {C,A} gives [A,C].
     */
    private void setDefaultForGroup(GaugeGroup group)
    {
        Log.entering(LOG, className, "setDefaultForGroup", group);
        ArrayList<Gauge> dfltShownColumns = new ArrayList<Gauge>();
        List<Gauge> order = ColumnPrefsManager.getInstance().getDefaultColumnsOrder(group);
        Collection<ColumnPreferences> colPrefs = ColumnPrefsManager.getInstance().getDefaultColumnPreferences(
                GaugesManager.getInstance().getGauges(group).values());
        Set<Gauge> shownColsSet = new HashSet<Gauge>();
        for (ColumnPreferences cp : colPrefs)
        {
            if (cp.isVisible())
            {
                shownColsSet.add(cp.getGauge());
            }
        }
        Iterator<Gauge> i = order.iterator();
        while (i.hasNext())
        {
            Gauge g = i.next();
            if (shownColsSet.contains(g))
            {
                dfltShownColumns.add(g);
            }
        }

        dataModel.setDefaultShownColumns(group, dfltShownColumns);
    }

    /**
     * Exceptions are caught per group, so a failed group is logged and reported while the
     * remaining groups are still saved; the exception does not reach the caller.
     */
    public void savePreferences()
    {
        Log.entering(LOG, className, "savePreferences");
        List<ColumnPreferences> prefs = new LinkedList<ColumnPreferences>();
        List<Gauge> order = new LinkedList<Gauge>();
        for (int n = 0; n < dataModel.getGroupsCount(); n++)
        {
            try
            {
                GaugeGroup group = dataModel.getGroupAt(n);
                // The lists are reused across groups and are emptied at the start of each
                // iteration so that entries from one group do not carry into the next.
                prefs.clear();
                order.clear();
                // Shown columns come first, as visible, in their shown order, followed by the
                // other columns as hidden. The saved order therefore places every shown column
                // before every hidden one.
                for (int i = 0; i < dataModel.getShownColumnsCount(group); i++)
                {
                    Gauge g = dataModel.getShownColumnAt(group, i);
                    prefs.add(new ColumnPreferences(g, -1, true));
                    order.add(g);
                }
                for (int i = 0; i < dataModel.getColumnsCount(group); i++)
                {
                    Gauge g = dataModel.getColumnAt(group, i);
                    prefs.add(new ColumnPreferences(g, -1, false));
                    order.add(g);
                }
                // Passing this as the source lets this controller's listeners recognise the
                // resulting events as its own and skip the reload prompt.
                ColumnPrefsManager.getInstance().setColumnPreferences(prefs, this);
                ColumnPrefsManager.getInstance().setColumnsOrder(group, order, this);
            }
            catch (Exception e)
            {
                LOG.warn("Cannot save column preferences for the group " + dataModel.getGroupAt(n).getID(), e);
                UIUtils.displayError(scp, MessageConstants.MSG_SAVE_COLUMN_PREFS, e, false);
            }
        }
    }

    /**
     * The group comes from the panel here, while onDefault reads it from the model;
     * onCurrentGroupChanged keeps the two in step.
     */
    public void onAdd()
    {
        List<Gauge> c = scp.getSelectedAvailColumns();
        for (Gauge g : c)
        {
            dataModel.makeColumnVisible(scp.getSelectedGroup(), g);
        }
    }

    public void onDefault()
    {
        dataModel.setDefault(dataModel.getSelectedGroup());
    }

    public void onMoveDown()
    {
        GaugeGroup group = scp.getSelectedGroup();
        List<Gauge> l = scp.getSelectedShownColumns();
        // Reverses the list returned by the panel, so the selected columns are processed in
        // reverse order. If the selection runs top to bottom, the lowest column moves first,
        // making room for the one above it.
        Collections.reverse(l);
        for (Gauge g : l)
        {
            dataModel.moveShownColumnDown(group, g);
        }
    }

    public void onMoveUp()
    {
        GaugeGroup group = scp.getSelectedGroup();
        List<Gauge> gauges = scp.getSelectedShownColumns();
        // Processed in selection order, the counterpart of onMoveDown's reversed order.
        for (Gauge g : gauges)
        {
            dataModel.moveShownColumnUp(group, g);
        }
    }

    public void onRemove()
    {
        List<Gauge> gauges = scp.getSelectedShownColumns();
        for (Gauge g : gauges)
        {
            dataModel.makeColumnInvisible(scp.getSelectedGroup(), g);
        }
    }

    public void onCurrentGroupChanged()
    {
        dataModel.setSelectedGroup(scp.getSelectedGroup());
    }

    /**
     * A modal yes/no dialog attached to the frame that contains the given component.
     */
    private static class ConfirmDialog extends PMDialog
    {
        public static enum Result
        {
            YES, NO
        };

        /**
         * Closing the dialog without a button keeps NO.
         */
        private Result result = Result.NO;

        public ConfirmDialog(Component parent, String title, String text)
        {
            // The true flag makes the dialog modal, which is why setVisible(true) in
            // showConfirmDialog waits for an answer.
            super(getWindowForComponent(parent), title, true);
            JPanel contentPane = new JPanel(new BorderLayout());
            setContentPane(contentPane);

            JLabel msg = new JLabel(text,
                    CCImageCache.getSingleton().getIcon("resources/images/warn.png"), JLabel.TRAILING);
            msg.setIconTextGap(14);
            add(msg, BorderLayout.CENTER);

            JPanel buttonsPane = new JPanel();
            buttonsPane.setLayout(new BoxLayout(buttonsPane, BoxLayout.X_AXIS));
            JButton btnYes = new JButton(com.syratec.constants.client.UIConstants.BUTTON_YES);
            JButton btnNo = new JButton(com.syratec.constants.client.UIConstants.BUTTON_NO);

            btnYes.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setVisible(false);
                    result = Result.YES;
                }
            });

            btnNo.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setVisible(false);
                    result = Result.NO;
                }
            });

            buttonsPane.add(Box.createHorizontalGlue());
            buttonsPane.add(btnYes);
            buttonsPane.add(Box.createHorizontalStrut(7));
            buttonsPane.add(btnNo);
            buttonsPane.add(Box.createHorizontalGlue());
            buttonsPane.setBorder(BorderFactory.createEmptyBorder(14, 0, 0, 0));

            add(buttonsPane, BorderLayout.SOUTH);

            contentPane.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

            pack();
            setLocationRelativeTo(parent);
            setResizable(false);
            // Closing the window only hides the dialog, which ends the modal wait with the result
            // left at NO and keeps the instance for reuse.
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        }

        public Result getResult()
        {
            return result;
        }

        /**
         * Walks up the parent chain to the first Frame, which must be a JFrame for the cast. If no
         * Frame is found, the walk reaches null and throws NullPointerException.
         */
        private static JFrame getWindowForComponent(Component parentComponent) throws HeadlessException
        {
            if (parentComponent == null)
            {
                throw new NullPointerException();
            }
            if (parentComponent instanceof Frame)
            {
                return (JFrame) parentComponent;
            }
            return getWindowForComponent(parentComponent.getParent());
        }
    }

}
