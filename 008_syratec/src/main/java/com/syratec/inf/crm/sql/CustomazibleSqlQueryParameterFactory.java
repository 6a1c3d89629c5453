/*
 * Extends the parameter factory with a lookup that also takes custom parameters keyed by their
 * kind. Each custom parameter reports whether it applies to the current session only. By default
 * it applies to the whole factory.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.interfaces.QueryAlias;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

public interface CustomazibleSqlQueryParameterFactory extends SqlQueryParameterFactory {

    SqlQueryParameter getParameter(QueryAlias token, Map<CustomParamType, ? extends CustomParam> params);

    enum CustomParamType {
        REPLACE_TZ_BY_NUMBER,
        SET_GEO_VERSION,
        CACHED_GEO_META,
        QUERY_FUNCTIONS;
    }

    interface CustomParam {
        /**
         * Returns <code>true</code> if corresponding {@link SqlQueryParameter}
         * required for the current session only, otherwise for the whole factory.
         */
        default boolean isSessionSpecific() {
            return false;
        }
    }

    @Getter
    @EqualsAndHashCode
    @RequiredArgsConstructor
    class SimpleCustomParam<T> implements CustomParam {
        private final T value;
        private final boolean sessionSpecific;
    }
}
