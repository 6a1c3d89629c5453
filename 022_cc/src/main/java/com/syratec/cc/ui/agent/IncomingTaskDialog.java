/*
 * Shows a popup describing an incoming agent task (call, preview or live callback) and keeps it
 * open until that task is processed or finished. The constructor subscribes a task listener and an
 * inbound pause listener, and both are removed again when the window closes. fillGeneralPanel
 * picks task-specific fields by visiting the task with anonymous visitors. Owner frame and screen
 * placement come from a LocationStrategy chosen from the agent's call preview display options. The
 * countdown progress bar is shared with the pause listener and exists only for some call tasks.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.AgentCampaignValue;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.NumberDialingRestriction;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RestrictionCause;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.AgentTaskListener;
import com.syratec.cc.ui.agent.model.AgentTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.AgentTaskListenerProxy;
import com.syratec.cc.ui.agent.model.AgentTaskVisitorAdapter;
import com.syratec.cc.ui.agent.model.CRMLoader;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskInfo;
import com.syratec.cc.ui.agent.model.InboundPauseListener;
import com.syratec.cc.ui.agent.model.PreviewTask;
import com.syratec.cc.ui.agent.model.PreviewTaskInfo;
import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackTask;
import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackTaskInfo;
import com.syratec.cc.ui.agent.ui.callpreviewopts.CallPreviewOptionsModel;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;

public class IncomingTaskDialog extends BaseIncomingDialog {
    private static final Logger LOG = new Logger(IncomingTaskDialog.class);

    /**
     * Pixel gaps from the right, top and bottom screen edges used by the corner and notification
     * placements.
     */
    private static final int OFFSET_RIGHT = 10;
    private static final int OFFSET_TOP = 30;
    private static final int OFFSET_BOTTOM = 90;
    /**
     * Milliseconds before a notification-style dialog disposes itself.
     */
    private static final int DISPOSE_TIMER_DELAY = 5 * 1000;

    private final AgentTask task;
    private final AgentCallback callback;
    /**
     * Created only in fillGeneralPanel for a non-transferred call task with an inbound pause;
     * stays null otherwise, so the pause listener checks it before use.
     */
    private JProgressBar countdown;

    private final AgentTaskListener listener = new AgentTaskListenerImpl();
    private final InboundPauseListener inboundPauseListener = new InboundPauseListenerImpl();

    public IncomingTaskDialog(AgentTask task, AgentCallback callback, String title) {
        // The strategy is built once here to pick the owner, because the super call must come
        // first, and again below to place the dialog.
        super(getLocationStrategy(callback).getOwner());
        setTitle(title);

        LOG.entering("<init>", new Object[]{task, callback});

        this.task = task;
        this.callback = callback;
        // The task and callback fields must be assigned before init(), since the panel-filling
        // code reads both.
        init();

        callback.getTaskManager().addInboundPauseListener(inboundPauseListener);
        final AgentTaskListenerProxy proxy = AgentTaskListenerProxy.subscribe(task, listener);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // windowClosed fires after dispose(), so both subscriptions end together with the
                // dialog.
                proxy.unsubscribe();
                callback.getTaskManager().removeInboundPauseListener(inboundPauseListener);
            }
        });

        // Centers on screen first; the strategy's own setLocation call below then sets the final
        // position.
        setLocationRelativeTo(null);

        LocationStrategy ls = getLocationStrategy(callback);
        ls.setLocation(this);
        // Unowned strategies (right corner, notification) pass a null owner, so the icon is set on
        // whatever frame getOwner() returns instead of on the agent main frame.
        if (ls.getOwner() == null) {
            Frame parentFrame = (Frame) getOwner();
            parentFrame.setIconImage(CCImageCache.getSingleton().getImage("resources/images/agent.png"));
        }
    }

    @Override
    protected String getPartyName() {
        return task.getCustomerTitle();
    }

    @Override
    protected String getDefaultButtonName() {
        return Strings.ACTION_CLOSE;
    }

    @Override
    protected void fillGeneralPanel(final GeneralTabBuilder builder) {
        LOG.entering("fillGeneralPanel", new Object[]{builder});
        final JTextField tfOtherParty = builder.addField(
                Translator.label(com.syratec.cc.ui.i18n.agent.Strings.TEXT_OTHER_PARTY));
        final PhoneUtils.NumberFormat nf = callback.getPersonalInfo().getPhoneNumberFormat();

        // First pass adds the other-party, call-type, DNIS and callback rows; a second pass after
        // the campaign row adds transfer and CRM details, which keeps that row order in the tab.
        task.visit(new AgentTaskVisitorAdapter() {
            public void visit(CallTask callTask) {
                CallTaskInfo callTaskInfo = callTask.getTaskInfo();
                // The remote number is reformatted for display using the agent's personal phone
                // number format.
                tfOtherParty.setText(PhoneUtils.e164ToLocalizedTry(callTaskInfo.getRemoteNumber(), nf));

                createCallTypeLabel(builder);
                // The dialed number (DNIS) is shown only for incoming calls or when we are an
                // internal receiver.
                if (CallInfo.isIncoming(callTaskInfo.getCallType()) ||
                        callTaskInfo.isInternalReceiver()) {
                    builder.addField(UIConstants.LABEL_CALL_DNIS, callTaskInfo.getOurNumber(nf));
                }
                // The callback row reads yes when a callback id is present and is left out
                // entirely for call type 7.
                if (callTaskInfo.getCallType() != 7)
                    builder.addField(UIConstants.LABEL_IS_CALLBACK,
                            callTaskInfo.getCallbackId() == null ? com.syratec.constants.client.UIConstants.UI_NO
                                    : com.syratec.constants.client.UIConstants.UI_YES);
            }

            public void visit(PreviewTask previewTask) {
                List<String> numbers = new ArrayList<String>();
                CRMRecordValue record = previewTask.getCRMRecord();
                List<NumberDialingRestriction> numberRestrictions = previewTask.getNumberRestrictions();
                if (record != null && numberRestrictions != null) {
                    for (NumberDialingRestriction numberRestriction : numberRestrictions) {
                        // Only numbers with no dialing restriction are listed; restricted numbers
                        // are skipped.
                        if (numberRestriction.getCause() != RestrictionCause.NO_RESTRICTIONS) {
                            continue;
                        }

                        // Restriction indexes are 1-based while NUMBER_FIELDS is 0-based, so index
                        // 2 reads NUMBER_FIELDS[1].
                        int numberIndex = numberRestriction.getNumberIndex() - 1;
                        String number = record.getField(CRMRecordValue.NUMBER_FIELDS[numberIndex]);
                        if (number != null) {
                            numbers.add(number);
                        }
                    }
                }

                tfOtherParty.setText(Translator.list(numbers));
                // On every resize the number list is reclipped to fit the field's current width.
                tfOtherParty.addComponentListener(new ComponentAdapter() {
                    @Override
                    public void componentResized(ComponentEvent e) {
                        UIUtils.setTextClipped(tfOtherParty, Translator.list(numbers));
                    }
                });

                createCallTypeLabel(builder);
                builder.addField(UIConstants.LABEL_IS_CALLBACK, com.syratec.constants.client.UIConstants.UI_NO);
            }

            public void visit(LiveCallbackTask liveCallbackTask) {
                LiveCallbackTaskInfo callTaskInfo = liveCallbackTask.getTaskInfo();
                tfOtherParty.setText(callTaskInfo.getRemoteNumber());

                createCallTypeLabel(builder);
                if (CallInfo.isIncoming(callTaskInfo.getCallType()) ||
                        callTaskInfo.isInternalReceiver()) {
                    builder.addField(UIConstants.LABEL_CALL_DNIS, callTaskInfo.getOurNumber(nf));
                }
            }
        });

        builder.addField(com.syratec.constants.client.UIConstants.LABEL_CAMPAIGN,
                callback.getObjectsCache().getCampaigns().getName(task.getTaskInfo().getCampaignId()));

        task.visit(new AgentTaskVisitorAdapter() {
            public void visit(CallTask callTask) {
                CallTaskInfo callTaskInfo = callTask.getTaskInfo();
                String moduleName = callTaskInfo.getTransferModule();
                if (moduleName != null) {
                    builder.addField(UIConstants.LABEL_TRANSFER, moduleName);
                }
                Long transferUserId = callTaskInfo.getTransferUserId();
                // A transfer shows the transferring user and whether a worksheet was started; the
                // countdown bar is offered only when there is no transfer and the inbound pause is
                // positive.
                if (transferUserId != null) {
                    builder.addField(UIConstants.LABEL_IS_TRANSFER, com.syratec.constants.client.UIConstants.UI_YES);
                    builder.addField(UIConstants.LABEL_USER_TRANSFERRING,
                            callback.getObjectsCache().getUsers().getName(transferUserId));
                    builder.addField(UIConstants.LABEL_WORKSHEET_STARTED,
                            callTaskInfo.getWorksheet() == null ? com.syratec.constants.client.UIConstants.UI_NO
                                    : com.syratec.constants.client.UIConstants.UI_YES);
                } else if (callTaskInfo.getInboundPause() > 0) {
                    // The bar ranges from 0 to the inbound pause; the pause listener later
                    // replaces the maximum with the reported total.
                    countdown = new JProgressBar(0, callTaskInfo.getInboundPause());
                    builder.addComponent(UIConstants.LABEL_CONNECTING, countdown);
                }
                CRMLoader crmLoader = task.getCRMLoader();
                // The record count row appears only for two or more records; with more records
                // still pending, the count is wrapped by Translator.atLeastNumber.
                if (crmLoader.getRecords().size() > 1) {
                    String numberText = Integer.toString(crmLoader.getRecords().size());
                    if (crmLoader.hasMoreMorecords())
                        numberText = Translator.atLeastNumber(numberText);
                    builder.addField(Translator.label(com.syratec.cc.ui.i18n.agent.Strings.TEXT_CRM_RECORDS_NUMBER),
                            numberText);
                }
            }
        });
    }

    /**
     * Adds the call-type row; preview-related titles may be reworded through
     * Messages.INFO_TEST_TASK for flagged campaigns, while live callbacks always use the plain
     * formatted call type.
     */
    private void createCallTypeLabel(final GeneralTabBuilder builder) {
        task.visit(new AgentTaskVisitorAdapter() {
            public void visit(CallTask callTask) {
                CallTaskInfo taskInfo = callTask.getTaskInfo();
                String title = callback.getUserFormat().fmt(taskInfo.getCallType(),
                        UserFormatConstants.CALL_TYPE_STRING);
                // Only call tasks that belong to a preview session get the campaign flag check.
                if (taskInfo.getPreviewSessionId() != null) {
                    title = getCallTypeTitle(taskInfo.getCampaignId(), title);
                }
                addCallTypeLabel(title);
            }

            public void visit(PreviewTask previewTask) {
                addCallTypeLabel(getCallTypeTitle(previewTask.getTaskInfo().getCampaignId(),
                        com.syratec.cc.ui.i18n.agent.Strings.TEXT_OUTBOUND_PREVIEW));
            }

            public void visit(LiveCallbackTask liveCallbackTask) {
                LiveCallbackTaskInfo taskInfo = liveCallbackTask.getTaskInfo();
                String title = callback.getUserFormat().fmt(taskInfo.getCallType(),
                        UserFormatConstants.CALL_TYPE_STRING);
                addCallTypeLabel(title);
            }

            private void addCallTypeLabel(String title) {
                builder.addField(com.syratec.constants.client.UIConstants.LABEL_CALL_TYPE, title);
            }

            private String getCallTypeTitle(long campaignId, String title) {
                AgentCampaignValue campaign = callback.getObjectsCache().getCampaigns()
                        .findById(campaignId);
                // flag 52 marks a test campaign
                if (campaign != null && FlagsUtil.isSet(campaign.getFlags(), 52)) {
                    return MessageFormat.format(Messages.INFO_TEST_TASK, title);
                }
                return title;
            }
        });
    }

    private class AgentTaskListenerImpl extends AgentTaskListenerAdapter {
        /**
         * Processed and finished are handled the same way, so either event ends the dialog.
         */
        public void taskProcessed(AgentTask task) {
            taskDone(task);
        }

        public void taskFinished(AgentTask task) {
            taskDone(task);
        }

        private void taskDone(AgentTask task) {
            CallTask callTask = callback.getTaskManager().getCallTask();
            // When a live callback ends and a call task now exists, the dialog stays open and
            // follows that call task with the same listener, closing when the call task is done;
            // the extra subscription is dropped on window close.
            if (task instanceof LiveCallbackTask && callTask != null) {
                final AgentTaskListenerProxy proxy = AgentTaskListenerProxy.subscribe(callTask, listener);
                IncomingTaskDialog.this.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        proxy.unsubscribe();
                    }
                });
            } else {
                IncomingTaskDialog.this.dispose();
            }
        }
    }

    private class InboundPauseListenerImpl implements InboundPauseListener {
        @Override
        public void updateProgress(long timeElapsed, long timeTotal) {
            if (countdown != null) {
                // Long values are narrowed to int for the progress bar.
                countdown.setMaximum((int) timeTotal);
                countdown.setValue((int) timeElapsed);
            }
        }

        @Override
        public void progressStopped(long timeElapsed, long timeTotal) {
            if (countdown != null) {
                countdown.setMaximum((int) timeTotal);
                // On stop the bar is filled to its maximum whatever the elapsed time.
                countdown.setValue((int) timeTotal);
            }
        }
    }

    /**
     * Only CENTER gives the dialog an owner (the agent main frame); the other two leave it
     * unowned. Any display option not matched by a case falls through to the
     * IllegalStateException.
     */
    private static LocationStrategy getLocationStrategy(AgentCallback callback) {
        switch (new CallPreviewOptionsModel(callback.getPermissions()).getDisplayOptions()) {
            case CENTER:
                return getCenterStrategy(callback);
            case RIGHT_CORNER:
                return getRightCornerStrategy();
            case NOTIFICATION:
                return getNotificationStrategy();
        }
        throw new IllegalStateException();
    }

    private static Dimension getScreenSize() {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }

    private static LocationStrategy getCenterStrategy(final AgentCallback callback) {
        return new LocationStrategy() {
            @Override
            public Frame getOwner() {
                return callback.getMainFrame();
            }

            @Override
            public void setLocation(IncomingTaskDialog dialog) {
                Dimension screenSize = getScreenSize();
                // If a modal dialog is already showing, the popup is only brought to the front
                // instead of being made always-on-top.
                if (UIUtils.isModalDialogShowing()) {
                    dialog.toFront();
                } else {
                    dialog.setAlwaysOnTop(true);
                }
                // Centers using the current dialog size; for a 1920x1080 screen and a 400x300
                // dialog the location is (760, 390).
                dialog.setLocation(screenSize.width / 2 - dialog.getWidth() / 2,
                        screenSize.height / 2 - dialog.getHeight() / 2);
            }
        };
    }

    private static LocationStrategy getRightCornerStrategy() {
        return new LocationStrategy() {
            @Override
            public Frame getOwner() {
                return null;
            }

            @Override
            public void setLocation(IncomingTaskDialog dialog) {
                Dimension screenSize = getScreenSize();
                dialog.setAlwaysOnTop(true);
                // Top-right corner: on a 1920-wide screen a 400-wide dialog lands at x = 1920 -
                // 400 - 10 = 1510, y = 30.
                dialog.setLocation(screenSize.width - dialog.getWidth() - OFFSET_RIGHT, OFFSET_TOP);
            }
        };
    }

    private static LocationStrategy getNotificationStrategy() {
        return new LocationStrategy() {
            @Override
            public Frame getOwner() {
                return null;
            }

            @Override
            public void setLocation(final IncomingTaskDialog dialog) {
                Dimension screenSize = getScreenSize();
                dialog.setAlwaysOnTop(true);
                // Bottom-right corner: on a 1080-high screen a 300-high dialog gets y = 1080 - 300
                // - 90 = 690.
                dialog.setLocation(screenSize.width - dialog.getWidth() - OFFSET_RIGHT,
                        screenSize.height - dialog.getHeight() - OFFSET_BOTTOM);
                Timer timer = new Timer(DISPOSE_TIMER_DELAY, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        dialog.dispose();
                    }
                });
                // The timer fires once, disposing the dialog 5 seconds after placement, which also
                // triggers the windowClosed cleanup.
                timer.setRepeats(false);
                timer.start();
            }
        };
    }

    /**
     * getOwner supplies the constructor's owner frame, and setLocation positions an already built
     * dialog and may set always-on-top or auto-dispose.
     */
    private static interface LocationStrategy {
        Frame getOwner();

        void setLocation(IncomingTaskDialog dialog);
    }
}
