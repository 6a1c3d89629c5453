/*
 * Builds one script, round-trips it through the XML serializer, and runs the copy on a state
 * machine twice: once for a voice call and once for a visual chat session. Each test then asserts
 * on the variables, hang-up, page submissions and disposition left behind. assign creates a
 * SetVariable that holds one constant. directExecutors makes the state machine run each task on
 * the calling thread, so the run happens on the test thread rather than in a pool.
 */
package com.syratec.ivr.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interaction.VisualIvrInput;
import com.syratec.cc.interaction.VisualIvrModule;
import com.syratec.cc.interaction.VisualIvrSession;
import com.syratec.cc.interfaces.Call;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.ivr.ExecutorServiceProvider;
import com.syratec.ivr.common.AssignmentPair;
import com.syratec.ivr.common.Condition;
import com.syratec.ivr.common.DispositionSetter;
import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IVRSerializer;
import com.syratec.ivr.common.IvrExecuteParams;
import com.syratec.ivr.common.IvrExecutionEnv;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.flowlogging.IvrFlowListenerAdaptor;
import com.syratec.ivr.engine.visual.IvrVisualSession;
import com.syratec.ivr.modules.Case;
import com.syratec.ivr.modules.Hangup;
import com.syratec.ivr.modules.SetVariable;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.Variable;
import com.syratec.util.interfaces.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Runs a small IVR script, read back from its stored XML form, through the engine for a call and
 * for a chat session:
 * IncomingCall -> SetVariable -> Case -> (branch or "No Match") SetVariable -> Hangup.
 */
class IvrScriptRunTest {

    /**
     * Builds a SetVariable module with one assignment that stores a constant value into the named
     * variable.
     */
    private static SetVariable assign(String var, Value value) {
        SetVariable module = new SetVariable();
        AssignmentPair ap = new AssignmentPair();
        ap.variableName = var;
        ap.constant = new ValueHolder(value);
        module.getData().expressions.add(ap);
        return module;
    }

    /** The script as the editor saves it, then read back the way the server loads it. */
    private static IVRScript storedScript() throws Exception {
        IVRScript script = new IVRScript(1L, false);
        // count carries the input attribute and gets its value from the params map in each test;
        // result starts empty and is overwritten by the modules.
        script.setUserVariables(Arrays.asList(
                new Variable("count", "", Type.INTEGER, Variable.ATTR_INPUT),
                new Variable("result", "", Type.STRING, 0)));

        // init sets result to "none", so a run that skipped both branches would show in the
        // assertions.
        SetVariable init = assign("result", new StringValue(false, "none"));
        Case test = new Case();
        SetVariable big = assign("result", new StringValue(false, "big"));
        SetVariable small = assign("result", new StringValue(false, "small"));
        Hangup end = new Hangup();
        end.getData().dispo = new ExternalObject(100L, "Resolved");
        // With overwrite on, the hang-up's disposition 100 replaces any earlier one, and the call
        // test reads that value back.
        end.getData().overwriteDisposition = true;
        for (Module m : Arrays.<Module>asList(init, test, big, small, end)) {
            script.add(m);
        }
        script.getStartModule().setDescendant(init);
        init.setDescendant(test);
        test.setBranch("Big", big);
        // The left side names the variable count and the right side is the constant 3, so Big is
        // chosen only when count is more than 3.
        test.getBranch("Big").conditions.add(new Condition(new ValueHolder(null, "count", true),
                Condition.ComparisonType.MORE_THAN, new ValueHolder(new IntegerValue(false, 3)), null));
        // Every other value falls through to the No Match branch.
        test.setBranch(Case.NO_MATCH, small);
        big.setDescendant(end);
        small.setDescendant(end);

        // Both runs use only the copy read back from XML, so the links, branches and condition
        // have to survive storage.
        String xml = IVRSerializer.marshalScript(script);
        return IVRSerializer.getInstance().unmarshall(xml);
    }

    private static ExecutorServiceProvider directExecutors() {
        ExecutorServiceProvider executors = mock(ExecutorServiceProvider.class);
        // Runnable::run executes each submitted task at once on the calling thread, so the state
        // machine needs no thread pool.
        when(executors.getFsmExecutor()).thenReturn(Runnable::run);
        return executors;
    }

    @Test
    void callRunsItsStoredScriptToHangupTakingTheBranchItsConditionChooses() throws Exception {
        // The deep-stub environment answers chained calls with further mocks, and the id 7 given
        // here is the key the resolve map uses for this executor.
        IvrExecutor executor = new IvrExecutor(storedScript(), 7L, mock(IvrExecutionEnv.class, RETURNS_DEEP_STUBS), "test");
        Call call = mock(Call.class);
        // A session id and a CDR session are stubbed for the call.
        when(call.getCallSessionID()).thenReturn("call-1");
        when(call.getCDRSession()).thenReturn(mock(CDRSession.class));
        // The disposition setter is a mock so the test can verify that the final disposition is
        // handed to it.
        DispositionSetter dispositions = mock(DispositionSetter.class);

        // count is 5, so "more than 3" holds and the Big branch runs.
        IvrFSM fsm = IvrFSM.builder()
                .ivrVoiceSession(call)
                .ivrExecutor(executor)
                .ivrResolveMap(Collections.singletonMap(7L, executor))
                .params(Collections.<String, Value>singletonMap("count", new IntegerValue(false, 5)))
                .executeParams(new IvrExecuteParams(null, TimeZone.getTimeZone("UTC"), dispositions, false, false, 5L))
                .executorServiceProvider(directExecutors())
                .ivrFlowListener(new IvrFlowListenerAdaptor())
                .build();
        // Waits at most ten seconds for the run to finish. A script that stalls fails here with a
        // timeout, and one that fails does so through the future.
        fsm.enterInitStateAsync().get(10, TimeUnit.SECONDS);

        // result holds "big", which proves the condition chose the Big branch instead of No Match.
        assertEquals("big", fsm.getVariables().getValue("result").convertToString());
        // Reaching the Hangup module hangs up the call.
        verify(call).hangUp();
        // The hang-up's disposition 100 is recorded on the state machine and also passed to the
        // disposition setter.
        assertEquals(100L, fsm.getDisposition());
        verify(dispositions).dispose(any());
    }

    @Test
    void chatSessionShowsTheStartPageAndRunsOnAfterTheVisitorGoesOn() throws Exception {
        // A fresh copy of the same stored script, so nothing is carried over from the call test.
        IvrExecutor executor = new IvrExecutor(storedScript(), 7L, mock(IvrExecutionEnv.class, RETURNS_DEEP_STUBS), "test");
        VisualIvrSession channel = mock(VisualIvrSession.class);
        when(channel.getId()).thenReturn("chat-1");
        when(channel.getMediaType()).thenReturn(MediaType.CHAT);
        when(channel.getCdrSession()).thenReturn(mock(CDRSession.class));
        // The visual session wraps the mocked chat channel and receives the visitor's input
        // through onInput.
        IvrVisualSession session = new IvrVisualSession(channel, mock(Logger.class));
        // the visitor answers every page the engine shows by going on
        doAnswer(inv -> {
            VisualIvrModule page = inv.getArgument(0);
            session.onInput(new VisualIvrInput(page.getModule(), null, Collections.emptyMap(), page.getPageIdx(), null));
            return null;
        }).when(channel).submitCurrentState(any());

        // count is 1, so "more than 3" fails and the No Match branch sets result to "small".
        IvrFSM fsm = IvrFSM.builder()
                .ivrSession(session)
                .ivrExecutor(executor)
                .ivrResolveMap(Collections.singletonMap(7L, executor))
                .params(Collections.<String, Value>singletonMap("count", new IntegerValue(false, 1)))
                .executeParams(new IvrExecuteParams(null, TimeZone.getTimeZone("UTC"), mock(DispositionSetter.class), false, false, 5L))
                .executorServiceProvider(directExecutors())
                .ivrFlowListener(new IvrFlowListenerAdaptor())
                .build();
        // As in the call test, the direct executor and the bounded wait make the run finish before
        // the assertions.
        fsm.enterInitStateAsync().get(10, TimeUnit.SECONDS);

        // Exactly one page is submitted to the channel, and the chat session is stopped once the
        // script ends.
        verify(channel).submitCurrentState(any());
        verify(channel).stopSession();
        assertEquals("small", fsm.getVariables().getValue("result").convertToString());
    }
}
