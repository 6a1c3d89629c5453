/*
 * Double dispatch over the script module kinds: each module's accept picks the overload for its
 * class, so an implementation gets one operation per kind without instanceof checks or casts.
 * There are no default methods, so adding a module kind means adding an overload here, which every
 * concrete implementation, ModuleVisitorAdapter included, must then implement before it compiles
 * again.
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
 * One method per kind of script module; {@link Module#accept(ModuleVisitor)} calls the one for
 * its own class.
 */
public interface ModuleVisitor {

    /**
     * Overloads are chosen from the static type at compile time, so code holding a general module
     * reference cannot call visit directly and must go through accept, which supplies the exact
     * type.
     */
    void visit(AgentTransfer module);

    void visit(AnswerMachine module);

    void visit(Case module);

    void visit(CRMUpdate module);

    void visit(ExtensionTransfer module);

    void visit(ForeignScript module);

    void visit(GetDigits module);

    void visit(Hangup module);

    void visit(IfElse module);

    void visit(IncomingCall module);

    /**
     * Iterator is the script module imported from the modules package, not java.util.Iterator; an
     * implementation that also uses collection iterators must qualify one of the two names.
     */
    void visit(Iterator module);

    void visit(IvaTransfer module);

    void visit(LookupCRMRecord module);

    void visit(Play module);

    void visit(Query module);

    void visit(SetDNC module);

    void visit(SetVariable module);

    void visit(SkillTransfer module);

    void visit(StartOnHangup module);

    void visit(ThirdPartyTransfer module);

    void visit(VoiceMailTransfer module);

    void visit(Input module);

    void visit(Menu module);

    void visit(Recording module);

    void visit(Conference module);

    void visit(SystemInfo module);

    void visit(SystemUpdate module);

    void visit(CampaignTransfer module);

    /**
     * A module class whose accept calls an overload with the wrong parameter type would still
     * compile if that overload exists, so each module's accept and its overload here must name the
     * same class.
     */
    void visit(Language module);
}
