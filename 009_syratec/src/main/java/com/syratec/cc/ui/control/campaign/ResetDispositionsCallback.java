package com.syratec.cc.ui.control.campaign;

import com.syratec.cc.objects.ObjectStorage;

import java.util.Collection;

/** The application side of resetting the dispositions of a campaign's records. */
public interface ResetDispositionsCallback extends CampaignCallback {

    /** The dispositions that can be reset. */
    ObjectStorage<?> getDispositions();

    /**
     * Resets the records of the campaign disposed with the given dispositions, within the given
     * time (milliseconds; null: no bound).
     */
    void resetCampaignDispositions(Collection<Long> dispositions, Long after, Long before) throws Exception;
}
