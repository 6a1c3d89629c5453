/*
 * Immutable, serializable value made up of an id, a name, a flag word, a state, a mode, a profile
 * id, an extension and an SMS DNIS id and string, exposed through NamedIdObject by id and name.
 * The constructor sets every field once. Lombok @Data adds equals, hashCode and toString over all
 * fields, and the hand-written getters take the place of the ones it would generate.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import lombok.Data;

import java.io.Serializable;

@ForcedCacheUpdate
@Data
public class AgentCampaignValue implements NamedIdObject<Long>, Serializable {
    private final Long id;
    private final String name;
    private final long flags;
    private final int state;
    private final int mode;
    /**
     * profileId, smsDnisId and id are boxed and may hold null, while flags, state and mode are
     * primitives and always carry a number. Equality compares every field, so two instances with
     * the same id but different flags are not equal.
     */
    private final Long profileId;
    private final String extension;
    private final Long smsDnisId;
    private final String smsDnis;

    public AgentCampaignValue(Long id,
                              String name,
                              long flags,
                              int state,
                              int mode,
                              Long profileId,
                              String extension,
                              Long smsDnisId,
                              String smsDnis) {
        this.id = id;
        this.name = name;
        this.flags = flags;
        this.state = state;
        this.mode = mode;
        this.profileId = profileId;
        this.extension = extension;
        this.smsDnisId = smsDnisId;
        this.smsDnis = smsDnis;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getFlags() {
        return flags;
    }

    public int getState() {
        return state;
    }

    public int getMode() {
        return mode;
    }

    public Long getProfileId() {
        return profileId;
    }

    public String getExtension() {
        return extension;
    }

    public Long getSmsDnisId() {
        return smsDnisId;
    }

    public String getSmsDnis() {
        return smsDnis;
    }
}
