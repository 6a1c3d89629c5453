/*
 * Maps each module executor to the state object that records its run, using a visitor so that the
 * executor's own accept call picks the matching visit overload. Each call to createExecutorState
 * builds a fresh visitor holding the listener, lets the executor dispatch into it, and returns the
 * state that the chosen overload stored. Case, foreign script, if-else, iterator, play, query,
 * set-variable, input, menu and system info executors get their own state types. Every other
 * executor shares a plain BaseExecutorState. The enum's single constant keeps no data of its own.
 */
package com.syratec.ivr.modules.executors.state;

import com.syratec.helper.VisitorResult;
import com.syratec.ivr.modules.executors.AbstractModuleExecutorBase;
import com.syratec.ivr.modules.executors.AgentTransferExecutor;
import com.syratec.ivr.modules.executors.AnswerMachineExecutor;
import com.syratec.ivr.modules.executors.CRMUpdateExecutor;
import com.syratec.ivr.modules.executors.CampaignTransferExecutor;
import com.syratec.ivr.modules.executors.CaseExecutor;
import com.syratec.ivr.modules.executors.ConferenceExecutorStub;
import com.syratec.ivr.modules.executors.ExtensionTransferExecutor;
import com.syratec.ivr.modules.executors.ForeignScriptExecutor;
import com.syratec.ivr.modules.executors.GetDigitsExecutor;
import com.syratec.ivr.modules.executors.HangupExecutor;
import com.syratec.ivr.modules.executors.IfElseExecutor;
import com.syratec.ivr.modules.executors.IncomingCallExecutor;
import com.syratec.ivr.modules.executors.InputExecutor;
import com.syratec.ivr.modules.executors.IteratorModuleExecutor;
import com.syratec.ivr.modules.executors.IvaTransferExecutor;
import com.syratec.ivr.modules.executors.LanguageExecutor;
import com.syratec.ivr.modules.executors.LookupCRMRecordExecutor;
import com.syratec.ivr.modules.executors.MenuExecutor;
import com.syratec.ivr.modules.executors.ModuleExecutorBase;
import com.syratec.ivr.modules.executors.PlayExecutor;
import com.syratec.ivr.modules.executors.QueryExecutorStub;
import com.syratec.ivr.modules.executors.RecordingExecutorStub;
import com.syratec.ivr.modules.executors.SetDNCExecutor;
import com.syratec.ivr.modules.executors.SetVariableExecutor;
import com.syratec.ivr.modules.executors.SkillTransferExecutor;
import com.syratec.ivr.modules.executors.StartOnHangupExecutor;
import com.syratec.ivr.modules.executors.SystemInfoExecutorStub;
import com.syratec.ivr.modules.executors.SystemUpdateExecutor;
import com.syratec.ivr.modules.executors.ThirdPartyTransferExecutor;
import com.syratec.ivr.modules.executors.VMTransferExecutor;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

public enum ExecutorStateFactory {
    /**
     * Enum singleton with no fields; each call works on its own visitor, so calls share no state.
     */
    INSTANCE;

    /**
     * The executor must be non-null to dispatch, and the listener is passed unchecked into
     * whichever state is created.
     */
    public BaseExecutorState createExecutorState(ModuleExecutorBase executor, ExecutorStateUpdateListener listener) {
        final ExecutorVisitorResult executorVisitorResult = new ExecutorVisitorResult(listener);
        // Double dispatch: accept calls back the visit overload for the executor's runtime class,
        // which stores the new state through setResult before getResult reads it.
        executor.accept(executorVisitorResult);

        return executorVisitorResult.getResult();
    }

    /**
     * Lombok makes the constructor private, yet the enclosing enum can still call it; it takes
     * only the listener, the sole field.
     */
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    private static class ExecutorVisitorResult extends VisitorResult<BaseExecutorState> implements ExecutorVisitor {

        /**
         * Handed to the one state built during this visitor's single use.
         */
        private ExecutorStateUpdateListener listener;

        /**
         * Agent transfer records only the common name, type and error fields.
         */
        @Override
        public void visit(AgentTransferExecutor executor) {
            setBaseExecutorState(executor);
        }

        @Override
        public void visit(AnswerMachineExecutor executor) {
            setBaseExecutorState(executor);
        }

        /**
         * CaseExecutor gets CaseExecutorState, which can later collect conditions through add and
         * note the selected branch.
         */
        @Override
        public void visit(CaseExecutor executor) {
            setResult(new CaseExecutorState(listener, executor.getModule()));
        }

        @Override
        public void visit(CRMUpdateExecutor executor) {
            setBaseExecutorState(executor);
        }

        @Override
        public void visit(ExtensionTransferExecutor executor) {
            setBaseExecutorState(executor);
        }

        /**
         * Foreign scripts get ForeignScriptExecutorState, built from the same listener and module
         * as the base state.
         */
        @Override
        public void visit(ForeignScriptExecutor executor) {
            setResult(new ForeignScriptExecutorState(listener, executor.getModule()));
        }

        @Override
        public void visit(GetDigitsExecutor executor) {
            setBaseExecutorState(executor);
        }

        @Override
        public void visit(HangupExecutor executor) {
            setBaseExecutorState(executor);
        }

        /**
         * If-else modules get IfElseExecutorState rather than the base state.
         */
        @Override
        public void visit(IfElseExecutor executor) {
            setResult(new IfElseExecutorState(listener, executor.getModule()));
        }

        @Override
        public void visit(IncomingCallExecutor executor) {
            setBaseExecutorState(executor);
        }

        /**
         * The iterator executor gets IteratorExecutorState.
         */
        @Override
        public void visit(IteratorModuleExecutor executor) {
            setResult(new IteratorExecutorState(listener, executor.getModule()));
        }

        @Override
        public void visit(IvaTransferExecutor executor) {
            setBaseExecutorState(executor);
        }

        @Override
        public void visit(LookupCRMRecordExecutor executor) {
            setBaseExecutorState(executor);
        }

        /**
         * Play executors get PlayExecutorState.
         */
        @Override
        public void visit(PlayExecutor executor) {
            setResult(new PlayExecutorState(listener, executor.getModule()));
        }

        /**
         * The query stub gets its own state type, while the recording and conference stubs further
         * down fall back to the base state.
         */
        @Override
        public void visit(QueryExecutorStub executor) {
            setResult(new QueryExecutorState(listener, executor.getModule()));
        }

        @Override
        public void visit(SetDNCExecutor executor) {
            setBaseExecutorState(executor);
        }

        /**
         * Set-variable executors get SetVariableExecutorState.
         */
        @Override
        public void visit(SetVariableExecutor executor) {
            setResult(new SetVariableExecutorState(listener, executor.getModule()));
        }

        @Override
        public void visit(SkillTransferExecutor executor) {
            setBaseExecutorState(executor);
        }

        @Override
        public void visit(StartOnHangupExecutor executor) {
            setBaseExecutorState(executor);
        }

        @Override
        public void visit(ThirdPartyTransferExecutor executor) {
            setBaseExecutorState(executor);
        }

        @Override
        public void visit(VMTransferExecutor executor) {
            setBaseExecutorState(executor);
        }

        /**
         * Input and menu executors each get their own state type.
         */
        @Override
        public void visit(InputExecutor executor) {
            setResult(new InputExecutorState(listener, executor.getModule()));
        }

        @Override
        public void visit(MenuExecutor executor) {
            setResult(new MenuExecutorState(listener, executor.getModule()));
        }

        /**
         * Base state only, unlike the query and system info stubs.
         */
        @Override
        public void visit(RecordingExecutorStub executor) {
            setBaseExecutorState(executor);
        }

        @Override
        public void visit(ConferenceExecutorStub executor) {
            setBaseExecutorState(executor);
        }

        @Override
        public void visit(SystemInfoExecutorStub executor) {
            // System info is the other stub with a dedicated state.
            setResult(new SystemInfoExecutorState(listener, executor.getModule()));
        }

        @Override
        public void visit(SystemUpdateExecutor executor) {
            setBaseExecutorState(executor);
        }

        @Override
        public void visit(CampaignTransferExecutor executor) {
            setBaseExecutorState(executor);
        }

        @Override
        public void visit(LanguageExecutor executor) {
            setBaseExecutorState(executor);
        }

        /**
         * Takes any AbstractModuleExecutorBase, so every executor routed here must extend it; the
         * module name and class come from its getModule().
         */
        private void setBaseExecutorState(AbstractModuleExecutorBase executor) {
            setResult(new BaseExecutorState(listener, executor.getModule()));
        }
    }

}
