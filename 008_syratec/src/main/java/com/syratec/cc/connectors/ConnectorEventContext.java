package com.syratec.cc.connectors;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.Worksheet;

import java.util.Collection;

/**
 * The configuration the connectors of an event are run with.
 */
public interface ConnectorEventContext {

    /** The call variables of the domain, by which the placeholders of the connectors are found. */
    Collection<CAVFullValue> getCavs();

    /** The worksheet of the campaign, or null. */
    Worksheet getWorksheet();

    /** The format phone numbers are sent in. */
    PhoneUtils.NumberFormat getNumberFormat();
}
