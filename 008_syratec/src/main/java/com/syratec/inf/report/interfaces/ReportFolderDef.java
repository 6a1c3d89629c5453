package com.syratec.inf.report.interfaces;

import com.syratec.inf.ejb.Release;

import java.io.Serializable;

/**
 * Serializable report folder record. Name, description and release are the only values that can be
 * set.
 */
public interface ReportFolderDef extends Serializable
{
    long getId();

    long getDomainId();

    long getUserId();

    /**
     * Raw shared flag as stored, next to the boolean isDomainShared view.
     */
    int getSharedFlag();

    ReportFolderType getType();

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    /**
     * Returns true if folder is shared
     */
    boolean isDomainShared();

    /**
     * Returns true if folder is visible for customers
     */
    boolean isVisibleForCustomers();

    Release getRelease();

    void setRelease(Release release);

}
