/*
 * Controls the data fields shown during a preview task and turns its phone-number fields into call
 * actions. A task subscriber sets the current task when a preview with a nonzero timeout starts
 * and clears it when the preview ends. When the number restrictions change, the subscriber
 * refreshes the number preference and the action components. The current task's restrictions
 * decide which number indices may be dialed and which one is preferred. Each CRM field that names
 * a predefined number gets a component that checks in the record and then places a preview call
 * with that field's number.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.NumberDialingRestriction;
import com.syratec.cc.interfaces.RelatedFieldType;
import com.syratec.cc.interfaces.RestrictionCause;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.Utils;
import com.syratec.cc.ui.agent.model.PreviewTask;
import com.syratec.cc.ui.agent.model.PreviewTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.SimpleTaskSubscriber;
import com.syratec.cc.ui.agent.model.TaskSubscriber;
import com.syratec.cc.ui.agent.model.command.RequestAdapter;
import com.syratec.cc.ui.agent.model.command.SimpleRequestListener;
import com.syratec.cc.ui.agent.ui.AgentTranslator;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import org.apache.commons.lang.StringUtils;

public class PreviewFieldsController extends TaskFieldsController<PreviewTask> {

    public PreviewFieldsController(final AgentCallback callback) {
        super(callback);
    }

    /**
     * Checks in the record and then calls the chosen number; with no current task, the listener
     * passed on is null.
     */
    public void checkinRecordAndCall(final Component invoker) {
        final DataFieldsController.NumberRequestListener numberRequestListener =
                createNumberToCallRequestListener();
        checkinRecord(invoker, numberRequestListener);
    }

    @Override
    public void updateNumberRestrictions(final SimpleRequestListener<?> listener) {
        final PreviewTask previewTask = getTask();
        if (previewTask != null) {
            previewTask.updateNumberRestrictions(
                    PreviewTask.UpdateNumberRestrictionsOption.END_PREVIEW_IF_NO_NUMBERS_ALLOWED,
                    new RequestAdapter<Object>() {

                        @Override
                        public void done(Object value) {
                            listener.done(null);
                        }
                    });
        } else {
            super.updateNumberRestrictions(listener);
        }

    }

    @Override
    public boolean isNumberIndexAllowed(final int i) {
        return Utils.isNumberIndexAllowed(getNumberRestrictions(), i);
    }

    @Override
    public int getPreferredNumberIndex() {
        return Utils.getPreferredNumberIndex(getNumberRestrictions());
    }

    @Override
    protected boolean isEditable() {
        // Fields are editable only while a preview task is set.
        return getTask() != null;
    }

    @Override
    protected FieldActionController createActionController() {
        return new PreviewFieldActionController(getCallback());
    }

    @Override
    protected TaskSubscriber createTaskSubscriber() {
        return new SimpleTaskSubscriber(new PreviewTaskListenerAdapterImpl());
    }

    private List<NumberDialingRestriction> getNumberRestrictions() {
        final PreviewTask previewTask = getTask();
        return previewTask != null ? previewTask.getNumberRestrictions() : null;
    }

    private class PreviewTaskListenerAdapterImpl extends PreviewTaskListenerAdapter {

        @Override
        public void previewInitiated(PreviewTask previewTask) {
            // A preview whose timeout is zero is not taken as the current task, so its fields stay
            // non-editable.
            if (previewTask.getTaskInfo().getTimeout() != 0) {
                setTask(previewTask);
            }
        }

        @Override
        public void numberRestrictionsChanged(PreviewTask previewTask) {
            updateNumberPreference();
            updateActionComponents();
        }

        @Override
        public void previewEnded(PreviewTask previewTask) {
            unsetTask();
        }
    }

    /**
     * Captures the task that is current at creation time. The call is placed only if that same
     * task is still alive when a number arrives, so a number delivered after the preview ended is
     * dropped.
     */
    private DataFieldsController.NumberRequestListener createNumberToCallRequestListener() {
        final PreviewTask previewTask = getTask();
        if (previewTask != null) {
            return new DataFieldsController.NumberRequestListener() {

                @Override
                public void done(final String numberName, final String number) {
                    if (previewTask.isAlive()) {
                        getCallback().makePreviewCall(previewTask, numberName, number);
                    }
                }
            };
        }
        return null;
    }

    private class PreviewFieldActionController extends NumberActionController {

        public PreviewFieldActionController(final AgentCallback callback) {
            super(callback);
        }

        /**
         * Only CRM fields whose name maps to a non-negative predefined number index get an action;
         * every other field returns null.
         */
        @Override
        protected BaseFieldActionController.ActionInfo createActionInfo(final FieldActionCallback callback) {
            if (callback.getFieldType() != RelatedFieldType.CRM) {
                return null;
            } else {
                final String fieldName = callback.getCRMFieldInfo().getName();
                final int numberIndex = Utils.getPredefinedNumberIndex(fieldName);
                if (numberIndex < 0) {
                    return null;
                } else {
                    final JComponent component = createNumberComponent(new AbstractAction() {

                        @Override
                        public void actionPerformed(final ActionEvent e) {
                            final CRMRecordValue record = getRecord();
                            final DataFieldsController.NumberRequestListener numberRequestListener =
                                    createNumberToCallRequestListener();
                            if (record != null && numberRequestListener != null) {
                                final String number = record.getField(fieldName);
                                if (number != null) {
                                    doCheckinRecord(numberRequestListener,
                                            new DataFieldsController.NumberRequestor() {

                                                @Override
                                                public void request(final DataFieldsController.NumberRequestListener listener) {
                                                    listener.done(fieldName, number);
                                                }
                                            });
                                }
                            }
                        }
                    });
                    ActionUpdater updater = new ActionUpdater() {

                        @Override
                        public void update() {
                            // The component is enabled only when there is a task, the field has a
                            // value and the task's restrictions allow the index. For example, a
                            // field with a value whose index is restricted is disabled, and its
                            // tooltip names the cause.
                            final boolean isEnabledEvidently =
                                    getTask() != null && !StringUtils.isEmpty(getRecord().getField(fieldName));
                            List<NumberDialingRestriction> restrictions =
                                    getTask() != null ? getTask().getNumberRestrictions() : null;
                            component.setEnabled(isEnabledEvidently && Utils.isNumberIndexAllowed(restrictions, numberIndex));
                            // The tooltip shows the translated restriction cause for any cause
                            // other than NO_RESTRICTIONS; otherwise it is cleared to null.
                            String tooltip = null;
                            if (isEnabledEvidently) {
                                RestrictionCause cause = Utils.getRestrictionCause(restrictions, numberIndex);
                                if (cause != null && cause != RestrictionCause.NO_RESTRICTIONS) {
                                    tooltip = AgentTranslator.restrictionCause(cause);
                                }
                            }
                            component.setToolTipText(tooltip);
                        }
                    };
                    return new ActionInfo(component, updater);
                }
            }
        }
    }
}
