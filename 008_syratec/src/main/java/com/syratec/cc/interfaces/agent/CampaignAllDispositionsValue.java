/*
 * Mutable holder of the dispositions for one campaign: three lists of disposition ids and a map
 * from disposition id to its settings. The lists start empty and are filled through their getters,
 * which return the lists themselves. The map can be replaced as a whole. There is no equals or
 * hashCode, so two holders are equal only when they are the same object.
 */
package com.syratec.cc.interfaces.agent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The dispositions an agent may use in a campaign, for regular calls, preview calls and skipped
 * preview tasks, with the settings of each disposition by id.
 */
public class CampaignAllDispositionsValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Final and without setters, so each list is filled in place through its getter; an id may
     * appear in several lists or more than once.
     */
    private final Collection<Long> regularCallDispositions = new ArrayList<>();
    private final Collection<Long> previewCallDispositions = new ArrayList<>();
    private final Collection<Long> skipPreviewDispositions = new ArrayList<>();
    /**
     * Not final, unlike the lists: setDispositionsSettings replaces it with the map given, without
     * a copy, so the caller and this object share it.
     */
    private Map<Long, CampaignDispositionSetting> dispositionsSettings = new HashMap<>();

    public CampaignAllDispositionsValue() {
    }

    public Collection<Long> getRegularCallDispositions() {
        return regularCallDispositions;
    }

    public Collection<Long> getPreviewCallDispositions() {
        return previewCallDispositions;
    }

    public Collection<Long> getSkipPreviewDispositions() {
        return skipPreviewDispositions;
    }

    public Map<Long, CampaignDispositionSetting> getDispositionsSettings() {
        return dispositionsSettings;
    }

    public void setDispositionsSettings(Map<Long, CampaignDispositionSetting> dispositionsSettings) {
        this.dispositionsSettings = dispositionsSettings;
    }

    @Override
    public String toString() {
        // Prints only the ids that have settings (the key set), not the settings themselves.
        return "{regular=" + regularCallDispositions + " preview=" + previewCallDispositions + " skipPreview="
                + skipPreviewDispositions + " settings=" + dispositionsSettings.keySet() + '}';
    }
}
