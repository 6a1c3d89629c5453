/*
 * Gates call operations behind number confirmation. When the agent's permissions set TCPA mode
 * without click-to-call, a RetypeNumberDialog is shown and the given Runnable is passed to it;
 * otherwise the Runnable runs at once. One dialog is tracked in a static field, and a new request
 * disposes the previous one first. When a task is supplied, the dialog is disposed as that task is
 * processed or finished.
 */
package com.syratec.cc.ui.agent.tcpa;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.AgentTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.AgentTaskListenerProxy;
import com.syratec.cc.ui.agent.model.PreviewTask;
import com.syratec.cc.ui.common.selectaddress.AddressEx;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class TcpaController {

    /**
     * The dialog last opened; cleared only by the close listener that subscribe adds.
     */
    private static RetypeNumberDialog dialog;

    // Constructors

    private TcpaController() {
        // Do nothing
    }

    // Public 1

    public static void runIfAddressConfirmed(Window parent, String operation, AddressEx addressEx, AgentCallback callback,
            Runnable listener) {
        runIfAddressConfirmed(parent, operation, addressEx, callback, null, listener);
    }

    public static void runIfAddressConfirmed(Window parent, String operation, AddressEx addressEx, AgentCallback callback,
            AgentTask task, Runnable listener) {

        // Only an external address that isn't a speed dial needs confirming; any other address
        // runs the listener directly.
        if ((addressEx.address.getType() == Address.Type.EXTERNAL) && !addressEx.isSpeedDial) {
            String number = addressEx.address.getExternal().getNumber();
            // Address-based requests never show the preview countdown.
            runIfNumberConfirmed(parent, operation, number, callback, task, PreviewTimerOption.HIDE_TIMER, listener);
        }
        else {
            listener.run();
        }
    }

    // Public 2

    public static void runIfNumberConfirmed(Window parent, String operation, String number, AgentCallback callback,
            AgentTask task, Runnable listener) {
        runIfNumberConfirmed(parent, operation, number, callback, task, PreviewTimerOption.HIDE_TIMER, listener);
    }

    // Public 3

    public static void runIfNumberConfirmed(Window parent, String operation, String number, AgentCallback callback,
            PreviewTask previewTask, Runnable listener) {
        // Only preview tasks show the countdown beside the dialog buttons.
        runIfNumberConfirmed(parent, operation, number, callback, previewTask, PreviewTimerOption.SHOW_TIMER, listener);
    }

    // Close dialog

    public static void closeConfirmDialog() {
        if (dialog != null) {
            // Disposing doesn't clear the field; the close listener from subscribe does that when
            // it applies.
            dialog.dispose();
        }
    }

    // Private

    private static void runIfNumberConfirmed(Window parent, String operation, String number, AgentCallback callback,
            AgentTask task, PreviewTimerOption option, Runnable listener) {
        // The click-to-call permission lets TCPA mode skip the retype step.
        if (callback.getPermissions().isTcpaMode() && !callback.getPermissions().isTcpaClickToCall()) {
            closeConfirmDialog(); // Close the previous instance of the dialog if any exists
            dialog = new RetypeNumberDialog(parent, operation, number, callback, option, listener);

            if (task != null) {
                subscribe(task);
            }
        }
        else {
            listener.run();
        }
    }

    private static void subscribe(AgentTask task) {
        // The listener gets the dialog just assigned, so it disposes that instance and not a later
        // one.
        final AgentTaskListenerProxy proxy = AgentTaskListenerProxy.subscribe(task, new AgentTaskListenerImpl(dialog));

        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent event) {
                // Unsubscribing on close means task events after closing no longer reach this
                // dialog.
                proxy.unsubscribe();

                // When an earlier dialog's close event arrives after a newer one was assigned, the
                // identity check keeps the newer reference.
                if (dialog == event.getComponent()) {
                    dialog = null;
                }
            }
        });
    }

    // Inner Classes

    private static class AgentTaskListenerImpl extends AgentTaskListenerAdapter {

        private RetypeNumberDialog dialog;

        // Constructors

        public AgentTaskListenerImpl(RetypeNumberDialog dialog) {
            this.dialog = dialog;
        }

        // AgentTaskListenerAdapter

        @Override
        public void taskProcessed(AgentTask task) {
            // Processing and finishing both end the confirmation, so either one disposes the
            // dialog.
            taskDone();
        }

        @Override
        public void taskFinished(AgentTask task) {
            taskDone();
        }

        // Private

        private void taskDone() {
            dialog.dispose();
        }

    } // AgentTaskListenerImpl

}
