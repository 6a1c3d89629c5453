/*
 * Backs a dialog that transfers one web chat to another agent or to a skill. It reads the chat
 * from the talk controller's model, gets skills from the chat, and passes agent lookups to the
 * talk controller. The Transfer action reads the target and message from the dialog, calls the
 * matching chat transfer and always disposes the dialog; Cancel, and the chat being closed,
 * dispose it too. The dialog is found through WindowSingletonManager under the chat's order
 * number.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.AgentInfo;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChat;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonException;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonKnownException;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.constants.client.UIConstants;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.SwingInvokerProxy;
import com.syratec.ui.UIAction;
import com.syratec.ui.UIController;
import com.syratec.ui.UIUtils;
import com.syratec.ui.WindowSingletonManager;
import com.syratec.util.Logger;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collection;

class WebChatTransferController extends UIController {
    private static final Logger LOG = new Logger(WebChatTransferController.class);
    
    private final Frame frame;
    private final WebChatTalkController controller;
    private final LivePersonChat chat;
    

    WebChatTransferController(Frame frame, WebChatTalkController callback) {
        this.frame = frame;
        controller = callback;
        // The chat is read once here, so the talk controller must already have a model with a chat
        // when this object is built.
        chat = getChatTalkModel().getChat();
        
        createActions();
        // The close listener is passed through SwingInvokerProxy before it is registered, so the
        // dialog disposal goes through that proxy rather than being called directly on the thread
        // that fires onChatClosed.
        getChatTalkModel().addListener((WebChatTalkModelListener) SwingInvokerProxy.createProxy(
            new WebChatTalkModelAdapter() {
                @Override
                public void onChatClosed() {
                    WebChatTransferController.this.close();
                }

            }, WebChatTalkModelListener.class));
    }

    public long getAgentId() {
        // Requires the model's chat info to be set; it returns the agent ID held there.
        return getChatTalkModel().getChatInfo().getAgentId();
    }

    
    public WebChatTalkModel getChatTalkModel() {
        return controller.getModel();
    }


    @SuppressWarnings("unchecked")
    Collection<NamedIdObject<Long>> getAvailableSkills() throws LivePersonException {
        return chat.getAvailableSkills();
    }

    void getAvailableAgents(Collection<String> skillNames, 
        WebChatRequestCallback<Collection<AgentInfo>> callback) {
        controller.getAvailableAgents(skillNames, callback);
    }

    protected void transfer() {
        LOG.entering("transfer");

        // The dialog is fetched by the same order-number key that close() uses.
        WebChatTransferDialog dlg = (WebChatTransferDialog) 
            WindowSingletonManager.getInstance().getWindow(getChatTalkModel().getOrderNum());
        
        try {
            // With no target chosen the method returns at once, yet the finally block still
            // disposes the dialog.
            if(dlg.getTransferId() == null) {
                return;
            }
            if (dlg.getTransferTo() == WebChatTransferDialog.TransferTo.AGENT) {
                chat.transferToAgent(dlg.getTransferId(), dlg.getMessage());
            } else {
                chat.transferToSkill(dlg.getTransferId(), dlg.getMessage());
            }
        } catch (LivePersonKnownException e) {
            LOG.error(e);
            // A known LivePerson error shows the message from its error object, while any other
            // LivePersonException shows its own message.
            UIUtils.showErrorMessage(frame, e.getError().getMessage());
            return;
        } catch (LivePersonException e) {
            LOG.error(e);
            UIUtils.showErrorMessage(frame, e.getMessage());
            return;
        } finally {
            // Runs on every path, success, error or no target, so the dialog always closes after a
            // transfer attempt.
            close();
        }
    }

    protected void close() {
        LOG.entering("close");
        
        WebChatTransferDialog dlg = (WebChatTransferDialog)
            WindowSingletonManager.getInstance().getWindow(getChatTalkModel().getOrderNum());
        // The dialog may be gone already, for example when the chat closed first, so a missing
        // window is skipped.
        if(dlg != null) {
            dlg.dispose();
        }
    }

    protected void createActions() {
        addAction(new UIAction(Strings.ACTION_LP_TRANSFER, Strings.ACTION_LP_TRANSFER, true) {

            @Override
            public void actionPerformed(ActionEvent e) {
                transfer();
            }
        });
        
        addAction(new UIAction(UIConstants.UI_CANCEL, UIConstants.UI_CANCEL) {

            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
    }
}
