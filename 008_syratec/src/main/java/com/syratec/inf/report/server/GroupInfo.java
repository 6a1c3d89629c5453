/*
 * Immutable group name plus subtotal flag, usable as a hash key. Equality needs both to match, and
 * the hash comes from their concatenation, so "region" with true hashes as "regiontrue".
 */
package com.syratec.inf.report.server;

public class GroupInfo {
    public final String name;

    public final boolean showSubtotals;

    public GroupInfo(String name, boolean showSubtotals) {
        this.name = name;
        this.showSubtotals = showSubtotals;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GroupInfo) {
            GroupInfo o = (GroupInfo) obj;
            return o.name.equals(name) && o.showSubtotals == showSubtotals;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return (name + (showSubtotals)).hashCode();
    }

}
