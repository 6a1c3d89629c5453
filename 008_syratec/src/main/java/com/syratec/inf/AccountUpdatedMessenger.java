/*
 * Declares one no-argument callback per kind of account setting change. AccountUpdatedNotification
 * records calls to these methods on a proxy, ships them to other hosts, and replays them there by
 * method name. Because every method takes no arguments, simulateAllNotifications can invoke each
 * one blindly.
 */
package com.syratec.inf;

public interface AccountUpdatedMessenger {
    /**
     * Called once after each consumed message for this partition, after the recorded callbacks are
     * replayed. It also fires when the message carries no recorded changes.
     */
    void accountChanged();

    void webAnalyticsAgentsChanged();

    void videoAgentsChanged();

    void niceNamedAgentLicensesChanged();

    void niceScreenRecordingLicensesChanged();

    void niceIexLicensesChanged();

    void sentimentFeedbackFlagChanged();

    void sccChatFlagChanged();

    void sccEmailFlagChanged();

    void sccEmailDownloadFlagChanged();

    void externalRoutingFlagChanged();

    void sccSocialFlagChanged();

    void freedomFlagChanged();

    void nameUpdated();

    void tcpaChanged();

    void tcpaClickToCallChanged();

    void tcpaCutAndPasteChanged();

    void campaignModesChanged();

    void recordCallsInG711Changed();

    void maxConferenceChanged();

    void inboundLinesChanged();

    void outboundLinesChanged();

    void additionalInboundLinesChanged();

    void additionalOutboundLinesChanged();

    void numMaxVivrSessionsChanged();

    void numMaxUwfSessionsChanged();

    void vccVisualFlagChanged();

    void efwThirdPartyFlagChanged();

    void verintFlagChanged();

    void contactCenterAIFlagChanged();

    void enhancedRecordingsExportChanged();

    void plusSupervisorsChanged();

    void thirdPartyContinueRecordingChanged();

    void keepRecordingsInRegionChanged();

    void advancedConnectorsChanged();

    void smsAgentsChanged();

}
