/*
 * Builds the agent window's bottom status strip from three horizontally weighted cells: a
 * free-text status message, a voice panel and a connection icon. The voice panel holds the
 * softphone action button, the softphone status text with a call-quality bar indicator, and four
 * timer labels. Each create method stores its component in a field, so the setters and getters
 * work only after the constructor's initialize call has built them. Other code drives the strip by
 * passing messages, connection state and quality samples, and by starting or stopping the timer
 * labels returned by the getters. Softphone status changes arrive through a listener registered at
 * construction.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.RtpQualityInfo;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.control.SoftphoneListenerAdapter;
import com.syratec.cc.ui.agent.ui.QualityIndicator;
import com.syratec.cc.ui.common.CommonTranslator;
import com.syratec.cc.ui.common.TimerLabel;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Level;

public class AgentStatusBar extends JPanel {
    private static final Logger LOG = new Logger(CCAgent.class);

    public static enum ConnectionStatus {
        CONNECTED, DISCONNECTED
    }

    public static enum MessageHighlighting {
        HIGHLIGHTED, NORMAL
    }

    private final AgentCallback callback;
    private JLabel statusLabel;
    private JLabel softphoneStatusLabel;
    private QualityIndicator softphoneQualityIndicator;
    private TimerLabel wrapupCountdownTimerLabel;
    private TimerLabel previewCountdownLabel;
    private TimerLabel sessionCountdownLabel;
    private TimerLabel callTimerLabel;
    private JLabel connectLabel;

    private ImageIcon ONLINE_ICON;
    private ImageIcon OFFLINE_ICON;

    private static final Font FONT_PLAIN = new Font("Dialog", Font.PLAIN, 10);
    private static final Font FONT_STRONG = new Font("Dialog", Font.PLAIN, 12);

    private static final Color STATUS_MSG_HIGHLIGHT_COLOR = Color.RED;

    /**
     * Order matters: initialize creates softphoneStatusLabel, which the following
     * setSoftphoneStatus call writes to. The listener is registered last, so no status update can
     * reach a label that does not exist yet.
     */
    public AgentStatusBar(AgentCallback callback) {
        super();

        this.callback = callback;

        initialize();
        setSoftphoneStatus(Strings.TEXT_SOFTPHONE_NOT_AVAILABLE);

        callback.getSoftphoneController().getSoftphoneManager().addSoftphoneListener(new SoftphoneListener());
    }

    private void initialize() {
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;

        // GridBagLayout shares extra width by weight, so the message cell gets 0.7/0.9 of it, the
        // voice panel 0.2/0.9, and the connection icon keeps its preferred width.
        constraints.weightx = 0.7;
        add(createStatusLabel(), constraints);
        constraints.weightx = 0.2;
        add(createVoicePanel(), constraints);
        constraints.weightx = 0.0;
        add(createConnectLabel(), constraints);
    }

    private JPanel createVoicePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;

        // The constraints still hold the default weightx of 0 here, so the button keeps its
        // preferred width and only the status component stretches.
        panel.add(createSoftphoneButton(), constraints);
        constraints.weightx = 0.2;
        panel.add(createSoftphoneStatusComponent(), constraints);
        constraints.weightx = 0.0;
        panel.add(createWrapupCountdownLabel(), constraints);
        panel.add(createPreviewCountdownLabel(), constraints);
        panel.add(createSessionCountdownLabel(), constraints);
        panel.add(createCallTimerLabel(), constraints);

        // The panel is always built and its fields filled. Only its visibility is left to the
        // callback.
        callback.showIfVoiceEnabled(panel);
        return panel;
    }

    /**
     * A null highlighting changes only the text and leaves the colours as they were.
     */
    public void setStatusMessage(String msg, MessageHighlighting highlighting) {
        statusLabel.setText(msg);

        if (highlighting == MessageHighlighting.HIGHLIGHTED) {
            statusLabel.setForeground(STATUS_MSG_HIGHLIGHT_COLOR);
            statusLabel.setBackground(STATUS_MSG_HIGHLIGHT_COLOR);
        } else if (highlighting == MessageHighlighting.NORMAL) {
            // Null colours make Swing inherit the parent's colours, which undoes an earlier
            // highlight.
            statusLabel.setForeground(null);
            statusLabel.setBackground(null);
        }
    }

    public void setStatusMessage(String msg) {
        setStatusMessage(msg, MessageHighlighting.NORMAL);
    }

    public void setConnectionStatus(ConnectionStatus status) {
        if (status == ConnectionStatus.CONNECTED) {
            connectLabel.setIcon(ONLINE_ICON);
            connectLabel.setToolTipText(UIConstants.UI_CURRENTLY_CONNECTED);
        } else if (status == ConnectionStatus.DISCONNECTED) {
            connectLabel.setIcon(OFFLINE_ICON);
            connectLabel.setToolTipText(UIConstants.UI_NOT_CONNECTED);
        }
    }

    /**
     * A null sample disables the indicator and removes its tooltip. Otherwise the bar shows
     * qualityInfo.index, and the tooltip joins the local and remote statistics formatted by
     * onePartyCallQualityDetails.
     */
    public void setCallQuality(RtpQualityInfo qualityInfo) {
        LOG.entering(Level.TRACE, "setCallQuality", new Object[] {qualityInfo});

        if (qualityInfo == null) {
            softphoneQualityIndicator.setEnabled(false);
            softphoneQualityIndicator.setToolTipText(null);
        } else {
            softphoneQualityIndicator.setEnabled(true);
            softphoneQualityIndicator.setValue(qualityInfo.index);
            String localDetails = onePartyCallQualityDetails(qualityInfo.local);
            String remoteDetails = onePartyCallQualityDetails(qualityInfo.remote);
            String details = MessageFormat.format(Messages.INFO_SOFTPHONE_QUALITY_DETAILS, localDetails, remoteDetails);
            softphoneQualityIndicator.setToolTipText(details);
        }
    }

    public TimerLabel getWrapupCountdownLabel() {
        return wrapupCountdownTimerLabel;
    }

    public TimerLabel getPreviewCountdownLabel() {
        return previewCountdownLabel;
    }

    public TimerLabel getSessionCountdownLabel() {
        return sessionCountdownLabel;
    }

    public TimerLabel getCallTimerLabel() {
        return callTimerLabel;
    }

    /**
     * WRAPUP COUNTDOWN
     */
    public TimerLabel createWrapupCountdownLabel() {
        // Unlike the other timer labels, this one starts hidden, so callers must make it visible
        // when wrap-up begins.
        wrapupCountdownTimerLabel = new PlainTimerLabel();
        wrapupCountdownTimerLabel.setVisible(false);
        wrapupCountdownTimerLabel.setAlertTime(20L);
        wrapupCountdownTimerLabel.setToolTipText(UIConstants.UI_WRAPUP_TIME);
        return wrapupCountdownTimerLabel;
    }

    /**
     * PREVIEW COUNTDOWN
     */
    public TimerLabel createPreviewCountdownLabel() {
        // The highlightable subclass is used so a running preview countdown stands out with a
        // larger font on a red background.
        previewCountdownLabel = new HighlightableTimerLabel();
        previewCountdownLabel.setToolTipText(com.syratec.cc.ui.i18n.agent.Strings.TEXT_REMAINING_PREVIEW_TIME);

        return previewCountdownLabel;
    }

    /**
     * Pattern arguments by position: {0} MOS, {1} RTT, {2} Jitter, {3} Loss.
     */
    private static String onePartyCallQualityDetails(RtpQualityInfo.QualityStats qualityStats) {
        return MessageFormat.format(Messages.INFO_ONE_PARTY_SOFTPHONE_QUALITY_DETAILS,
                qualityStats.MOS,
                qualityStats.RTT,
                qualityStats.Jitter,
                qualityStats.Loss);
    }

    /**
     * STATUS LABEL
     */
    private JLabel createStatusLabel() {
        // The single space gives the label one line of text height, and the next steps freeze that
        // computed size so later text changes do not resize the strip.
        statusLabel = new JLabel(" ");
        statusLabel.setFont(FONT_PLAIN);
        statusLabel.setBorder(UIUtils.createBorder());
        statusLabel.setPreferredSize(statusLabel.getPreferredSize());
        return statusLabel;
    }

    /**
     * SOFTPHONE BUTTON
     */
    private JButton createSoftphoneButton() {
        // The action supplies the button's text and behaviour. The icon set afterwards overrides
        // any icon from the action, and the remaining calls make the button flat.
        JButton softphoneButton = new JButton(callback.getSoftphoneController().getAction());
        softphoneButton.setIcon(CCImageCache.getSingleton().getIcon("resources/images/phone.png"));
        softphoneButton.setBorderPainted(false);
        softphoneButton.setFocusPainted(false);
        softphoneButton.setBorder(UIUtils.createBorder());
        softphoneButton.setContentAreaFilled(false);
        softphoneButton.setToolTipText(com.syratec.constants.client.UIConstants.UI_SOFTPHONE_CONTROL);
        return softphoneButton;
    }

    /**
     * SOFTPHONE STATUS PANEL
     */
    private JComponent createSoftphoneStatusComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createBorder());
        panel.add(createSoftphoneStatusLabel(), BorderLayout.CENTER);
        panel.add(createSoftphoneQualityIndicator(), BorderLayout.EAST);
        return panel;
    }

    private JLabel createSoftphoneStatusLabel() {
        softphoneStatusLabel = new JLabel();
        // Dark green text, separate from the status message colours.
        softphoneStatusLabel.setForeground(new Color(0, 60, 0));
        softphoneStatusLabel.setFont(FONT_PLAIN);
        softphoneStatusLabel.setToolTipText(UIConstants.UI_SOFTPHONE_STATUS);
        // A fixed preferred size keeps the voice panel from shifting as status strings of
        // different lengths arrive.
        softphoneStatusLabel.setPreferredSize(new Dimension(80, 16));
        return softphoneStatusLabel;
    }

    private QualityIndicator createSoftphoneQualityIndicator() {
        int min = 1;
        int max = 5;
        int value = min;
        // With min 1 and max 5, minGood = (1 + 5 + 1) / 2 = 3 and bars = 5 - 1 + 1 = 5, one bar
        // per step. The indicator starts at the minimum, 1.
        int minGood = (min + max + 1) / 2; // mid value
        int bars = max - min + 1;

        softphoneQualityIndicator = new QualityIndicator(value, min, max, minGood, bars);
        // The 3-pixel top inset lowers the bars to line up with the status text.
        softphoneQualityIndicator.setBorder(new EmptyBorder(3, 0, 0, 0));
        return softphoneQualityIndicator;
    }

    /**
     * SESSION COUNTDOWN
     */
    private TimerLabel createSessionCountdownLabel() {
        sessionCountdownLabel = new PlainTimerLabel();
        sessionCountdownLabel.setToolTipText(UIConstants.UI_ESTIMATED_END_CALL);
        return sessionCountdownLabel;
    }

    /**
     * TIMER LABEL
     */
    private TimerLabel createCallTimerLabel() {
        callTimerLabel = new PlainTimerLabel();
        callTimerLabel.setToolTipText(com.syratec.constants.client.UIConstants.UI_ELAPSED_CALL_TIME);
        return callTimerLabel;
    }

    /**
     * CONNECTED LABEL
     */
    private JLabel createConnectLabel() {
        // Shows the online icon and connected tooltip until setConnectionStatus is first called.
        connectLabel = new JLabel();
        connectLabel.setBorder(UIUtils.createBorder());
        connectLabel.setToolTipText(UIConstants.UI_CURRENTLY_CONNECTED);

        // Both icons are loaded only here, so setConnectionStatus depends on this method having
        // run.
        ONLINE_ICON = CCImageCache.getSingleton().getIcon("resources/images/online.png");
        OFFLINE_ICON = CCImageCache.getSingleton().getIcon("resources/images/offline.png");
        connectLabel.setIcon(ONLINE_ICON);

        return connectLabel;
    }

    private void setSoftphoneStatus(String status) {
        // The raw status string is mapped to display text before it is shown.
        softphoneStatusLabel.setText(CommonTranslator.softphoneStatusToDisplay(status));
    }

    /**
     * Gives every timer label in the strip the same small font and border.
     */
    private static class PlainTimerLabel extends TimerLabel {
        public PlainTimerLabel() {
            super();
            setFont(FONT_PLAIN);
            setBorder(UIUtils.createBorder());
        }
    }

    /**
     * Switches appearance with the timer state: emphasis while running, the plain look again once
     * stopped.
     */
    private static class HighlightableTimerLabel extends PlainTimerLabel {
        @Override
        public void startTimer(long startTime, boolean isCountdown) {
            super.startTimer(startTime, isCountdown);
            setFont(FONT_STRONG);
            setBackground(Color.RED);
            // Labels paint their background only when opaque, so without this the red would not
            // appear.
            setOpaque(true);
        }

        @Override
        public void stopTimer(boolean reset) {
            super.stopTimer(reset);
            setFont(AgentStatusBar.FONT_PLAIN);
            setBackground(null);
            // Turning opacity off again lets the parent show through after the red is cleared.
            setOpaque(false);
        }
    }

    /**
     * A non-static inner class, so it can forward each softphone status change to the enclosing
     * bar's label.
     */
    private class SoftphoneListener extends SoftphoneListenerAdapter {
        /**
         * Softphone status has changed.
         */
        @Override
        public void softphoneStatusUpdated(String status) {
            setSoftphoneStatus(status);
        }
    }
}
