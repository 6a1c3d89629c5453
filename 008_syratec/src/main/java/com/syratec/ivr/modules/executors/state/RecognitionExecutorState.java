/*
 * Tracks the recognition attempts of an executor as a stack. `addAttempt` pushes a new
 * `RecognitionResult`, and `setResult`, `setStatus` and `setChoice` update only the newest one.
 * Each of these three does nothing when no attempt has been added yet.
 */
package com.syratec.ivr.modules.executors.state;

import com.syratec.ivr.common.Module;
import com.google.common.annotations.VisibleForTesting;
import com.google.gson.annotations.Expose;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
public class RecognitionExecutorState extends BaseExecutorState {

    /**
     * `push` and `peek` both work on the head, so the newest attempt is the one updated: after
     * `addAttempt(1)` and then `addAttempt(2)`, `peek` returns attempt 2.
     */
    @Expose
    private Deque<RecognitionResult> results = new ArrayDeque<>();
    @Expose
    private List<RecognitionGrammar> grammars;

    public enum Type {
        RECOGNITION,
        DTMF
    }

    RecognitionExecutorState(ExecutorStateUpdateListener updateListener, Module module) {
        super(updateListener, module);
    }

    /**
     * Replaces the whole grammar list on every call rather than appending to it.
     */
    public void addGrammar(String[] content, String[] grammar) {
        grammars = RecognitionGrammar.fromRecognizeData(content, grammar);
    }

    public List<RecognitionGrammar> getGrammars() {
        return grammars;
    }

    public void addAttempt(final int attempt) {
        final RecognitionResult result = new RecognitionResult(attempt);
        results.push(result);
    }

    /**
     * A `RECOGNITION` type writes the recognition text, and any other value, `DTMF` or `null`,
     * writes the DTMF text. The secure flag is set in both cases.
     */
    public void setResult(final String text, final boolean isSecure, final Type type) {
        if (!results.isEmpty()) {
            if (Type.RECOGNITION.equals(type)) {
                results.peek().setRecognition(text);
            } else {
                results.peek().setDtmf(text);
            }
            results.peek().setSecure(isSecure);
        }
    }

    public void setStatus(RecognitionResult.Status newStatus) {
        if (!results.isEmpty()) {
            results.peek().setStatus(newStatus);
        }
    }

    public void setChoice(final String choice) {
        if (!results.isEmpty()) {
            results.peek().setChoice(choice);
        }
    }

    /**
     * Removes and returns the newest attempt, or `null` when there are no attempts.
     */
    @VisibleForTesting
    RecognitionResult popRecognitionResult() {
        return results.poll();
    }
}
