/*
 * Lists report folder kinds, each with an integer database code; two lookups map a name or a code
 * back to its constant.
 */
package com.syratec.inf.report.interfaces;

public enum ReportFolderType {
    StandardReports(0),
    CustomReports(1),
    SystemNoticesReports(2),
    SystemBillingReports(3),
    CannedReports(4);

    private int valueForDB;

    /**
     * Matches the exact, case-sensitive constant name, e.g. "CustomReports"; unknown or null names
     * throw IllegalArgumentException.
     */
    public static ReportFolderType getByName(String name) {
        for (ReportFolderType type : values())
            if (type.name().equals(name))
                return type;
        throw new IllegalArgumentException("Invalid report type: " + name);
    }
    ReportFolderType(int value)
    {
        valueForDB = value;
    }

    public int getValueForDB()
    {
        return valueForDB;
    }

    /**
     * Linear scan by code; an unknown code such as 5 returns null rather than throwing.
     */
    public static ReportFolderType getReportFolderType(int valueForDB)
    {
        for( ReportFolderType type : ReportFolderType.values())
            if( type.getValueForDB() == valueForDB )
                return type;
        return null;
    }
}
