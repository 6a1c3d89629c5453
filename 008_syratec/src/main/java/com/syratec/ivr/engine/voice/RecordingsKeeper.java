package com.syratec.ivr.engine.voice;

import com.syratec.cc.interfaces.RecordingValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jcip.annotations.NotThreadSafe;

import org.jboss.logging.Logger;

/**
 * Keeps voice recordings in memory
 */
@NotThreadSafe
public class RecordingsKeeper {

    private static final Logger log = Logger.getLogger(RecordingsKeeper.class);

    private final Map<String, RecordingValue> recordings = new HashMap<>();

    /**
     * Associate key with recording. If key is already in recording map then the old recording will be replaced by new one.
     *
     * @param key       type of recording in terms of IVR, e. g. greeting, menu  
     * @param recording recording by its type
     */
    public void registerRecording(String key, RecordingValue recording) {
        // Replaces an existing entry under the same key; the old one is only logged, not returned.
        RecordingValue prevRec = recordings.put(key, recording);
        if (prevRec != null) {
            log.info("Recording [id=" + prevRec.getId() + "] was replaced by new recording [id=" + recording.getId() + "]");
        } else {
            log.info("New recording [id=" + recording.getId() + "] was registered");
        }
        log.info("Total recs: " + recordings.size());
    }

    /**
     * Returns all recordings stored in keeper
     * @return stored recordings
     */
    public List<RecordingValue> getAllStored() {
        // Returns a snapshot copy, so later register or unregister calls do not change it; order
        // follows HashMap and is not defined.
        return Collections.unmodifiableList(new ArrayList<>(recordings.values()));
    }

    /**
     * Unregister recording for provided recording type
     * @param key type of recording in terms of IVR, e. g. greeting, menu  
     * @return recording stored previously under provided key. Return null in case recording was not found
     */
    public RecordingValue unregisterRecording(String key) {
        // Returns null for an unknown key and changes nothing.
        RecordingValue recording = recordings.remove(key);
        if (recording != null) {
            log.info("Recording [id=" + recording.getId() + "] was unregistered");
            log.info("Total recs: " + recordings.size());
        }
        return recording;
    }

}
