/*
 * Signals a task id that is already present and carries that id; QCBBackupManager.registerCallback
 * declares it.
 */
package com.syratec.cc.acd;

import org.jetbrains.annotations.NotNull;

public class AcdTaskDuplicateException extends AcdException {
  private final String taskId;

  public AcdTaskDuplicateException(@NotNull String taskId) {
    this.taskId = taskId;
  }

  public String getTaskId() {
    return taskId;
  }
}
