/*
 * Orders two list positions in three stages. A reset position sorts before any non-reset one. Next
 * the sorted field values are compared pair by pair under the sort conditions. Last, the key id
 * decides. downgradeEmptyData moves null lists and empty values from the low end to the high end;
 * a descending condition also puts empty values last.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.QueryScalar;

import java.util.Iterator;
import java.util.Objects;

public final class ListPositionDataComparator {

    /**
     * Returns negative, zero or positive like a Comparator. Two reset positions compare equal
     * whatever their other data.
     */
    public static int compareTo(ListPositionData lp1, ListPositionData lp2, boolean downgradeEmptyData) {
        if (null == lp1 || null == lp2) {
            throw new NullPointerException("ListPosition.compare(): cannot compare with null");
        }

        if (lp1.isReset()) {
            return lp2.isReset() ? 0 : -1;
        } else {
            if (lp2.isReset()) {
                return 1;
            }
        }

        // Equal value lists, including both null, go straight to the key id comparison.
        if (!Objects.equals(lp1.getSortedFieldsValues(), lp2.getSortedFieldsValues())) {
            if (lp2.getSortedFieldsValues() == null) {
                return !downgradeEmptyData ? 1 : -1;
            } else if (lp1.getSortedFieldsValues() == null) {
                return !downgradeEmptyData ? -1 : 1;
            }

            Iterator<QueryScalar> it1 = lp1.getSortedFieldsValues().iterator();
            Iterator<QueryScalar> it2 = lp2.getSortedFieldsValues().iterator();
            Iterator<CrmSortCondition> its;
            // lp1's sort conditions are used, falling back to lp2's. With neither, no values are
            // compared and the key id alone decides.
            if (lp1.getSortConditions() != null) {
                its = lp1.getSortConditions().iterator();
            } else {
                if (lp2.getSortConditions() != null) {
                    its = lp2.getSortConditions().iterator();
                } else {
                    its = null;
                }
            }
            if (its != null) {
                // Stops at the shortest of the three lists; if every compared pair is equal, the
                // key id breaks the tie.
                while (it1.hasNext() && it2.hasNext() && its.hasNext()) {
                    QueryScalar scalar1 = it1.next();
                    QueryScalar scalar2 = it2.next();
                    boolean descend = its.next().descend;

                    // A null scalar counts as empty, as does one whose value equals "". Example:
                    // ascending, downgradeEmptyData false, scalar1 empty and scalar2 "b" returns
                    // -1; with downgradeEmptyData true it returns 1.
                    boolean scalar1IsEmpty = scalar1 == null || scalar1.getValue().equals("");
                    boolean scalar2IsEmpty = scalar2 == null || scalar2.getValue().equals("");
                    if (scalar1IsEmpty && scalar2IsEmpty) {
                        continue;
                    }
                    if (scalar1IsEmpty) {
                        return !descend && !downgradeEmptyData ? -1 : 1;
                    } else if (scalar2IsEmpty) {
                        return !descend && !downgradeEmptyData ? 1 : -1;
                    }
                    // Case-insensitive; a descending condition negates any nonzero result.
                    int result = scalar1.compareToIgnoreCase(scalar2);
                    if (result != 0) {
                        if (descend) {
                            return -result;
                        } else {
                            return result;
                        }
                    }
                }
            }
        }
        // Compares rather than subtracts, since subtracting far-apart long ids could overflow.
        if (lp1.getKeyId() < lp2.getKeyId()) {
            return -1;
        } else if (lp1.getKeyId() == lp2.getKeyId()) {
            return 0;
        } else {
            return 1;
        }
    }
}
