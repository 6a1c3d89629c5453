/*
 * Pairs a source object with a ScheduleTask for task listeners and renders both, between the
 * bracket constants, as the class name followed by source and task.
 */
package com.syratec.ui.schedule.event;

import com.syratec.constants.client.nt.GenericConstants;
import com.syratec.ui.schedule.ScheduleTask;

public class TaskEvent {

    Object source;
    ScheduleTask task;

    public TaskEvent(Object source, ScheduleTask task) {
        this.source = source;
        this.task = task;
    }

    public Object getSource() {
        return source;
    }

    public ScheduleTask getTask() {
        return task;
    }

    protected String paramString() {
        StringBuffer buf = new StringBuffer();
        buf.append(GenericConstants.CON_SOURCE_EQL);
        buf.append(source);
        buf.append(GenericConstants.CON_TASK_EQL);
        // StringBuffer.append writes the task's own toString, or "null" when no task was given.
        buf.append(task);

        return buf.toString();
    }

    public String toString() {
        return getClass().getName() + GenericConstants.CON_OPEN_CURLY_BRACKET + paramString()
                + GenericConstants.CON_CLOSE_CURLY_BRACKET;
    }
}
