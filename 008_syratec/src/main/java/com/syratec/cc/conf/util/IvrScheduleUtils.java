/*
 * Validates IVR schedule entries and gathers each entry's failure into a single result. For an
 * entry that has a script, is not a domain schedule and is not autodial, the code loads the IVR
 * script and walks its modules with a visitor that records modules unsupported on enabled text or
 * chat channels. A foreign script module is followed by swapping the entry's script ID,
 * revalidating, and restoring the ID in a finally block. A set of seen script IDs, shared across
 * the nested walks, stops a script from being visited twice.
 */
package com.syratec.cc.conf.util;

import com.syratec.cc.interfaces.IvrScheduleValidationResult;
import com.syratec.cc.interfaces.ScheduleEntryException;
import com.syratec.cc.interfaces.ScheduleEntryException.ScheduleEntryHasUnsupportedModulesInIvrException;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleVisitorAdapter;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.engine.IvrChannelStatus;
import com.syratec.ivr.engine.IvrChannelStatusProvider;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.modules.AgentTransfer;
import com.syratec.ivr.modules.Conference;
import com.syratec.ivr.modules.ExtensionTransfer;
import com.syratec.ivr.modules.ForeignScript;
import com.syratec.ivr.modules.GetDigits;
import com.syratec.ivr.modules.Input;
import com.syratec.ivr.modules.Menu;
import com.syratec.ivr.modules.Play;
import com.syratec.ivr.modules.Recording;
import com.syratec.ivr.modules.ThirdPartyTransfer;
import com.syratec.ivr.modules.VoiceMailTransfer;
import com.syratec.ivr.scheduler.ScheduleEntry;
import com.syratec.util.StrUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.ejb.FinderException;

import org.jboss.logging.BasicLogger;

/**
 * WARNING! Not thread safe!
 */
public class IvrScheduleUtils {
    /**
     * Only static methods are used, so no instances are created.
     */
    private IvrScheduleUtils() {
    }

    /**
     * Every entry is validated even after a failure, so the result lists all failing entries; the
     * result is created on the first error, and an empty iterable yields ok.
     */
    public static IvrScheduleValidationResult validateScheduleEntries(Iterable<ScheduleEntry> entries, ValidationContext context) {
        BasicLogger log = context.getLogger();
        if (log.isDebugEnabled()) {
            log.debug("Entering validateIvrScheduleEntries");
        }
        IvrScheduleValidationResult result = null;
        for (ScheduleEntry entry : entries) {
            try {
                validateScheduleEntry(entry, context);
            } catch (ScheduleEntryException error) {
                if (result == null) {
                    result = IvrScheduleValidationResult.fail(error);
                } else {
                    result.addError(error);
                }
            }
        }
        return result != null ? result : IvrScheduleValidationResult.ok();
    }

    /**
     * Checks run in this order: empty name, domain schedule (which passes with no further checks),
     * missing script ID, then module support. Autodial entries skip the script lookup, so their
     * collector stays empty and nothing is thrown.
     */
    private static void validateScheduleEntry(ScheduleEntry entry, ValidationContext context) throws ScheduleEntryException {
        BasicLogger log = context.getLogger();
        if (log.isDebugEnabled()) {
            log.debug("Entering validateScheduleEntry " + entry);
        }
        if (StrUtils.isEmpty(entry.getName())) {
            throw ScheduleEntryException.nameIsEmpty(entry);
        }
        if (entry.isDomainSchedule()) {
            log.debug("Entry uses domain schedule, skip unsupported module check");
            return;
        }
        Long scriptId = entry.getScriptId();
        if (scriptId == null) {
            throw ScheduleEntryException.ivrScriptNotSelected(entry);
        }
        // The collector's constructor registers the current script ID in the seen set, so a
        // foreign script that points back to it is not walked again.
        UnsupportedIvrModulesInScheduleCollector errorCollector = new UnsupportedIvrModulesInScheduleCollector(entry, context);
        if (!entry.isAutodial()) {
            IVRScript ivrScript;
            try {
                ivrScript = context.getIvrScriptById(scriptId);
            } catch (FinderException | ScriptException e) {
                log.error("Cannot retrieve IVR script by scriptId " + scriptId, e);
                throw ScheduleEntryException.ivrScriptNotFound(entry);
            }

            // Visiting can recurse into foreign scripts through visit(ForeignScript), which
            // re-enters validateScheduleEntry with this collector's context.
            ivrScript.visitAllModules(errorCollector);
        }
        errorCollector.throwIfDetectedErrors();
    }

    /**
     * Visitor that fills one unsupported-modules exception per walk; each visit override names the
     * channel types a module kind cannot run on, and only channels enabled for the entry are
     * recorded.
     */
    private static class UnsupportedIvrModulesInScheduleCollector extends ModuleVisitorAdapter {
        private static final MediaType[] TEXT_INTERACTIONS = new MediaType[]{
            MediaType.CHAT, MediaType.EMAIL, MediaType.CHAT_ONLINE_THIRD_PARTY,
                MediaType.EMAIL_OFFLINE_THIRD_PARTY, MediaType.CASE
        };

        /**
         * This is a subset of TEXT_INTERACTIONS without the email types, and only Play modules use
         * it, so Play is still accepted where only email channels are enabled.
         */
        private static final MediaType[] CHAT_INTERACTIONS = new MediaType[]{
            MediaType.CHAT, MediaType.CHAT_ONLINE_THIRD_PARTY, MediaType.CASE
        };

        private final ScheduleEntry entry;
        /**
         * Wraps the caller's context and carries the seen-script set shared with any nested
         * collectors.
         */
        private final UnsupportedIvrModulesValidationContext context;
        private final IvrChannelStatusProvider channelStatusProvider;
        /**
         * Created up front and thrown only if something has been added to it.
         */
        private final ScheduleEntryHasUnsupportedModulesInIvrException error;
        private final BasicLogger log;

        private UnsupportedIvrModulesInScheduleCollector(ScheduleEntry entry, ValidationContext context) {
            this.entry = entry;
            // Uses the entry's current script ID, which is the foreign one when this collector
            // belongs to a nested walk.
            this.context = UnsupportedIvrModulesValidationContext.create(entry.getScriptId(), context);
            this.channelStatusProvider = context.getChannelStatusProvider();
            this.log = context.getLogger();
            this.error = ScheduleEntryException.scheduleEntryHasUnsupportedModulesInIvr(entry);
        }

        @Override
        public void visit(ForeignScript module) {
            Long foreignScriptId = module.getData().ivrScript.getId();
            // add returns false for an ID already in the shared set, which ends cycles such as
            // script A calling B calling A.
            boolean isNewScriptId = context.addSeenScriptId(foreignScriptId);
            if (isNewScriptId) {
                Long previousScriptId = entry.getScriptId();
                // validateScheduleEntry reads the script ID from the entry, so the ID is swapped
                // here and put back in finally even when validation throws.
                entry.setScriptId(foreignScriptId);
                try {
                    // Passing this collector's context lets the nested collector reuse the same
                    // seen set instead of starting a new one.
                    IvrScheduleUtils.validateScheduleEntry(entry, context);
                } catch (ScheduleEntryHasUnsupportedModulesInIvrException e) {
                    log.error("Schedule entry has unsupported modules in foreignScriptId=" + foreignScriptId, e);
                    error.addUnsupportedModules(e);
                } catch (ScheduleEntryException e) {
                    log.error("Schedule entry error in foreignScriptId=" + foreignScriptId, e);
                } finally {
                    entry.setScriptId(previousScriptId);
                }
            } else {
                log.debug("Already visited script with id=" + foreignScriptId);
            }
        }

        @Override
        public void visit(AgentTransfer module) {
            // Agent transfer is also rejected on the visual channel, in addition to the text
            // channels.
            reportNotSupported(module, MediaType.VISUAL);
            reportNotSupported(module, TEXT_INTERACTIONS);
        }

        @Override
        public void visit(Input module) {
            reportNotSupported(module, TEXT_INTERACTIONS);
        }

        @Override
        public void visit(Menu module) {
            reportNotSupported(module, TEXT_INTERACTIONS);
        }

        @Override
        public void visit(ExtensionTransfer module) {
            reportNotSupported(module, TEXT_INTERACTIONS);
        }

        @Override
        public void visit(GetDigits module) {
            reportNotSupported(module, TEXT_INTERACTIONS);
        }

        @Override
        public void visit(Play module) {
            reportNotSupported(module, CHAT_INTERACTIONS);
        }

        @Override
        public void visit(ThirdPartyTransfer module) {
            reportNotSupported(module, TEXT_INTERACTIONS);
        }

        @Override
        public void visit(VoiceMailTransfer module) {
            reportNotSupported(module, TEXT_INTERACTIONS);
        }

        @Override
        public void visit(Recording module) {
            reportNotSupported(module, TEXT_INTERACTIONS);
        }

        @Override
        public void visit(Conference module) {
            reportNotSupported(module, TEXT_INTERACTIONS);
        }

        /**
         * One record is added for each enabled channel type, so a single module can be reported
         * several times, once per channel.
         */
        private void reportNotSupported(Module module, MediaType ... channelTypes) {
            for (MediaType channelType : channelTypes) {
                IvrChannelStatus channelStatus = channelStatusProvider.getStatusFor(channelType);
                if (channelStatus.isEnabled(entry)) {
                    error.addUnsupportedModuleFor(channelType, entry.getScriptId(), module.getModuleId(), module.getModuleName());
                }
            }
        }

        void throwIfDetectedErrors() throws ScheduleEntryHasUnsupportedModulesInIvrException {
            if (!error.isEmpty()) {
                throw error;
            }
        }
    }

    /**
     * Supplies script lookup, channel status and the logger; the private wrapper below delegates
     * every call to one of these.
     */
    public interface ValidationContext {
        IVRScript getIvrScriptById(Long scriptId) throws FinderException,  ScriptException;
        IvrChannelStatusProvider getChannelStatusProvider();
        BasicLogger getLogger();
    }

    private static class UnsupportedIvrModulesValidationContext implements ValidationContext {
        
        private final ValidationContext context;

        private final Set<Long> seenScriptIds;
        
        private UnsupportedIvrModulesValidationContext(ValidationContext context, Set<Long> seenScriptIds) {
            this.context = context;
            this.seenScriptIds = seenScriptIds;
        }

        /**
         * When the given context is already a wrapper, its seen set is reused by reference, so the
         * whole recursive walk shares one set; otherwise a new set is started. The given script ID
         * is added in either case, and a null context fails the precondition check.
         */
        public static UnsupportedIvrModulesValidationContext create(Long scriptId, ValidationContext context) {
            Preconditions.checkNotNull(context);
            Set<Long> seenScriptIds;
            if (context instanceof UnsupportedIvrModulesValidationContext) {
                seenScriptIds = ((UnsupportedIvrModulesValidationContext) context).seenScriptIds;
            } else {
                seenScriptIds = Sets.<Long>newHashSet();
            }
            seenScriptIds.add(scriptId);
            return new UnsupportedIvrModulesValidationContext(context, seenScriptIds);
        }

        @Override
        public IVRScript getIvrScriptById(Long scriptId) throws FinderException, ScriptException {
            return context.getIvrScriptById(scriptId);
        }

        @Override
        public IvrChannelStatusProvider getChannelStatusProvider() {
            return context.getChannelStatusProvider();
        }

        @Override
        public BasicLogger getLogger() {
            return context.getLogger();
        }

        public boolean addSeenScriptId(Long scriptId) {
            return seenScriptIds.add(scriptId);
        }
    }
}
