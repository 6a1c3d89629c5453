/*
 * Extends the base state for a case module with a flat list of the conditions it tests, each
 * paired with the branch it leads to, and the branch finally taken. add converts common conditions
 * into serialisable Condition copies, and equality covers both new fields plus the inherited ones.
 */
package com.syratec.ivr.modules.executors.state;

import com.syratec.aop.DebugState;
import com.syratec.ivr.common.Module;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@EqualsAndHashCode(callSuper = true)
public class CaseExecutorState extends BaseExecutorState {

    @Expose
    private List<CaseCondition> conditions = new ArrayList<>();

    @Setter(onMethod = @__(@DebugState))
    @Expose
    private String selectedBranch;

    CaseExecutorState(ExecutorStateUpdateListener listener, Module module) {
        super(listener, module);
    }

    /**
     * Appends every item with the same branch; repeated calls or duplicate conditions add more
     * entries, and a null list throws.
     */
    public void add(List<com.syratec.ivr.common.Condition> items, String branch) {
        items.forEach(c -> conditions.add(new CaseCondition(c, branch)));
    }

    @Data
    static class CaseCondition {
        @Expose
        private Condition condition;
        @Expose
        private String branch;

        public CaseCondition(com.syratec.ivr.common.Condition condition, String branch) {
            this.condition = new Condition(condition);
            this.branch = branch;
        }

    }

}
