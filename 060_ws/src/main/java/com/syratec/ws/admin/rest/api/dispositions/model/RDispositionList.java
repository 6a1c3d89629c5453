/*
 * An ArrayList of RDisposition with a type name of its own, so the list can be declared and built
 * as one model type.
 */
package com.syratec.ws.admin.rest.api.dispositions.model;

import com.syratec.ws.admin.rest.api.dispositions.model.types.RDisposition;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Dispositions, e.g. those of a campaign; sent as a JSON array.
 */
public class RDispositionList extends ArrayList<RDisposition> {

    private static final long serialVersionUID = 1L;

    public RDispositionList() {
    }

    public RDispositionList(Collection<? extends RDisposition> dispositions) {
        // The elements are copied into a fresh list; later changes to the source collection do not
        // show here.
        super(dispositions);
    }

    public static RDispositionList of(Collection<? extends RDisposition> dispositions) {
        return new RDispositionList(dispositions);
    }
}
