package com.syratec.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runs its validators in the order they were added; the first one that fails stops the check.
 */
public class CompositeValidator<T, E extends Exception> implements Validator<T, E> {

	private final List<Validator<? super T, ? extends E>> validators = new ArrayList<>();

	public CompositeValidator() {
	}

	public CompositeValidator(Collection<? extends Validator<? super T, ? extends E>> validators) {
		// Copied at construction, in the collection's iteration order.
		this.validators.addAll(validators);
	}

	public void addValidator(Validator<? super T, ? extends E> validator) {
		// Appended, so it runs after all earlier validators.
		validators.add(validator);
	}

	@Override
	public void validate(T value) throws E {
		for (Validator<? super T, ? extends E> validator : validators) {
			// The first exception ends the check; later validators do not run.
			validator.validate(value);
		}
	}
}
