/*
 * Checks that WebChatControllerImpl restores the voice ready state held before the first chat,
 * even after two nested chats. A mocked TaskManager reads and writes one shared reference, so each
 * state the controller sets is what it reads back next.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.ReadyState;
import com.syratec.cc.ui.agent.model.TaskManager;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class WebChatControllerImplTest {

    @Test
    void twoChatsRestoreTheReadyStateHeldBeforeTheFirst() {
        // Holds the agent's current state; starting from CALLS_VM_READY gives both call and
        // voicemail readiness to restore.
        final AtomicReference<ReadyState> state = new AtomicReference<ReadyState>(ReadyState.CALLS_VM_READY);
        TaskManager taskManager = mock(TaskManager.class);
        when(taskManager.getReadyState()).thenAnswer(i -> state.get());
        when(taskManager.getVisibleReadyState()).thenAnswer(i -> state.get());
        when(taskManager.getVoiceReadyStates()).thenReturn(
                Arrays.asList(ReadyState.CALLS_VM_READY, ReadyState.CALLS_READY, ReadyState.VM_READY));
        // Stores the argument of setReadyState into the shared reference, so the getters above see
        // every change.
        doAnswer(i -> { state.set(i.getArgument(0)); return null; }).when(taskManager).setReadyState(any());
        AgentCallback callback = mock(AgentCallback.class);
        when(callback.getTaskManager()).thenReturn(taskManager);
        WebChatControllerImpl controller = new WebChatControllerImpl(callback, new WebChatModelImpl());

        controller.changeAgentReadyState();
        controller.changeAgentReadyState();
        // The first chat drops call readiness and leaves VM_READY; the second chat must not change
        // the state any further.
        assertEquals(ReadyState.VM_READY, state.get());
        controller.restoreAgentReadyState();
        controller.restoreAgentReadyState();

        // After both restores, the state is the one held before the first chat, not the VM_READY
        // set by the first change.
        assertEquals(ReadyState.CALLS_VM_READY, state.get());
    }
}
