/*
 * Builds a Swing panel of data fields for the current CRM record, keeps it up to date, and runs
 * the check-in flow that picks one of the record's phone numbers and validates it. Subclasses
 * supply the action controller and the fields for predefined CAV values. CRM fields are built here
 * from the record manager's field views, or from the CRM manager's views when no record manager is
 * set. Listeners on the record manager, the CRM manager and the agent permissions rebuild the
 * fields or refresh editability when those change. Every panel update is skipped until
 * createComponent has created the panel. Check-in first offers to save or discard unsaved edits,
 * then asks a requestor for a number, tries to convert it to E.164 and passes it on only if it
 * passes the DNIS check.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RelatedFieldType;
import com.syratec.cc.interfaces.agent.AgentCAVValue;
import com.syratec.cc.interfaces.agent.AgentCRMFieldInfoLight;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.DataFieldsPanel;
import com.syratec.cc.ui.agent.Utils;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.AgentPermissionsListener;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.CRMListenerAdapter;
import com.syratec.cc.ui.agent.model.CRMManager;
import com.syratec.cc.ui.agent.model.CRMRecordListener;
import com.syratec.cc.ui.agent.model.CRMRecordListenerAdapter;
import com.syratec.cc.ui.agent.model.CRMRecordManager;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.SimpleRequestListener;
import com.syratec.cc.ui.common.CRMFieldTranslator;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.SimilarCRMRecordException;
import com.syratec.ui.AdvancedMenu;
import com.syratec.ui.Five9OptionPane;
import com.syratec.util.Logger;
import com.syratec.util.Pair;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.lang.StringUtils;

public abstract class DataFieldsController {
	private static final Logger LOG = new Logger(DataFieldsController.class);
	
	private final AgentCallback callback;
	private final FieldActionController actionController;

	private CRMRecordManager recordManager;
	/**
	 * A single instance is kept so that doSetRecordManager can detach the same object from the
	 * previous manager.
	 */
	private final CRMRecordListener recordListener = new CRMRecordListenerImpl();
    private Listener listener;
    private FocusListener focusListener;

	private DataFieldsPanel panel;
		
	/**
	 * By default, a record with only one usable number is dialed without showing the selection
	 * menu.
	 */
	private SelectNumberOption selectNumberOption = SelectNumberOption.SKIP_SINGLE_NUMBER_POPUP;

	/**
	 * callback is assigned before createActionController runs, so the subclass factory can reach
	 * it through getCallback. The factory runs before any subclass field initializers. The CRM and
	 * permission listeners stay registered for the life of the controller.
	 */
	public DataFieldsController(AgentCallback callback) {
		LOG.entering("<init>");
		this.callback = callback;	
		this.actionController = createActionController();		
						
		callback.getCRMManager().addListener(new CRMListenerImpl());
		callback.getPermissions().addListener(new AgentPermissionsListenerImpl());
	}
	
	public void setSelectNumberOption(SelectNumberOption selectNumberOption) {
		this.selectNumberOption = selectNumberOption;
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public void setFocusListener(FocusListener focusListener) {
		this.focusListener = focusListener;
	}
		
	/**
	 * Each call creates a new panel and fills it at once. Only the latest panel is kept in the
	 * field, so only that panel receives later updates.
	 */
	public JComponent createComponent() {
		panel = new DataFieldsPanel();
		
		updateFields();
		
		return panel.getComponent();
	}
	
	public void activateFirstField() {
		if (panel != null) {
			panel.activateFirstField();
		}
	}
			
	public CRMRecordManager getRecordManager() {
		return recordManager;
	}

	public CRMRecordValue getRecord() {
		return recordManager != null ? recordManager.getRecord() : null; 
	}
	
	public Long getRecordID() {
		CRMRecordValue record = getRecord();
		return record != null ? record.getRecordID() : null;
	}
	
	public boolean isRecordModified() {
		return recordManager != null && recordManager.isRecordModified();
	}

	/**
	 * Treats no record and a record with no attributes the same way; save, attach and check-in all
	 * use this definition of blank.
	 */
	public boolean isRecordBlank() {
		CRMRecordValue record = getRecord();		
		return record == null || record.getAttributes().isEmpty();
	}

	/**
	 * Counts only number fields that hold a value and pass isNumberIndexAllowed. Returns 0 when
	 * there is no record.
	 */
	public int getNumberCount() {
		List<Pair<String, String>> numberFields = getNumberFields();
		return numberFields != null ? numberFields.size() : 0;
	}
		
	/**
	 * Subclass hooks. The base versions complete at once, allow every number index and report no
	 * preferred number (-1).
	 */
	public void updateNumberRestrictions(SimpleRequestListener<?> listener) {
		listener.done(null);
	}
		
	public boolean isNumberIndexAllowed(int index) { 
		return true; 
	}
	
	public int getPreferredNumberIndex() { 
		return -1; 
	}
	
	/**
	 * Only a record with at least one attribute is saved. Success shows a confirmation dialog, and
	 * failures go through DefaultUpdateListener.
	 */
	public void saveRecord() {
		LOG.entering("saveRecord");
		CRMRecordValue record = getRecord();
		if (record != null && !record.getAttributes().isEmpty()) {
			recordManager.saveRecord(new DefaultUpdateListener() {
				@Override
				public void done(Object value) {
					Five9OptionPane.showMessageDialog(callback.getMainFrame(), MessageConstants.MSG_CRM_REC_SUCCESS_UPDATED);
				} 
			});
		}
		else {
			Five9OptionPane.showWarningDialog(callback.getMainFrame(), MessageConstants.MSG_NO_REC_LOADED_2_UPDATE);
		} 
	}

	/**
	 * The shortcut applies only under SKIP_SINGLE_NUMBER_POPUP, to a never-saved record whose
	 * single attribute is a predefined number field. Such a record goes straight to checkNumber,
	 * with no save prompt and no menu. Any other record goes through doCheckinRecord, whose
	 * requestor anchors the selection menu at invoker.
	 */
	public void checkinRecord(final Component invoker, NumberRequestListener listener) {
		LOG.entering("checkinRecord", listener);
		CRMRecordValue record = getRecord();
		// An unsaved record holding only a single predefined number is dialed directly
		if (
			record != null && 
			record.getRecordID() == null && 
			record.getAttributes().size() == 1 &&
			selectNumberOption == SelectNumberOption.SKIP_SINGLE_NUMBER_POPUP
		) {
			String fieldName = record.getFields().iterator().next();
			if (Utils.isPredefinedNumberField(fieldName)) {
				String number = record.getField(fieldName);
				checkNumber(fieldName, number, listener);
				return;
			}
		}
	
		doCheckinRecord(listener, new NumberRequestor() {
			public void request(NumberRequestListener listener) {
				selectNumber(invoker, listener);
			}
		});
	}
	
	/**
	 * Does nothing for a null task or a blank record. An unmodified record is attached directly. A
	 * modified one is attached only after the user confirms and the save succeeds; choosing Cancel
	 * or closing the dialog attaches nothing.
	 */
	public void attachTo(final AgentTask task) {
		LOG.entering("attachTo", task);
		if (task == null) {
			return;
		}	

		CRMRecordValue record = getRecord();
		if (record != null && !record.getAttributes().isEmpty()) {
			if (isRecordModified()) {
				int option = JOptionPane.showConfirmDialog(
					callback.getMainFrame(), 
					new Object[] { Messages.ERR_CRM_NOT_SAVED, Messages.INFO_SAVE_CRM }, 
					UIManager.getString("OptionPane.titleText"), 
					JOptionPane.OK_CANCEL_OPTION
				);
				// OK_OPTION and YES_OPTION both equal 0, so this test matches the OK button of the
				// OK/Cancel dialog.
				if (option == JOptionPane.YES_OPTION) {
					recordManager.saveRecord(new DefaultUpdateListener() {
						public void done(Object value) {
							// Reads the record again after the save instead of reusing the local
							// variable taken before it.
							task.setCRMRecord(DataFieldsController.this.getRecord(), AgentTask.SetCRMRecordOption.REMOVE_LOADED);
						}	
					});
				}
			}
			else {
				task.setCRMRecord(record, AgentTask.SetCRMRecordOption.REMOVE_LOADED);
			}
		}
	}
	
	protected AgentCallback getCallback() {
		return callback;
	}

	protected DataFieldsPanel getPanel() {
		return panel;
	}
	
	protected FieldActionController getActionController() {
		return actionController;
	}
		
	/**
	 * Rebuilds all fields, then refreshes number preference, editability and action components
	 * before the panel loads values.
	 */
	protected void updateFields() {
		if (panel != null) {
    		panel.createFields(createFields(), focusListener, getCallback().getTypeSettings());
    		
    		updateNumberPreference();
    		loadAndUpdateAvailability();
		}
	}
	
	/**
	 * Allowed when the agent may edit number fields, or when the record's numbers are valid in the
	 * agent's phone format. ConfiguredField and CRMField narrow this further for each field.
	 */
	protected boolean isEditable() {
		return 
			callback.getPermissions().canEditNumberCRMFields() ||
			Utils.areNumbersValid(getRecord(), getCallback().getPersonalInfo().getPhoneNumberFormat());
	}

	protected void updateEditability() {
		if (panel != null) {
			panel.updateEditability();
		}
	}
	
	protected void updateNumberPreference() {
		if (panel != null) {
			panel.updateNumberPreference();
		}
	}
	
	protected void updateActionComponents() {
		actionController.update();
	}
		
	protected void updateAvailability() {
		updateEditability();
		updateActionComponents();
	}
	
    /**
     * Editability and actions are refreshed before panel.load fills in the values.
     */
    protected void loadAndUpdateAvailability() {
    	updateAvailability();
    	
    	if (panel != null) {
    		panel.load();
    	}
    }
    
    protected void notifyListener() {
    	if (listener != null) {
    		listener.dataFieldChanged();
    	}
    }
    
    /**
     * Moves recordListener from the old manager to the new one, so only the current manager
     * triggers updates; passing null just detaches it. This method does not rebuild the fields
     * itself.
     */
    protected void doSetRecordManager(CRMRecordManager recordManager) {
		if (this.recordManager != null) {
			this.recordManager.removeListener(recordListener);	
		}
		
		this.recordManager = recordManager;
		
		if (recordManager != null) {
			recordManager.addListener(recordListener);
		}
	}

    /**
     * Clears the action controller first, because each field registers again through
     * createActionComponent. Returns null when there are no field views. Fields without cached CRM
     * metadata, or whose CAV factory returns null, are skipped. Any other related field type
     * throws IllegalArgumentException.
     */
    protected Collection<? extends DataFieldsPanel.Field> createFields() {
    	actionController.clear();
    	
        Collection<FieldViewFullValue> fieldViews = getFieldViews();        
        if (fieldViews == null) {
        	return null;
        }
                        
		Collection<DataFieldsPanel.Field> fields = new ArrayList<DataFieldsPanel.Field>();
        for (FieldViewFullValue fieldView : fieldViews) {
            DataFieldsPanel.Field field;

            switch (fieldView.getRelatedField().getType()) {
            case CRM:
            	field = createCRMField(fieldView);
                break;

            case PREDEFINED_CAV:
            	field = createCAVField(fieldView);
            	break;

            default:
                throw new IllegalArgumentException("unexpected CRMFieldDataType: " + 
                	fieldView.getRelatedField().getType());
            }
            
            if (field != null) {
            	fields.add(field);
            }
        }
        return fields;
    }
    
    /**
     * Returns null when the id is not in the cached CRM field list, which makes createFields skip
     * the field.
     */
    protected DataFieldsPanel.Field createCRMField(FieldViewFullValue fieldView) {
    	AgentCRMFieldInfoLight crmFieldInfo = 
    		callback.getObjectsCache().getCRMFields().findById(fieldView.getRelatedField().getId());

    	if (crmFieldInfo != null) {
    		return new CRMField(fieldView, crmFieldInfo);
        }
    	
    	return null;
    }
    
	/**
	 * For a blank record, returns without calling listener. For a modified record the user is
	 * asked what to do. Yes saves, refreshes the number restrictions, then selects a number. No on
	 * a never-saved record replaces it with a new record holding only the chosen number. No on a
	 * saved record reverts to the original first. Cancel or closing the dialog ends the flow
	 * without calling listener.
	 */
	protected void doCheckinRecord(NumberRequestListener listener, NumberRequestor requestor) {
		LOG.entering("doCheckinRecord", listener, requestor);
		CRMRecordValue record = getRecord();
		
		if (record == null || record.getAttributes().isEmpty()) {
			return;
		}
			
		if (isRecordModified()) {
			String firstLine = record.getRecordID() == null ? Messages.ERR_CRM_NOT_SAVED : Messages.ERR_CRM_MODIFIED;
			int option = JOptionPane.showConfirmDialog(callback.getMainFrame(), new Object[] { 
				firstLine, Messages.INFO_SAVE_CRM 
			});

			switch (option) {
			case JOptionPane.YES_OPTION:
				recordManager.saveRecord(new DefaultUpdateListener() {
					public void done(Object value) {
						// Number selection waits until the subclass reports that its restriction
						// update is done.
						updateNumberRestrictions(new SimpleRequestListener<Object>() {
							public void done(Object value) {
								selectAndCheckNumber(listener, requestor);
							}
						});
					}	
				});								
				break;

			case JOptionPane.NO_OPTION:
				if (record.getRecordID() == null) {
					// Discard the unsaved record and keep only the chosen number in a fresh one
					NumberRequestListener decoratingListener = new NumberRequestListener() {
						public void done(String numberName, String number) {
							CRMRecordValue newRecord = new CRMRecordValue();
							newRecord.setField(numberName, number);
							recordManager.setRecord(newRecord);
							listener.done(numberName, number);
						}	
					};
					
					selectAndCheckNumber(decoratingListener, requestor);
				}
				else {
					recordManager.revertToRecordOriginal();
					selectAndCheckNumber(listener, requestor);
				}
				break;
			}
		}
		else {
			selectAndCheckNumber(listener, requestor);
		}
	}
	
	protected abstract DataFieldsPanel.Field createCAVField(FieldViewFullValue fieldView);
			
	protected abstract FieldActionController createActionController();
	
	/**
	 * Falls back to the CRM manager's field views when no record manager is set.
	 */
	private Collection<FieldViewFullValue> getFieldViews() {
		return recordManager != null ? 
			recordManager.getFieldViews() : 
			getCallback().getCRMManager().getCRMFieldViews();
	}
    
    /**
     * Walks NUMBER_FIELDS in order, skipping unset or disallowed entries. A pair's list position
     * can therefore differ from its NUMBER_FIELDS index: if only the second and third numbers are
     * set, the result has two elements. Returns null only when there is no record.
     */
    private List<Pair<String, String>> getNumberFields() {        
        CRMRecordValue record = getRecord();        
        if (record == null) {
        	return null;
        }
        
        List<Pair<String, String>> numberFields = new ArrayList<Pair<String, String>>();
        for (int i = 0; i < CRMRecordValue.NUMBER_FIELDS.length; i++) {
            String numberName = CRMRecordValue.NUMBER_FIELDS[i];
            
            String number = record.getField(numberName);
            if (number != null && isNumberIndexAllowed(i)) {
            	numberFields.add(Pair.make(numberName, number));
            }
        }
        return numberFields;
    }
	
	/**
	 * Wraps listener so that every number the requestor returns is validated before it reaches the
	 * caller.
	 */
	private void selectAndCheckNumber(final NumberRequestListener listener, NumberRequestor requestor) {
		requestor.request(new NumberRequestListener() {
			public void done(String numberName, String number) {
				checkNumber(numberName, number, listener);
			}
		});
	}
	
	/**
	 * Tries to convert the number to E.164 using the agent's phone format. If the result fails the
	 * DNIS check, a warning shows the converted text and listener is never called.
	 */
	private void checkNumber(String numberName, String number, NumberRequestListener listener) {
		LOG.entering("checkNumber", numberName, number, listener);
		PhoneUtils.NumberFormat phoneNumberFormat = getCallback().getPersonalInfo().getPhoneNumberFormat();
		number = PhoneUtils.localizedToE164Try(number, phoneNumberFormat);
		
		if (!PhoneUtils.Dnis.isValid(number, phoneNumberFormat)) {
			Five9OptionPane.showWarningDialog(callback.getMainFrame(), MessageFormat.format(MessageConstants.MSG_INVALID_NUMBER, number));				
		}
		else {
			listener.done(numberName, number);
		}
	}
	
	/**
	 * With no record or no usable numbers, shows a warning and never calls listener. A single
	 * number under SKIP_SINGLE_NUMBER_POPUP is passed straight through. Otherwise a popup lists
	 * each number under its field title in local format, and clicking an item passes the value as
	 * stored in the record.
	 */
	private void selectNumber(Component invoker, final NumberRequestListener listener) {
		LOG.entering("selectNumber", invoker, listener);
		CRMRecordValue record = getRecord();
		if (record == null || record.getAttributes().isEmpty()) {
			Five9OptionPane.showWarningDialog(callback.getMainFrame(), Messages.NO_CRM_RECORD_LOADED);
			return;
		}
			
		List<Pair<String, String>> numberFields = getNumberFields();
		if (numberFields == null || numberFields.size() == 0) {
			Five9OptionPane.showWarningDialog(callback.getMainFrame(), Messages.WARN_FIX_INVALID_NUMBER_IN_CRM_RECORD);
			return;
		}

		if (numberFields.size() == 1 && selectNumberOption == SelectNumberOption.SKIP_SINGLE_NUMBER_POPUP) {
			Pair<String, String> numberField = numberFields.get(0);
			listener.done(numberField.first, numberField.second);
		}
		else {
            PhoneUtils.NumberFormat nf = callback.getPersonalInfo().getPhoneNumberFormat();
            
			CRMFieldTranslator fieldTranslator = CRMFieldTranslator.getInstance();
			Collection<Component> menuItems = new ArrayList<Component>();
			
			int preferredNumberIndex = getPreferredNumberIndex();
			// An index of -1 leaves the name null, so no menu item is shown in bold.
			String preferredNumberName = preferredNumberIndex >= 0 ? 
				CRMRecordValue.NUMBER_FIELDS[preferredNumberIndex] : null;
			
			for (Pair<String, String> numberField : numberFields) {
				final String numberName = numberField.first;
				final String number = numberField.second;

				JMenuItem item = new JMenuItem(Translator.namedValue(
					fieldTranslator.getFieldTitle(numberName), 
					PhoneUtils.e164ToLocalizedTry(number, nf)
				));
				
				if (numberName.equals(preferredNumberName)) {
					Font font = item.getFont();
					// Adds bold with a bitwise OR so the item keeps its existing style bits, such
					// as italic.
					item.setFont(font.deriveFont(font.getStyle() | Font.BOLD));
				}
				
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						listener.done(numberName, number);
					}
				});
				menuItems.add(item);
			}
			
			AdvancedMenu menu = new AdvancedMenu(menuItems);
			// Opens the menu directly below the invoker.
			menu.show(invoker, 0, invoker.getHeight());
		}
	}

    /**
     * Decides whether a lone candidate number skips the selection menu, in both the checkinRecord
     * shortcut and selectNumber.
     */
    public enum SelectNumberOption {
    	SKIP_SINGLE_NUMBER_POPUP,
    	FORCE_NUMBER_LIST_POPUP
    }
    
	public interface NumberRequestListener {
		void done(String numberName, String number);
	}

    /**
     * The record ID is captured when the listener is constructed, before the save runs, so it is
     * null for a new record. A similar-record failure reports how many matches exist and can add
     * them to the recent contacts list. Other failures use the base handling.
     */
    private abstract class DefaultUpdateListener extends BaseCRMRecordUpdateListener<Object> {
		
		public DefaultUpdateListener() {
			super(MessageConstants.MSG_UPDATE_CRM_RECORD, DataFieldsController.this.callback, DataFieldsController.this.getRecordID());
		}
		
		public void failed(ErrorCause error, Throwable details) {
			LOG.entering("failed", error, details);
			
			if (error == ErrorCause.SIMILAR_CRM_RECORD) {
				JCheckBox check = new JCheckBox(Strings.CHECK_ADD_TO_RECENT_CONTACTS);
				
				// The cast assumes that a SIMILAR_CRM_RECORD cause always comes with a
				// SimilarCRMRecordException as its details.
				@SuppressWarnings("unchecked")
				Collection<CRMRecordValue> records = ((SimilarCRMRecordException) details).getRecords();
				
				Object[] message = { 
					MessageFormat.format(Messages.ERR_CANNOT_INSERT_CRM, records.size()),
					check
				};

				Five9OptionPane.showWarningDialog(callback.getMainFrame(), message, true, true);
				if (check.isSelected()) {
					callback.getCRMManager().addToCustomerList(CRMManager.CustomerList.RECENT, records, CRMManager.CustomerSelection.SELECT);
				}				
			}
			else {		
				super.failed(error, details);
			}
		}
		
		protected void handleDuplicate(Component parent, CRMRecordValue record) {
	        Five9OptionPane.showWarningDialog(callback.getMainFrame(), Messages.ERR_CANNOT_SAVE_CRM);
		}
    }
    
    /**
     * A panel field backed by a field view. It is editable only if both the controller-level check
     * and the view's own flag allow it.
     */
    protected abstract class ConfiguredField implements DataFieldsPanel.Field, FieldActionCallback {
        private final FieldViewFullValue fieldView;
		
		protected ConfiguredField(FieldViewFullValue fieldView) {
			this.fieldView = fieldView;
		}
		
		public String getFriendlyName() {
			return fieldView.getName();
		}
		
		public int getWidth() {
			return fieldView.getWidth();
		}
		
		/**
		 * Registers this field with the action controller. createFields clears these registrations
		 * before each rebuild.
		 */
		public JComponent createActionComponent() {
			return actionController.add(this);
		}

        public boolean isEditable() {
			return DataFieldsController.this.isEditable() && fieldView.getEditable();
		}
		        
        /**
         * Final, so every save refreshes this field's action component and then notifies the
         * listener, whatever doSave does.
         */
        public final void save(String text) {
        	doSave(text);
        	actionController.update(this);
        	DataFieldsController.this.notifyListener();
        }

		public CRMRecordValue getRecord() {
			return DataFieldsController.this.getRecord();
		}
        
        protected abstract void doSave(String text);
    }
    
    protected class CRMField extends ConfiguredField {
		private final AgentCRMFieldInfoLight fieldInfo;
		
		public CRMField(FieldViewFullValue fieldView, AgentCRMFieldInfoLight fieldInfo) {
			super(fieldView);
			this.fieldInfo = fieldInfo;
		}
		
		public CRMFieldDataType getDataType() {
			return fieldInfo.getDataType();
		}
		
		public Collection<CRMFieldRestrictionValue> getRestrictions() {
			return fieldInfo.getRestrictions();
		}
		
		/**
		 * Returns false when there is no preferred index. Otherwise returns true only if this
		 * field's name maps to that predefined number index.
		 */
		public boolean isPreferredNumber() {
			return getPreferredNumberIndex() != -1 && getPreferredNumberIndex() == Utils.getPredefinedNumberIndex(getName());
		}
		
	    public String load() {
	    	CRMRecordValue record = getRecord();
	        return record != null ? record.getField(getName()) : null;
	    }
	    
	    /**
	     * Predefined number fields also require the permission to edit number fields.
	     */
	    public boolean isEditable() {
	    	return 
	    		super.isEditable() && 
	    		(callback.getPermissions().canEditNumberCRMFields() || !Utils.isPredefinedNumberField(getName()));
	    }
	    
	    /**
	     * Blank or whitespace-only text removes the attribute. A changed non-blank value is stored
	     * as typed, without trimming, so " abc" is stored with its leading space. An unchanged
	     * value leaves the record untouched.
	     */
	    public void doSave(String text) {
	    	CRMRecordValue record = getRecord();
	    	if (record == null) {
	    		return;
	    	}
	    	
			String value = record.getField(getName());
			String newValue = text;
			if (StringUtils.isBlank(newValue)) {
				newValue = null;
			}
					
			if (StringUtils.isEmpty(newValue)) {
				if (value != null) {
					record.getAttributes().remove(getName());
				}
			}
			else {
				if (!newValue.equals(value)) {
					record.setAttribute(getName(), newValue);
				}
			}
	    }

		public RelatedFieldType getFieldType() {
			return RelatedFieldType.CRM;
		}
		
		public AgentCRMFieldInfoLight getCRMFieldInfo() {
			return fieldInfo;
		}

		/**
		 * CRM fields have no CAV value, so callers have to check getFieldType before calling this.
		 */
		public AgentCAVValue getCAVValue() {
			throw new UnsupportedOperationException();
		}
		
		private String getName() {
			return fieldInfo.getName();
		}
    }
        
    public interface Listener {
    	void dataFieldChanged();
    }
	
	/**
	 * Any record change rebuilds all fields and then notifies the listener.
	 */
	private class CRMRecordListenerImpl extends CRMRecordListenerAdapter {
		public void recordChanged(CRMRecordManager recordManager) {
			updateFields();
			notifyListener();
		}
	}
	
	/**
	 * A change to the field definitions rebuilds the fields but does not notify the listener.
	 */
	private class CRMListenerImpl extends CRMListenerAdapter {
		public void crmFieldsChanged() {
			updateFields();
		}
	}
		
	/**
	 * A permission change only refreshes editability and action components; the fields are not
	 * rebuilt.
	 */
	private class AgentPermissionsListenerImpl implements AgentPermissionsListener {
		public void permissionsChanged(AgentPermissions permissions) {
			updateAvailability();
		}
	}
	
	/**
	 * Delivers a number through the listener, possibly later. checkinRecord's requestor shows the
	 * selection menu.
	 */
	protected interface NumberRequestor {
		void request(NumberRequestListener listener);	
	}
}
