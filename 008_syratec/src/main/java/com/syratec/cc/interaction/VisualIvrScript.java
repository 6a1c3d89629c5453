package com.syratec.cc.interaction;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds a session id, a map of scripts keyed by Long, and a settings map. The constructor keeps
 * the given map references, so later changes made through them show up in this object.
 */
public class VisualIvrScript implements Serializable {
    private final String  sessionId;
    private final Map<Long, String> scripts;
    private final Map<String, String> settings;

    public VisualIvrScript(String sessionId, Map<Long, String> scripts, Map<String, String> settings) {
        this.sessionId = sessionId;
        this.scripts = scripts;
        this.settings = settings;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Map<Long, String> getScripts() {
        return scripts;
    }

    public Map<String, String> getSettings() {
        return settings;
    }
}
