/*
 * Translates IVR FSM state events into calls on one core debug session. STARTED sends static data:
 * campaign, script, media type and init parameters. RUNNING sends an FSM snapshot. FINISHED closes
 * the session only when auto-close was requested.
 */
package com.syratec.ivr.debug;

import com.syratec.cc.campaign.utils.StateListener;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrFsmState;
import com.syratec.ivr.variables.Value;
import com.google.common.base.Verify;

import java.util.Map;
import java.util.stream.Collectors;

public class DebugSessionMediator implements StateListener<IvrFsmState> {
    private final CoreDebugSession session;
    private final boolean autoCloseOnIvrFinish;


    @Override
    public void onStateChanged(IvrFsmState state) {
        switch (state.getStatus()) {
            case STARTED:
                onStart(state.getFsm());
                break;
            case RUNNING:
                onRunning(state.getFsm());
                break;
            case FINISHED:
                onEnd(state.getFsm());
                break;
            default:
                // Any status other than the three handled ones throws a VerifyException.
                Verify.verify(false);
        }

    }

    private void onRunning(IvrFSM ivrFSM) {
        session.updateCoreData(ivrFSM);
    }

    private void onStart(IvrFSM ivrFSM) {
        String campaignName = ivrFSM.getIvrExecutor().getObjectCache().getCampaigns().findById(ivrFSM.getExecuteParams().getCampaignId()).getName();
        String scriptName = ivrFSM.getIvrExecutor().getScriptName();
        String mediaTypeName = ivrFSM.getSession().getMediaType().getName();
        // Init parameters are sent as text, each value turned into a string by convertToString and
        // kept under its original name.
        Map<String, String> inputParams = ivrFSM.getInitParams().entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().convertToString()));

        session.setStaticData(new StaticSessionData(campaignName, scriptName, mediaTypeName, inputParams));
    }

    private void onEnd(IvrFSM ivrFSM) {
        if (autoCloseOnIvrFinish) {
            // Passing false means the client is told the session ended before the lifecycle
            // listeners run.
            session.close(false);
        }
    }

    public DebugSessionMediator(CoreDebugSession session, boolean autoCloseOnIvrFinish) {
        this.session = session;

        this.autoCloseOnIvrFinish = autoCloseOnIvrFinish;
    }

}
