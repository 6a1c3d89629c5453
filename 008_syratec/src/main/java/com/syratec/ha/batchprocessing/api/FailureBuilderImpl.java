package com.syratec.ha.batchprocessing.api;

/**
 *  Concrete class relying on the default methods of the interface.
 */
public class FailureBuilderImpl implements FailureBuilder {
}
