/*
 * Lists the media types. Each constant overrides accept to call the one MediaTypeVisitor method
 * that matches it, so code that branches on the media type implements the visitor instead of using
 * a switch, and returns the visitor's result.
 */
package com.syratec.inf.interfaces;

/**
 * The kinds of interaction an agent handles.
 */
public enum MediaType {
    VOICE {
        @Override
        public <T> T accept(MediaTypeVisitor<T> visitor) {
            return visitor.visitVoice();
        }
    },
    VIDEO {
        @Override
        public <T> T accept(MediaTypeVisitor<T> visitor) {
            return visitor.visitVideo();
        }
    },
    CHAT {
        @Override
        public <T> T accept(MediaTypeVisitor<T> visitor) {
            return visitor.visitChat();
        }
    },
    SOCIAL {
        @Override
        public <T> T accept(MediaTypeVisitor<T> visitor) {
            return visitor.visitSocial();
        }
    },
    EMAIL {
        @Override
        public <T> T accept(MediaTypeVisitor<T> visitor) {
            return visitor.visitEmail();
        }
    },
    CASE {
        @Override
        public <T> T accept(MediaTypeVisitor<T> visitor) {
            return visitor.visitCase();
        }
    };

    /**
     * Abstract, so every constant must supply its own body; a new constant will not compile
     * without one.
     */
    public abstract <T> T accept(MediaTypeVisitor<T> visitor);

    /**
     * How many interactions of the type a user may handle at once unless set otherwise.
     */
    public int getDefaultMaxValue() {
        // No constant overrides this, so every type currently returns 1.
        return 1;
    }
}
