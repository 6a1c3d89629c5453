/*
 * Backs the callbacks panel with actions that add, remove and dial callbacks, load a callback's
 * CRM customer, and attach a CRM record to a callback that has none. These actions are offered on
 * the toolbar, in the menu and to the panel through its callback object. updateActions enables
 * each action from the current selection, the agent's permissions and whether the panel is active.
 * It reruns when the panel reports a selection change, on maintenance notifications and on
 * permission changes. Adding a callback pre-fills it from the call in progress when there is one.
 * Attaching a record runs a CRM loader and branches on how many records match.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.AgentPanelBase;
import com.syratec.cc.ui.agent.CCAgent;
import com.syratec.cc.ui.agent.CallbackReminder;
import com.syratec.cc.ui.agent.CallbacksCallback;
import com.syratec.cc.ui.agent.CallbacksPanel;
import com.syratec.cc.ui.agent.RemoveCallbacksDialog;
import com.syratec.cc.ui.agent.RemoveTableItemsDialog;
import com.syratec.cc.ui.agent.model.AddressType;
import com.syratec.cc.ui.agent.model.AgentModel;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.AgentPermissionsListener;
import com.syratec.cc.ui.agent.model.CRMLoader;
import com.syratec.cc.ui.agent.model.CRMManager;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskInfo;
import com.syratec.cc.ui.agent.model.TaskManager;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestAdapter;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.agent.ui.selectcrm.SelectCRMRecordController;
import com.syratec.cc.ui.agent.ui.selectcrm.SelectCRMRecordHandler;
import com.syratec.cc.ui.common.CallbackUtils;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.cc.ui.model.ConnectionStateListenerAdapter;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.MaintenanceServerState;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.WindowSingletonManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

class CallbacksController extends PanelControllerBase
{

    /**
     * Used only to log an internal call number that parses as a plain number.
     */
    private final static Logger LOG = Logger.getLogger(CallbacksController.class);

    /**
     * The five actions are built by createActions, which the constructor runs before building the
     * panel, so they are non-null whenever CallbacksCallbackImpl hands them out.
     */
    private Action addCallbackAction;
    private Action removeCallbackAction;
    private Action makeCallbackAction;
    /**
     * Not placed on the toolbar or in the menu; the panel reaches it only through
     * CallbacksCallbackImpl, as it does selectCRMAction.
     */
    private Action loadCustomerAction;
    private Action selectCRMAction;
    private final CallbacksPanel panel;
    /**
     * Key under which the window singleton manager shows the CRM record picker opened by
     * selectCRM.
     */
    private static final String SELECT_CRM_KEY = "select_crm_for_callback";
    // Strong references to pending CRM loader listeners, since loaders only hold them weakly.
    private final Collection<Runnable> selectCRMListeners = new ArrayList<Runnable>();

    /**
     * The order matters: actions first, because the panel is given a CallbacksCallbackImpl that
     * returns the action fields; listeners last, because their handlers call updateActions, which
     * uses both the actions and the panel.
     */
    public CallbacksController(AgentCallback callback)
    {
        createActions();
        panel = new CallbacksPanel(callback, new CallbacksCallbackImpl());
        callback.addConnectionStateListener(new ConnectionStateListenerImpl());
        callback.getPermissions().addListener(new AgentPermissionsListenerImpl());        
    }

    @Override
    protected AgentPanelBase getAgentPanel()
    {
        return panel;
    }

    /**
     * Builds the add, remove and make buttons from the shared actions, so their enabled state
     * follows updateActions; each is shown only if voice is enabled.
     */
    @Override
    public Collection<Component> createToolButtons()
    {
        ArrayList<Component> result = new ArrayList<Component>();
        AbstractButton button;

        button = CCAgent.createToolbarButton(addCallbackAction);
        button.setToolTipText(UIConstants.BUTTON_ADD_CALLBACK);
        getCallback().showIfVoiceEnabled(button);
        result.add(button);

        button = CCAgent.createToolbarButton(removeCallbackAction);
        button.setToolTipText(UIConstants.MENU_REMOVE_CBS);
        getCallback().showIfVoiceEnabled(button);
        result.add(button);

        button = CCAgent.createToolbarButton(makeCallbackAction);
        button.setToolTipText(UIConstants.MENU_MAKE_CB);
        getCallback().showIfVoiceEnabled(button);
        result.add(button);
        
        //action for loading a customer is not placed on the toolbar
        return result;
    }

    @Override
    public Icon getHeaderIcon()
    {
        return CCImageCache.getSingleton().getIcon("resources/images/callback-header.png");
    }

    @Override
    public Icon getIcon()
    {
        return CCImageCache.getSingleton().getIcon("resources/images/callback.png");
    }

    public String getLabelEx()
    {
        return Strings.ACTION_CALLBACKS;
    }

    /**
     * Menu with add and remove, a separator, then make; the load-customer and select-CRM actions
     * are left out.
     */
    @Override
    public JMenu createMenu()
    {
        JMenu menuBarMenu = new JMenu();

        menuBarMenu.add(new JMenuItem(addCallbackAction));
        menuBarMenu.add(new JMenuItem(removeCallbackAction));

        menuBarMenu.addSeparator();

        menuBarMenu.add(new JMenuItem(makeCallbackAction));

        return menuBarMenu;
    }

    /**
     * Loads the panel first so updateActions sees the loaded selection, then starts a callback
     * reminder for the agent.
     */
    public void initialLoad()
    {
        panel.initialLoad();
        updateActions();
        new CallbackReminder(getCallback());        
    }

    /**
     * Recomputes every action from the selection, which counts as empty while the panel is
     * inactive, so then only the add action can be enabled. Example: one selected callback with a
     * number and no CRM id enables remove, make (unless activity is banned) and select-CRM, and
     * disables load-customer; two selected callbacks enable only remove.
     */
    @Override
    protected void updateActions()
    {
        super.updateActions();
        CallbackValue c;
        Collection<CallbackValue> sel = isActive() ?
            panel.getSelectedCallbacks() :
            Collections.<CallbackValue>emptyList();
        int selsize = sel.size();
        // c is the single selected callback, or null for zero or several, which disables every
        // action that works on one callback.
        c = selsize == 1 ? sel.iterator().next() : null;
        removeCallbackAction.setEnabled(selsize > 0);
        makeCallbackAction.setEnabled(c != null && !getCallback().isActivityBanned());
        loadCustomerAction.setEnabled(c != null && c.getCRMId() != null);
        selectCRMAction.setEnabled(c != null && c.getNumber() != null && c.getCRMId() == null);
        // Depends only on the create permission, not on the selection or on whether the panel is
        // active.
        addCallbackAction.setEnabled(getCallback().getPermissions().canCreateCallbacks());
    }

    /**
     * Does nothing when no callback is selected.
     */
    private void removeCallbacks()
    {
        Collection<CallbackValue> sel = panel.getSelectedCallbacks();

        if (!sel.isEmpty())
        {
            // Passes the selection to the dialog with a remover that deletes one callback at a
            // time through the callback manager.
            new RemoveCallbacksDialog(getCallback(),
                    new RemoveTableItemsDialog.Removable<CallbackValue>()
                    {

                        @Override
                        public void remove(
                                CallbackValue item)
                        {
                            getCallback().getCallbackManager().removeCallback(item);
                        }
                    },
                    sel);
        }
    }

    private void createActions()
    {
        addCallbackAction = new AbstractAction(
                UIConstants.BUTTON_ADD_CALLBACK,
                CCImageCache.getSingleton().getIcon("resources/images/addcallback.png"))
        {
            // Chooses a starting callback and any CRM context, then opens the add-callback dialog,
            // unless the agent has nothing the callback could be addressed to.
            public void actionPerformed(ActionEvent e)
            {
                CallbackValue callback = null;
                CRMRecordValue crmRecord = null;
                Collection<CRMRecordValue> crmRecords = null;
                TaskManager taskManager = getCallback().getTaskManager();
                // With a call in progress the new callback is pre-filled from that call.
                if (taskManager.callState().hasCall())
                {
                    CallTask callTask = taskManager.getCallTask();
                    CallTaskInfo info = callTask.getTaskInfo();
                    String number = info.getRemoteNumber();
                    // An internal call's remote number is parsed as an extended number. Agent and
                    // skill names are resolved to ids through the objects cache. A plain number is
                    // logged as unexpected, and a campaign or an unknown name gives null, which
                    // falls back to a blank customer callback below.
                    if (info.isInternal())
                    {
                        callback = AgentModel.parseExtendedNumber(number, new AgentModel.SimpleExtendedNumberVisitor<CallbackValue>()
                        {
                            @Override
                            public CallbackValue visitNumber(String number)
                            {
                                LOG.error("Unexpected internal call number: " + number);
                                return null;
                            }

                            @Override
                            public CallbackValue visitAgent(String agentName)
                            {
                                Long id = getCallback().getObjectsCache().getUsers().findIdByName(agentName);
                                return id == null ? null : CallbackUtils.createAgentCallback(id);
                            }

                            @Override
                            public CallbackValue visitSkill(String skillName)
                            {
                                Long id = getCallback().getObjectsCache().getSkills().findIdByName(skillName);
                                return id == null ? null : CallbackUtils.createSkillCallback(id);
                            }

                            @Override
                            public CallbackValue visitCampaign(String campaignName)
                            {
                                return null;
                            }
                        });
                    }
                    else
                    {
                        // An external call gives a customer callback that carries the number, CRM
                        // record id, campaign, skill and the comments shown now. The call's CRM
                        // record is also passed to the dialog.
                        Long crmId = callTask.getCRMRecordID();
                        final String comments = getCallback().getShownComments();
                        Long campaignId = info.getCampaignId();
                        Long skillId = info.getCallSkillId();
                        callback = CallbackUtils.createCustomerCallback(number, crmId, campaignId, comments, skillId);
                        crmRecord = callTask.getCRMRecord();
                    }
                }
                else if (!getCallback().getPermissions().canMakeCallsTo(AddressType.EXTERNAL))
                {
                    // With no call and no permission to dial external numbers, the agent is
                    // offered the recent call-history customers instead. An empty history is
                    // turned into null so the dialog gets no list.
                    crmRecords = getCallback().getCRMManager().getCallHistoryCustomers();
                    if (crmRecords.isEmpty())
                    {
                        crmRecords = null;
                    }
                    // If there are no recent customers and agents cannot be called either, nothing
                    // could receive the callback, so the method warns and returns without opening
                    // the dialog.
                    if (crmRecords == null && !getCallback().getPermissions().canMakeCallsTo(AddressType.AGENT))
                    {
                        Five9OptionPane.showWarningDialog(panel.getContentPanel(), Messages.WARN_CANT_CREATE_CALLBACK_NO_RECENT_CUSTOMERS);
                        return;
                    }
                }

                // Reached with no call, or when an internal number could not be resolved; every
                // field of the blank customer callback is null.
                if (callback == null)
                {
                    callback = CallbackUtils.createCustomerCallback(null, null, null, null, null);
                }

                // crmRecord is set only for an external call, and crmRecords only when external
                // dialing is not permitted and the history is non-empty.
                getCallback().addCallbackDialog(callback, crmRecord, crmRecords);
            }
        };

        removeCallbackAction = new AbstractAction(UIConstants.MENU_REMOVE_CB,
                CCImageCache.getSingleton().getIcon("resources/images/removecallback.png"))
        {
            public void actionPerformed(ActionEvent e)
            {
                removeCallbacks();
            }
        };

        makeCallbackAction = new AbstractAction(UIConstants.MENU_MAKE_CB,
                CCImageCache.getSingleton().getIcon("resources/images/phone.png"))
        {
            public void actionPerformed(ActionEvent e)
            {
                // The null check covers the case where no single callback is selected when the
                // action fires.
                CallbackValue c = panel.getSelectedCallback();

                if (c != null)
                {
                    getCallback().makeCallback(c);
                }
            }
        };

        loadCustomerAction = new AbstractAction(UIConstants.MENU_LOAD_CRM_CB )
        {
            public void actionPerformed(ActionEvent e)
            {
                loadCustomer();
            }                        
        };

        selectCRMAction = new AbstractAction(Strings.ACTION_SELECT_CRM_RECORD)
        {
            public void actionPerformed(ActionEvent e)
            {
                selectCRM();
            }
        };
    }

    /**
     * Looks up the selected callback's CRM record asynchronously. On success the record is added
     * to the recent customers list and selected, and a message names the callback's address; on
     * failure a warning says the record does not exist. Does nothing unless one callback with a
     * CRM id is selected.
     */
    private void loadCustomer()
    {
        final CallbackValue c = panel.getSelectedCallback();
        if (c != null && c.getCRMId() != null)
        {
            // The name is computed once before the request so both handlers show the same text. It
            // uses the user and skill caches and the agent's phone number format.
            final String name = CallbackUtils.getAddressName(c, getCallback().getObjectsCache().getUsers(),
                    getCallback().getObjectsCache().getSkills(), 
                    getCallback().getPersonalInfo().getPhoneNumberFormat());

            RequestListener<CRMRecordValue> listener = new RequestListener<CRMRecordValue>()
            {
                @Override
                public void failed(ErrorCause error,
                        Throwable details)

                {
                    Five9OptionPane.showWarningDialog(panel.getContentPanel(),                            
                            MessageFormat.format(MessageConstants.MSG_CRM_DOES_NOT_EXISTS, name));
                }

                @Override
                public void done(
                        CRMRecordValue record)
                {
                    getCallback().getCRMManager().addToCustomerList(CRMManager.CustomerList.RECENT, record, CRMManager.CustomerSelection.SELECT);
                    Five9OptionPane.showMessageDialog(panel.getContentPanel(),
                            MessageFormat.format(MessageConstants.MSG_LOAD_CRM_STRING, name));
                }
            };

            getCallback().getCRMManager().lookupCustomer(c.getCRMId(), listener);
        }
    }

    /**
     * Attaches a CRM record to a callback that has a number but no CRM id, the same condition that
     * enables selectCRMAction. A loader is created for the number, a listener is registered and
     * loading is started. The listener handles the result when the loader notifies it.
     */
    private void selectCRM()
    {
        final CallbackValue c = panel.getSelectedCallback();
        if (c != null && c.getCRMId() == null && c.getNumber() != null)
        {
            final CRMLoader loader = getCallback().getCRMManager().createCRMLoader(c.getNumber(), null);
            Runnable listener = new Runnable()
            {
                @Override
                public void run()
                {
                    // The listener is one-shot: it detaches from the loader and drops its strong
                    // reference on the first notification, so later notifications are ignored and
                    // it can be collected.
                    loader.removeWeakListener(this);
                    selectCRMListeners.remove(this);

                    // Zero matches shows a no-record message, exactly one is attached
                    // automatically, and several open the record picker.
                    if (loader.getRecords().isEmpty())
                    {
                        Five9OptionPane.showMessageDialog(panel.getContentPanel(),
                                MessageFormat.format(MessageConstants.MSG_NO_CRM_STRING, c.getNumber()));
                    }
                    else if (loader.getRecords().size() == 1)
                    {
                        CRMRecordValue record = loader.getRecords().iterator().next();
                        // The CRM id is set on the callback value itself before the update is
                        // sent; the update's outcome is ignored through a plain RequestAdapter.
                        c.setCRMId(record.getRecordID());
                        getCallback().getCallbackManager().updateCallback(c, record, new RequestAdapter());
                        getCallback().getCRMManager().addToCustomerList(CRMManager.CustomerList.RECENT, record, CRMManager.CustomerSelection.SELECT);

                        String name = CallbackUtils.getAddressName(c, getCallback().getObjectsCache().getUsers(), 
                                getCallback().getObjectsCache().getSkills(),
                                getCallback().getPersonalInfo().getPhoneNumberFormat());
                        Five9OptionPane.showMessageDialog(panel.getContentPanel(),
                                MessageFormat.format(MessageConstants.MSG_LOAD_CRM_STRING, name));

                    }
                    else
                    {
                        // The picker gets the loader and a CallbackCRMSelector bound to this
                        // callback, so the record the agent chooses is applied to it.
                        SelectCRMRecordController controller = new SelectCRMRecordControllerImpl(getCallback(), loader, new CallbackCRMSelector(getCallback(), c), c.getNumber());
                        WindowSingletonManager.getInstance().show(SELECT_CRM_KEY, new SelectCRMRecordHandler(controller,
                                getCallback().getPersonalInfo().getPhoneNumberFormat()));
                    }
                }
            };
            // The strong reference and the registration both come before loadMoreRecords, so a
            // notification raised during the load reaches the listener.
            selectCRMListeners.add(listener);
            loader.addWeakListener(listener);
            loader.loadMoreRecords();
        }
    }

    /**
     * The panel's view of this controller. It returns the same action instances the toolbar and
     * menu use, so one updateActions call keeps them all in step, and it reruns updateActions when
     * the selection changes.
     */
    private class CallbacksCallbackImpl implements CallbacksCallback
    {
        public Action getMakeCallbackAction()
        {
            return makeCallbackAction;
        }

        public Action getRemoveCallbackAction()
        {
            return removeCallbackAction;
        }

        public Action getLoadCustomerAction()
        {
            return loadCustomerAction;
        }
        
        @Override
        public Action getSelectCRMAction()
        {
            return selectCRMAction;
        }
        
        public void selectionChanged()
        {
            updateActions();
        }
    }

    /**
     * Reruns updateActions on maintenance notifications, so the base class and this class
     * recompute action state.
     */
    private class ConnectionStateListenerImpl extends ConnectionStateListenerAdapter
    {
        public void onMaintenanceState(
                MaintenanceServerState state)
        {
            updateActions();
        }

        public void onMaintenanceStarted()
        {
            updateActions();
        }
    }

    private class AgentPermissionsListenerImpl implements AgentPermissionsListener
    {
        /**
         * Recomputes action state, then shows or hides the panel depending on whether voice is
         * enabled.
         */
        public void permissionsChanged(AgentPermissions permissions)
        {
            updateActions();
            show(permissions.isVoiceEnabled());
        }
    }
}
