/*
 * Adds a phone action component to CRM fields of PHONE type, letting the agent dial the field's
 * number or, during an active voice call, transfer it or add it to a conference. createActionInfo
 * pairs the component with an ActionUpdater that recomputes visibility and the enabled state from
 * permissions, the number's validity and the current call. The constructor subscribes to call
 * state, conference participant and preview state events, each of which calls update(). Subclasses
 * decide through canMakeCall whether dialing is allowed. Addresses are built from the field's
 * value in the agent's number format plus the CRM record ID, and no action runs when the field has
 * no record.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.AddressType;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskInfo;
import com.syratec.cc.ui.agent.model.CallTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.PreviewTask;
import com.syratec.cc.ui.agent.model.PreviewTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.SimpleTaskSubscriber;
import com.syratec.cc.ui.dialpad.Dialpad;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.ui.AdvancedMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import org.apache.commons.lang.StringUtils;

abstract class CallFieldActionController extends NumberActionController {

    public CallFieldActionController(AgentCallback callback) {
        super(callback);

        // Each of these events triggers update(), so the state of the phone actions follows call,
        // conference and preview changes.
        callback.getTaskManager().addTaskSubscriber(new SimpleTaskSubscriber(new CallTaskListenerAdapter() {

            @Override
            public void callStateChanged(CallTask callTask) {
                update();
            }

            @Override
            public void conferenceParticipantsChanged(CallTask task) {
                update();
            }
        }));

        callback.getTaskManager().addTaskSubscriber(new SimpleTaskSubscriber(new PreviewTaskListenerAdapter() {
            @Override
            public void previewStateChanged(PreviewTask previewTask) {
                update();
            }
        }));
    }

    @Override
    protected ActionInfo createActionInfo(final FieldActionCallback callback) {
        // Only PHONE fields get an action; null means no component for any other data type.
        if (callback.getDataType() != CRMFieldDataType.PHONE) {
            return null;
        }

        JComponent component = createNumberComponent(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // During an active voice task a click opens a popup anchored under the clicked
                // component; otherwise it dials directly. Without the needed permission the click
                // does nothing.
                if (getCallback().hasActiveVoiceTask()) {
                    if (!canTransferOrConference()) {
                        return;
                    }

                    JComponent invoker = (JComponent) e.getSource();
                    new AdvancedMenu(createPopupMenu(callback)).showAtTheBottom(invoker, 0);
                } else {
                    if (!canMakeCall()) {
                        return;
                    }

                    // getAddress returns null when the field has no CRM record, so no call is
                    // placed then; the second argument to makeCall is null.
                    Address address = getAddress(callback, getCallback().getPersonalInfo().getPhoneNumberFormat());
                    if (address != null) {
                        getCallback().makeCall(address, null, MakeCallReason.none());
                    }
                }
            }
        });

        ActionUpdater updater = new ActionUpdater() {
            @Override
            public void update() {
                // Visibility depends only on permissions: voice must be enabled, and dialing or
                // transfer/conference must be allowed. Being enabled also requires a number that
                // is valid in the agent's format.
                boolean visible = isVoiceEnabled() && (canMakeCall() || canTransferOrConference());
                PhoneUtils.NumberFormat nf = getCallback().getPersonalInfo().getPhoneNumberFormat();
                String number = getUiValue(callback, nf);
                boolean enabled = PhoneUtils.Dnis.isValid(number, nf);

                if (getCallback().hasActiveVoiceTask()) {
                    // During a call the number must differ from the current remote number, and
                    // transfer or conference must be both permitted and possible now. For example,
                    // a valid number equal to the current caller's number stays disabled.
                    enabled = enabled && isAnotherNumber(number)
                            && (canTransfer() && isTransferable() || canConference() && isConferenceable());
                } else {
                    enabled = enabled && canMakeCall();
                }

                component.setVisible(visible);
                component.setEnabled(enabled);
            }
        };

        return new ActionInfo(component, updater);
    }

    protected abstract boolean canMakeCall();

    /**
     * StringUtils.equals treats two nulls as equal, so a null field value with no call info does
     * not count as another number.
     */
    private boolean isAnotherNumber(String number) {
        return !StringUtils.equals(number, getRemoteNumber());
    }

    /**
     * Items are added only for permitted operations, and each item is disabled when the current
     * call does not allow that operation.
     */
    private Collection<JMenuItem> createPopupMenu(final FieldActionCallback callback) {
        Collection<JMenuItem> menuItems = new ArrayList<JMenuItem>();

        if (canTransfer()) {
            menuItems.add(createTransferItem(callback));
        }

        if (canConference()) {
            menuItems.add(createConferenceItem(callback));
        }

        return menuItems;
    }

    private JMenuItem createTransferItem(final FieldActionCallback callback) {
        JMenuItem item = new JMenuItem(Strings.ACTION_TRANSFER);
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Address address = getAddress(callback, getCallback().getPersonalInfo().getPhoneNumberFormat());
                if (address != null) {
                    getCallback().transferCurrentCall(address);
                }
            }
        });
        item.setEnabled(isTransferable());
        return item;
    }

    private JMenuItem createConferenceItem(final FieldActionCallback callback) {
        JMenuItem item = new JMenuItem(Strings.ACTION_ADD_TO_CONFERENCE);
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                final Address address = getAddress(callback, getCallback().getPersonalInfo().getPhoneNumberFormat());

                if (address != null) {
                    // Opens the add-participant dialog prefilled read-only with this field's
                    // address, with a dial pad button bound to the softphone's dialpad callback.
                    AddConferenceParticipantHandler.show(new AddConferenceParticipantHandler.DataSource() {
                        @Override
                        public AgentCallback getCallback() {
                            return CallFieldActionController.this.getCallback();
                        }

                        @Override
                        public JButton createDialpadButton() {
                            return Dialpad.createDialpadButton(getCallback().getSoftphoneController().getDialpadCallback(),
                                    Strings.ACTION_USE_DIAL_PAD);
                        }

                        @Override
                        public Address getDefaultAddress() {
                            return address;
                        }

                        @Override
                        public boolean isReadOnly() {
                            return true;
                        }
                    });
                }
            }
        });

        item.setEnabled(isConferenceable());

        return item;
    }

    private boolean isVoiceEnabled() {
        return getCallback().getPermissions().isVoiceEnabled();
    }

    private boolean canTransfer() {
        return getCallback().getPermissions().canTransferTo(AddressType.EXTERNAL);
    }

    private boolean canConference() {
        return getCallback().getPermissions().canCreateConferenceWith(AddressType.EXTERNAL);
    }

    private boolean canTransferOrConference() {
        return canTransfer() || canConference();
    }

    private boolean isTransferable() {
        return AgentControl.isCallTransferable(getCallback());
    }

    private boolean isConferenceable() {
        return AgentControl.isCallConferenceable(getCallback());
    }

    /**
     * Walks from the task manager to the call task to its info, returning null if any link is
     * missing.
     */
    private String getRemoteNumber() {
        CallTask callTask = getCallback().getTaskManager().getCallTask();
        CallTaskInfo info = (callTask == null) ? null : callTask.getTaskInfo();

        return (info == null) ? null : info.getRemoteNumber();
    }

    /**
     * Builds an external address from the field's formatted value tagged with the record ID, or
     * returns null when there is no record.
     */
    private static Address getAddress(FieldActionCallback callback, PhoneUtils.NumberFormat nf) {
        CRMRecordValue record = callback.getRecord();
        return (record != null) ? new Address(new Address.External(getUiValue(callback, nf), record.getRecordID())) : null;
    }
}
