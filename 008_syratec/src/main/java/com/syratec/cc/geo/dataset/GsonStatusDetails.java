/*
 * Top-level Gson status of a data set import, holding its type, error, missing time zones, sources
 * and archive MD5. The getters turn missing values into empty strings or empty lists, so
 * GsonStatusDetailsInterpreter can check for emptiness instead of null.
 */
package com.syratec.cc.geo.dataset;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class GsonStatusDetails {

    /**
     * Serialized under "type" as "0" or "1" through GsonDatasetType's annotations. Defaults to
     * VENDOR, which Gson keeps through the implicit no-arg constructor when the key is missing.
     */
    @SerializedName("type")
    private GsonDatasetType datasetType = GsonDatasetType.VENDOR;
    private String error;
    private List<String> missingTimeZones;
    private List<GsonSource> sources;
    private String md5;

    public String getError() {
        // A null error reads as "", which the interpreter treats as no error.
        return Strings.nullToEmpty(error);
    }

    public void setError(String error) {
        this.error = error;
    }

    public GsonStatusDetails withError(String error) {
        this.error = error;
        return this;
    }

    public List<GsonSource> getSources() {
        return MoreObjects.firstNonNull(sources, Collections.<GsonSource>emptyList());
    }

    public void setSources(Collection<GsonSource> sources) {
        // Copying through ImmutableList rejects null elements and detaches the stored list from
        // the caller's collection.
        this.sources = ImmutableList.copyOf(sources);
    }

    public GsonStatusDetails withSources(Iterable<GsonSource> sources) {
        this.sources = ImmutableList.copyOf(sources);
        return this;
    }

    public String getMD5() {
        return Strings.nullToEmpty(md5);
    }

    public GsonStatusDetails withMD5(String md5) {
        this.md5 = md5;
        return this;
    }

    public List<String> getMissingTimeZones() {
        return MoreObjects.firstNonNull(missingTimeZones, Collections.<String>emptyList());
    }

    public GsonStatusDetails withMissingTimeZones(Collection<String> missingTimeZones) {
        this.missingTimeZones = ImmutableList.copyOf(missingTimeZones);
        return this;
    }

    public GsonDatasetType getDatasetType() {
        return datasetType;
    }

    public GsonStatusDetails withDatasetType(GsonDatasetType datasetType) {
        // A null argument falls back to VENDOR, so getDatasetType never returns null.
        this.datasetType = MoreObjects.firstNonNull(datasetType, GsonDatasetType.VENDOR);
        return this;
    }

}
