/*
 * Connector settings built through Lombok, with toBuilder copying them into a new builder. name
 * and advancedSettings are required non-null. cavIds is the only non-final field and is transient,
 * so Java deserialization leaves it null.
 */
package com.syratec.cc.interfaces;

import com.syratec.util.DiffCollection;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@Data
@Builder(toBuilder = true)
public class AdvancedConnectorValue implements Serializable {
    private final Long id;
    private final long flags;
    @NonNull
    private final String name;
    private final String description;
    //initialised to an empty DiffCollection rather than null.
    @Builder.Default
    private final DiffCollection<Long> pdDispositions = new DiffCollection<>();
    @NonNull
    private final String advancedSettings;
    @Builder.Default
    private transient Set<Long> cavIds = new HashSet<>();
    private final Long authProfileId;

    /**
     * Also restores a usable set after deserialization.
     */
    public void resetCavIds() {
        cavIds = new HashSet<>();
    }
}
