/*
 * Declares a prioritised buffer of FTTask entries that is also a ScheduleListener. Tasks go in
 * with a Priority, and the top task comes back paired with its Priority. A single task can be
 * broken, or all waiting tasks cleared and returned as a set. Setter and getter pairs hold the
 * FTAssistant, FTSwitch and TaskBufferListener, and a TransferCallback can be mapped to a task id.
 */
package com.syratec.inf.fileTransfer.interfaces;

import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTSwitch;
import com.syratec.inf.fileTransfer.core.interfaces.ScheduleListener;
import com.syratec.upload.TransferCallback;
import com.syratec.util.Pair;

import java.util.Set;

public interface FTTaskBuffer extends ScheduleListener {
    public int getTaskCount();

    public Priority getTopPriority();

    public Pair<FTTask, Priority> getTopTask();

    public void addTask(final FTTask task, final Priority prioritySrc);

    public boolean breakTask(final FTTask task);

    public Set<FTTask> clearAwaitingTasks();

    public FTAssistant getAssistant();

    public void setAssistant(final FTAssistant assistant);

    public void setSwitch(final FTSwitch ftSwitch);

    public FTSwitch getSwitch();

    public void setHandler(final TaskBufferListener handler);

    public TaskBufferListener getHandler();

    public boolean mustDie();

    public void registerCallback(final TransferCallback callback, final Long taskId);
}
