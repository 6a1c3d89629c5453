/*
 * Records one execution's request, overall state, instructions and phases; update() rolls the
 * phase states up into that overall state, and Lombok @Data supplies the accessors.
 */
package com.syratec.rr.state;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * Provides result of export/import request
 */
@Slf4j
@Data
public class ExecutionResult {
    ExecutionRequest request;
    ExecutionState state;
    List<String> instructions = new ArrayList<>();
    List<Phase<?>> phases = new ArrayList<>();

    ExecutionResult(long domainId, ExecutionRequest request) {
        this.state = ExecutionState.NOT_STARTED;
        this.request = request;
    }

    public void update() {
        log.debug("Updating status of execution {}", request.getRequestId());

        int completed = 0;

        // A FAILED phase wins whatever the order of phases, because ALARMED is only set while the
        // state is not already FAILED.
        for(Phase<?> phase : this.phases) {
            if (phase.getState() == PhaseState.FAILED) {
                this.setState(ExecutionState.FAILED);
            } else if (phase.getState() == PhaseState.ALARMED && this.state != ExecutionState.FAILED) {
                this.setState(ExecutionState.ALARMED);
            } else if (phase.getState() == PhaseState.COMPLETED) {
                completed++;
            }
        }

        // An empty phase list also gives COMPLETED, since 0 equals 0; any failed or alarmed phase
        // keeps the count below the size.
        if (completed == phases.size()) {
            this.setState(ExecutionState.COMPLETED);
        }
    }
}
