package com.syratec.scc.response;

import com.syratec.scc.SccResponseHandler;

/**
 * The text interactions status of the agents, sent after a start agent statistics request.
 */
public class SccAgentStatisticsResponse extends SccResponse<SccAgentStatisticsResponseValue> {

    public SccAgentStatisticsResponse(SccAgentStatisticsResponseValue value) {
        super(value);
    }

    @Override
    public void dispatch(SccResponseHandler handler) {
        // Passes this with its own static type, so the handler overload for this class is chosen.
        handler.handle(this);
    }
}
