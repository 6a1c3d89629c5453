/*
 * Shows the agent's call results in a table inside a bordered panel. createResultsTable wires a
 * table data source that reads call results from the callback's agent data. It hands that source
 * to SessionsModelData together with campaigns, dispositions and the phone number format from the
 * callback, and installs a SessionsTableBrowser for the current user name. Refreshes reach the
 * table through a listener registered on the agent data, which holds the table's refresh runnable
 * only weakly.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.agent.model.AgentData;
import com.syratec.cc.ui.agent.model.AgentDataListenerAdapter;
import com.syratec.cc.ui.common.CallSession;
import com.syratec.cc.ui.tables.SessionsModelData;
import com.syratec.cc.ui.tables.SessionsTableBrowser;
import com.syratec.cc.ui.tables.TableDataSource;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.Five9Table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Panel with call sessions
 */
public class SessionsPanel extends AgentPanelBase 
{
    /**
     * Replaced each time createResultsTable runs. It holds the table that the model data and
     * browser were attached to.
     */
    private JTable table;
    public SessionsPanel(AgentCallback callback) 
    {
        super(callback);
    }

    @Override
    public Component createContentPanel() 
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createContentBorder());
        panel.add(createResultsTable());
        return panel;
    }
    /**
     * Creates scroll pane with sessions table
     * @return created pane
     */
    protected JScrollPane createResultsTable() 
    {
        table = new Five9Table();
        // getValues queries the agent data on every call instead of caching, so each refresh sees
        // the current call results.
        TableDataSource<CallSession> dataSource = new BaseAgentTableDataSource<CallSession>(callback) 
                                                      {
                                                          @Override
                                                          public void addListener(final WeakReference<Runnable> listener) 
                                                          {
                                                              // Unregisters itself once the weakly held listener is collected
                                                              callback.getAgentData().addListener(
                                                                  new AgentDataListenerAdapter() 
                                                                  {
                                                                      @Override
                                                                      public void callResultsChanged(AgentData data) 
                                                                      {
                                                                          // The adapter is held strongly by the agent data,
                                                                          // but the Runnable is not, so the table side can be
                                                                          // garbage collected. After that, the adapter is only
                                                                          // removed on the next call results change.
                                                                          Runnable ref = listener.get();
                                                                          if (ref != null) 
                                                                          {
                                                                              ref.run();
                                                                          } 
                                                                          else 
                                                                          {
                                                                              callback.getAgentData().removeListener(this);
                                                                          }
                                                                      }
                                                                  });
                                                          }

                                                          @Override
                                                          public Collection<CallSession> getValues() 
                                                          {
                                                              return callback.getAgentData().getCallResults();
                                                          }
                                                      };
        // Campaigns, dispositions and the phone number format are read once, here, when the table
        // is built.
        new SessionsModelData(dataSource, callback.getObjectsCache().getCampaigns(), 
                              callback.getObjectsCache().getDispositions(), table, 
                              callback.getPersonalInfo().getPhoneNumberFormat());
        // The browser is tied to the user name as read at build time.
        new SessionsTableBrowser(table, callback.getPersonalInfo().getUserName()).install();
        return UIUtils.createScrollPane(table);
    }
}
