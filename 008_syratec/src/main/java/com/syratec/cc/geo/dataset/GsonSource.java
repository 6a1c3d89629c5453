/*
 * Describes one import source for Gson: its name, how many rows were processed, its relations, and
 * whether it is internal (JSON keys "processed" and "internal").
 */
package com.syratec.cc.geo.dataset;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class GsonSource {

    private String name;
    @SerializedName("processed")
    private int processedRowCount;
    private List<GsonRelation> relations;
    @SerializedName("internal")
    private boolean isInternal;

    public String getName() {
        return name;
    }

    public GsonSource withName(String name) {
        this.name = name;
        return this;
    }

    public int getProcessedRowCount() {
        return processedRowCount;
    }

    public GsonSource withProcessedRowCount(int processedRowCount) {
        this.processedRowCount = processedRowCount;
        return this;
    }

    public List<GsonRelation> getRelations() {
        // A null list, for example when the JSON has no "relations" key, is read as an empty list,
        // so callers can iterate without a null check.
        return MoreObjects.firstNonNull(relations, Collections.<GsonRelation>emptyList());
    }

    public GsonSource withRelations(Iterable<GsonRelation> relations) {
        // ImmutableList.copyOf stores a snapshot and throws NullPointerException on null elements.
        this.relations = ImmutableList.copyOf(relations);
        return this;
    }

    public boolean isInternal() {
        return isInternal;
    }

    /**
     * Can only set the flag to true; nothing clears it once set.
     */
    public GsonSource withInternal() {
        isInternal = true;
        return this;
    }

}
