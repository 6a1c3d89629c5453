package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackTask;

/** A task visitor that does nothing; subclasses handle the kinds they need. */
public class AgentTaskVisitorAdapter implements AgentTaskVisitor {

    /**
     * Each method is empty, so a subclass overrides only the kinds it handles.
     */
    public void visit(CallTask callTask) {
    }

    public void visit(PreviewTask previewTask) {
    }

    public void visit(VoicemailTask voicemailTask) {
    }

    public void visit(LiveCallbackTask liveCallbackTask) {
    }
}
