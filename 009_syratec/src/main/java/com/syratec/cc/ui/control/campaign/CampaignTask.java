/*
 * Base of every campaign operation. run skips the task when no campaign is chosen, then calls the
 * subclass's execute. A false result tells the callback the operation failed and shows no dialog.
 * An exception is logged with the operation and campaign name, reported to the callback, and then
 * shown as an error. runLocked pairs lockCampaign with unlockCampaign around a body. The confirm,
 * warning, message and error helpers build their dialogs on the event thread and make the calling
 * thread wait until the helper returns.
 */
package com.syratec.cc.ui.control.campaign;

import com.syratec.cc.interfaces.AutodialCampaignSuppressedException;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.MaintenanceModeStartedException;
import com.syratec.cc.interfaces.MaxRunningCampaignsException;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.ProhibitedDialingModeException;
import com.syratec.cc.interfaces.WrapupDispositionIsNotRelatedWithCampaignException;
import com.syratec.cc.ui.ExceptionsTranslator;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

/**
 * A campaign operation run off the event thread: it does its work through the callback; a failure
 * is shown to the user (on the event thread) and reported to the callback.
 */
abstract class CampaignTask<C extends CampaignCallback> implements Runnable {

    private static final Logger LOG = new Logger(CampaignTask.class);

    /** Campaign state of a campaign that is not running. */
    static final int STATE_NOT_RUNNING = 0;

    protected final C callback;
    private final String operation;

    CampaignTask(C callback, String operation) {
        this.callback = callback;
        this.operation = operation;
    }

    /**
     * No campaign means nothing happens and no failure is reported. On an exception,
     * operationFailed is called before showError, so the callback learns of the failure before the
     * error dialog opens.
     */
    public final void run() {
        if (!callback.isCampaignDefined()) {
            return;
        }
        try {
            if (!execute()) {
                callback.operationFailed();
            }
        } catch (Exception e) {
            LOG.warn(operation + " failed for campaign " + callback.getCampaignName(), e);
            callback.operationFailed();
            showError(e);
        }
    }

    /**
     * Does the operation; false when it did not take place (e.g. the user cancelled).
     */
    protected abstract boolean execute() throws Exception;

    /** Runs the work with the campaign locked; the lock is released afterwards. */
    protected void runLocked(Work work) throws Exception {
        // The lock is taken before the try. If lockCampaign throws, for example
        // ObjectAlreadyLockedException, the work is skipped and no unlock is attempted. The
        // exception then reaches run, where errorText maps it to the locked-campaign warning.
        callback.lockCampaign();
        try {
            work.run();
        } finally {
            // A failing unlock is only logged. It neither hides an exception thrown by the work
            // nor turns a finished operation into a failure.
            try {
                callback.unlockCampaign();
            } catch (Exception e) {
                LOG.warn("Failed to unlock campaign " + callback.getCampaignName(), e);
            }
        }
    }

    /**
     * Unlike Runnable, Work lets a subclass pass a body that throws checked exceptions, such as
     * the callback's reset methods.
     */
    interface Work {
        void run() throws Exception;
    }

    /** Asks a yes/no question on the event thread; true for yes. */
    protected boolean confirm(final String question) {
        // The answer starts as NO, so if the dialog runnable never sets it the question counts as
        // declined. The AtomicInteger carries the choice from the event thread back to the waiting
        // thread.
        final AtomicInteger answer = new AtomicInteger(JOptionPane.NO_OPTION);
        UIUtils.swingInvokeAndWait(new Runnable() {
            public void run() {
                answer.set(Five9OptionPane.showConfirmDialog(callback.getFrame(), question, operation,
                        JOptionPane.YES_NO_OPTION));
            }
        });
        return answer.get() == JOptionPane.YES_OPTION;
    }

    /**
     * Returns only after the warning has been shown through the event thread.
     */
    protected void showWarning(final String message) {
        UIUtils.swingInvokeAndWait(new Runnable() {
            public void run() {
                Five9OptionPane.showWarningDialog(callback.getFrame(), message);
            }
        });
    }

    protected void showMessage(final String message) {
        UIUtils.swingInvokeAndWait(new Runnable() {
            public void run() {
                Five9OptionPane.showMessageDialog(callback.getFrame(), message);
            }
        });
    }

    private void showError(final Exception e) {
        // The text is chosen before switching threads. Null means the exception is none of the
        // listed campaign failures, and the general ExceptionsTranslator text is shown instead.
        final String text = errorText(e);
        UIUtils.swingInvokeAndWait(new Runnable() {
            public void run() {
                if (text != null) {
                    UIUtils.displayError(callback.getFrame(), operation, text, false);
                } else {
                    UIUtils.displayError(callback.getFrame(), operation, ExceptionsTranslator.translate(e), false);
                }
            }
        });
    }

    /** The text for the campaign failures the user can act on; null for the others. */
    static String errorText(Exception e) {
        // The instanceof tests run in order, so an exception matches the first listed type it
        // extends. Example: ObjectAlreadyLockedException from lockCampaign gives the
        // locked-campaign warning, while a plain RemoteException matches nothing and returns null.
        if (e instanceof IllegalCampaignStateException) {
            return Messages.MSG_ILLEGAL_CAMPAIGN_STATE;
        } else if (e instanceof CampaignDoesNotExistException) {
            return Messages.MSG_CAMPAIGN_DOES_NOT_EXIST;
        } else if (e instanceof CanNotCreateCampaignMgrInstanceException) {
            return Messages.MSG_CANT_CREATE_CAMPAIGN_MANAGER_INSTANCE;
        } else if (e instanceof MaxRunningCampaignsException) {
            return Messages.MSG_MAXIMUM_NUMBER_OF_RUNNING_CAMPAIGN_HAS_BEEN_REACHED;
        } else if (e instanceof MaintenanceModeStartedException) {
            return Messages.MSG_MAINTEANCE_MODE_STARTED;
        } else if (e instanceof ProhibitedDialingModeException) {
            return Messages.ERR_INVALID_DIALING_MODE_CANT_START;
        } else if (e instanceof AutodialCampaignSuppressedException) {
            return Messages.ERR_AUTODIAL_CAMPAIGNS_PROHIBITED;
        } else if (e instanceof WrapupDispositionIsNotRelatedWithCampaignException) {
            return Messages.MSG_WRAPUP_DISPOSITION_INVALID;
        } else if (e instanceof ObjectAlreadyLockedException) {
            return Messages.WARN_USER_LOCKED_CAMPAIGN;
        }
        return null;
    }
}
