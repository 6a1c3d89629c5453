package com.syratec.inf.recording.export.interfaces.jaxb;

import com.syratec.cc.cav.CAVValue;
import com.syratec.cc.objects.ObjectStorage;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Stores a call variable as its id and resolves the id through the call variable storage.
 */
@RequiredArgsConstructor
public class CAVValueAdapter extends XmlAdapter<LongId, CAVValue> {

    @NonNull
    private final ObjectStorage<? extends CAVValue> storage;

    @Override
    public CAVValue unmarshal(LongId id) {
        // A missing id gives null; any other id is passed to the storage's findById.
        return id == null || id.getId() == null ? null : storage.findById(id.getId());
    }

    @Override
    public LongId marshal(CAVValue v) {
        // Only the id is written, never the CAV itself.
        return v == null ? null : new LongId(v.getId());
    }
}
