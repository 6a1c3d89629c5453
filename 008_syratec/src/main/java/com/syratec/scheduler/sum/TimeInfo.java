package com.syratec.scheduler.sum;

import com.syratec.scheduler.info.StringFrom;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * Value object with various time information about tasks execution.
 */
@Getter
@Setter
@AllArgsConstructor
class TimeInfo
{
    /**
     * Start time
     */
    LocalDateTime start;
    /**
     * End time
     */
    LocalDateTime end;
    /**
     * Duration
     */
    Long duration;
    /**
     * Indicates if task is running
     */
    boolean running;
    /**
     * Time stages by name
     */
    Map<String, StageTime> stages;
    /**
     * Extra time intervals by name
     */
    Map<String, Long> extraStages;

    /**
     * Name of the last time stage
     */
    String lastStage;

    public TimeInfo()
    {
    }

    public StageTime stage(String name)
    {
        // Throws NullPointerException if stages was left null by the no-arg constructor.
        return stages.get(name);
    }

    /**
     * The nn-prefixed variants never return null; they substitute an empty StageTime or 0L.
     */
    public StageTime nnstage(String name)
    {
        StageTime result = stage(name);
        return result != null ? result : new StageTime();
    }

    public Long extraStage(String name)
    {
        return extraStages.get(name);
    }

    public Long nnextraStage(String name)
    {
        Long result = extraStage(name);
        return result != null ? result : 0L;
    }

    public StageTime lastStage()
    {
        // Null when no stage has been recorded or the named stage is absent from stages.
        return lastStage == null ? null : stage(lastStage);
    }

    public StageTime nnlastStage()
    {
        StageTime result = lastStage();
        return result != null ? result : new StageTime();
    }

    @Override
    public String toString()
    {
        return Holder.instance.toString(this);
    }

    private static class Holder
    {
        private static final StringFrom<TimeInfo> instance = new StringFrom<>(TimeInfo.class);
    }
}
