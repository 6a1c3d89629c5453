/*
 * Wires a SelectAddressPane into a SelectAddressDialog and connects both to the caller's
 * SelectAddressListener. The constructor builds the pane, hooks the process button to
 * pane.process, and routes both the cancel button and the window's close box through cancel. It
 * then loads the persisted items. show starts the listener's agent-state poller and lays out the
 * dialog. When the window closes, the poller is stopped, the preferences are saved and the
 * listener is told. Pane events come back through PaneListener, which refreshes the process button
 * and closes the dialog when the listener accepts an address.
 */
package com.syratec.cc.ui.common.selectaddress;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.PersistentItemBase;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.EnumSet;
import java.util.prefs.Preferences;

import javax.swing.WindowConstants;

/**
 * Runs the address chooser: its window with the pane, the process and cancel buttons, the agents'
 * states while it is open, and what the listener keeps between sessions (under the key).
 */
public class SelectAddressController {

    private final String key;
    private final SelectAddressListener listener;
    private final SelectAddressPane pane;
    private final SelectAddressDialog dialog;
    private final IPersistentItem<SelectAddressController> persistentItem;
    /**
     * The poller calls this on each update. It asks the listener for the poller again each time
     * and pushes the current state map into the pane, which repaints its agent list.
     */
    private final Runnable statesListener = new Runnable() {
        public void run() {
            AgentStatePoller poller = SelectAddressController.this.listener.getAgentStatePoller();
            if (poller != null) {
                pane.setAgentStates(poller.get());
            }
        }
    };
    /**
     * The caller's veto on the process button. updateButtons combines it with whether the pane can
     * build an address.
     */
    private boolean processDisabled;
    private boolean inputDisabled;

    public SelectAddressController(Frame parent, String key, Address address, Long thisAgent, Items items, String title,
                                   EnumSet<SelectAddressOption> options, SelectAddressListener listener,
                                   PhoneUtils.NumberFormat numberFormat) {
        this.key = key;
        this.listener = listener;
        this.pane = new SelectAddressPaneBuilder().setPhoneNumberFormat(numberFormat).setInitialAddress(address)
                .setThisAgent(thisAgent).setItems(items).setOptions(options)
                .setSelectAddressPaneListener(new PaneListener()).create();
        this.dialog = new SelectAddressDialog(parent, title, pane, listener.getAdditionalPane(), listener.getAdditionalButton());
        // The close box does nothing on its own; windowClosing sends it through cancel, so the
        // listener's canClose can keep the window open.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // The process button starts out with the dialog's title as its text; setProcessButtonTitle
        // can change it later.
        dialog.getProcessButton().setText(title);
        dialog.getCancelButton().setText(com.syratec.constants.client.UIConstants.BUTTON_CANCEL);
        dialog.getProcessButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pane.process();
            }
        });
        dialog.getCancelButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }

            @Override
            public void windowClosed(WindowEvent e) {
                AgentStatePoller poller = SelectAddressController.this.listener.getAgentStatePoller();
                if (poller != null) {
                    poller.stop(statesListener);
                }
                persistentItem.save(preferences());
                SelectAddressController.this.listener.dialogClosed();
            }
        });
        // This field is assigned after the window listener that uses it is added; that listener
        // runs only once the window closes, and by then the field is set. The pane's items are
        // added first, then the listener's, and load runs after all are registered, so each item
        // gets its stored value.
        persistentItem = new PersistentItemBase<SelectAddressController>(this, key);
        pane.createPersistentItems(persistentItem);
        listener.addPersistentItems(persistentItem);
        persistentItem.load(preferences());
    }

    /** The chooser for an agent of the domain (no address given at first). */
    public SelectAddressController(Frame parent, String key, Long thisAgent, Items items, String title,
                                   EnumSet<SelectAddressOption> options, SelectAddressListener listener,
                                   PhoneUtils.NumberFormat numberFormat) {
        this(parent, key, null, thisAgent, items, title, options, listener, numberFormat);
    }

    /**
     * Every controller uses this one node for the class; the key given at construction goes into
     * the persistent item instead.
     */
    private static Preferences preferences() {
        return Persistency.userNodeForClass(SelectAddressController.class);
    }

    private void cancel() {
        // When canClose returns false the dialog stays open and nothing else happens.
        if (listener.canClose()) {
            close();
        }
    }

    public SelectAddressDialog getDialog() {
        return dialog;
    }

    public Address getAddress() {
        return pane.getAddress();
    }

    public void initCampaigns(Collection<Long> campaigns, Long campaign, Long defaultCampaign) {
        pane.initCampaigns(campaigns, campaign, defaultCampaign);
    }

    public void setProcessButtonTitle(String title) {
        dialog.getProcessButton().setText(title);
    }

    public void disableProcessButton(boolean disable) {
        // The flag is stored rather than applied directly, because updateButtons recomputes the
        // button's enabled state on every pane change and would otherwise undo a direct
        // setEnabled.
        processDisabled = disable;
        updateButtons();
    }

    public void disableCancelButton(boolean disable) {
        dialog.getCancelButton().setEnabled(!disable);
    }

    public void disableInput(boolean disable) {
        inputDisabled = disable;
        // The pane enables or disables its own controls, and the process button is then
        // recomputed.
        pane.setInputEnabled(!disable);
        updateButtons();
    }

    private void updateButtons() {
        // The process button is enabled only when the caller has not vetoed it and the pane can
        // build an address now, for example a non-blank number or a selected agent.
        dialog.getProcessButton().setEnabled(!processDisabled && pane.isAddressSelected());
    }

    public void show() {
        show(true);
    }

    /** Shows the chooser (made visible now or, when not, by its user later). */
    public void show(boolean visible) {
        // Polling starts with show and stops in windowClosed. show(false) starts it as well, even
        // though the caller makes the dialog visible later.
        AgentStatePoller poller = listener.getAgentStatePoller();
        if (poller != null) {
            poller.start(statesListener);
        }
        // preshow asks for focus on the control of the selected kind before the dialog is packed
        // and centred on its parent.
        pane.preshow();
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getParent());
        if (visible) {
            dialog.setVisible(true);
        }
    }

    public void close() {
        // Hiding and then disposing the dialog fires windowClosed, which does the cleanup.
        dialog.setVisible(false);
        dialog.dispose();
    }

    private class PaneListener implements SelectAddressPaneListener {

        public void updateControls(SelectAddressPane selectAddressPane) {
            // Each pane change first refreshes the process button and then lets the listener bring
            // its own controls up to date.
            updateButtons();
            listener.updateControls();
        }

        public void addressSelected(AddressEx addressEx) {
            // The listener decides: true closes the dialog, false leaves it open with the choice
            // still in place.
            if (listener.addressSelected(addressEx)) {
                close();
            }
        }

        public boolean recordVoicemail() {
            return listener.recordVoicemail();
        }
    }
}
