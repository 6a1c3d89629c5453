/*
 * Resolves custom variable values by pattern. CavFinder first maps the pattern to a CAVFullValue,
 * then a CAVFieldKeeper built from the supplied cav data and CRM record turns it into a string.
 * Unless another formatter is passed in, stored values come back unchanged.
 */
package com.syratec.cc.campaign.disposition.notifications;

import com.syratec.cc.cav.CAVFieldKeeper;
import com.syratec.cc.cav.CAVValue;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMRecord;

import java.util.Collections;
import java.util.Map;

public final class CavValueGetter {
    private final CavFinder cavFinder;
    private final CAVFieldKeeper cavKeeper;

    /**
     * This single shared instance returns the stored string as it is and ignores the cav argument.
     */
    private final static CAVFieldKeeper.CAVFieldFormatter defaultFormatter = new FieldFormatter();

    public CavValueGetter(CavFinder cavFinder, Map<Long, SecureValue> cavData, CRMRecord crmRecord) {
        this(cavFinder, cavData, crmRecord, defaultFormatter);
    }

    public CavValueGetter(CavFinder cavFinder, Map<Long, SecureValue> cavData, CRMRecord crmRecord, CAVFieldKeeper.CAVFieldFormatter formatter) {
        this.cavFinder = cavFinder;
        // The keeper is built once, with an empty list as its first argument, so every lookup
        // shares the same cav data, record and formatter.
        cavKeeper = new CAVFieldKeeper(Collections.emptyList(), cavData, crmRecord, formatter);
    }

    /**
     * Find value of the custom variable matching the pattern.
     *
     * @param pattern custom value pattern
     * @return value or {@code null} if value not found
     */
    public String getValue(String pattern) {
        CAVFullValue cav = cavFinder.find(pattern);
        // An unmatched pattern returns null without asking the keeper.
        if (cav == null) {
            return null;
        }
        return cavKeeper.getValue(cav);
    }

    public static interface CavFinder {

        CAVFullValue find(String pattern);
    }

    private static final class FieldFormatter implements CAVFieldKeeper.CAVFieldFormatter {
        @Override
        public String format(String dbValue, CAVValue cav) {
            return dbValue;
        }
    }
}
