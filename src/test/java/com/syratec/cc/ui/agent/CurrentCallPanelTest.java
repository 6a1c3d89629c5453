/*
 * Checks that when a call ends, the comments typed into the current call panel are stored on the
 * call task.
 */
package com.syratec.cc.ui.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doCallRealMethod;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.cc.ui.agent.model.CallTask;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/** The panel's drop target needs a display (run under xvfb-run); it is skipped where there is none. */
class CurrentCallPanelTest {

    @Test
    void callEndKeepsTheCommentsTheAgentWrote() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        CallTask callTask = mock(CallTask.class);
        // The call task is a mock with its real comments setter and getter, so the value the panel
        // stores can be read back.
        doCallRealMethod().when(callTask).setComments(any());
        when(callTask.getComments()).thenCallRealMethod();
        AgentCallback callback = mock(AgentCallback.class, RETURNS_DEEP_STUBS);
        when(callback.getTaskManager().getCallTask()).thenReturn(callTask);
        CurrentCallPanel panel = new CurrentCallPanel(callback, mock(CurrentCallCallback.class, RETURNS_DEEP_STUBS));
        // createComments is private, so it is invoked by reflection before the comments mode and
        // text are set.
        Method createComments = CurrentCallPanel.class.getDeclaredMethod("createComments");
        createComments.setAccessible(true);
        createComments.invoke(panel);
        panel.setCommentsMode(CurrentCallPanel.CommentsMode.ACTIVE);
        panel.setComments("call back on Monday");

        // callEnded has to copy the typed text to the task returned by the callback's task
        // manager.
        panel.callEnded();

        assertEquals("call back on Monday", callTask.getComments());
    }
}
