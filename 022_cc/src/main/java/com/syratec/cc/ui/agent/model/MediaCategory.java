/*
 * Enumerates the categories an agent can be ready for and dispatches each to the matching
 * MediaCategoryVisitor method; it also offers fixed voice and text groupings and a copy helper.
 */
package com.syratec.cc.ui.agent.model;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** What an agent may be ready for: calls, voicemails, text (chats and e-mails). */
public enum MediaCategory {
    CALL {
        public <R> R accept(MediaCategoryVisitor<R> visitor) {
            return visitor.visitCall();
        }
    },
    VOICEMAIL {
        public <R> R accept(MediaCategoryVisitor<R> visitor) {
            return visitor.visitVoicemail();
        }
    },
    TEXT {
        public <R> R accept(MediaCategoryVisitor<R> visitor) {
            return visitor.visitText();
        }
    };

    /**
     * Shared unmodifiable sets; callers that need to change one must copy it, for example with
     * safeCopyOfCategories.
     */
    private static final Set<MediaCategory> VOICE = Collections.unmodifiableSet(EnumSet.of(CALL, VOICEMAIL));
    private static final Set<MediaCategory> TEXTS = Collections.unmodifiableSet(EnumSet.of(TEXT));

    public abstract <R> R accept(MediaCategoryVisitor<R> visitor);

    public static Set<MediaCategory> getVoiceCategories() {
        return VOICE;
    }

    public static Set<MediaCategory> getTextCategories() {
        return TEXTS;
    }

    /** A modifiable copy (an empty collection gives an empty set, unlike EnumSet.copyOf). */
    public static EnumSet<MediaCategory> safeCopyOfCategories(Collection<MediaCategory> categories) {
        EnumSet<MediaCategory> copy = EnumSet.noneOf(MediaCategory.class);
        // A null argument is treated like an empty collection, giving an empty set.
        if (categories != null) {
            copy.addAll(categories);
        }
        return copy;
    }
}
