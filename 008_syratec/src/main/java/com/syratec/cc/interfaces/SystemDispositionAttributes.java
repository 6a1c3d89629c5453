package com.syratec.cc.interfaces;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Facts about the built-in dispositions (ids 0 and below).
 */
public class SystemDispositionAttributes {

    /**
     * Built-in dispositions an agent may set on a call placed from a preview record, given to a new
     * outbound campaign: Busy, No Answer, Fax, Answering Machine and Do Not Call.
     */
    public static final List<Long> DEFAULT_ALLOWED_DISPOSITIONS_FOR_PREVIEW_CALL =
            Collections.unmodifiableList(Arrays.asList(-3L, -4L, -6L, -7L, -8L));

    /**
     * Built-in dispositions an agent may set on a preview record skipped without calling, given to
     * a new outbound campaign: Declined.
     */
    public static final List<Long> DEFAULT_ALLOWED_DISPOSITIONS_FOR_SKIP_PREVIEW_TASK =
            Collections.singletonList(-36L);

    /**
     * Protected, not private: from outside the package the class can be subclassed but not created
     * directly. The lists above are unmodifiable, so adding to them throws.
     */
    protected SystemDispositionAttributes() {
    }
}
