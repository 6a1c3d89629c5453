/*
 * Immutable, serializable session details built through a Lombok builder; toBuilder() copies an
 * instance so chosen fields can be changed.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.PhoneUtils;

import java.io.Serializable;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@Builder(toBuilder = true)
public class SessionDetailsDto implements Serializable {

    private static final long serialVersionUID = -3177726972145839772L;

    @NonNull Long userId;

    @NonNull String userName;

    @NonNull String sessionId;

    @NonNull Long domainId;

    @NonNull String domainName;

    @NonNull PhoneUtils.NumberFormat phoneNumberFormat;

    /**
     * A primitive, so it defaults to false if the builder never sets it.
     */
    boolean isUnicode;

}
