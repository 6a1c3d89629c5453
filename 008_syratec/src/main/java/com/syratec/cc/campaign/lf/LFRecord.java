package com.syratec.cc.campaign.lf;

import com.syratec.inf.interfaces.CRMRecordValue;

import java.io.Serializable;

import lombok.Value;

/**
 * One contact record found by a list filtering request, with the contact fields that were read.
 */
@Value
public class LFRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Serializing an LFRecord also serializes this value, so it must be serializable.
     */
    private final CRMRecordValue record;
}
