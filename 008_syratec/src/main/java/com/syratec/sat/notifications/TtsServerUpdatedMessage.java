/*
 * Carries the ids of TTS servers whose configuration changed, stored by the
 * JsonConfigUpdatedMessage base and read back by getChanges as a TtsServerChanges object.
 */
package com.syratec.sat.notifications;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

public class TtsServerUpdatedMessage extends JsonConfigUpdatedMessage<TtsServerUpdatedMessage.TtsServerChanges> {
    /* must be bumped when message would change */
    private static final long serialVersionUID = 1L;

    public TtsServerUpdatedMessage(TtsServerChanges changes){
        super(changes);
    }

    public TtsServerChanges getChanges() {
        return getData(TtsServerChanges.class);
    }

    @Override
    public String toString() {
        // Returns a fixed label and leaves out the changed server ids.
        return "TtsServerUpdatedMessage()";
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class TtsServerChanges{
        private List<TtsServerUpdate> updated;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class TtsServerUpdate {
        private long ttsServerId;
    }

}
