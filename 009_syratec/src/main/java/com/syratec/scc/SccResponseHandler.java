/*
 * Lets each SCC response be handled by its own type. There is one handle overload per response
 * kind, and a response's dispatch method calls the overload that matches its class. Adding a
 * response kind means adding an overload here, which every implementing handler must then supply.
 */
package com.syratec.scc;

import com.syratec.scc.response.SccActiveInteractionsTotalsResponse;
import com.syratec.scc.response.SccAgentStatisticsResponse;
import com.syratec.scc.response.SccCanAcceptItemNotification;
import com.syratec.scc.response.SccFlashNotification;
import com.syratec.scc.response.SccInteractionReturnToQueueNotification;
import com.syratec.scc.response.SccLoginResponse;
import com.syratec.scc.response.SccLogoutResponse;
import com.syratec.scc.response.SccNetworkIsDownNotification;
import com.syratec.scc.response.SccNetworkIsUpNotification;
import com.syratec.scc.response.SccNewAcdNotification;

/**
 * Receives what the SCC web application sends, one method per kind.
 */
public interface SccResponseHandler {

    void handle(SccNetworkIsUpNotification message);

    void handle(SccNetworkIsDownNotification message);

    void handle(SccCanAcceptItemNotification message);

    void handle(SccFlashNotification message);

    void handle(SccActiveInteractionsTotalsResponse message);

    void handle(SccLogoutResponse message);

    void handle(SccLoginResponse message);

    void handle(SccAgentStatisticsResponse message);

    void handle(SccInteractionReturnToQueueNotification message);

    void handle(SccNewAcdNotification message);
}
