/*
 * Shows the agent's chat messages in two tabs, received and sent, each a table that reads its rows
 * from the agent data. For each table an anonymous data source returns the current message list
 * and, when asked, registers an agent data listener that runs the table's refresh runnable on the
 * matching change event. Once that runnable has been collected, the next such event removes the
 * listener. A table browser bound to the agent's user name is installed on each table.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.agent.model.AgentData;
import com.syratec.cc.ui.agent.model.AgentDataListenerAdapter;
import com.syratec.cc.ui.agent.model.DataChangeEvent;
import com.syratec.cc.ui.chat.IncomingMessage;
import com.syratec.cc.ui.chat.OutcomingMessage;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.cc.ui.tables.InboxModelData;
import com.syratec.cc.ui.tables.InboxTableBrowser;
import com.syratec.cc.ui.tables.OutboxModelData;
import com.syratec.cc.ui.tables.OutboxTableBrowser;
import com.syratec.cc.ui.tables.TableDataSource;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.Five9Table;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.Collection;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class ChatPanel extends AgentPanelBase {

  /**
   * Both tables are assigned in createContentPanel and stay null until then.
   */
  private JTable inboxTable;
  private JTable outboxTable;
  
  private JTabbedPane messagePane = null;
  
  /**
   * Constructor
   * 
   * @param callback
   */
  public ChatPanel(final AgentCallback callback) {
    super(callback);
  }
  
  @Override
  protected Component createContentPanel() {
    // Received messages form the first tab and sent messages the second.
    messagePane = new JTabbedPane();
    messagePane.addTab(UIConstants.PANEL_RECEIVED_STRING, createInbox());
    messagePane.addTab(UIConstants.PANEL_SENT_STRING, createOutbox());
    return messagePane;
  }
  
  private JScrollPane createInbox() {
    inboxTable = new Five9Table();

    final TableDataSource<IncomingMessage> dataSource = new BaseAgentTableDataSource<IncomingMessage>(callback) {
      @Override
      public void addListener(final WeakReference<Runnable> listener) {
        callback.getAgentData().addListener(new AgentDataListenerAdapter() {
          @Override
          public void incomingMessagesChanged(DataChangeEvent event) {
            final Runnable ref = listener.get();
            // The weak reference does not keep the refresh code alive; when it has been cleared,
            // the listener unregisters itself on this event.
            if (ref != null) {
              ref.run();
            } else {
              callback.getAgentData().removeListener(this);
            }
          }
        });
      }
      public Collection<IncomingMessage> getValues() {
        return callback.getAgentData().getIncomingMessages();
      }
    };
    // The model and browser objects are not stored; each is constructed with the table it serves.
    new InboxModelData(dataSource, inboxTable, callback.getObjectsCache().getUsers());
    new InboxTableBrowser(inboxTable, callback.getPersonalInfo().getUserName()).install();
    return UIUtils.createScrollPane(inboxTable);
    
  }
  
  private JScrollPane createOutbox() {
    outboxTable = new Five9Table();

    final TableDataSource<OutcomingMessage> dataSource = new BaseAgentTableDataSource<OutcomingMessage>(callback) {
      @Override
      public void addListener(final WeakReference<Runnable> listener) {
        callback.getAgentData().addListener(new AgentDataListenerAdapter() {
          // Same pattern as the inbox, but it reacts to sent-message changes, whose event passes
          // the AgentData rather than a DataChangeEvent.
          @Override
          public void outcomingMessagesChanged(AgentData data) {
            final Runnable ref = listener.get();
            if (ref != null) {
              ref.run();
            } else {
              callback.getAgentData().removeListener(this);
            }
          }
        });
      }
      public Collection<OutcomingMessage> getValues() {
        return callback.getAgentData().getOutcomingMessages();
      }
    };
    new OutboxModelData(dataSource, outboxTable, callback.getObjectsCache().getUsers());
    new OutboxTableBrowser(outboxTable, callback.getPersonalInfo().getUserName()).install();
    return UIUtils.createScrollPane(outboxTable);
    
  }

}
