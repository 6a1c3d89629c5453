package com.syratec.inf.recording.export.interfaces.jaxb;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.CRMFieldInfoLight;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Stores a contact field as its id and resolves the id through the contact field storage.
 */
@RequiredArgsConstructor
public class CRMFieldInfoLightAdapter extends XmlAdapter<LongId, CRMFieldInfoLight> {

    @NonNull
    private final ObjectStorage<? extends CRMFieldInfoLight> storage;

    @Override
    public CRMFieldInfoLight unmarshal(LongId id) {
        // A missing id gives null; any other id is passed to the storage's findById.
        return id == null || id.getId() == null ? null : storage.findById(id.getId());
    }

    @Override
    public LongId marshal(CRMFieldInfoLight v) {
        // Only the id is written, never the field itself.
        return v == null ? null : new LongId(v.getId());
    }
}
