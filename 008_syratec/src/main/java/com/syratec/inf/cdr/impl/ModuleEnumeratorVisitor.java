/*
 * Visitor that maps each IVR module type to a fixed byte code: visiting a module stores that code
 * as the visitor result through setResult, boxed as a Byte, and the module itself is not read. The
 * codes run from 1 to 29 with no gaps or repeats, one per visited type, and are public so other
 * code can compare results against them. It covers the same module types as
 * ModuleDescriptionVisitor, which yields labels instead.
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

public class ModuleEnumeratorVisitor extends VisitorResult<Byte> implements ModuleVisitor
{

    /**
     * Codes must stay unique and within the positive byte range of 1 to 127; the numbering does
     * not follow the order of the visit methods.
     */
    public static final byte AGENT_TRANSFER_MODULE = 1;
    public static final byte ANSWER_MACHINE_MODULE = 2;
    public static final byte CASE_MODULE = 3;
    public static final byte CRM_UPDATE_MODULE = 4;
    public static final byte EXTENSION_TRANSFER_MODULE = 5;
    public static final byte FOREIGN_SCRIPT_MODULE = 6;
    public static final byte GET_DIGITS_MODULE = 7;
    public static final byte HANGUP_MODULE = 8;
    public static final byte IF_ELSE_MODULE = 9;
    public static final byte INCOMING_CALL_MODULE = 10;
    public static final byte ITERATOR_MODULE = 11;
    public static final byte LOOKUP_CRM_RECORD_MODULE = 12;
    public static final byte PLAY_MODULE = 13;
    public static final byte QUERY_MODULE = 14;
    public static final byte SET_DNC_MODULE = 15;
    public static final byte SET_VARIABLE_MODULE = 16;
    public static final byte SKILL_TRANSFER_MODULE = 17;
    public static final byte START_ON_HANGUP_MODULE = 18;
    public static final byte THIRD_PARTHY_TRANSFER_MODULE = 19;
    public static final byte VOICE_MAIL_TRANSFER_MODULE = 20;
    public static final byte INPUT_MODULE = 21;
    public static final byte MENU_MODULE = 22;
    public static final byte RECORDING_MODULE = 23;
    public static final byte CONFERENCE_MODULE = 24;
    public static final byte SYSINFO_MODULE = 25;
    public static final byte SYSUPDATE_MODULE = 26;
    /**
     * Language is 27 and CampaignTransfer is 28, while their visit methods appear in the reverse
     * order.
     */
    public static final byte LANGUAGE_MODULE = 27;
    public static final byte CAMPAIGN_TRANSFER_MODULE = 28;
    /**
     * IvaTransfer has the highest code even though its visit method sits between Iterator and
     * LookupCRMRecord.
     */
    public static final byte IVA_TRANSFER_MODULE = 29;

    @Override
    public void visit(AgentTransfer module) {
        // Each visit overwrites the stored result, so it holds the code of the last module
        // visited; for example, visiting Play leaves 13.
        setResult(AGENT_TRANSFER_MODULE);
    }

    @Override
    public void visit(AnswerMachine module) {
        setResult(ANSWER_MACHINE_MODULE);
    }

    @Override
    public void visit(Case module) {
        setResult(CASE_MODULE);
    }

    @Override
    public void visit(CRMUpdate module) {
        setResult(CRM_UPDATE_MODULE);
    }

    @Override
    public void visit(ExtensionTransfer module) {
        setResult(EXTENSION_TRANSFER_MODULE);
    }

    @Override
    public void visit(ForeignScript module) {
        setResult(FOREIGN_SCRIPT_MODULE);
    }

    @Override
    public void visit(GetDigits module) {
        setResult(GET_DIGITS_MODULE);
    }

    @Override
    public void visit(Hangup module) {
        setResult(HANGUP_MODULE);
    }

    @Override
    public void visit(IfElse module) {
        setResult(IF_ELSE_MODULE);
    }

    @Override
    public void visit(IncomingCall module) {
        setResult(INCOMING_CALL_MODULE);
    }

    @Override
    public void visit(Iterator module) {
        setResult(ITERATOR_MODULE);
    }

    @Override
    public void visit(IvaTransfer module) {
        setResult(IVA_TRANSFER_MODULE);
    }
    
    @Override
    public void visit(LookupCRMRecord module) {
        setResult(LOOKUP_CRM_RECORD_MODULE);
    }

    @Override
    public void visit(Play module) {
        setResult(PLAY_MODULE);
    }

    @Override
    public void visit(Query module) {
        setResult(QUERY_MODULE);
    }

    @Override
    public void visit(SetDNC module) {
        setResult(SET_DNC_MODULE);
    }

    @Override
    public void visit(SetVariable module) {
        setResult(SET_VARIABLE_MODULE);
    }

    @Override
    public void visit(SkillTransfer module) {
        setResult(SKILL_TRANSFER_MODULE);
    }

    @Override
    public void visit(StartOnHangup module) {
        setResult(START_ON_HANGUP_MODULE);
    }

    @Override
    public void visit(ThirdPartyTransfer module) {
        setResult(THIRD_PARTHY_TRANSFER_MODULE);
    }

    @Override
    public void visit(VoiceMailTransfer module) {
        setResult(VOICE_MAIL_TRANSFER_MODULE);
    }

    @Override
    public void visit(Input module) {
        setResult(INPUT_MODULE);
    }

    @Override
    public void visit(Menu module) {
        setResult(MENU_MODULE);
    }

    @Override
    public void visit(Recording module) {
        // Recording keeps its own code, 23, though the description visitor shows it as Voice
        // Input.
        setResult(RECORDING_MODULE);
    }

    @Override
    public void visit(Conference module) {
        setResult(CONFERENCE_MODULE);
    }

    @Override
    public void visit(SystemInfo module) {
        setResult(SYSINFO_MODULE);
    }

    @Override
    public void visit(SystemUpdate module) {
        setResult(SYSUPDATE_MODULE);
    }

    @Override
    public void visit(CampaignTransfer module) {
        setResult(CAMPAIGN_TRANSFER_MODULE);
    }
    
    @Override
    public void visit(Language module) {
        setResult(LANGUAGE_MODULE);    
    }
    

}
