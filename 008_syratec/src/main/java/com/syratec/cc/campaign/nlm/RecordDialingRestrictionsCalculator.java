/*
 * Declares the checks that test a record, or one of its numbers, against a single
 * NumberDialingRestriction at a given time, each returning a boolean. It also declares a call that
 * lists the restrictions for a record preview.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.interfaces.NumberDialingRestriction;

import java.util.List;

public interface RecordDialingRestrictionsCalculator {
    boolean calculateSimpleRecordRestrictions(NlmRecord nlmRecord, long currentTime,
                                              NumberDialingRestriction restriction);

    boolean calculateSimpleNumberRestrictions(NlmRecordNumber nlmNumber, long currentTime,
                                              NumberDialingRestriction restriction);

    boolean calculateSimpleRestrictionsWithViewInFuture(NlmRecord nlmRecord, NlmRecordNumber nlmNumber,
                                                        long currentTime, NumberDialingRestriction restriction);

    /**
     * Unlike the simple variants, takes the concrete NlmRecord.NlmRecordNumberImpl and a flag that
     * selects a recovery-only check.
     */
    boolean calculateAdvancedNumberRestrictions(NlmRecord nlmRecord, NlmRecord.NlmRecordNumberImpl nlmNumber,
                                                long currentTime, NumberDialingRestriction restriction,
                                                boolean withRecoveryOnlyCheck);

    List<NumberDialingRestriction> calculateRestrictionsForPreview(NlmRecord nlmRecord, long currentTime);
}
