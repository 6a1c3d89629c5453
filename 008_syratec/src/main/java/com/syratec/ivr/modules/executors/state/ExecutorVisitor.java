/*
 * Declares one visit overload for every executor class, so an implementation supplies separate
 * handling for each concrete executor type in one place. Java chooses among overloads at compile
 * time from the argument's static type, so a call reaches, say, visit(MenuExecutor) only when the
 * argument is typed as MenuExecutor or a subclass of it. The methods are abstract with no
 * defaults, so adding an overload here forces every implementing class to implement it before it
 * compiles.
 */
package com.syratec.ivr.modules.executors.state;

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

/**
 * Visitor pattern interface.
 */
public interface ExecutorVisitor {
    /**
     * No two overloads share a parameter type, and an argument whose static type is none of these
     * classes or their subclasses matches no overload, so the call fails to compile.
     */
    void visit(AgentTransferExecutor executor);
    void visit(AnswerMachineExecutor executor);
    void visit(CaseExecutor executor);
    void visit(CRMUpdateExecutor executor);
    void visit(ExtensionTransferExecutor executor);
    void visit(ForeignScriptExecutor executor);
    void visit(GetDigitsExecutor executor);
    void visit(HangupExecutor executor);
    void visit(IfElseExecutor executor);
    void visit(IncomingCallExecutor executor);
    void visit(IteratorModuleExecutor executor);
    void visit(IvaTransferExecutor executor);
    void visit(LookupCRMRecordExecutor executor);
    void visit(PlayExecutor executor);
    /**
     * Stub executors such as QueryExecutorStub get their own overloads like the rest, so
     * implementations must handle them explicitly too.
     */
    void visit(QueryExecutorStub executor);
    void visit(SetDNCExecutor executor);
    void visit(SetVariableExecutor executor);
    void visit(SkillTransferExecutor executor);
    void visit(StartOnHangupExecutor executor);
    void visit(ThirdPartyTransferExecutor executor);
    void visit(VMTransferExecutor executor);
    void visit(InputExecutor executor);
    void visit(MenuExecutor executor);
    void visit(RecordingExecutorStub executor);
    void visit(ConferenceExecutorStub executor);
    void visit(SystemInfoExecutorStub executor);
    void visit(SystemUpdateExecutor executor);
    void visit(CampaignTransferExecutor executor);
    /**
     * Declaration order does not affect which overload is called, so a new executor type can be
     * appended here as its own overload.
     */
    void visit(LanguageExecutor executor);
}
