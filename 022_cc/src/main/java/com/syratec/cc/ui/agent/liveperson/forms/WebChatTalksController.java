/*
 * Manages the agent's open web chats: when the chat model reports an accepted chat, a tab is
 * opened, the chat is started on a SwingWorker, and only on success is its talk controller
 * registered in a shared list. That list feeds the count of active chats that this object supplies
 * to the parent WebChatController. Per-chat actions (send, hold, resume, complete, force close) go
 * to one single-thread executor, so they run one at a time in submission order. A logout from the
 * parent controller force-closes every registered chat, and each chat removes itself from the list
 * when its model reports it closed.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.AgentInfo;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChat;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonException;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.helper.Supplier;
import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingWorker;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;

public class WebChatTalksController implements Supplier<Integer> {

    private static final Logger LOG = new Logger(WebChatTalksController.class);
    
    /**
     * Synchronized because it is written from the Swing thread (addChatTalk) and from the executor
     * thread (onChatClosed fired by forciblyClose) and read by get(); it holds only chats whose
     * startChat call succeeded.
     */
    private final List<WebChatTalkController> talkControllers = Collections.synchronizedList(new ArrayList<WebChatTalkController>());
    private final WebChatController controller;
    private final WebChatTalksPanel panel;
    /**
     * Single thread shared by all chats, so every LivePersonChat request from this controller runs
     * one after another in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Registers itself as the parent's chat count supplier, then listens to the model for accepted
     * chats and to the parent controller for logout.
     */
    WebChatTalksController(WebChatController controller, WebChatModel webChatModel) {
        this.controller = controller;
        this.controller.setChatCountSupplier(this);
        panel = new WebChatTalksPanel();
        webChatModel.addListener(
            new WebChatModelListenerImpl());
        controller.addListener(new WebChatControllerListenerImpl());
    }
    
    @Override
    public Integer get() {
        // Counts only chats whose model is neither completed nor closed; for example, three
        // registered chats with one completed gives 2, while a chat still starting is not counted
        // because it is not in the list yet.
        return CollectionUtils.countMatches(talkControllers,new Predicate<WebChatTalkController>() {
            
            @Override
            public boolean evaluate(WebChatTalkController controller) {
                return !controller.getModel().isCompleted() && !controller.getModel().isClosed();
            }
        });
    }

    public WebChatTalksPanel getPanel() {
        return panel;
    }
    
    private void startChat(final LivePersonChat newChat) {
        LOG.entering("startChat", newChat);
        // The number passed to the model is one more than the number of registered chats, so with
        // two chats running the new one gets 3; a chat that is still starting is not in the list
        // and so does not raise it.
        final WebChatTalkModel chatTalkModel = new WebChatTalkModel(newChat, talkControllers.size() + 1);
        final WebChatTalkController talkController = new WebChatTalkControllerImpl(controller, newChat, chatTalkModel);
        // The tab is shown before the chat is started, so the agent sees it at once; the done()
        // step removes it again if starting fails.
        panel.createChatTab(chatTalkModel, talkController);
        
        new SwingWorker<Object, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                // Runs off the Swing thread because starting the chat is a LivePersonChat request
                // that may block.
                newChat.startChat();
                return null;
            }

            @Override
            protected void done() {
                try {
                    get();
                    addChatTalk(talkController, chatTalkModel);
                    return;
                } catch (InterruptedException e) {
                    LOG.error(e);
                } catch (ExecutionException e) {
                    // A LivePersonException cause is logged by itself rather than wrapped in the
                    // ExecutionException.
                    if (e.getCause() instanceof LivePersonException) {
                        LOG.error(e.getCause());
                    } else {
                        LOG.error(e);
                    }
                }
                
                // Reached on any failure; it removes the tab at the last index, which is taken to
                // be the one createChatTab just added.
                panel.removeLastChatTab();
            }
            
        }.execute();
    }
    
    private void addChatTalk(final WebChatTalkController talkController, WebChatTalkModel chatTalkModel) {
        LOG.entering("addChatTalk");
        // Registration happens in done(), on the Swing thread.
        talkControllers.add(talkController);
        
        chatTalkModel.addListener(new WebChatTalkModelAdapter() {
            
            @Override
            public void onChatClosed() {
                // remove() uses WebChatTalkControllerImpl.equals, so it drops the entry that wraps
                // the same chat in this same outer controller.
                talkControllers.remove(talkController);
            }
            
            @Override
            public void onUnreadMessagesChanged(int unreadMessages) {
                // Unread counts are totalled by the parent, so each change is forwarded there.
                controller.onUnreadMessagesChanged();
            }
        });
    }
    
    private void closeAllChats() {
        LOG.entering("closeAllChats");
        
        synchronized (talkControllers) {
            // Iterates over a copy taken while holding the list's lock, because each forciblyClose
            // leads, via onChatClosed, to that chat removing itself from the list.
            WebChatTalkController[] array = talkControllers.toArray(new WebChatTalkController[talkControllers.size()]);
            
            for (WebChatTalkController chat : array) {
                chat.forciblyClose();
            }
        }
    }


    private class WebChatTalkControllerImpl implements WebChatTalkController {
        
        private final WebChatController controller;
        private final WebChatTalkModel chatTalkModel;
        private final LivePersonChat chat;
        
        public WebChatTalkControllerImpl(WebChatController parentController, LivePersonChat chat, WebChatTalkModel chatTalkModel) {
            this.controller = parentController;
            this.chatTalkModel = chatTalkModel;
            this.chat = chat;
        }

        @Override
        public WebChatTalkModel getModel() {
            return chatTalkModel;
        }
        
        @Override
        public void getAvailableAgents(Collection<String> skills, 
            WebChatRequestCallback<Collection<AgentInfo>> callback) {
            controller.getAvailableAgents(skills, callback);
        }

        @Override
        public void sendMessage(final String text, WebChatRequestCallback<Void> callback) {
            // The text is sent on the shared executor; the outcome is handed to the callback
            // through LivePersonTaskRequest.
            executor.execute(
                LivePersonTaskRequest.create(
                    new LivePersonTask<Void>() {
                        
                    @Override
                    public Void execute() throws LivePersonException {
                        chat.addMessage(text);
                        return null;
                    }
                }, callback));
        }

        @Override
        public void pauseChat(WebChatRequestCallback<Void> callback) {
            executor.execute(
                LivePersonTaskRequest.create(
                    new LivePersonTask<Void>() {
                        
                    @Override
                    public Void execute() throws LivePersonException {
                        // The hold notice is sent to the visitor first, so the model is marked on
                        // hold only if that message did not throw.
                        chat.addMessage(Strings.TEXT_LP_HOLD_MESSAGE);
                        chatTalkModel.setOnHold(true);
                        return null;
                    }
                }, callback));
        }

        @Override
        public void resumeChat(WebChatRequestCallback<Void> callback) {
            executor.execute(
                LivePersonTaskRequest.create(
                    new LivePersonTask<Void>() {
                        
                    @Override
                    public Void execute() throws LivePersonException {
                        // Mirrors pauseChat: the resume notice must go out before the hold flag is
                        // cleared.
                        chat.addMessage(Strings.TEXT_LP_RESUME_MESSAGE);
                        chatTalkModel.setOnHold(false);
                        return null;
                    }
                }, callback));
        }

        @Override
        public void completeChat(WebChatRequestCallback<Void> callback) {
            executor.execute(
                LivePersonTaskRequest.create(
                    new LivePersonTask<Void>() {
                        
                    @Override
                    public Void execute() throws LivePersonException {
                        chat.endChat();
                        return null;
                    }
                }, callback));
        }

        @Override
        public void forciblyClose() {
            LOG.entering("forciblyClose");
            executor.execute(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        // The model is marked closed before the forced end is sent, so listeners
                        // (including the one that unregisters this chat) run even if forceEndChat
                        // throws.
                        chatTalkModel.chatClosed();
                        chat.forceEndChat();
                    } catch (LivePersonException e) {
                        LOG.error(e);
                    }
                }
            });
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Built from the outer controller and the chat only, matching equals, so two wrappers
            // of the same chat in the same outer controller hash alike.
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((chat == null) ? 0 : chat.hashCode());
            return result;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            WebChatTalkControllerImpl other = (WebChatTalkControllerImpl) obj;
            // Wrappers belonging to different outer controllers are never equal, even for the same
            // chat.
            if (!getOuterType().equals(other.getOuterType())) {
                return false;
            }
            if (chat == null) {
                if (other.chat != null) {
                    return false;
                }
            } else if (!chat.equals(other.chat)) {
                return false;
            }
            return true;
        }

        private WebChatTalksController getOuterType() {
            return WebChatTalksController.this;
        }
    }

    
    private class WebChatControllerListenerImpl 
        extends WebChatControllerAdapter {


        @Override
        public void onLogout(String requestTag) {
            LOG.entering("onLogout", requestTag);
            closeAllChats();
        }
    }


    private class WebChatModelListenerImpl 
        extends WebChatModelAdapter {
        
        @Override
        public void onChatAccepted(LivePersonChat newChat) {
            LOG.entering("onChatAccepted", newChat);
            startChat(newChat);
        }

        @Override
        public void onActivated() {
            LOG.entering("onActivated");
            panel.setVisibility(true);
        }

        @Override
        public void onDeactivated() {
            LOG.entering("onDeactivated");
            panel.setVisibility(false);
        }
    }

}
