/*
 * Interns causes so that equal ones, by equals and hashCode, share one instance.
 */
package com.syratec.cc.geo.validation;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

public class StrongCauseInterner implements CauseInterner {
    /**
     * Strong interner: interned causes are held and never released.
     */
    private final Interner<Cause> causeInterner = Interners.newStrongInterner();

    @Override
    public Cause intern(Cause cause) {
        return causeInterner.intern(cause);
    }
}
