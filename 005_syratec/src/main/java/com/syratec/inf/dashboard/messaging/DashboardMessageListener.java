/*
 * A callback that receives each incoming message, already converted to a DashboardMessage.
 */
package com.syratec.inf.dashboard.messaging;

import com.syratec.inf.dashboard.DashboardMessage;

public interface DashboardMessageListener {
    public void onDashboardMessageReceived(DashboardMessage msg);
}
