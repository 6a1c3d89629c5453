package com.syratec.cc.interfaces;

/**
 * Attributes of the files uploaded for disposition e-mails.
 */
public final class PDEmailUploadedFileAttributes {

    /** Largest file that can be uploaded: 10 MB, the limit of a whole e-mail. */
    private static final int MAX_FILE_SIZE = 10485760;

    private PDEmailUploadedFileAttributes() {
    }

    /**
     * Kinds of uploaded files. A file's flags hold exactly the flags of its kind.
     */
    public enum Type {
        /**
         * MAX_FILE_SIZE is 10 * 1024 * 1024 bytes. Each kind's flags is one distinct bit value,
         * and getTypeByFlags matches it exactly.
         */
        ATTACHMENT(1L, MAX_FILE_SIZE),
        TEMPLATE(2L, MAX_FILE_SIZE);

        private final long flags;
        private final int maxSize;

        Type(long flags, int maxSize) {
            this.flags = flags;
            this.maxSize = maxSize;
        }

        public long getFlags() {
            return flags;
        }

        /**
         * Largest size of a file of this kind, in bytes.
         */
        public int getMaxSize() {
            return maxSize;
        }

        /**
         * @throws IllegalArgumentException for flags of no kind
         */
        public static Type getTypeByFlags(long flags) {
            for (Type type : values()) {
                // Compares the whole flags value, not a single bit: flags 3 (both bits set)
                // matches no kind and throws.
                if (type.flags == flags) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown uploaded file flags: " + flags);
        }
    }
}
