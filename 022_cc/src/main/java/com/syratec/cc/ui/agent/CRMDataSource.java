/*
 * Supplies the print dialog with one CRM record's data in four sections: call info read from
 * session attributes, visible CRM fields formatted from the record, worksheet questions paired
 * with their answers, and the session comment. getCRMRecordData can first fetch the campaign's
 * worksheet questions asynchronously. onDataReady then fetches the session's answers, and only
 * when that callback succeeds are all sections assembled and handed to the listener as one
 * CRMRecordData. A failed callback from either request goes straight to the same listener. The
 * session, record, callback and sessions manager are fixed at construction and read again on every
 * request.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.agent.AgentCRMFieldInfoLight;
import com.syratec.cc.ui.agent.model.CRMSessionsManager;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestAdapter;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.common.CRMFieldTranslator;
import com.syratec.constants.client.UIConstants;
import com.syratec.inf.interfaces.CRMFieldViewType;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

public class CRMDataSource implements PrintCRMRecordDialog.DataSource {
    private static final Logger LOG = new Logger(CRMDataSource.class);

    private final CRMSessionValue session;
    private final CRMRecordValue record;
    private final AgentCallback callback;
    private final CRMSessionsManager sessionManager;

    public CRMDataSource(CRMSessionValue session, CRMRecordValue record, AgentCallback callback, CRMSessionsManager manager) {
        super();
        LOG.entering("<init>", new Object[] { session, record, callback, manager });
        this.session = session;
        this.record = record;
        this.callback = callback;
        this.sessionManager = manager;
    }

    /**
     * When no worksheet is required, the question request is skipped and null questions go to
     * onDataReady. getWorksheetItems returns null for null questions, so the worksheet section is
     * null, while call info, CRM fields and the comment are still built.
     */
    @Override
    public void getCRMRecordData(final RequestListener<PrintCRMRecordDialog.CRMRecordData> listener, boolean worksheetRequired) {
        LOG.entering("getCRMRecordData", new Object[] { listener, worksheetRequired });

        if (worksheetRequired == false) {
            onDataReady(listener, null);
            
        } else {
            // The campaign id comes from the session's campaign_fk attribute. The questions that
            // arrive in done are passed on to onDataReady, which then makes the second request,
            // for the answers.
            callback.getCampaignManager().requestWorksheet(getCampaignId(), 
                new RequestListener<Collection<PDQuestionValue>>() {
                    @Override
                    public void failed(ErrorCause error, Throwable details) {
                        listener.failed(error, details);
                    }
                    @Override
                    public void done(Collection<PDQuestionValue> value) {
                        LOG.entering("done", new Object[]{value});
                        onDataReady(listener, value);
                    }
                });
        }
    }

    /**
     * Reads the same comments attribute that getComment later puts into CRMRecordData, so this
     * check and the printed comment agree.
     */
    @Override
    public boolean hasComment() {
        return !StrUtils.isBlank(getComment());
    }

    @Override
    public boolean hasWorksheet() {
        return session.hasWorksheet();
    }

    /**
     * Both preference methods delegate to the agent's user preferences under the given name; here
     * defaultValue is passed straight through to getBoolean.
     */
    @Override
    public boolean getPreference(String name, boolean defaultValue) {
        LOG.entering(Level.TRACE, "getPreference", new Object[] { name, defaultValue });
        return callback.getUserPreferences().getBoolean(name, defaultValue);
    }

    @Override
    public void setPreference(String name, boolean value) {
        LOG.entering(Level.TRACE, "setPreference", new Object[] { name, value });
        callback.getUserPreferences().putBoolean(name, value);
    }

    /**
     * Answers are always requested, even when questions is null. The call-info and CRM-field
     * sections are built only once the answers arrive, so they reflect the session and record at
     * that moment. Both done and failed are forwarded to the listener.
     */
    private void onDataReady(final RequestListener<PrintCRMRecordDialog.CRMRecordData> listener, final Collection<PDQuestionValue> questions) {
        LOG.entering("onDataReady", new Object[] { listener });

        sessionManager.getWorksheetAnswers(session, new RequestAdapter<Map<Long, String>>() {
            @Override
            public void failed(ErrorCause error, Throwable details) {
                listener.failed(error, details);
            }
            @Override
            public void done(Map<Long, String> value) {
                // The phone number format is read from the agent's personal info at the moment the
                // answers arrive. A null answers map, or null questions, gives a null item list.
                List<CRMUtils.WorksheetItem> items = CRMUtils.getWorksheetItems(questions, value, 
                    callback.getPersonalInfo().getPhoneNumberFormat());
                
                List<PrintCRMRecordDialog.Property> worksheet = worksheetItemsToProperties(items);
                List<PrintCRMRecordDialog.Property> callInfo = getCallInfo();
                List<PrintCRMRecordDialog.Property> CRMFields = getCRMFields();
                
                listener.done(new PrintCRMRecordDialog.CRMRecordData(
                       callInfo, CRMFields, worksheet, getComment()));
            }
        });
    }

    /**
     * Shared by hasComment and the data sent to the listener, so both depend on how
     * StrUtils.valueOf treats a missing attribute.
     */
    private String getComment() {
        return StrUtils.valueOf(session.getAttribute("comments"));
    }

    /**
     * The cast requires campaign_fk to hold a Long; any other type throws ClassCastException here.
     */
    private Long getCampaignId() {
        return (Long) session.getAttribute("campaign_fk");
    }

    /**
     * Uses the question's description text, not its short name, as the property label and the
     * formatted answer as the value. The order is the sorted order from getWorksheetItems; a null
     * list in gives null out.
     */
    private final List<PrintCRMRecordDialog.Property> worksheetItemsToProperties(List<CRMUtils.WorksheetItem> worksheetItems)
    {
        LOG.entering(Level.TRACE, "worksheetItemsToProperties", new Object[] { worksheetItems });
        
        if (worksheetItems == null) {
            return null;
        }
        List<PrintCRMRecordDialog.Property> result = new ArrayList<PrintCRMRecordDialog.Property>(worksheetItems.size());
        for (CRMUtils.WorksheetItem worksheetItem : worksheetItems) {
            result.add(new PrintCRMRecordDialog.Property(worksheetItem.getQuestion(), worksheetItem.getAnswer()));
        }
        return result;
    }

    /**
     * Builds four properties in a fixed order: time from the modified attribute, campaign name,
     * user name and session GUID. Names are resolved through the objects cache.
     */
    private List<PrintCRMRecordDialog.Property> getCallInfo() {
        LOG.entering(Level.TRACE, "getCallInfo", new Object[] {});
        
        AgentObjectsCache cache = callback.getObjectsCache();
        List<PrintCRMRecordDialog.Property> result = new ArrayList<PrintCRMRecordDialog.Property>();
        // The modified attribute is treated as epoch milliseconds for new Date(long); a missing
        // attribute fails on unboxing with NullPointerException.
        result.add(new PrintCRMRecordDialog.Property(UIConstants.COLUMN_CREATED, new Date(((Long) session.getAttribute("modified")).longValue())));
        
        Object campaignId = session.getAttribute("campaign_fk");
        String campaignName = cache.getCampaigns().getName((Long) campaignId);
        result.add(new PrintCRMRecordDialog.Property(UIConstants.COLUMN_CAMPAIGN, campaignName));
        
        Object userId = session.getAttribute("user_fk");
        // This label comes from the agent i18n UIConstants, written out in full because the
        // imported UIConstants is the client one.
        result.add(new PrintCRMRecordDialog.Property(com.syratec.cc.ui.i18n.agent.UIConstants.COLUMN_USER, cache.getUsers().getName((Long) userId)));
        
        result.add(new PrintCRMRecordDialog.Property(UIConstants.COLUMN_SESSION_ID, session.getAttribute("session_guid")));
        
        return result;
    }

    /**
     * Walks the cached CRM field definitions, skips those whose view type is INVISIBLE, and reads
     * each remaining field's raw database string from the record by field name.
     */
    private List<PrintCRMRecordDialog.Property> getCRMFields() {
        LOG.entering(Level.TRACE, "getCRMFields", new Object[] { });
        
        List<PrintCRMRecordDialog.Property> result = new ArrayList<PrintCRMRecordDialog.Property>();
        for (AgentCRMFieldInfoLight field : callback.getObjectsCache().getCRMFields().getValues()) {
            if (field.getViewType() != CRMFieldViewType.INVISIBLE) {
                String name = field.getName();
                String dbValue = record.getField(name);
                
                // A new formatter is built for each field from its data type, restrictions and the
                // agent's phone format. The value then goes from the database string to a typed
                // value to the UI string.
                Formatter formatter = FormatterFactory.create(field.getDataType(), field.getRestrictions(), 
                        callback.getPersonalInfo().getPhoneNumberFormat());
                String value;
                try {
                    value = formatter.formatToUI(formatter.convertFromDB(dbValue));
                } catch (ValidateException e) {
                    LOG.error("Couldn't format value (" + dbValue + ") for field: " + field, e);
                    value = dbValue;
                }
                // The label is the translated field title, not the internal name used to read the
                // record.
                result.add(new PrintCRMRecordDialog.Property(CRMFieldTranslator.getInstance().getFieldTitle(name), value));
            }
        }
        return result;
    }
}
