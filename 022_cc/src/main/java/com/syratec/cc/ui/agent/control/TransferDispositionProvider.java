/*
 * Supplies transfer dispositions: the ids of the standard ones directly, and the campaign's
 * disposition holder asynchronously through a RequestListener.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.model.CampaignDispositionHolder;
import com.syratec.cc.ui.agent.model.command.RequestListener;

import java.util.Collection;

interface TransferDispositionProvider {
    public Collection<Long> getStandardDispositionIds();

    public void requestDispositionHolder(RequestListener<CampaignDispositionHolder> requestListener);
}
