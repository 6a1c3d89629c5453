package com.syratec.scheduler.sum;

import com.syratec.scheduler.info.StringFrom;
import com.syratec.scheduler.sum.SumPropertiesClasses.ImportReexecutionReason;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * Value object with various runtime information about thread.
 */
@Getter
@Setter
@AllArgsConstructor
class ThreadInfo
{
    /**
     * Lombok generates getters, setters and the all-args constructor in field order. Reordering
     * the fields changes the meaning of positional constructor calls.
     */
    PoolStatus status;
    /**
     * Priority of task assigned to this thread
     */
    double priority;
    /**
     * Number of task assigned to this thread
     */
    int taskNumber;
    /**
     * Number of attempts for this task
     */
    int importAttempts;
    /**
     * Last task reexecution reason
     */
    ImportReexecutionReason importReexecReason;
    /**
     * Number of this thread out of total number of  threads
     */
    Integer number;
    /**
     * Thread name prefix
     */
    String namePrefix;
    /**
     * Thread name suffix
     */
    String nameSuffix;

    /**
     * Leaves every field at its default, with null for status, reason, number and names.
     */
    public ThreadInfo() {
    }

    @Override
    public String toString()
    {
        return Holder.instance.toString(this);
    }

    /**
     * Holder defers creating the StringFrom until the first toString call and makes that creation
     * thread safe by class initialization.
     */
    private static class Holder
    {
        private static final StringFrom<ThreadInfo> instance = new StringFrom<ThreadInfo>(ThreadInfo.class);
    }
}
