/*
 * Immutable value holding which media categories an agent is ready for, plus a not-ready reason
 * code id. Instances come from the public constructors, the shared constants, or the update
 * methods, which return a new ReadyState instead of changing this one. The private constructor
 * sets the reason code after the categories because it derives -8 for text-only readiness from
 * them. update(StateUpdate.ReadyState, source) rebuilds the voice categories from the update and
 * keeps the current text categories unless the source forces not-ready.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.StateUpdate;
import com.syratec.cc.interfaces.StateUpdateSource;
import com.syratec.util.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.collections15.CollectionUtils;

/**
 * Equality covers both the category set and the reason code, so states built separately with the
 * same values compare equal to the constants.
 */
@EqualsAndHashCode
@ToString
public class ReadyState {

    private static final Logger LOG = new Logger(ReadyState.class);

    public static final ReadyState CALLS_VM_READY = new ReadyState(MediaCategory.getVoiceCategories());
    public static final ReadyState CALLS_READY = new ReadyState(MediaCategory.CALL);
    public static final ReadyState VM_READY = new ReadyState(MediaCategory.VOICEMAIL);
    /**
     * No categories, with reason code -1.
     */
    public static final ReadyState NOT_READY = new ReadyState(-1L);
    public static final ReadyState TASK_COMPLETION = new ReadyState(-7L);

    /**
     * Always a Set built in the private constructor, and handed out only as an unmodifiable view.
     */
    private final Set<MediaCategory> categories;

    private final long notReadyReasonCodeId;

    /**
     * Represents ready state only for one category
     */
    public ReadyState(final MediaCategory category) {
        // The singleton is copied into an EnumSet by the collection constructor below.
        this(Collections.singleton(category));
    }

    public ReadyState(final Collection<MediaCategory> categories) {
        // EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not an
        // EnumSet; the reason code 0 may be turned into -8 by the private constructor.
        this(EnumSet.copyOf(categories), 0);
    }

    public ReadyState(final long notReadyReasonCodeId) {
        this(EnumSet.noneOf(MediaCategory.class), notReadyReasonCodeId);
    }

    private ReadyState(final Set<MediaCategory> categories, final long notReadyReasonCodeId) {
        // Must be assigned first, because isTextReady and isVoiceReady read it. For example,
        // text-only with 0 gives -8, text-only with 5 keeps 5, and CALL plus text with 0 keeps 0.
        this.categories = categories;
        // Text-only readiness without a reason code gets reason code -8.
        this.notReadyReasonCodeId = (isTextReady() && !isVoiceReady() && notReadyReasonCodeId == 0)
            ? -8L
            : notReadyReasonCodeId;
    }

    public ReadyState update(final Set<MediaCategory> categories) {
        // An empty set gives the shared NOT_READY (reason -1); otherwise the current reason code
        // is carried over and may be re-derived as -8.
        return categories.isEmpty() ? NOT_READY : new ReadyState(categories, notReadyReasonCodeId);
    }

    public ReadyState update(final StateUpdate.ReadyState vccState, final StateUpdateSource source) {
        EnumSet<MediaCategory> categories = EnumSet.noneOf(MediaCategory.class);
        if (vccState.isReadyForCalls()) {
            categories.add(MediaCategory.CALL);
        }
        if (vccState.isReadyForVMs()) {
            categories.add(MediaCategory.VOICEMAIL);
        }

        // Forcing sources drop text readiness, so only the voice flags from the update remain.
        if (!isToSetNotReady(source)) {
            // Keep the text categories that are currently ready.
            for (MediaCategory category : CollectionUtils.intersection(this.categories, MediaCategory.getTextCategories())) {
                categories.add(category);
            }
        }

        // A reason code is kept only when nothing is ready. For example, no calls, no VMs and a
        // forcing source give empty categories and vccState's reason id; otherwise 0, which may
        // become -8 for text-only.
        long notReadyReasonCodeId = categories.isEmpty() ? vccState.getReasonId() : 0;
        return new ReadyState(categories, notReadyReasonCodeId);
    }

    public boolean isReady() {
        return !this.categories.isEmpty();
    }

    public boolean isCategoryReady(final MediaCategory category) {
        return categories.contains(category);
    }

    public Set<MediaCategory> getReadyCategories() {
        return Collections.unmodifiableSet(categories);
    }

    public boolean isVoiceReady() {
        return CollectionUtils.containsAny(categories, MediaCategory.getVoiceCategories());
    }

    public boolean isTextReady() {
        return CollectionUtils.containsAny(categories, MediaCategory.getTextCategories());
    }

    public long getNotReadyReasonCodeId() {
        return notReadyReasonCodeId;
    }

    /**
     * True only for the four forcing sources and false for the four listed non-forcing ones.
     */
    private static boolean isToSetNotReady(StateUpdateSource source) {
        if (source != null) {
            switch (source) {
                case PREVIEW_END_NOT_READY:
                case AUTO_NOT_READY:
                case NO_STATION:
                case HOOK_STATE_ERROR:
                    return true;
                case INITIAL:
                case SUPERVISOR:
                case PERMISSION_REMOVED:
                case REASON_CODE_DISABLED:
                    return false;
            }
        }
        // Reached for null or any value the switch does not list; it logs an error and treats the
        // source as non-forcing.
        LOG.error("Not expected StateUpdateSource value: " + source);
        return false;
    }
}
