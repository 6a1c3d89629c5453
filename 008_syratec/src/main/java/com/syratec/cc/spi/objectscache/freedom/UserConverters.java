/*
 * Wraps a user converter so that users judged inactive by CCUtils.isUserActive map to null, and
 * only active users reach the wrapped converter.
 */
package com.syratec.cc.spi.objectscache.freedom;

import com.syratec.cc.interfaces.CCUtils;
import com.syratec.inf.interfaces.UserValue;

import java.util.function.Function;

public class UserConverters {
    private UserConverters() {
    }

    public static <F> Function<UserValue, F> createActive(Function<UserValue, F> converter) {
        return (user) -> {
            if(!CCUtils.isUserActive(user)) {
                return null;
            }
            return converter.apply(user);
        };
    }
}
