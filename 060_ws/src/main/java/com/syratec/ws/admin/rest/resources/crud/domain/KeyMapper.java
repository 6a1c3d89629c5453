package com.syratec.ws.admin.rest.resources.crud.domain;

import com.syratec.ws.admin.rest.common.api.model.RObjectKind;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;

import java.io.Serializable;

/**
 * Turns the string id of a REST object into the key of its server object and back.
 *
 * @param <K> type of the server key
 */
public interface KeyMapper<K extends Serializable> extends Serializable {

    /** @throws RestAdminException (400) when the id is not a key of this form */
    K toVccKey(String restId, String objectType);

    /**
     * The kind's string form names the type in error messages; a null kind reads "null".
     */
    default K toVccKey(String restId, RObjectKind objectKind) {
        return toVccKey(restId, String.valueOf(objectKind));
    }

    String toRestId(K vccKey);

    /** Keys that are numbers: the REST id is the decimal form of the number. */
    static KeyMapper<Long> longKeyMapper() {
        return LongKeyMapper.INSTANCE;
    }

    final class LongKeyMapper implements KeyMapper<Long> {

        private static final long serialVersionUID = 1L;

        /**
         * Holds no state, so one shared instance serves every caller.
         */
        static final LongKeyMapper INSTANCE = new LongKeyMapper();

        private LongKeyMapper() {
        }

        @Override
        public Long toVccKey(String restId, String objectType) {
            if (restId == null) {
                throw RestAdminException.incorrectArgument("Missing id of %s", objectType);
            }
            try {
                // Surrounding spaces are ignored and a sign is accepted: " 42 " gives 42 and "-5"
                // gives -5. Text that is not a number, or is outside the long range, throws
                // NumberFormatException and so becomes 400.
                return Long.valueOf(restId.trim());
            } catch (NumberFormatException e) {
                // The message repeats the id as received, untrimmed.
                throw RestAdminException.incorrectArgument("Invalid id of %s: '%s'", objectType, restId);
            }
        }

        @Override
        public String toRestId(Long vccKey) {
            return vccKey == null ? null : vccKey.toString();
        }
    }
}
