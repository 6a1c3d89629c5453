/*
 * Visitor that maps each IVR module type to a fixed display label: visiting a module stores its
 * label as the visitor result through setResult, and the module's own contents are never read.
 * Most labels follow the type name, but some do not: CRMUpdate maps to "Contact Update",
 * LookupCRMRecord to "Lookup Contact Record", and Recording to "Voice Input". It covers the same
 * module types as ModuleEnumeratorVisitor, which yields byte codes instead of text.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.helper.VisitorResult;
import com.syratec.ivr.common.ModuleVisitor;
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

public class ModuleDescriptionVisitor
    extends VisitorResult<String>
    implements
        ModuleVisitor {

    /**
     * Despite the label, only AgentTransfer gets this text; VoiceMailTransfer is labelled
     * UI_VM_TRANS.
     */
    private static final String UI_AGENT_OR_VOICE_MAIL_TRANS = "Agent/Voice Mail Transfer";
    private static final String TEXT_ANSWER_MACHINE_MOUDLE_DESC = "Answering Machine";
    private static final String UI_CASE = "Case";
    private static final String UI_CRM_UPDATE = "Contact Update";
    private static final String UI_EXTENSION_TRANS = "Extension Transfer";
    private static final String UI_FOREIGN_SCRIPT = "Foreign script";
    private static final String UI_GET_DIGITS = "Get Digits";
    private static final String UI_HANGUP = "Hangup";
    private static final String UI_IF_ELSE = "If/Else";
    private static final String UI_INCOMING_CALL = "Incoming Call";
    private static final String UI_ITERATOR = "Iterator";
    private static final String UI_IVA_TRANSFER = "Iva Transfer";
    private static final String UI_LKUP_CRM_REC = "Lookup Contact Record";
    private static final String UI_PLAY = "Play";
    private static final String UI_QUERY = "Query";
    private static final String UI_SET_DNC = "Set DNC";
    private static final String UI_SET_VARIABLE = "Set Variable";
    private static final String UI_SKILL_TRANS = "Skill Transfer";
    private static final String UI_START_ON_HANGUP = "Start On Hangup";
    private static final String UI_3RD_PARTY_TRANS = "3rd Party Transfer";
    private static final String UI_VM_TRANS = "Voicemail Transfer";
    private static final String UI_INPUT = "Input";
    private static final String UI_MENU = "Menu";
    /**
     * Used for Recording modules; there is no visit for a type named VoiceInput.
     */
    private static final String UI_VOICE_INPUT = "Voice Input";
    private static final String TEXT_CONFM_DESCRIPTION = "Conference";
    private static final String TEXT_SYSINFO_MODULE_DESCRIPTION = "System Info";
    private static final String TEXT_SYSUPDATE_MODULE_DESCRIPTION = "System Update";
    private static final String TEXT_CAMPAIGN_TRANSFER_MODULE_DESCRIPTION = "Campaign Transfer";
    private static final String TEXT_LANGUAGE_MODULE_DESCRIPTION = "Language";

    @Override
    public void visit(AgentTransfer module) {
        // Each visit overwrites the stored result, so after one accept the result holds the label
        // of the last module visited.
        setResult(UI_AGENT_OR_VOICE_MAIL_TRANS);
    }

    @Override
    public void visit(AnswerMachine module) {
        setResult(TEXT_ANSWER_MACHINE_MOUDLE_DESC);
    }

    @Override
    public void visit(Case module) {
        setResult(UI_CASE);
    }

    @Override
    public void visit(CRMUpdate module) {
        setResult(UI_CRM_UPDATE);
    }

    @Override
    public void visit(ExtensionTransfer module) {
        setResult(UI_EXTENSION_TRANS);
    }

    @Override
    public void visit(ForeignScript module) {
        setResult(UI_FOREIGN_SCRIPT);
    }

    @Override
    public void visit(GetDigits module) {
        setResult(UI_GET_DIGITS);
    }

    @Override
    public void visit(Hangup module) {
        setResult(UI_HANGUP);
    }

    @Override
    public void visit(IfElse module) {
        setResult(UI_IF_ELSE);
    }

    @Override
    public void visit(IncomingCall module) {
        setResult(UI_INCOMING_CALL);
    }

    @Override
    public void visit(Iterator module) {
        setResult(UI_ITERATOR);
    }

    @Override
    public void visit(IvaTransfer module) {
        setResult(UI_IVA_TRANSFER);
    }

    @Override
    public void visit(LookupCRMRecord module) {
        setResult(UI_LKUP_CRM_REC);
    }

    @Override
    public void visit(Play module) {
        setResult(UI_PLAY);
    }

    @Override
    public void visit(Query module) {
        setResult(UI_QUERY);
    }

    @Override
    public void visit(SetDNC module) {
        setResult(UI_SET_DNC);
    }

    @Override
    public void visit(SetVariable module) {
        setResult(UI_SET_VARIABLE);
    }

    @Override
    public void visit(SkillTransfer module) {
        setResult(UI_SKILL_TRANS);
    }

    @Override
    public void visit(StartOnHangup module) {
        setResult(UI_START_ON_HANGUP);
    }

    @Override
    public void visit(ThirdPartyTransfer module) {
        setResult(UI_3RD_PARTY_TRANS);
    }

    @Override
    public void visit(VoiceMailTransfer module) {
        setResult(UI_VM_TRANS);
    }

    @Override
    public void visit(Input module) {
        setResult(UI_INPUT);
    }

    @Override
    public void visit(Menu module) {
        setResult(UI_MENU);
    }

    @Override
    public void visit(Recording module) {
        // Recording is shown to users under the Voice Input label rather than its type name.
        setResult(UI_VOICE_INPUT);
    }

    @Override
    public void visit(Conference module) {
        // Conference, SystemInfo, SystemUpdate, CampaignTransfer and Language use TEXT_ constants
        // rather than UI_ ones, but they are stored the same way.
        setResult(TEXT_CONFM_DESCRIPTION);
    }

    @Override
    public void visit(SystemInfo module) {
        setResult(TEXT_SYSINFO_MODULE_DESCRIPTION);
    }

    @Override
    public void visit(SystemUpdate module) {
        setResult(TEXT_SYSUPDATE_MODULE_DESCRIPTION);
    }

    @Override
    public void visit(CampaignTransfer module) {
        setResult(TEXT_CAMPAIGN_TRANSFER_MODULE_DESCRIPTION);
    }

    @Override
    public void visit(Language module) {
        setResult(TEXT_LANGUAGE_MODULE_DESCRIPTION);
    }

}
