package com.syratec.ws.admin.rest.campaigns.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The lists of a dialing campaign in their dialing order; sent as a JSON array.
 */
public class RListStateList extends ArrayList<RListState> {

    private static final long serialVersionUID = 1L;

    /**
     * The no-arg constructor lets Jackson create the list when reading JSON.
     */
    public RListStateList() {
    }

    /**
     * The given elements are copied; a null collection throws NullPointerException.
     */
    public RListStateList(Collection<? extends RListState> listStates) {
        super(listStates);
    }
}
