/*
 * Table model for CRM sessions. Each row is a CRMSessionValue, and each column turns one attribute
 * or field of it into a cell value; campaign, user and disposition ids are resolved to names
 * through the agent's objects cache. The constructor registers a listener on the sessions manager
 * and then loads its current sessions. Later sessionsChanged notifications reload the rows and
 * reselect the previously selected session by matching its id attribute.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.agent.AgentUserValue;
import com.syratec.cc.ui.agent.model.CRMSessionsListenerAdapter;
import com.syratec.cc.ui.agent.model.CRMSessionsManager;
import com.syratec.cc.ui.common.DefaultId2NameColumn;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.ui.tables.BaseEasyTableModelData;
import com.syratec.ui.tables.ColumnedTableSorter;
import com.syratec.ui.tables.DefaultColumnDescription;
import com.syratec.ui.tables.TranslatedValueRenderer;
import com.syratec.util.Logger;
import com.syratec.util.ValueTranslator;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class CRMSessionsModelData extends BaseEasyTableModelData<CRMSessionValue> {
    private static final Logger LOG = new Logger(CRMSessionsModelData.class);

    private final AgentCallback callback;

	public CRMSessionsModelData(JTable table, AgentCallback callback, CRMSessionsManager sessionsManager) {
		// Assigned first in the constructor, because createColumns and the inner column classes
		// read it.
		this.callback = callback;
		
		sessionsManager.addListener(new CRMSessionsListenerImpl());
		updateValues(sessionsManager);
		setup( table,new ColumnedTableSorter());
	}

	/**
	 * Creates eight columns in display order. Each is 100 wide except comments, which is 200.
	 */
	@Override
	protected void createColumns() {
		addColumn( 100, new CreatedColumn() );
		addColumn( 100, new CampaignColumn() );
		addColumn( 100, new UserColumn() );
		addColumn( 100, new FullNameColumn() );
		// The agent's phone number format is read once here and kept by the column for every row.
		addColumn( 100, new NumberColumn( callback.getPersonalInfo().getPhoneNumberFormat() ) );
		addColumn( 100, new DispositionColumn() );
		addColumn( 200, new CommentsColumn() );
		addColumn( 100, new SessionIDColumn() );
	}

	private void updateValues(CRMSessionsManager sessionsManager)
	{
		updateValues(sessionsManager.getSessions());
	}
    
    /**
     * Remembers the id of the selected session, reloads, then scans the rows for that id and
     * selects the match. For example, if session 42 was on row 3 and a new session now sorts above
     * it, it is found on row 4 and reselected there. If nothing was selected, or the id is no
     * longer present, no reselection is made.
     */
    private void updateValuesKeepingSelection(CRMSessionsManager sessionsManager)
    {
        LOG.entering("updateValuesKeepingSelection", new Object[]{sessionsManager});
        
        Long sessionId = getTable().getSelectedRow() < 0 ? 
                null : getSessionIdAtRow(getTable().getSelectedRow());
        
        updateValues(sessionsManager);
        
        if (sessionId != null)
        {
            for (int i = 0; i < getTable().getRowCount(); i++)
            {
                if (sessionId.equals(getSessionIdAtRow(i)))
                {
                    getTable().setRowSelectionInterval(i, i);
                    break;
                }
            }
        }
    }

    /**
     * Requires column 0 of the table to return the whole CRMSessionValue for a row. The row is a
     * view index, matching getSelectedRow and setRowSelectionInterval, so sorting does not
     * misalign it.
     */
    private Long getSessionIdAtRow(int row)
    {
        CRMSessionValue value = (CRMSessionValue)getTable().getValueAt(row, 0);
        return (Long)value.getAttribute("id");
    }

	/**
	 * translate gives the cell a Date value. The renderer shows that value through the translator,
	 * formatted with FULL date and time styles in the default locale.
	 */
	private static class CreatedColumn extends DefaultColumnDescription<CRMSessionValue, Date> {
		
		static final ValueTranslator<CRMSessionValue,String> translator = new ValueTranslator<CRMSessionValue,String>() {
			@Override
			public String translate(CRMSessionValue value) {
				return DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(getDate(value));
			}
		};
		
		public CreatedColumn() {
			super(com.syratec.constants.client.UIConstants.COLUMN_CREATED, new TranslatedValueRenderer(translator), (TableCellEditor) null);
		}
		
		@Override
		public Date translate(CRMSessionValue value) {
			return getDate( value );
		}

		/**
		 * The modified attribute is taken as epoch milliseconds; a null attribute fails on
		 * unboxing.
		 */
		public static Date getDate(CRMSessionValue value) {
			return new Date(((Long) value.getAttribute("modified")).longValue());
		}
	}

	private class CampaignColumn extends DefaultId2NameColumn<CRMSessionValue> {
		public CampaignColumn() {
			super(com.syratec.constants.client.UIConstants.COLUMN_CAMPAIGN, callback.getObjectsCache().getCampaigns());
		}
		
		@Override
		protected Long getId( CRMSessionValue value ) {
			return (Long)value.getAttribute("campaign_fk");
		}
	}

    private class UserColumn extends DefaultId2NameColumn<CRMSessionValue> {
        public UserColumn() {
            super(UIConstants.COLUMN_USER, callback.getObjectsCache().getUsers());
        }
        
        @Override
        protected Long getId( CRMSessionValue value ) {
            return (Long)value.getAttribute("user_fk");
        }
    }

    private class FullNameColumn extends DefaultColumnDescription<CRMSessionValue, String> {
        public FullNameColumn() {
            super(Strings.TEXT_FULL_NAME);
        }
        
        @Override
        public String translate(CRMSessionValue value) {
            // Returns null when no cached user matches user_fk, instead of failing on the lookup
            // result.
            Long userId = (Long)value.getAttribute("user_fk");
            final AgentUserValue userValue = callback.getObjectsCache().getUsers().findById(userId);
            return userValue != null ? userValue.getFullName() : null;
        }
    }

    private static class NumberColumn extends DefaultColumnDescription<CRMSessionValue, String> {
        private final PhoneUtils.NumberFormat nf;

        public NumberColumn(PhoneUtils.NumberFormat nf) {
            super(Strings.TEXT_NUMBER);
            this.nf = nf;
        }
        
        @Override
        public String translate(CRMSessionValue value) {
            return PhoneUtils.e164ToLocalizedTry(value.getField("number"), nf);
        }
     }

    private class DispositionColumn extends DefaultColumnDescription<CRMSessionValue, String> {
        public DispositionColumn() {
            super(Strings.TEXT_DISPOSITION);
        }
        
        @Override
        public String translate(CRMSessionValue value) {
        	// A session without a disposition yields null, so the cache is never asked for a null
        	// id.
        	Long dispositionId = (Long)value.getAttribute("disposition_fk");
            return dispositionId != null ? callback.getObjectsCache().getDispositions().getName( dispositionId ) : null;
        }
     }

	public static class CommentsColumn extends DefaultColumnDescription<CRMSessionValue, String> {
		public CommentsColumn() {
			super(com.syratec.constants.client.UIConstants.COLUMN_COMMENTS);
		}

		@Override
		public String translate(CRMSessionValue value) {
			return value.getField("comments");
		}
	}

    /**
     * Only sessionsChanged is handled here; it reloads the rows while keeping the current
     * selection.
     */
    private class CRMSessionsListenerImpl extends CRMSessionsListenerAdapter {
        public void sessionsChanged(CRMSessionsManager sessionsManager) {
            updateValuesKeepingSelection(sessionsManager);
        }
    }

    public static class SessionIDColumn extends DefaultColumnDescription<CRMSessionValue, String> {
        public SessionIDColumn() {
            super(UIConstants.COLUMN_SESSION_UPPER_ID);
        }
        
        @Override
        public String translate(CRMSessionValue value) {
            return value.getField("session_guid");
        }
     }
}
