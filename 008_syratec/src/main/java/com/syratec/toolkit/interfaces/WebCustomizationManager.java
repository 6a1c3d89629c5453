/*
 * Reads and replaces a domain's web customization records and checks whether an application is
 * allowed; in the implementation shown, init() must run first.
 */
package com.syratec.toolkit.interfaces;

import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.WebCustomizationValue;
import com.syratec.inf.interfaces.WebApplication;

import java.util.Set;

public interface WebCustomizationManager {
    Set<WebCustomizationValue> getRecordsForDomain(long domainId);
    void updateRecords(long domainId, Set<WebCustomizationValue> records) throws ValidateException;
    boolean isApplicationAllowed(WebApplication app);

    void init();
}
