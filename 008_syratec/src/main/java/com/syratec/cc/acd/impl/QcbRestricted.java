package com.syratec.cc.acd.impl;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Restricted rule and its task, ordered by task id, then rule id
 */
@Value
@Builder
public class QcbRestricted implements Comparable<QcbRestricted>{
    @NonNull
    String  taskId;
    @NonNull
    Long    ruleId;


    /**
     * Orders by taskId, then ruleId, so equal instances compare as 0, consistent with the Lombok
     * equals.
     */
    @Override
    public int compareTo(QcbRestricted o) {
        int cmp;
        cmp = taskId.compareTo(o.getTaskId());
        if (0 != cmp) {
            return cmp;
        }
        cmp = ruleId.compareTo(o.getRuleId());
        if (0 != cmp) {
            return cmp;
        }

        return 0;

    }
}
