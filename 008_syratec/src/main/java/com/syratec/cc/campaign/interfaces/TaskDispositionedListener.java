/*
 * Callback that takes a task's disposition setter data and disposition info and returns a
 * DispositionResult.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.campaign.DispositionSetterData;
import com.syratec.cc.interfaces.DispositionInfo;

public interface TaskDispositionedListener {
  DispositionResult onTaskDispositioned(DispositionSetterData taskData, DispositionInfo disposition);
}
