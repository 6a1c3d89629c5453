package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackTask;

/** Does something for each kind of task. */
public interface AgentTaskVisitor {

    /**
     * Reached through AgentTask.visit, which picks the overload for the task's kind.
     */
    void visit(CallTask callTask);

    void visit(PreviewTask previewTask);

    void visit(VoicemailTask voicemailTask);

    void visit(LiveCallbackTask liveCallbackTask);
}
