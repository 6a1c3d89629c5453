package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Outcome of checking the entries of an IVR schedule: ok, or the problems found, in the order of
 * the entries.
 */
public final class IvrScheduleValidationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final IvrScheduleValidationResult OK = new IvrScheduleValidationResult();

    private final List<ScheduleEntryException> errors = new ArrayList<>();

    private IvrScheduleValidationResult() {
    }

    public static IvrScheduleValidationResult ok() {
        return OK;
    }

    public static IvrScheduleValidationResult fail(ScheduleEntryException error) {
        IvrScheduleValidationResult result = new IvrScheduleValidationResult();
        result.errors.add(error);
        return result;
    }

    /**
     * Adds a further problem to a failed result.
     *
     * @throws IllegalStateException on the ok result
     */
    public void addError(ScheduleEntryException error) {
        if (this == OK) {
            throw new IllegalStateException("The ok result holds no errors");
        }
        errors.add(error);
    }

    /**
     * True exactly when no error was ever added; fail always adds one.
     */
    public boolean isOk() {
        return errors.isEmpty();
    }

    /**
     * A read-only view, so errors added later through addError show up in it.
     */
    public List<ScheduleEntryException> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    @Override
    public String toString() {
        return isOk() ? "IvrScheduleValidationResult[ok]" : "IvrScheduleValidationResult" + errors;
    }
}
