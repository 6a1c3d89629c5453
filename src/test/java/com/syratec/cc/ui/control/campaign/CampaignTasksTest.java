package com.syratec.cc.ui.control.campaign;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;

import java.awt.Component;
import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.InOrder;
import org.mockito.MockedStatic;

/**
 * The supervisor's campaign operations (start, stop, reset, reset of the dropped call
 * statistics) run through the application's callback. The dialogs are static calls; the tasks that
 * ask or show something run on the event thread, where those calls are mocked.
 */
class CampaignTasksTest {

    /**
     * Dialogs are checked against this frame, so every callback returns the same one.
     */
    private Frame frame;

    @BeforeEach
    void setUp() {
        frame = mock(Frame.class);
    }

    /**
     * Each callback has a defined campaign, a name and the frame. A test that needs otherwise
     * stubs again, and the later stubbing wins.
     */
    private <C extends CampaignCallback> C callback(Class<C> type) {
        C callback = mock(type);
        when(callback.isCampaignDefined()).thenReturn(true);
        when(callback.getCampaignName()).thenReturn("Outbound Sales");
        when(callback.getFrame()).thenReturn(frame);
        return callback;
    }

    /** Starting the chosen campaign passes its flags to the session. */
    @Test
    void startCampaignStartsItWithItsFlags() throws Exception {
        StartCampaignCallback callback = callback(StartCampaignCallback.class);
        // The flags must reach startCampaign unchanged.
        when(callback.getCampaignFlags()).thenReturn(0x24L);

        new StartCampaignTask(callback).run();

        verify(callback).startCampaign(0x24L);
        verify(callback, never()).operationFailed();
    }

    /** Without a chosen campaign nothing is done and nothing reported. */
    @Test
    void nothingHappensWithoutAChosenCampaign() throws Exception {
        StopCampaignCallback callback = callback(StopCampaignCallback.class);
        // This overrides the stub set in callback().
        when(callback.isCampaignDefined()).thenReturn(false);

        new StopCampaignTask(callback).run();

        verify(callback, never()).stopCampaign();
        verify(callback, never()).operationFailed();
    }

    /**
     * A refusal of the server is reported to the callback and shown: with its own text for the
     * campaign failures the user can act on, translated for the others.
     */
    @Test
    void failedOperationIsReportedAndShown() throws Exception {
        final StopCampaignCallback refused = callback(StopCampaignCallback.class);
        // A campaign-state refusal is shown with its own message. The RemoteException below is
        // shown with the throwable itself.
        doThrow(new IllegalCampaignStateException(5L, 1)).when(refused).stopCampaign();
        final StopCampaignCallback down = callback(StopCampaignCallback.class);
        final RemoteException failure = new RemoteException("server down");
        doThrow(failure).when(down).stopCampaign();

        // Mockito static mocks work only on the thread that opened them. The dialogs are shown on
        // the event thread, so they are mocked there.
        onEventThread(() -> {
            try (MockedStatic<UIUtils> ui = mockStatic(UIUtils.class)) {
                // swingInvokeAndWait runs for real, so work the task hands to it still runs. Every
                // other UIUtils call, displayError included, does nothing.
                ui.when(() -> UIUtils.swingInvokeAndWait(any(Runnable.class))).thenCallRealMethod();
                new StopCampaignTask(refused).run();
                new StopCampaignTask(down).run();

                // The message constant and the throwable tell the two errors apart.
                ui.verify(() -> UIUtils.displayError(eq(frame), anyString(), eq(Messages.MSG_ILLEGAL_CAMPAIGN_STATE), eq(false)));
                ui.verify(() -> UIUtils.displayError(eq(frame), anyString(), any(Throwable.class), eq(false)));
            }
        });
        // onEventThread has waited for the event thread, so the calls are done by this point.
        verify(refused).operationFailed();
        verify(down).operationFailed();
    }

    /** A confirmed reset runs with the campaign locked, and the lock is released even on failure. */
    @Test
    void confirmedResetRunsLocked() throws Exception {
        final ResetCampaignCallback ok = callback(ResetCampaignCallback.class);
        final ResetCampaignCallback failing = callback(ResetCampaignCallback.class);
        doThrow(new RemoteException("lost")).when(failing).resetCampaign();

        // Every confirm dialog is answered YES.
        withAnswer(JOptionPane.YES_OPTION, () -> {
            new ResetCampaignTask(ok).run();
            new ResetCampaignTask(failing).run();
        });

        // The reset must happen between lock and unlock.
        InOrder order = inOrder(ok);
        order.verify(ok).lockCampaign();
        order.verify(ok).resetCampaign();
        order.verify(ok).unlockCampaign();
        verify(ok, never()).operationFailed();
        // Unlock still happens when the reset throws.
        verify(failing).unlockCampaign();
        verify(failing).operationFailed();
    }

    /**
     * A reset the user does not confirm touches nothing; a campaign locked by another user is not
     * reset and its lock is left alone.
     */
    @Test
    void resetNeedsConfirmationAndTheLock() throws Exception {
        final ResetCampaignCallback declined = callback(ResetCampaignCallback.class);
        final ResetCampaignCallback locked = callback(ResetCampaignCallback.class);
        // The lock is refused as if another user holds it.
        doThrow(new ObjectAlreadyLockedException(new RoledId(9L, "admin"), ObjectType.CAMPAIGN, "Outbound Sales"))
                .when(locked).lockCampaign();

        withAnswer(JOptionPane.NO_OPTION, () -> new ResetCampaignTask(declined).run());
        withAnswer(JOptionPane.YES_OPTION, () -> new ResetCampaignTask(locked).run());

        verify(declined, never()).lockCampaign();
        verify(declined, never()).resetCampaign();
        // A declined confirmation is still reported as a failed operation.
        verify(declined).operationFailed();
        verify(locked, never()).resetCampaign();
        // A lock this task never got is not released.
        verify(locked, never()).unlockCampaign();
        verify(locked).operationFailed();
    }

    /** The dropped call statistics of a running campaign are not reset; the user is warned. */
    @Test
    void dropCallStatsAreResetOnlyWhenTheCampaignIsNotRunning() throws Exception {
        final ResetDropCallStatsCallback running = callback(ResetDropCallStatsCallback.class);
        // Any state other than STATE_NOT_RUNNING blocks the reset.
        when(running.getCampaignState()).thenReturn(1);
        final ResetDropCallStatsCallback stopped = callback(ResetDropCallStatsCallback.class);
        when(stopped.getCampaignState()).thenReturn(CampaignTask.STATE_NOT_RUNNING);

        onEventThread(() -> {
            try (MockedStatic<Five9OptionPane> pane = mockStatic(Five9OptionPane.class)) {
                // Confirmation is answered YES, so only the state check can stop the reset.
                pane.when(() -> Five9OptionPane.showConfirmDialog(any(Component.class), any(), anyString(), anyInt()))
                        .thenReturn(JOptionPane.YES_OPTION);
                new ResetDropCallStatsTask(running).run();
                pane.verify(() -> Five9OptionPane.showWarningDialog(frame,
                        Messages.WARN_CANNOT_RESET_DROP_CALL_STATS_CAMPAIGN_RUNNING));
                // The warning replaces the question; the user is never asked.
                pane.verify(() -> Five9OptionPane.showConfirmDialog(any(Component.class), any(), anyString(), anyInt()),
                        never());
                new ResetDropCallStatsTask(stopped).run();
            }
        });
        verify(running, never()).resetDropCallStats();
        verify(running).operationFailed();
        verify(stopped).resetDropCallStats();
        verify(stopped, never()).operationFailed();
    }

    // ------------------------------------------------------------------ helpers

    interface Body {
        /**
         * Unlike Runnable, the body may throw checked exceptions.
         */
        void run() throws Exception;
    }

    /** Runs the body on the event thread with the user answering every question so; errors shown are dropped. */
    private static void withAnswer(final int answer, final Body body) throws Exception {
        // The static mocks are opened on the event thread, since they work only on the thread that
        // opened them.
        onEventThread(() -> {
            try (MockedStatic<Five9OptionPane> pane = mockStatic(Five9OptionPane.class);
                 MockedStatic<UIUtils> ui = mockStatic(UIUtils.class)) {
                ui.when(() -> UIUtils.swingInvokeAndWait(any(Runnable.class))).thenCallRealMethod();
                pane.when(() -> Five9OptionPane.showConfirmDialog(any(Component.class), any(), anyString(), anyInt()))
                        .thenReturn(answer);
                body.run();
            }
        });
    }

    /**
     * Runs the body on the event thread and raises its failure on the calling thread.
     * invokeAndWait throws an Error if called from the event thread itself.
     */
    private static void onEventThread(final Body body) throws Exception {
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    body.run();
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Exception e) {
                    // Runnable cannot throw checked exceptions. They reach the caller wrapped in
                    // IllegalStateException.
                    throw new IllegalStateException(e);
                }
            });
        } catch (InvocationTargetException e) {
            // Errors, including failed assertions and verifications, are rethrown unwrapped so the
            // test reports them as they are.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            // The catch blocks above leave only RuntimeException here, so the cast holds.
            throw (Exception) e.getCause();
        }
    }
}
