/*
 * Drives the parked-calls panel. It builds the transfer, conference and retrieve actions, the view
 * with its popup menu, and the table model. It then keeps those actions enabled or hidden
 * according to agent permissions, the row count, the selection and two states set from outside.
 * Each chosen action looks up the selected parked call and passes it to the listener.
 * updateActions is the shared refresh point, called from the constructor, permission changes,
 * setExternalStates, updateValues and the popup opening. Menu items handed out by
 * createTransferItem are tracked so their visibility follows the transfer permission.
 */
package com.syratec.cc.ui.agent.ui.parked;

import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.CallLegAddressType;
import com.syratec.cc.interfaces.agent.AgentUserValue;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.AgentObjectsCache;
import com.syratec.cc.ui.agent.control.AgentControl;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.AgentPermissionsListener;
import com.syratec.cc.ui.agent.model.CallDataEx;
import com.syratec.cc.ui.agent.model.ParkedCall;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.UserFormatter;
import com.syratec.util.Logger;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ParkedCallsController
{
    private static final Logger LOG = new Logger(ParkedCallsController.class);

    private final AgentObjectsCache     objectsCache;
    private final AgentPermissions      permissions;
    private final ParkedCallsModelData  model;
    private final ParkedCallsView       view;

    /**
     * May stay null; each action and each merge item checks it and then does nothing.
     */
    private ParkedCallsListener parkedCallsListener;

    private Action  transferAction;
    private Action  conferenceAction;
    private Action  retrieveAction;

    private JPopupMenu  popupMenu;
    private JMenu	      mergeMenu;

    /**
     * Transfer items given out to other menus, kept so updateActions can show or hide them as the
     * transfer permission changes.
     */
    private final Collection<JMenuItem> transferItems = new ArrayList<JMenuItem>();
    
    /**
     * Set only through setExternalStates; both start false.
     */
    private boolean	hasCallOrPreview;
    private boolean	isCallOperableEx;

    public ParkedCallsController(UserFormatter formatter, AgentObjectsCache objectsCache, AgentPermissions agentPermissions)
    {
        LOG.entering("<init>");

        this.objectsCache = objectsCache;
        permissions = agentPermissions;
        // Actions are created first because updateActions, called below and from the permissions
        // listener, enables them.
        createActions();

        view = new ParkedCallsView(createPopupMenu());

        // The model is built on the view's table, so the view must exist first.
        model = new ParkedCallsModelData(view.getTable(), formatter, objectsCache.getCampaigns());

        agentPermissions.addListener(new AgentPermissionsListener()
        {
            @Override
            public void permissionsChanged(AgentPermissions permissions)
            {
                updateActions();
            }
        });

        updateActions();
    }

    /**
     * Each call makes a new item and adds it to transferItems, so its visibility then follows
     * canTransfer.
     */
    public JMenuItem createTransferItem()
    {
        JMenuItem item = doCreateTransferItem();
        transferItems.add(item);
        return item;
    }

    public JMenuItem createRetrieveItem()
    {
        return (JMenuItem) Translator.applyActionEx(new JMenuItem(), retrieveAction);
    }

    public JComponent getComponent()
    {
        return view.getTable();
    }

    public ParkedCall getSelected()
    {
        return view.getSelected();
    }

    public void setExternalStates(boolean hasCallOrPreview, boolean isCallOperableEx)
    {
        LOG.entering("setExternalStates", hasCallOrPreview, isCallOperableEx);

        // Skips the refresh when neither flag changed.
        if (this.hasCallOrPreview == hasCallOrPreview && this.isCallOperableEx == isCallOperableEx)
        {
            return;
        }

        this.hasCallOrPreview = hasCallOrPreview;
        this.isCallOperableEx = isCallOperableEx;
        
        updateActions();
    }

    public void setParkedCallListener(ParkedCallsListener parkedCallsListener)
    {
        LOG.entering("setParkedCallListener", parkedCallsListener);

        this.parkedCallsListener = parkedCallsListener;
    }

    public void updateValues(Collection<ParkedCall> values)
    {
        model.updateValues(values);
        view.update(values);
        updateActions();
    }

    /**
     * Each action works on the currently selected row and does nothing when no row is selected or
     * no listener is set.
     */
    private void createActions()
    {
        transferAction = new AbstractAction(Strings.ACTION_TRANSFER_PARKED_CALL,
                CCImageCache.getSingleton().getIcon("resources/images/transfer.png"))
        {
            public void actionPerformed(ActionEvent e)
            {
                ParkedCall call = getSelected();
                if (call != null && parkedCallsListener != null)
                {
                    parkedCallsListener.transfer(call);
                }
            }
        };

        conferenceAction = new AbstractAction(UIConstants.MENU_ITEM_ADD_TO_CONFERENCE,
                CCImageCache.getSingleton().getIcon("resources/images/conference.png"))
        {
            public void actionPerformed(ActionEvent e)
            {
                ParkedCall call = getSelected();
                if (call != null && parkedCallsListener != null)
                {
                    parkedCallsListener.addToConference(call);
                }
            }
        };

        retrieveAction = new AbstractAction(Strings.ACTION_RETRIEVE_CALL,
                CCImageCache.getSingleton().getIcon("resources/images/retrieve.png"))
        {
            public void actionPerformed(ActionEvent e)
            {
                ParkedCall call = getSelected();
                if (call != null && parkedCallsListener != null)
                {
                    parkedCallsListener.retrieveCall(call);
                }
            }
        };
    }

    /**
     * The popup's items are rebuilt each time it is about to show, so they match the permissions
     * at that moment; the merge submenu is created once here and reused.
     */
    private JPopupMenu createPopupMenu()
    {
        popupMenu = new JPopupMenu();
        popupMenu.addPopupMenuListener(new PopupMenuListener()
        {
        	public void popupMenuCanceled(PopupMenuEvent e)
        	{
        	}

        	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        	{
        	}

        	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        	{
                updatePopupMenu();
        	}
		});
        
        mergeMenu = new JMenu(Strings.ACTION_TRANSFER_TO_PARKED);
        
        return popupMenu;
    }

    private JMenuItem doCreateTransferItem()
    {
        return (JMenuItem) Translator.applyActionEx(new JMenuItem(), transferAction);
    }

    private JMenuItem createConferenceItem()
    {
        return new JMenuItem(conferenceAction);
    }
    
    private void forceSelection()
    {
    	view.forceSelection();
    }

    private void updatePopupMenu()
    {
        // Old items are dropped first, because the menu is rebuilt on every opening.
        popupMenu.removeAll();
        
    	// Counts the permission-dependent items, so a separator is added only when something
    	// precedes retrieve. With transfer allowed and conference not, the menu is transfer, merge
    	// submenu, separator, retrieve.
    	int optionalCount = 0;

        if (permissions.canTransfer())
        {
            popupMenu.add(doCreateTransferItem());
        	popupMenu.add(mergeMenu);
        	optionalCount += 1;
        }

        if (permissions.canCreateConference())
        {
            popupMenu.add(createConferenceItem());
        	optionalCount += 1;
        }

        if (optionalCount > 0)
        {
            popupMenu.addSeparator();
        }

        popupMenu.add(createRetrieveItem());

        // Refreshes enabled states and the merge submenu for the current selection before the menu
        // appears.
        updateActions();
    }

    private void updateActions()
    {
        LOG.entering("updateActions");
        
        // Without the transfer permission, items handed out by createTransferItem are hidden, not
        // just disabled.
        for (JMenuItem item : transferItems)
        {
        	item.setVisible(permissions.canTransfer());
        }

        // This must run before getSelected below and in fillMergeMenu, so that the conference
        // check and the merge menu see a call whenever rows exist.
        forceSelection();

        boolean hasParkedCalls = model.getRowCount() != 0;
        // Transfer needs at least one parked row and the permission.
        transferAction.setEnabled(hasParkedCalls && permissions.canTransfer());
        updateMergeMenu();
        
        ParkedCall call = getSelected();
        // Conference depends on the selected call, which may be null, and on the external
        // isCallOperableEx state rather than on the row count.
        conferenceAction.setEnabled(isCallOperableEx && AgentControl.canAddToConference(call, permissions));
        // Retrieve is off while hasCallOrPreview, as set by setExternalStates, is true.
        retrieveAction.setEnabled(hasParkedCalls && !hasCallOrPreview);
    }
    
    private void updateMergeMenu()
    {
    	fillMergeMenu();
    	// Example: three parked calls, the first selected, and both others accepted by
    	// canTransferTo gives two items, so the submenu shows if transfer is allowed. A lone
    	// parked call gives none and hides it.
    	boolean visible = mergeMenu.getItemCount() > 0 && permissions.canTransfer();
    	mergeMenu.setVisible(visible);

    	JPopupMenu popup = mergeMenu.getPopupMenu();
    	
    	// If the submenu is open while its contents change, it is closed and reopened only when
    	// still visible, so it redraws with the new items or disappears.
    	if (popup.isVisible())
    	{
    		popup.setVisible(false);
    		if (visible)
    		{
    			popup.setVisible(true);
    		}
    	}
    }

    private void fillMergeMenu()
    {
        mergeMenu.removeAll();

        final ParkedCall call = getSelected();

        // Nothing can be merged when no call is selected or the selected call fails canTransferTo;
        // the submenu then stays empty and updateMergeMenu hides it.
        if (call == null || !canTransferTo(call))
        {
        	return;
        }
        
        // Walks the table rows in view order, reading each row's ParkedCall from column 0.
        for (int i = 0; i < view.getTable().getRowCount(); ++i)
        {
        	final ParkedCall anotherCall = (ParkedCall)view.getTable().getValueAt(i, 0);
        	// Identity comparison skips the selected call itself.
        	if (anotherCall == call)
        	{
        		continue;
        	}

        	if (!canTransferTo(anotherCall))
        	{
        		continue;
        	}

        	// Each item is labelled with the other call's customer title; when chosen, it asks the
        	// listener to merge the selected call with that call, both captured as final locals.
        	Action action = new AbstractAction(((CallDataEx)anotherCall.getCallData()).getCustomerTitle())
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (parkedCallsListener != null)
                    {
                        parkedCallsListener.merge(call, anotherCall);
                    }
                }
            };

            mergeMenu.add(new JMenuItem(action));
        }
    }

    /**
     * A call qualifies only when AgentControl allows the transfer and its address can receive one.
     */
    private boolean canTransferTo(ParkedCall call)
    {
        return AgentControl.canTransferTo(call, permissions) && canReceiveTransfer(call);
    }

    private boolean canReceiveTransfer(ParkedCall call)
    {
    	// Only agent addresses are checked against the cached user: a user missing from the cache
    	// blocks the transfer, and any other address type is accepted.
    	CallLegAddress address = ((CallDataEx)call.getCallData()).getAddress();

        if (address.getType() == CallLegAddressType.AGENT)
        {
            AgentUserValue user = objectsCache.getUsers().findById(address.getAgentAddress().getAgentID());
            return user != null && user.canReceiveTransfer();
        }
        return true;
    }
}
