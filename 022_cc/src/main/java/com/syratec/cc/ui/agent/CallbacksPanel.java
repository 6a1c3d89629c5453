/*
 * Shows the agent's callbacks in a table inside a card panel. Buttons above the table switch the
 * callback manager between a window of seven days either side of today and no filter at all. The
 * table reads its rows from the callback manager through an inner data source. Right-clicking a
 * row opens a context menu built from actions that the CallbacksCallback supplies, a double left
 * click opens the modify dialog, and each selection change is forwarded to that callback. Admin
 * moves and removals of callbacks, and removal of a campaign's callbacks, are reported to the
 * agent in message dialogs.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.model.CallbackListenerAdapter;
import com.syratec.cc.ui.agent.model.CallbacksFilter;
import com.syratec.cc.ui.common.CallbackUtils;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.TableUtils;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.Five9Table;
import com.syratec.util.CalendarUtil;
import com.syratec.util.Log;
import com.syratec.util.StrUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import javax.swing.Action;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class CallbacksPanel extends AgentPanelBase {

  private static final Logger LOG = Logger.getLogger(CallbacksPanel.class);
  private static final String CLASSNAME = CallbacksPanel.class.getSimpleName();

  /**
   * Assigned in createCallbackTable, so it stays null until the content panel has been built;
   * getSelectedCallbacks checks for that.
   */
  private JTable table;
  /**
   * Holds two cards, the table and the loading panel, which cardLayouts switches between by the
   * UIConstants panel names.
   */
  private final JPanel cardPanel = new JPanel();
  private final CardLayout cardLayouts = new CardLayout();
 
  /** Progress bar in load panel */
  private final JProgressBar progressBar = new JProgressBar(0, 100);

  /**
   * Neither button touches the table directly; each acts by setting a filter on the callback
   * manager, through setFilterCurrent or setFilterAll.
   */
  private final JButton displayCurrentButton = new JButton(UIConstants.BUTTON_CURRENT);
  private final JButton displayAllButton = new JButton(UIConstants.BUTTON_ALL);

  /**
   * Supplies the popup-menu actions and receives every table selection change.
   */
  private final CallbacksCallback callbacksCallback;

  /**
   * Constructor
   * 
   * @param callback
   * @param panelCallback
   */
  public CallbacksPanel(final AgentCallback callback, final CallbacksCallback panelCallback) {
    super(callback);
    Log.entering(LOG, CLASSNAME, "<init>", new Object[] {callback, panelCallback});

    callbacksCallback = panelCallback;

    displayCurrentButton.setToolTipText(UIConstants.TOOLTIP_CURRENT);
    displayAllButton.setToolTipText(UIConstants.TOOLTIP_ALL);

    // Registered once per panel; each admin event opens a message dialog on the main frame with
    // the affected callback's details.
    callback.getCallbackManager().addListener(new CallbackListenerAdapter() {
      @Override
      public void callbackAddedByAdmin(final CallbackValue callback) {
        showCallbackMessage(MessageConstants.MSG_ADMIN_MOVED_CALLBACK, callback);
      }

      @Override
      public void callbackRemovedByAdmin(final CallbackValue callback) {
        showCallbackMessage(MessageConstants.MSG_ADMIN_ANTOHER_USER, callback);
      }

      // Shows one fixed message; the campaign id does not appear in it.
      @Override
      public void callbacksRemovedForCampaign(Long campaignId) {
        Five9OptionPane.showMessageDialog(getCallback().getMainFrame(),
            Messages.MSG_CALLBACKS_REMOVED);
      }
    });
  }

  /**
   * Applies the same today-minus-seven to today-plus-seven window as the Current button, so the
   * first load is filtered rather than the full list.
   */
  public void initialLoad() {
    setFilterCurrent();
  }

  /**
   * Returns selected callbacks
   * 
   * @return {@link Collection} of selected callbacks
   */
  public Collection<CallbackValue> getSelectedCallbacks() {
    Log.entering(LOG, CLASSNAME, "getSelectedCallbacks", new Object[0]);
    // Before the table exists, this returns an empty collection instead of failing.
    final int[] rows = table != null ? table.getSelectedRows() : new int[0];
    final Collection<CallbackValue> result = new ArrayList<CallbackValue>(rows.length);
    for (final int row : rows) {
      // Column 0 holds the CallbackValue itself; both getSelectedRows and getValueAt work in view
      // indices, so each selected row maps to its own value.
      result.add((CallbackValue) table.getValueAt(row, 0));
    }
    return result;
  }

  /**
   * Returns selected callback
   * 
   * @return selected callback
   */
  public CallbackValue getSelectedCallback() {
    Log.entering(LOG, CLASSNAME, "getSelectedCallback", new Object[0]);
    return (CallbackValue) TableUtils.getSelectedRow(table);
  }

  /**
   * Shows callback message dialog
   * 
   * @param title msg title
   * @param value callback to describe
   */
  private void showCallbackMessage(final String title, final CallbackValue value) {
    final AgentObjectsCache cache = callback.getObjectsCache();
    final CRMRecordValue record = callback.getCallbackManager().getCustomer(value);
    // Passed to the dialog as an array in this order: title, then the name only when a customer
    // record exists and its full name is not blank, then number, campaign and due date.
    final Collection<String> msg = new ArrayList<String>();
    msg.add(title);
    if (record != null) {
      final String name = com.syratec.cc.ui.Utils.fullName(record);
      if (!StrUtils.isBlank(name)) {
        msg.add(MessageFormat.format(MessageConstants.MSG_HTML_NAME, name));
      }
    }
    // The number text uses the cached users and skills lists and the agent's own phone number
    // format.
    msg.add(MessageFormat.format(MessageConstants.MSG_HTML_NUMBER,
        CallbackUtils.getAddressName(value, cache.getUsers(), cache.getSkills(),
        getCallback().getPersonalInfo().getPhoneNumberFormat())));
    msg.add(MessageFormat.format(MessageConstants.MSG_HTML_CAMPAIGN,
        cache.getCampaigns().getName(value.getCampaignId())));
    // The due date is held in epoch milliseconds, the unit the Date constructor takes.
    msg.add(MessageFormat.format(MessageConstants.MSG_DUE_DATE, new Date(value.getDueDate())));
    Five9OptionPane.showMessageDialog(getCallback().getMainFrame(), msg.toArray());
  }

  /**
   * Returns popup menu for callback
   * 
   * @return popup menu
   */
  private JPopupMenu getCallbackPopupMenu() {
    final JPopupMenu result = new JPopupMenu(UIConstants.MENU_CALLBACK);
    result.add(new JMenuItem(callbacksCallback.getMakeCallbackAction()));
    result.add(new JMenuItem(callbacksCallback.getRemoveCallbackAction()));

    // The menu is rebuilt on every right click, so the customer actions' enabled state is read at
    // that moment; if neither is enabled, no separator is added and the menu holds only make and
    // remove.
    boolean wasSeparator = false;

    // Customer actions are added only when enabled, after a single separator
    for (Action action : new Action[] { callbacksCallback.getLoadCustomerAction(),
        callbacksCallback.getSelectCRMAction() }) {
      if (action.isEnabled()) {
        if (!wasSeparator) {
          result.addSeparator();
          wasSeparator = true;
        }
        result.add(new JMenuItem(action));
      }
    }
    return result;
  }

  @Override
  protected Component createContentPanel() {
    // Actions bar on top; the card panel fills the center, where BorderLayout places a component
    // added without a constraint.
    final JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(UIUtils.createContentBorder());
    panel.add(createCallbackActionsPanel(), BorderLayout.NORTH);
    panel.add(callbackTablePanel());
    return panel;
  }

  /**
   * Displays modify callback dialog for the selected callback
   */
  private void modifySelectedCallback() {
    final CallbackValue value = getSelectedCallback();
    if (value != null) {
      callback.modifyCallbackDialog(value);
    }
  }

  /**
   * Creates scroll pane containing callbacks table
   * 
   * @return scroll pane
   */
  private JScrollPane createCallbackTable() {
    // The model object is not kept; it is constructed with the table, the inner data source, the
    // cached lists and the phone format.
    table = new Five9Table();
    new CallbacksModelData(new CallbacksTableDataSourceImpl(),
        callback.getObjectsCache().getUsers(), callback.getObjectsCache().getSkills(),
        callback.getObjectsCache().getCampaigns(), table, callback.getPersonalInfo().getPhoneNumberFormat());
    // A null background makes the table take its background from its parent.
    table.setBackground(null);
    table.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent e) {
        // On a right single click, an unselected row becomes the only selection, while an already
        // selected row keeps any multi-row selection; a click below the last row gives -1 and
        // shows no menu.
        if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e)) {
          final int row = table.rowAtPoint(e.getPoint());
          if (row != -1) {
            if (!table.isRowSelected(row)) {
              table.setRowSelectionInterval(row, row);
            }
            ((DefaultListSelectionModel) table.getSelectionModel()).moveLeadSelectionIndex(row);
            getCallbackPopupMenu().show(e.getComponent(), e.getX(), e.getY());
          }
        } else if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
          modifySelectedCallback();
        }
      }
    });
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(final ListSelectionEvent e) {
        // No check on getValueIsAdjusting, so intermediate events during a drag are forwarded too.
        callbacksCallback.selectionChanged();
      }
    });
    return UIUtils.createScrollPane(table);
  }

  /**
   * Data source for the callbacks table backed by the callback manager
   */
  private class CallbacksTableDataSourceImpl extends BaseAgentTableDataSource<CallbackValue> implements CallbacksModelData.CallbacksTableDataSource {

    public CallbacksTableDataSourceImpl() {
      super(CallbacksPanel.this.callback);
    }

    @Override
    public void addListener(final WeakReference<Runnable> listener) {
      // Each call adds a new manager listener; the weak reference does not keep the table's
      // refresh runnable alive, and once it is collected, change events are simply ignored.
      callback.getCallbackManager().addListener(new CallbackListenerAdapter() {
        @Override
        public void callbacksChanged() {
          final Runnable ref = listener.get();
          if (ref != null) {
            ref.run();
          }
        }
      });
    }

    @Override
    public Collection<CallbackValue> getValues() {
      // Rows come straight from the callback manager; the panel keeps no copy of its own.
      return callback.getCallbackManager().getCallbacks();
    }

    @Override
    public CRMRecordValue getCustomer(final CallbackValue value) {
      return CallbacksPanel.this.callback.getCallbackManager().getCustomer(value);
    }

  }

  /**
   * Sets current filter for callbacks
   */
  private void setFilterCurrent() {
    // Example: run on the 15th, from is the 8th with its time cleared and to is the 22nd passed
    // through clearTime with the flag true, and both go to the filter as epoch milliseconds;
    // Calendar.add rolls over month ends, so run on the 3rd, from falls in the previous month.
    Calendar from = Calendar.getInstance();
    from.add(Calendar.DAY_OF_MONTH, -7);
    from = CalendarUtil.clearTime(from);
    Calendar to = Calendar.getInstance();
    to.add(Calendar.DAY_OF_MONTH, 7);
    to = CalendarUtil.clearTime(to, true);
    final CallbacksFilter filter = new CallbacksFilter(from.getTimeInMillis(), to
        .getTimeInMillis(), false);
    callback.getCallbackManager().setFilter(filter);
  }

  /**
   * Sets 'show all' filter for callbacks
   */
  private void setFilterAll() {
    callback.getCallbackManager().setFilter(null);
  }

  /**
   * Creates callback top panel
   * 
   * @return panel
   */
  private JPanel createCallbackActionsPanel() {
    final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
    panel.setBorder(UIUtils.createBorder());

    // Listeners are attached to the final button fields here, so this method must run only once or
    // each click would set the filter several times.
    displayCurrentButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        setFilterCurrent();
      }
    });
    panel.add(displayCurrentButton);

    panel.add(new JSeparator());

    displayAllButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        setFilterAll();
      }
    });
    panel.add(displayAllButton);

    return panel;
  }

  /**
   * Creates callback table panel that holds card layout with table panel and
   * load panel
   * 
   * @return panel
   */
  private JPanel callbackTablePanel() {
    final JPanel callbackTablePanel = new JPanel(new BorderLayout());
    // This is where the table field is first assigned.
    callbackTablePanel.add(createCallbackTable());

    // CardLayout shows the first card added, so the table is visible and the load panel stays
    // hidden until the layout is switched to PANEL_LOAD.
    cardPanel.setLayout(cardLayouts);
    cardPanel.add(callbackTablePanel, UIConstants.PANEL_TABLE);
    cardPanel.add(createLoadPanel(), UIConstants.PANEL_LOAD);
    return cardPanel;
  }

  /**
   * Creates load panel
   * 
   * @return panel
   */
  private JPanel createLoadPanel() {
    final JPanel loadPanel = new JPanel(new BorderLayout());
    // The bar's range is 0 to 100, and it starts empty each time the load panel is built.
    progressBar.setValue(0);

    final GridBagLayout gridBag = new GridBagLayout();
    final GridBagConstraints c = new GridBagConstraints();
    final JPanel panel = new JPanel(gridBag);
    panel.setBackground(null);

    // One centered cell spanning two columns; weightx 1 gives it the full width, so the label sits
    // in the middle.
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.CENTER;

    final JLabel label = new JLabel(UIConstants.HTML_LOADING_CB);
    label.setIcon(CCImageCache.getSingleton().getIcon("resources/images/callback.png"));
    gridBag.setConstraints(label, c);
    panel.add(label);

    loadPanel.add(panel);
    // The progress bar runs along the bottom, under the centered loading label.
    loadPanel.add(progressBar, BorderLayout.SOUTH);
    return loadPanel;
  }

}
