/*
 * Builds one MetafieldUpdater per row of metafields, in row order, and adds each to this composite
 * through add. Each row gives a display label and the Domain property key it maps to, passed as
 * the first and second constructor arguments.
 */
package com.syratec.inf.ejb.updates;

/**
 * Composite class to update a set of domain metafields.
 */
public class DE30456MetafieldUpdater extends CompositeUpdater {

    /**
     * Each row holds two strings, label first. A row with fewer entries would throw when the
     * constructor indexes it.
     */
    private static final String[][] metafields = {
            {"NICE WFM Address",                            "Domain.WFMAddress"},
            {"Verint RIS Addres",                           "Domain.wfmPrimaryRisAddress"},
            {"Verint Secondary RIS Address",                "Domain.wfmSecondaryRisAddress"},
            {"Verint EM Address",                           "Domain.wfmEmAddress"},
            {"Verint WFO Code",                             "Domain.wfmVerintCode"},
            {"Verint WFM Queue Type",                       "Domain.wfmQueueType"},
            {"Verint WFM Verint Timezone",                  "Domain.wfmVerintTimezone"},
            {"Verint WFM Verint Shift Start Time",          "Domain.wfmVerintShiftStartTime"},
            {"NICE Backup CTI Recorder Host",               "Domain.backupNiceCtiHost"},
            {"Flag - Verint WFM - Agent Scorecard Enabled", "Domain.wfmVerintFlags-4"},
            {"Flag - Verint WFO - EM HTTPS",                "Domain.wfmVerintFlags-61"},
            {"Flag - Verint WFO - Secondary RIS HTTPS",     "Domain.wfmVerintFlags-62"},
            {"Flag - Verint WFO - RIS HTTPS",               "Domain.wfmVerintFlags-63"},
    };

    public DE30456MetafieldUpdater() {
        // Iterates over every row, so adding a row to the table is enough to add its updater.
        for (int i = 0; i < metafields.length; i++) {
            add(new MetafieldUpdater(metafields[i][0], metafields[i][1]));
        }
    }
}
