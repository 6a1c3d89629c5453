/*
 * Gives every visit overload an empty body, so a subclass overrides only the module kinds it acts
 * on and skips the rest. When ModuleVisitor gets a new overload, this class stops compiling until
 * a matching empty method is added. Existing subclasses then ignore the new kind until they
 * override it.
 */
package com.syratec.ivr.common;

import com.syratec.ivr.modules.AgentTransfer;
import com.syratec.ivr.modules.AnswerMachine;
import com.syratec.ivr.modules.CRMUpdate;
import com.syratec.ivr.modules.CampaignTransfer;
import com.syratec.ivr.modules.Case;
import com.syratec.ivr.modules.Conference;
import com.syratec.ivr.modules.ExtensionTransfer;
import com.syratec.ivr.modules.ForeignScript;
import com.syratec.ivr.modules.GetDigits;
import com.syratec.ivr.modules.Hangup;
import com.syratec.ivr.modules.IfElse;
import com.syratec.ivr.modules.IncomingCall;
import com.syratec.ivr.modules.Input;
import com.syratec.ivr.modules.Iterator;
import com.syratec.ivr.modules.IvaTransfer;
import com.syratec.ivr.modules.Language;
import com.syratec.ivr.modules.LookupCRMRecord;
import com.syratec.ivr.modules.Menu;
import com.syratec.ivr.modules.Play;
import com.syratec.ivr.modules.Query;
import com.syratec.ivr.modules.Recording;
import com.syratec.ivr.modules.SetDNC;
import com.syratec.ivr.modules.SetVariable;
import com.syratec.ivr.modules.SkillTransfer;
import com.syratec.ivr.modules.StartOnHangup;
import com.syratec.ivr.modules.SystemInfo;
import com.syratec.ivr.modules.SystemUpdate;
import com.syratec.ivr.modules.ThirdPartyTransfer;
import com.syratec.ivr.modules.VoiceMailTransfer;

/**
 * A visitor that does nothing for every kind of module; subclasses override only the modules they
 * care about.
 */
public class ModuleVisitorAdapter implements ModuleVisitor {

    @Override
    public void visit(AgentTransfer module) {
    }

    @Override
    public void visit(AnswerMachine module) {
    }

    @Override
    public void visit(Case module) {
    }

    @Override
    public void visit(CRMUpdate module) {
    }

    @Override
    public void visit(ExtensionTransfer module) {
    }

    @Override
    public void visit(ForeignScript module) {
    }

    @Override
    public void visit(GetDigits module) {
    }

    @Override
    public void visit(Hangup module) {
    }

    @Override
    public void visit(IfElse module) {
    }

    @Override
    public void visit(IncomingCall module) {
    }

    @Override
    public void visit(Iterator module) {
    }

    @Override
    public void visit(IvaTransfer module) {
    }

    @Override
    public void visit(LookupCRMRecord module) {
    }

    @Override
    public void visit(Play module) {
    }

    @Override
    public void visit(Query module) {
    }

    @Override
    public void visit(SetDNC module) {
    }

    @Override
    public void visit(SetVariable module) {
    }

    @Override
    public void visit(SkillTransfer module) {
    }

    @Override
    public void visit(StartOnHangup module) {
    }

    @Override
    public void visit(ThirdPartyTransfer module) {
    }

    @Override
    public void visit(VoiceMailTransfer module) {
    }

    @Override
    public void visit(Input module) {
    }

    @Override
    public void visit(Menu module) {
    }

    @Override
    public void visit(Recording module) {
    }

    @Override
    public void visit(Conference module) {
    }

    @Override
    public void visit(SystemInfo module) {
    }

    @Override
    public void visit(SystemUpdate module) {
    }

    @Override
    public void visit(CampaignTransfer module) {
    }

    /**
     * A visitor that must handle every kind should implement ModuleVisitor directly, so the
     * compiler reports each kind it forgot, which the empty defaults here would hide.
     */
    @Override
    public void visit(Language module) {
    }
}
