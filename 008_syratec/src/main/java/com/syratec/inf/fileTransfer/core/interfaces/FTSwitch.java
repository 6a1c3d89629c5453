/*
 * Declares an on/off transfer switch that takes a reason text with each change, holds an
 * FTSchedule, can have child switches and accepts ScheduleListener objects.
 */
package com.syratec.inf.fileTransfer.core.interfaces;

import com.syratec.inf.fileTransfer.core.FTSchedule;

public interface FTSwitch {
    public void setTransferEnabled(boolean subState, String reason);

    public boolean isTransferEnabled();

    public String getStateText();

    public void setSchedule(FTSchedule schedule);

    public FTSchedule getSchedule();

    void addChild(FTSwitch child);

    void removeChild(FTSwitch child);
    
    public void addScheduleListener(ScheduleListener listener);
    public void removeScheduleListener(ScheduleListener listener);
}
