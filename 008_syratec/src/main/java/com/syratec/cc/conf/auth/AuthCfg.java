package com.syratec.cc.conf.auth;

import java.io.Serializable;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Authentication configuration of an auth profile; the implementation is chosen by its type.
 */
public interface AuthCfg extends Serializable {

    /**
     * Readers pick the implementation by this value; among the shown classes only UnknownAuthCfg
     * answers UNKNOWN.
     */
    AuthType getAuthType();

    /**
     * Stands for a stored configuration that could not be read; it tells why.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    @Builder
    class UnknownAuthCfg implements AuthCfg {

        /**
         * Changing this makes configurations serialized with 1L unreadable.
         */
        private static final long serialVersionUID = 1L;

        public enum Reason {
            MALFORMED_JSON,
            DESERIALIZATION_ERROR
        }

        /**
         * Why reading failed; the builder leaves it null unless it is set.
         */
        private final Reason reason;

        @Override
        public AuthType getAuthType() {
            return AuthType.UNKNOWN;
        }
    }
}
