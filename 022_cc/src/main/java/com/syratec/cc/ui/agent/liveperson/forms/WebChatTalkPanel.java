/*
 * Swing panel that shows one web chat in a tab: an HTML transcript, an input box with a send
 * button, visitor and session info panes, and a column of action buttons. It registers itself as a
 * listener on the chat model, and model events append formatted messages, rebuild the info panes
 * or re-enable actions from the model's completed and on-hold flags. User actions call the
 * controller with request callbacks that re-enable or restore controls when the request finishes.
 * Once the chat completes, the stop button is rebound to the close action, which tells the model
 * the chat is closed, and onChatClosed then removes the tab.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatInfo;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatTextType;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatTypingStatus;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatVisitInfo;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatVisitSessionInfo;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatVisitVisitorInfo;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.AbstractWindowHandler;
import com.syratec.ui.SwingInvokerProxy;
import com.syratec.ui.UIConstants;
import com.syratec.ui.UIUtils;
import com.syratec.ui.WindowSingletonManager;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.lang.StringEscapeUtils;

public class WebChatTalkPanel extends javax.swing.JPanel implements WebChatTalkModelListener {
    private static final Logger LOG = new Logger(WebChatTalkPanel.class);

    /**
     * Point size of the input area's font only; the transcript takes its font from the style sheet
     * set in createTextPane.
     */
    private static final int MIN_FONT_SIZE = 14;
    /**
     * MessageFormat patterns where {0} is the time, {1} the sender and {2} the body; a system line
     * is one paragraph with a dark grey sender, while agent and visitor lines put the header in
     * its own paragraph and the body after it.
     */
    private static final String SYSTEM_MSG = "<html><p>({0}) <b style=\"color:#333333;\">{1}: </b>{2}</p></html>";
    /**
     * Agent headers are red and visitor headers blue, so the two sides can be told apart in the
     * transcript.
     */
    private static final String AGENT_MSG = "<html><p style=\"color:#ff0000;\">({0}) <b>{1}:</b></p>{2}</html>";
    private static final String VISITOR_MSG = "<html><p style=\"color:#0000ff;\">({0}) <b>{1}:</b></p>{2}</html>";

    /**
     * Tabbed pane that holds this panel; it is used to select this tab on activation and to remove
     * it on close.
     */
    private final javax.swing.JTabbedPane pane;
    private final WebChatTalkController controller;
    private final WebChatTalkModel chatTalkModel;

    private javax.swing.JTextPane display;
    private javax.swing.JTextArea input;
    /**
     * Created when the field is initialised, so both panes exist before the constructor calls
     * createInfoPanel.
     */
    private final javax.swing.JTextPane sessionInfoArea = new javax.swing.JTextPane();
    private final javax.swing.JTextPane visitorInfoArea = new javax.swing.JTextPane();

    /**
     * Buttons are built from these action objects, so enabling or disabling an action also enables
     * or disables its button.
     */
    private javax.swing.Action sendAction;
    private javax.swing.AbstractAction completeAction;
    private javax.swing.AbstractAction holdAction;
    private javax.swing.AbstractAction resumeAction;
    private javax.swing.AbstractAction closeAction;
    /**
     * Starts bound to completeAction in createButtonPanel and is rebound to closeAction in
     * onChatComplete.
     */
    private javax.swing.JButton stopButton;
    private javax.swing.AbstractAction transferAction;
    private javax.swing.AbstractAction reassignAction;
    /**
     * Kept so scrollDisplayToEnd can bring the newest message into view.
     */
    private JScrollPane displayScroll;

    public WebChatTalkPanel(javax.swing.JTabbedPane pane, WebChatTalkController callback, WebChatTalkModel chatTalkModel) {
        super(new BorderLayout());
        this.controller = callback;
        this.pane = pane;
        this.chatTalkModel = chatTalkModel;

        // Must run before the panels are built, because the buttons are constructed with these
        // actions and updateActions later dereferences them.
        createActions();

        add(createChatPanel(), BorderLayout.CENTER);
        add(createInfoPanel(), BorderLayout.EAST);
        setBorder(UIUtils.createEmptyBorder());

        // Registering before readModel means the controls are first filled from the model's
        // current state and then kept up to date by events.
        chatTalkModel.addListener(this);

        readModel();
    }

    /**
     * Builds the read-only HTML transcript pane with zero body and paragraph margins, so messages
     * sit flush against each other.
     */
    private JTextPane createTextPane() {
        final JTextPane textPane = new JTextPane();
        final HTMLEditorKit kit = new HTMLEditorKit();

        // HTMLEditorKit returns a default style sheet that is shared by kit instances, so these
        // rules also apply to other HTML panes that use that default sheet.
        StyleSheet styleSheet = kit.getStyleSheet();
        styleSheet.addRule("body{font-family: Sans-Serif; margin: 0px; padding:0px;}");
        styleSheet.addRule("p{margin: 0px; padding: 0px;}");
        // The document is created after the rules are added, so its style sheet includes them;
        // showMessage later casts this document to HTMLDocument.
        Document doc = kit.createDefaultDocument();

        kit.setStyleSheet(styleSheet);

        textPane.setEditorKit(kit);
        // The document is set after setEditorKit because installing a kit replaces the pane's
        // document with a new default one.
        textPane.setDocument(doc);
        textPane.setEditable(false);

        return textPane;
    }

    @Override
    public void onAgentMessage(Date time, String text, LivePersonChatTextType textType, String by) {
        // Uses the default locale's time-only format, so the date part of the event is dropped.
        final String eventTime = DateFormat.getTimeInstance().format(time);
        // The sender is escaped, but the body comes from convertMessage, which escapes only PLAIN
        // text and passes other text types through as markup.
        showMessage(MessageFormat.format(AGENT_MSG, eventTime, StringEscapeUtils.escapeHtml(by), convertMessage(text, textType)));
    }

    @Override
    public void onVisitorMessage(Date time, String text, LivePersonChatTextType textType, String by) {
        final String eventTime = DateFormat.getTimeInstance().format(time);
        // A sender equal to "you" in any case, such as "You", is shown as "visitor"; by must not
        // be null because equalsIgnoreCase is called on it.
        showMessage(MessageFormat.format(VISITOR_MSG, eventTime,
                by.equalsIgnoreCase("you") ? "visitor" : StringEscapeUtils.escapeHtml(by),
                convertMessage(text, textType)));
    }

    @Override
    public void onSystemMessage(Date time, String text, String by) {
        final String eventTime = DateFormat.getTimeInstance().format(time);
        // The system message text goes into the template as is, while only the sender is escaped.
        showMessage(MessageFormat.format(SYSTEM_MSG, eventTime, StringEscapeUtils.escapeHtml(by), text));
    }

    /**
     * Escapes plain text and wraps each line in a paragraph, e.g. "a<b\nc" becomes
     * "<p>a&lt;b</p><p>c</p>"; a null textType throws in the switch, and any other type is
     * returned unchanged.
     */
    private static String convertMessage(String text, LivePersonChatTextType textType) {
        switch (textType) {
            case PLAIN:
                StringBuffer buffer = new StringBuffer();
                text = StringEscapeUtils.escapeHtml(text);
                // each line of plain text becomes its own paragraph
                text = text.replace("\n", "</p><p>");
                return buffer.append("<p>").append(text).append("</p>").toString();
            default:
                return text;
        }
    }

    /**
     * Appends an HTML fragment at the end of the transcript document and scrolls; if parsing or
     * insertion throws, the error is logged and the message is not shown.
     */
    private void showMessage(String htmlMessage) {
        HTMLDocument doc = (HTMLDocument) display.getDocument();
        HTMLEditorKit kit = (HTMLEditorKit) display.getEditorKitForContentType("text/html");
        try {
            // Inserting at doc.getLength() with pop and push depths of 0 and no tag adds the
            // fragment after all existing content.
            kit.insertHTML(doc, doc.getLength(), htmlMessage, 0, 0, null);
            this.scrollDisplayToEnd();
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    @Override
    public void onChatInfo(LivePersonChatInfo chatInfo) {
        // This handler and the two below ignore their argument and rebuild both info panes from
        // the model.
        updateInfo();
    }

    @Override
    public void onVisitorNameChanged(String visitorName) {
        updateInfo();
    }

    @Override
    public void onChatVisitInfo(LivePersonChatVisitInfo chatVisitInfo) {
        updateInfo();
    }

    @Override
    public void onChatComplete(Date time) {
        // Logged under the name onChatEnd.
        LOG.entering("onChatEnd", new Object[]{time});
        // closeAction is never touched by updateActions or disableActions, so the close button
        // keeps its own enabled state; updateActions and updateControls then reread the model's
        // completed flag.
        stopButton.setAction(closeAction);
        updateActions();
        updateControls();
    }

    @Override
    public void onChatClosed() {
        // indexOfComponent returns -1 once the tab is gone, so a repeated close notification does
        // nothing.
        int index = pane.indexOfComponent(this);
        if (index != -1) {
            pane.remove(index);
        }
    }

    @Override
    public void onChatting(Date time) {
        // The status callbacks here and below are only logged and change nothing on screen.
        LOG.entering("onChatting", new Object[]{time});
    }

    @Override
    public void onWaiting(Date time) {
        LOG.entering("onWaiting", new Object[]{time});
    }

    @Override
    public void onVisitorTypingChanged(LivePersonChatTypingStatus status) {
        LOG.entering("onVisitorTypingChanged", new Object[]{status});
    }

    @Override
    public void onActivated(boolean isActive) {
        // Only activation selects this tab; deactivation leaves the selection as it is.
        if (isActive) {
            int index = pane.indexOfComponent(this);
            if (index != -1) {
                pane.setSelectedIndex(index);
            }
        }
    }

    @Override
    public void onHoldChanged(boolean onHold) {
        LOG.entering("onHoldChanged", new Object[]{onHold});
        updateActions();
    }

    @Override
    public void onUnreadMessagesChanged(int unreadMessages) {
    }

    /**
     * Syncs info panes, actions and input with the model; also used to restore controls after a
     * failed completion request.
     */
    private void readModel() {
        updateInfo();
        updateActions();
        updateControls();
    }

    private void updateControls() {
        boolean completed = chatTalkModel.isCompleted();
        // Only the input box is handled here; the send button follows sendAction, which
        // updateActions sets.
        input.setEnabled(!completed);
    }

    private void updateActions() {
        boolean completed = chatTalkModel.isCompleted();
        completeAction.setEnabled(!completed);
        sendAction.setEnabled(!completed);

        boolean isOnHold = chatTalkModel.isOnHold();
        // Hold and resume are mutually exclusive, e.g. an open chat that is on hold gets hold
        // disabled and resume enabled, and a completed chat gets both disabled.
        holdAction.setEnabled(!completed && !isOnHold);
        resumeAction.setEnabled(!completed && isOnHold);

        transferAction.setEnabled(!completed);
        // Reassign stays disabled in every state.
        reassignAction.setEnabled(false);
    }

    /**
     * Used while the transfer dialog is open; updateActions restores the states from the model
     * when the dialog closes, and closeAction is left as it is.
     */
    private void disableActions() {
        completeAction.setEnabled(false);
        sendAction.setEnabled(false);
        holdAction.setEnabled(false);
        resumeAction.setEnabled(false);
        transferAction.setEnabled(false);
        reassignAction.setEnabled(false);
    }

    private void createActions() {
        // Blank input is ignored without disabling anything; otherwise the action disables itself
        // until the request answers, which blocks a second send of the same text.
        sendAction = new AbstractAction(Strings.ACTION_LP_SEND) {
            @Override
            public void actionPerformed(ActionEvent e) {
                String text = input.getText();

                if (StrUtils.isBlank(text)) {
                    return;
                }

                this.setEnabled(false);
                controller.sendMessage(text, (WebChatRequestCallback) SwingInvokerProxy.createProxy(
                        new WebChatRequestCallbackAbstract<Void>(WebChatTalkPanel.this) {
                            @Override
                            public void onSuccess(Void t) {
                                // The input is cleared only on success, so after an error the
                                // agent can resend the same text.
                                input.setText("");
                                sendAction.setEnabled(true);
                            }

                            @Override
                            protected void onError(String error) {
                                sendAction.setEnabled(true);
                                super.onError(error);
                            }
                        }, WebChatRequestCallback.class));
            }
        };

        // Hold disables itself; on success resume is enabled, on error hold is enabled again so it
        // can be retried.
        holdAction = new AbstractAction(Strings.ACTION_LP_HOLD) {
            @Override
            public void actionPerformed(ActionEvent e) {
                this.setEnabled(false);
                controller.pauseChat(createActionRequestCallback(holdAction,
                        new Runnable() {
                            @Override
                            public void run() {
                                resumeAction.setEnabled(true);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                holdAction.setEnabled(true);
                            }
                        }
                ));
            }
        };

        // Mirror of hold: on success hold is enabled, on error resume is enabled again.
        resumeAction = new AbstractAction(Strings.ACTION_LP_RESUME) {
            @Override
            public void actionPerformed(ActionEvent e) {
                this.setEnabled(false);
                controller.resumeChat(createActionRequestCallback(resumeAction,
                        new Runnable() {
                            @Override
                            public void run() {
                                holdAction.setEnabled(true);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                resumeAction.setEnabled(true);
                            }
                        }
                ));
            }
        };

        // Disables the chat controls before the request so nothing else can be sent while
        // completion is pending.
        completeAction = new AbstractAction(Strings.ACTION_LP_COMPLETE) {
            @Override
            public void actionPerformed(ActionEvent e) {
                completeAction.setEnabled(false);
                sendAction.setEnabled(false);
                holdAction.setEnabled(false);
                resumeAction.setEnabled(false);
                input.setEnabled(false);

                WebChatRequestCallbackAbstract<Void> callback = new WebChatRequestCallbackAbstract<Void>(WebChatTalkPanel.this) {
                    // Nothing changes here on success; the close button appears only when
                    // onChatComplete arrives.
                    @Override
                    public void onSuccess(Void t) {
                    }

                    @Override
                    protected void onError(String error) {
                        // Restores controls from the model before the inherited error handling
                        // runs.
                        readModel();
                        super.onError(error);
                    }
                };

                controller.completeChat((WebChatRequestCallback) SwingInvokerProxy.createProxy(callback,
                        WebChatRequestCallback.class));
            }
        };

        closeAction = new AbstractAction(Strings.ACTION_LP_CLOSE) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only notifies the model; the tab itself is removed in onChatClosed.
                chatTalkModel.chatClosed();
            }
        };

        transferAction = new AbstractAction(Strings.ACTION_LP_TRANSFER) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The window holding this panel must be a Frame, or this cast throws
                // ClassCastException.
                final Frame frame = (Frame) UIUtils.getWindowForComponent(WebChatTalkPanel.this);
                AbstractWindowHandler handler = new AbstractWindowHandler() {

                    public Window create() {
                        // Actions are disabled only when the handler actually builds a dialog.
                        disableActions();

                        final WebChatTransferController transferController = new WebChatTransferController(frame, controller);
                        WebChatTransferDialog dialog = new WebChatTransferDialog(frame, transferController);
                        dialog.addWindowListener(new WindowAdapter() {
                            @Override
                            public void windowClosed(WindowEvent e) {
                                updateActions();
                            }
                        });
                        return dialog;
                    }

                };

                // The dialog is shown through the singleton manager, keyed by the chat's order
                // number.
                WindowSingletonManager.getInstance().show(controller.getModel().getOrderNum(), handler);
            }
        };

        // Does nothing; updateActions and disableActions both keep it disabled.
        reassignAction = new AbstractAction(Strings.ACTION_LP_REASSIGN) {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
    }

    private void scrollDisplayToEnd() {
        // Requests a 1x1 rectangle whose y is the display's current height, just below its last
        // content.
        displayScroll.scrollRectToVisible(new Rectangle(0, display.getBounds(null).height, 1, 1));
    }

    /**
     * One column, because gridwidth REMAINDER puts each component on its own row; the transcript
     * takes all extra height (weighty 1), while the input and buttons keep their preferred height.
     */
    private Component createChatPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = UIConstants.SMALL_INSETS;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;

        display = createTextPane();
        displayScroll = new JScrollPane(display);
        displayScroll.setPreferredSize(new Dimension(200, 200));
        // The scrollbar is always shown, so the transcript's width does not change once it grows
        // long enough to scroll.
        displayScroll.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        displayScroll.setAutoscrolls(true);
        panel.add(displayScroll, c);

        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        input = UIUtils.createTextArea();
        input.setFont(new Font("SansSerif", Font.PLAIN, MIN_FONT_SIZE));
        input.setEditable(true);
        input.setLineWrap(true);
        input.setWrapStyleWord(true);
        JScrollPane inputScroll = new JScrollPane(input);
        inputScroll.setPreferredSize(new Dimension(200, 80));
        inputScroll.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        panel.add(inputScroll, c);

        c.fill = GridBagConstraints.HORIZONTAL;
        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 7, 0));
        JButton sendButton = new JButton(sendAction);
        // Alt+S triggers send through both the mnemonic and the added accelerator, and the S is
        // underlined.
        sendButton.setMnemonic(KeyEvent.VK_S);
        sendButton.setDisplayedMnemonicIndex(0);
        KeyStroke altS = KeyStroke.getKeyStroke(
                KeyEvent.VK_S, InputEvent.ALT_MASK);
        UIUtils.addAcceleratorForButton(sendButton, altS);
        buttonPane.add(sendButton);
        panel.add(buttonPane, c);

        return panel;
    }

    /**
     * Extra height is split 2:1 between the visitor pane (weighty 1) and the session pane (0.5),
     * e.g. 150 spare pixels give 100 and 50; the button panel keeps its preferred height.
     */
    private Component createInfoPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;

        panel.add(createInfoPanel(visitorInfoArea, Strings.TEXT_LP_VISITOR_INFO), c);
        c.weighty = 0.5;
        panel.add(createInfoPanel(sessionInfoArea, Strings.TEXT_LP_SESSION_INFO), c);
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(createButtonPanel(), c);

        return panel;
    }

    private Component createInfoPanel(javax.swing.JTextPane textPane, String title) {
        // HTML content type makes setText in updateInfo parse the markup built by appendLine.
        textPane.setContentType("text/html");
        textPane.setEditable(false);
        JScrollPane scroll = new JScrollPane(textPane);
        scroll.setPreferredSize(new Dimension(200, 300));
        // The 150 pixel minimum keeps each info pane usable when the window is short.
        scroll.setMinimumSize(new Dimension(200, 150));
        scroll.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        scroll.setBorder(UIUtils.createEtchedBorder(title, Color.BLUE));

        return scroll;
    }

    private Component createButtonPanel() {
        // Zero rows and one column put every button in a single column of equal-sized cells.
        JPanel panel = new JPanel(new GridLayout(0, 1, 7, 7));
        stopButton = new JButton(completeAction);
        panel.add(stopButton);
        panel.add(new javax.swing.JButton(holdAction));
        panel.add(new javax.swing.JButton(resumeAction));
        panel.add(new javax.swing.JButton(transferAction));
        panel.add(new javax.swing.JButton(reassignAction));
        // The "Actions" title is a literal rather than a Strings entry.
        panel.setBorder(UIUtils.createEtchedBorder("Actions", Color.BLUE));
        return panel;
    }

    /**
     * Skips blank values, so missing fields add no line; otherwise, e.g. label "Name" and value
     * "Ann" on an empty buffer, it appends "<html><font size=3><b>Name:
     * </b>Ann</font></span><html>", escaping only the value.
     */
    private static void appendLine(StringBuffer buffer, String label, String text) {
        if (StrUtils.isBlank(text)) {
            return;
        }
        buffer.append(buffer.length() == 0 ? "<html>" : "<html><br>");
        buffer.append("<font size=3><b>").append(label).append(": ").append("</b>").append(StringEscapeUtils.escapeHtml(text)).append("</font>");
        buffer.append("</span><html>");
    }

    /**
     * Rebuilds both info panes from the model; any missing part becomes empty strings, which
     * appendLine skips, so with no visit info only name and start time can appear.
     */
    private void updateInfo() {
        LivePersonChatInfo chatInfo = chatTalkModel.getChatInfo();
        LivePersonChatVisitInfo chatVisitInfo = chatTalkModel.getChatVisitInfo();

        LivePersonChatVisitVisitorInfo visitorInfo = null;
        LivePersonChatVisitSessionInfo sessionInfo = null;
        if (chatVisitInfo != null) {
            visitorInfo = chatVisitInfo.getVisitorInfo();
            sessionInfo = chatVisitInfo.getSessionInfo();
        }

        // The name is read from the model's visitor name, but only when chat info is present.
        String name = chatInfo == null ? "" : chatTalkModel.getVisitorName();
        String country = visitorInfo == null ? "" : visitorInfo.getGeoCountry();
        String worldRegion = visitorInfo == null ? "" : visitorInfo.getGeoReg();
        String city = visitorInfo == null ? "" : visitorInfo.getGeoCity();
        String organization = visitorInfo == null ? "" : visitorInfo.getGeoOrg();
        String latitude = visitorInfo == null ? "" : visitorInfo.getGeoLat();
        String longitude = visitorInfo == null ? "" : visitorInfo.getGeoLong();
        String postalCode = visitorInfo == null ? "" : visitorInfo.getGeoPost();
        String timeZone = visitorInfo == null ? "" : visitorInfo.getGeoTimeZone();
        String isp = visitorInfo == null ? "" : visitorInfo.getGeoISP();
        String connectionType = visitorInfo == null ? "" : visitorInfo.getGeoConType();

        StringBuffer buffer = new StringBuffer();
        // ----- Visitor's Name
        appendLine(buffer, com.syratec.cc.ui.i18n.common.Strings.TEXT_NAME, name);
        // ----- Visitor's Country
        appendLine(buffer, Strings.TEXT_COUNTRY, country);
        // ----- Visitor's World Region
        appendLine(buffer, Strings.TEXT_LP_WORLD_REGION, worldRegion);
        // ----- Visitor's City
        appendLine(buffer, com.syratec.cc.ui.i18n.common.Strings.TEXT_CITY, city);
        // ----- Visitor's Organisation
        appendLine(buffer, Strings.TEXT_ORGANIZATION, organization);
        // ----- Visitor's Postal Code
        appendLine(buffer, Strings.TEXT_LP_POSTAL_CODE, postalCode);
        // ----- Visitor's ISP
        appendLine(buffer, Strings.TEXT_LP_ISP, isp);
        // ----- Visitor's Connection Type
        appendLine(buffer, Strings.TEXT_LP_CON_TYPE, connectionType);
        // ----- Visitor's Time Zone
        appendLine(buffer, Strings.TEXT_LP_TIMEZONE, timeZone);
        // ----- Visitor's Latitude
        appendLine(buffer, Strings.TEXT_LP_LATITUDE, latitude);
        // ----- Visitor's Longitude
        appendLine(buffer, Strings.TEXT_LP_LONGTITUDE, longitude);

        // setCaretPosition(0) after setText keeps each pane scrolled to its first line.
        visitorInfoArea.setText(buffer.toString());
        visitorInfoArea.setCaretPosition(0);

        // The IP comes from the visitor info but is listed in the session pane.
        String ip = visitorInfo == null ? "" : visitorInfo.getGeoIP();
        String browser = sessionInfo == null ? "" : sessionInfo.getBrowser();
        String os = sessionInfo == null ? "" : sessionInfo.getOs();
        String skill = sessionInfo == null ? "" : sessionInfo.getSkill();
        String currentPage = sessionInfo == null ? "" : sessionInfo.getCurrentPage();
        String pageTitle = sessionInfo == null ? "" : sessionInfo.getTitle();
        // Shows only the time of day; when chat info is present, its start time must be non-null
        // for format to succeed.
        String startTime = chatInfo == null ? "" : DateFormat.getTimeInstance().format(chatInfo.getStartTime());

        buffer = new StringBuffer();
        appendLine(buffer, Strings.TEXT_LP_IP, ip);
        appendLine(buffer, Strings.TEXT_LP_BROWSER, browser);
        appendLine(buffer, Strings.TEXT_LP_OS, os);
        appendLine(buffer, Strings.TEXT_LP_SKILL, skill);
        appendLine(buffer, Strings.TEXT_LP_CUR_PAGE, currentPage);
        appendLine(buffer, Strings.TEXT_LP_PAGE_TITLE, pageTitle);
        appendLine(buffer, Strings.TEXT_LP_START_TIME, startTime);

        sessionInfoArea.setText(buffer.toString());
        sessionInfoArea.setCaretPosition(0);
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // Callbacks
    // ////////////////////////////////////////////////////////////////////////////////
    private WebChatRequestCallback<Void> createActionRequestCallback(Action action, Runnable onSuccessAction, Runnable onErrorAction) {
        // Used by hold and resume, which pass their own action together with the runnables for
        // success and for error.
        return WebChatRequestCallbackAdapter.create(this, action, onSuccessAction, onErrorAction);
    }

}
