/*
 * Unchecked exception signalling that a name has no binding.
 */
package com.syratec.binding;

public class BindingNotFoundException extends RuntimeException {
    public BindingNotFoundException(String message) {
        super(message);
    }
}
