/*
 * A serializable function applied to an admin session, whose result may be null.
 */
package com.syratec.cc.interfaces.query;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.helper.SerializableFunction;

import org.jetbrains.annotations.Nullable;

public interface VccNativeQuery<T> extends SerializableFunction<CCExtendedAdminSession, T> {
    @Override
    @Nullable
    T apply(CCExtendedAdminSession adminSession);

    /**
     * By default a query covers another one only when the two are equal, so query classes that do
     * not define equals only cover themselves.
     */
    default boolean containsResultsOf(VccNativeQuery<?> otherQuery) {
        return equals(otherQuery);
    }
}
