package com.syratec.ws.admin.rest.common.services;

import com.syratec.ws.admin.rest.common.api.validation.Groups;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;

import java.util.Set;
import java.util.TreeSet;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.groups.Default;

/**
 * Checks the constraints of the REST models received from clients; a violated constraint is
 * answered with 400 and the violations in the message.
 */
public class ValidationService {

    private final Validator validator;

    public ValidationService() {
        // Uses the default Bean Validation provider found on the class path.
        this(Validation.buildDefaultValidatorFactory().getValidator());
    }

    public ValidationService(Validator validator) {
        this.validator = validator;
    }

    /** Checks the default constraints and those of {@link Groups.ForCreate}. */
    public <T> void validateForCreate(T item) {
        if (item == null) {
            throw RestAdminException.incorrectArgument("Request body is missing");
        }
        // Both groups are named because validating only ForCreate would skip the constraints that
        // have no group.
        Set<ConstraintViolation<T>> violations = validator.validate(item, Default.class, Groups.ForCreate.class);
        if (!violations.isEmpty()) {
            // Sorted and de-duplicated, so the same violations always give the same message
            // whatever order the validator returns, e.g. "name must not be null; type must not be
            // null".
            Set<String> messages = new TreeSet<>();
            for (ConstraintViolation<T> violation : violations) {
                messages.add(violation.getPropertyPath() + " " + violation.getMessage());
            }
            throw RestAdminException.incorrectArgument("Validation failed: %s", String.join("; ", messages));
        }
    }
}
