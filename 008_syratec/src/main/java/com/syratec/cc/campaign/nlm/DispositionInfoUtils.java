package com.syratec.cc.campaign.nlm;

import com.syratec.cc.interfaces.DispositionAttributes;
import com.syratec.cc.interfaces.DispositionInfo;

/**
 * Disposition info utilities.
 */
public abstract class DispositionInfoUtils
{
    private DispositionInfoUtils() {}

    /**
     * Check whether disposition of a specified type
     *  will finalize (close) record it is applied to.
     * @param dispositionInfo disposition to check.
     * @return {@code true} if application of specified disposition
     *   finalizes record and {@code false} otherwise.
     */
    public static boolean isFinalizing(DispositionInfo dispositionInfo)
    {
        // Only FINAL always finalizes; DND and DNC do so only under the conditions below.
        switch (dispositionInfo.getDispositionType()) {
            case FINAL: {
                return true;
            }
            case DND: {
                // A DND with a usable timeout only delays the record, so it does not close it.
                return dispositionInfo.doesApplyDNDToRecord() &&
                       !dispositionInfo.canUseTimeout();
            }
            // DNC closes the record only for the two options whose names say they finalize; other
            // DNC options leave it open.
            case DNC: {
                return (DispositionAttributes.DNCParameters.PUT_ACTIVE_NUMBER_TO_DNC_AND_FINALIZE_RECORD.equals(
                            dispositionInfo.getDNCParameters()) ||
                        DispositionAttributes.DNCParameters.PUT_ALL_NUMBERS_TO_DNC_AND_FINALIZE_RECORD.equals(
                            dispositionInfo.getDNCParameters()));
            }
            default: {
                return false;
            }
        }
    }
}
