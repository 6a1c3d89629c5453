/*
 * Reacts to agent data changes for one window: each updated incoming chat message opens its own
 * dialog, and a newly queued call makes the window flash when it is not active. The frame,
 * formatter and user cache are fixed at construction and are used by every event handled.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.MessageDialog;
import com.syratec.cc.ui.RoledUserNameGetter;
import com.syratec.cc.ui.agent.AgentObjectsCache;
import com.syratec.cc.ui.agent.Utils;
import com.syratec.cc.ui.agent.model.AgentData;
import com.syratec.cc.ui.agent.model.AgentDataListenerAdapter;
import com.syratec.cc.ui.agent.model.DataChangeEvent;
import com.syratec.cc.ui.agent.model.DataChangeType;
import com.syratec.cc.ui.agent.model.QueuedCall;
import com.syratec.cc.ui.chat.IncomingMessage;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.inf.interfaces.UserFormatter;

import java.awt.Frame;

class AgentDataListenerImpl extends AgentDataListenerAdapter {
    private final Frame frame;
    private final UserFormatter formatter;
    private final AgentObjectsCache cache;

    public AgentDataListenerImpl(Frame frame, UserFormatter formatter, AgentObjectsCache cache) {
        this.frame = frame;
        this.formatter = formatter;
        this.cache = cache;
    }

    public void incomingMessagesChanged(DataChangeEvent e) {
        // Only UPDATE events open dialogs; events of any other change type have no effect here.
        if (e.getType() == DataChangeType.UPDATE) {
            for (IncomingMessage im : (Iterable<IncomingMessage>) e.getChangedObjects()) {
                // One dialog per changed message, each shown as soon as it is built. The sender
                // name is resolved against the users currently in the cache, and the time is
                // rendered with the time-string format.
                MessageDialog md = new MessageDialog(frame,
                                                           new RoledUserNameGetter(cache.getUsers()).get(im.getFrom()),
                                                           im.getType(),
                                                           im.getBody(),
                                                           formatter.format(im.getTime(), UserFormatConstants.TIME_STRING));
                md.setVisible(true);
            }
        }
    }

    /**
     * The frame flashes only when it is not the active window; an active window is left as it is.
     */
    public void queuedCallAdded(AgentData data, QueuedCall queuedCall) {
        Utils.flashIfInactive(frame);
    }
}
