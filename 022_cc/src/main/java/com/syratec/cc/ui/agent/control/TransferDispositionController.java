/*
 * Builds the dropdown button from which the agent picks a transfer disposition. The button's
 * action opens a menu of standard dispositions, followed by active ones when there are any, and
 * each selection updates the stored disposition and the button label. getDispositionId and
 * getDispositionTimeout expose the current choice.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.agent.AgentDispositionValue;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.AgentDispositionUtils;
import com.syratec.cc.ui.agent.AgentObjectsCache;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.model.TransferDispositionImpl;
import com.syratec.ui.AdvancedMenu;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

/**
 * Creates the dispositions menu and keeps track of the disposition selected for the transfer.
 */
public class TransferDispositionController {

    /**
     * Listed first in the menu; it must not be empty, because the constructor takes its first
     * element as the initial choice.
     */
    private final Collection<AgentDispositionValue> standard;
    /**
     * Shown after a separator, and only when non-null and non-empty.
     */
    private final Collection<AgentDispositionValue> active;
    private final AgentObjectsCache objectsCache;
    private final JButton setDispositionButton;
    private final AgentPermissions permissions;
    /**
     * Holds the current disposition id and timeout; only setCurrentDisposition updates it after
     * construction.
     */
    private final TransferDispositionImpl transferDisposition;
    private final Frame parent;

    public TransferDispositionController(Frame parent, Collection<AgentDispositionValue> standard,
                                        Collection<AgentDispositionValue> active, AgentObjectsCache objectsCache,
                                        AgentPermissions permissions) {
        this.standard = standard;
        this.active = active;
        this.objectsCache = objectsCache;
        this.setDispositionButton = new JButton();
        this.permissions = permissions;
        this.parent = parent;
        // The first standard disposition is the initial current one
        AgentDispositionValue currentDispositionValue = standard.iterator().next();
        // Before the agent picks anything, the timeout starts as -1.
        this.transferDisposition = new TransferDispositionImpl(currentDispositionValue.getId(), -1L);
        init(currentDispositionValue);
    }

    public JButton getSetDispositionButton() {
        return setDispositionButton;
    }

    public long getDispositionId() {
        return transferDisposition.getDispositionId();
    }
    
    public long getDispositionTimeout() {
        return transferDisposition.getDispositionTimeout();
    }

    private void init(AgentDispositionValue disposition) {
        // Creating menu action
        setDispositionButton.setAction(createAction());
        // Adding label and setting layout
        setDispositionButton.setText(disposition.getName());
        setDispositionButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        setDispositionButton.setIconTextGap(8);
        setDispositionButton.setBackground(null);
        // Fixed from the preferred size at this point, which depends on the first disposition's
        // name set just above.
        setDispositionButton.setMinimumSize(setDispositionButton.getPreferredSize());

    }

    private Action createAction() {
        Action setDispositionAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The menu items are rebuilt from both collections on each click rather than kept
                // between clicks.
                showDispositionMenu(setDispositionButton,
                        createMenuItems(standard),
                        createMenuItems(active));
            }
        };

        ImageIcon icon = CCImageCache.getSingleton().getIcon("resources/images/downarrow-black.png");
        setDispositionAction.putValue(Action.SMALL_ICON, icon);
        return setDispositionAction;
    }

    private static void showDispositionMenu(Component invoker, List<JMenuItem> standart, List<JMenuItem> active) {
        List<JMenuItem> dispositions;
        // Merges the lists as standard items, a null entry, then active items, which is why one
        // extra slot is reserved. For example, 3 standard and 2 active items make 5 items plus the
        // null, 6 entries in all, with the null at index 3.
        if (active == null || active.size() == 0) {
            dispositions = standart;
        } else {
            dispositions = new ArrayList<JMenuItem>(standart.size() + active.size() + 1);
            dispositions.addAll(standart);
            dispositions.add(null);
            dispositions.addAll(active);
        }
        AdvancedMenu menu = new AdvancedMenu(dispositions, 16);
        menu.showAtTheBottom(invoker, 0);
    }

    private List<JMenuItem> createMenuItems(Collection<AgentDispositionValue> dispositions) {
        List<JMenuItem> dispositionItems =
                AgentDispositionUtils.createDispositionsMenuItems(parent, dispositions, permissions, new AgentDispositionUtils.DispositionHandler() {
                    public void handle(long dispositionId, long dispositionTimeout) {
                        setCurrentDisposition(dispositionId, dispositionTimeout);
                    }
                }, true);
        return dispositionItems;
    }

    private void setCurrentDisposition(long dispositionId, long dispositionTimeout) {
        transferDisposition.setDispositionId(dispositionId);
        transferDisposition.setDispositionTimeout(dispositionTimeout);
        // The label is looked up by id in the dispositions cache, so it shows the cached name of
        // whichever disposition was picked.
        setDispositionButton.setText(objectsCache.getDispositions().getName(dispositionId));
    }
}
