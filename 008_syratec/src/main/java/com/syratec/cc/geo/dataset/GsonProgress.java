/*
 * Holds an import's progress fraction, status and status details as a Gson-mapped object with
 * chainable setters. The status is stored as the Status constant's name string.
 */
package com.syratec.cc.geo.dataset;

import com.google.common.base.Enums;

@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"})
public class GsonProgress {

    private float progress;
    private String status;
    private String statusDetails;

    public float getProgress() {
        return progress;
    }

    public GsonProgress withProgress(float progress) {
        this.progress = progress;
        return this;
    }

    public Status getStatus() {
        // A stored name that matches no Status constant yields null instead of throwing.
        return status != null ? Enums.getIfPresent(Status.class, status).orNull() : null;
    }

    public GsonProgress withStatus(Status status) {
        // A null status throws NullPointerException here.
        this.status = status.name();
        return this;
    }

    public String getStatusDetails() {
        return statusDetails;
    }

    public GsonProgress withStatusDetails(String statusDetails) {
        this.statusDetails = statusDetails;
        return this;
    }

}
