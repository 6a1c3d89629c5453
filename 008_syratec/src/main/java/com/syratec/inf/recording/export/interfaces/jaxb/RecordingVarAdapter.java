package com.syratec.inf.recording.export.interfaces.jaxb;

import com.syratec.cc.interfaces.RecordingPathMatterId;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes a recording variable as an element with the id as its attribute.
 */
public class RecordingVarAdapter extends XmlAdapter<AdaptedRecordingVar, RecordingPathMatterId> {

    @Override
    public RecordingPathMatterId unmarshal(AdaptedRecordingVar v) {
        // Null maps to null both ways, so an absent element and an absent id stay absent.
        return v == null ? null : v.getId();
    }

    @Override
    public AdaptedRecordingVar marshal(RecordingPathMatterId v) {
        return v == null ? null : new AdaptedRecordingVar(v);
    }
}
