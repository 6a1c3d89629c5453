/*
 * Supplies the fields shown in the agent's data panel for the current task, choosing between the
 * customer record's configured fields and a fixed set of read-only fields for internal calls. At
 * construction the subclass's TaskSubscriber is registered with the task manager, and the subclass
 * calls setTask and unsetTask as tasks arrive and leave. setTask picks a mode: a task with a CRM
 * record uses CUSTOMER and loads campaign field views asynchronously, while one without has its
 * remote number parsed into AGENT or SKILL peer info. createFields then dispatches on that mode,
 * and the inner field classes read the shared task and internalPeerInfo state when they load.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.RelatedFieldType;
import com.syratec.cc.interfaces.agent.AgentCAVValue;
import com.syratec.cc.interfaces.agent.AgentCRMFieldInfoLight;
import com.syratec.cc.interfaces.agent.AgentUserValue;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.DataFieldsPanel;
import com.syratec.cc.ui.agent.model.AgentModel;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.TaskSubscriber;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.commons.lang.StringUtils;

abstract class TaskFieldsController<TTask extends AgentTask> extends DataFieldsController {

    private static final Logger LOG = new Logger(TaskFieldsController.class);

    /**
     * Starts as CUSTOMER and is changed only by setTask.
     */
    private Mode mode = Mode.CUSTOMER;
    private TTask task;
    /**
     * Set only for a task without a CRM record; AgentExtensionField, AgentNameField and SkillField
     * read it, and unsetTask clears it.
     */
    private InternalPeerInfo internalPeerInfo;

    public TaskFieldsController(AgentCallback callback) {
        super(callback);
        // createTaskSubscriber runs here, during the superclass constructor and before any
        // subclass constructor body, so an implementation cannot depend on fields the subclass
        // constructor assigns.
        callback.getTaskManager().addTaskSubscriber(createTaskSubscriber());
    }

    @Override
    protected Collection<? extends DataFieldsPanel.Field> createFields() {
        // The three cases cover every Mode constant, so the default branch cannot be reached
        // unless a constant is added without a case.
        switch (mode) {
            case CUSTOMER:
                return super.createFields();
            case AGENT:
                return createAgentCallFields();
            case SKILL:
                return createSkillCallFields();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    protected DataFieldsPanel.Field createCAVField(FieldViewFullValue fieldView) {
        // The CAV definition is looked up in the objects cache by the related field's id; with no
        // cached CAV for that id, no field is built and null is returned.
        AgentCAVValue cavValue = getCallback().getObjectsCache().getCavs().findById(fieldView.getRelatedField().getId());
        if (cavValue == null) {
            return null;
        }
        return createCAVField(fieldView, cavValue);
    }

    /**
     * Hook that lets subclasses change how a CAV field behaves; VoicemailFieldsController
     * overrides it to return a read-only field.
     */
    protected DataFieldsPanel.Field createCAVField(FieldViewFullValue fieldView, AgentCAVValue cavValue) {
        return new CAVField(fieldView, cavValue);
    }
    
    protected void setTask(TTask task) {
        LOG.entering("setTask", new Object[]{task});
        // Stored first so that fields loading during the updateFields calls below see the new
        // task.
        this.task = task;

        CRMRecordValue record = task.getCRMRecord();
        if (record != null) {
            mode = Mode.CUSTOMER;
            doSetRecordManager(task.getRecordManager());
            // The field views arrive later through this callback, and by then the task may have
            // ended; the isAlive check keeps an ended task from refreshing the fields or notifying
            // the listener.
            task.loadCampaignFieldViews(new Runnable() {
                public void run() {
                    if (task.isAlive()) {
                        updateFields();
                        notifyListener();
                    }
                }
            });
        } else {
            String remote = task.getTaskInfo().getRemoteNumber();
            LOG.trace("Remote number for internal call: " + remote);
            // Assigned before updateFields so that the agent and skill fields load the new peer's
            // values.
            internalPeerInfo = getAttributesForInternalPeer(remote);
            mode = internalPeerInfo.mode;
            updateFields();
        }
    }

    protected void unsetTask() {
        task = null;
        // Clearing the record manager and peer info makes the CAV and internal-call fields load
        // null until the next setTask.
        doSetRecordManager(null);
        internalPeerInfo = null;
        loadAndUpdateAvailability();
    }

    protected final TTask getTask() {
        return task;
    }

    protected abstract TaskSubscriber createTaskSubscriber();

    private Collection<? extends DataFieldsPanel.Field> createAgentCallFields() {
        Collection<DataFieldsPanel.Field> fields = new ArrayList<DataFieldsPanel.Field>();
        fields.add(new AgentExtensionField());
        fields.add(new AgentNameField());
        return fields;
    }

    private Collection<? extends DataFieldsPanel.Field> createSkillCallFields() {
        return Collections.singletonList((DataFieldsPanel.Field) new SkillField());
    }

    /**
     * Parses the remote number with a visitor that handles agent and skill targets only. For an
     * agent, the full name comes from the user cache and falls back to the raw agent name when the
     * user is unknown or the full name is blank; for example, an unknown agent "jdoe" gives name
     * "jdoe" and a null extension. A skill gives its own name and no extension. A plain number or
     * campaign is logged as an error and yields AGENT mode with null name and extension, so the
     * agent fields load null.
     */
    private InternalPeerInfo getAttributesForInternalPeer(String number) {
        return AgentModel.parseExtendedNumber(number, new AgentModel.SimpleExtendedNumberVisitor<InternalPeerInfo>() {

            public InternalPeerInfo visitNumber(String number) {
                return unexpected();
            }

            public InternalPeerInfo visitAgent(String agentName) {
                AgentUserValue uv = getCallback().getObjectsCache().getUsers().findByName(agentName);
                String fullname = uv != null ? uv.getFullName() : null;
                if (StringUtils.isBlank(fullname)) {
                    fullname = agentName;
                }
                return new InternalPeerInfo(Mode.AGENT, fullname, uv != null ? uv.getExtension() : null);
            }

            public InternalPeerInfo visitSkill(String skillName) {
                return new InternalPeerInfo(Mode.SKILL, skillName, null);
            }

            public InternalPeerInfo visitCampaign(String campaignName) {
                return unexpected();
            }

            private InternalPeerInfo unexpected() {
                LOG.error("Unexpected internal remote number: " + number);
                return new InternalPeerInfo(Mode.AGENT, null, null);
            }
        });
    }

    /**
     * Reads and writes a call-attached variable on the current task, keyed by the CAV's id.
     */
    protected class CAVField extends ConfiguredField {

        private final AgentCAVValue cavValue;

        public CAVField(FieldViewFullValue fieldView, AgentCAVValue cavValue) {
            super(fieldView);
            this.cavValue = cavValue;
        }

        public CRMFieldDataType getDataType() {
            return cavValue.getType();
        }

        public Collection<CRMFieldRestrictionValue> getRestrictions() {
            return cavValue.getFieldRestrictions();
        }

        public boolean isPreferredNumber() {
            return false;
        }

        public String load() {
            // The customer CRM id CAV is not stored among the call-attached variables; its value
            // is the record ID, shown as text.
            if (getId().equals(SystemCAVGroup.CUSTOMER_CRM_ID.getId())) {
                Long crmRecordID = getRecordID();
                return crmRecordID != null ? crmRecordID.toString() : null;
            }
            else {
                Map<Long, SecureValue> callAttachedVariables = getCallAttachedVariables();
                // Any other CAV is read from the task's call-attached variables, and
                // SecureValue.extract unwraps the stored value.
                return callAttachedVariables != null ? SecureValue.extract(callAttachedVariables.get(getId())) : null;
            }
        }

        public void doSave(String text) {
            Map<Long, SecureValue> callAttachedVariables = getCallAttachedVariables();
            // With no task set there is nowhere to store the value, so the edit is dropped.
            if (callAttachedVariables == null) {
                return;
            }
            if (StrUtils.isBlank(text)) {
                // Blank text removes the entry rather than storing an empty value.
                callAttachedVariables.remove(getId());
            }
            else {
                // The stored value is wrapped as secure or not, according to the CAV definition.
                callAttachedVariables.put(getId(), SecureValue.create(cavValue.isSecure(), text));
            }
        }

        public RelatedFieldType getFieldType() {
            return RelatedFieldType.PREDEFINED_CAV;
        }

        public AgentCRMFieldInfoLight getCRMFieldInfo() {
            // A CAV field is not backed by a CRM field; its definition is reached through
            // getCAVValue.
            throw new UnsupportedOperationException();
        }

        @Override
        public AgentCAVValue getCAVValue() {
            return cavValue;
        }

        private Long getId() {
            return cavValue.getId();
        }

        private Map<Long, SecureValue> getCallAttachedVariables() {
            // Returns null when no task is set, for example after unsetTask.
            return task != null ? task.getCallAttachedVariables() : null;
        }
    }

    /**
     * Base for the fixed fields of internal calls: plain strings with no restrictions, width 100,
     * no action component and not editable. save only logs an error because the field reports
     * itself as non-editable.
     */
    private static abstract class InternalCallField implements DataFieldsPanel.Field {

        public CRMFieldDataType getDataType() {
            return CRMFieldDataType.STRING;
        }

        public Collection<CRMFieldRestrictionValue> getRestrictions() {
            return Collections.emptyList();
        }

        public int getWidth() {
            return 100;
        }

        public JComponent createActionComponent() {
            return null;
        }

        public boolean isEditable() {
            return false;
        }

        public boolean isPreferredNumber() {
            return false;
        }

        public void save(String text) {
            LOG.error("Internal error: attempt to edit the " + getFriendlyName() + " field during an internal call");
        }
    }

    private class AgentExtensionField extends InternalCallField {

        public String getFriendlyName() {
            return com.syratec.cc.ui.i18n.common.Strings.TEXT_EXTENSION;
        }

        public String load() {
            // Returns null outside an internal call, or when the peer agent is not in the user
            // cache.
            return internalPeerInfo != null ? internalPeerInfo.extension : null;
        }
    }

    private class AgentNameField extends InternalCallField {

        public String getFriendlyName() {
            return Strings.TEXT_AGENT_NAME;
        }

        public String load() {
            // Holds the cached full name, the raw agent name, or null for an unexpected number.
            return internalPeerInfo != null ? internalPeerInfo.name : null;
        }
    }

    private class SkillField extends InternalCallField {

        public String getFriendlyName() {
            return Strings.TEXT_SKILL_NAME;
        }

        public String load() {
            return internalPeerInfo != null ? internalPeerInfo.name : null;
        }
    }

    /**
     * CUSTOMER shows the record's configured fields, AGENT the extension and name fields, and
     * SKILL the single skill field.
     */
    private enum Mode {
        CUSTOMER, AGENT, SKILL
    }

    /**
     * Result of parsing an internal call's remote number: the mode it selects, a display name, and
     * an extension that only an agent peer may have.
     */
    private static class InternalPeerInfo {

        public Mode mode;
        public String name;
        public String extension;

        public InternalPeerInfo(Mode mode, String name, String extension) {
            this.mode = mode;
            this.name = name;
            this.extension = extension;
        }
    }
}
