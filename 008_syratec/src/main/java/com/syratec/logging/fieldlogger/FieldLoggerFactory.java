/*
 * Creates new FieldLogger instances so that each change cycle starts with its own snapshot state.
 */
package com.syratec.logging.fieldlogger;

public interface FieldLoggerFactory<T> {

    public FieldLogger<T> createLogger();

}
